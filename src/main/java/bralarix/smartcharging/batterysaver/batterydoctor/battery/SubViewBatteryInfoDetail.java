/*
 * Builds and drives a slide-up detail panel for one battery or memory metric, using views already
 * inflated in the host activity. The constructor finds and styles every view, then gives each of
 * six ViewPagers an adapter and a page listener that covers three days. Callers then open a mode
 * with showBatteryInfoDetail or showBatteryOngoingInfo and push fresh data through updateMinMax,
 * updateLineChartDataCurrent and the updateValue overloads. MODE_INFO and idCurrentDay are shared
 * state: the mode picks which array slots the min, max and average labels read, and the day picks
 * which of the three stored arrays is used. doBackPressed hides the panel with a slide-out
 * animation.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.battery;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.ChargingSpeedPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.CurrentAvgPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.LevelPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.RamPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.TempPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.VoltPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Constants;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.TimeUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Holds no data of its own beyond the latest arrays handed in by callers. Every view reference
 * comes from mActivity.findViewById, so the activity's layout must already be set when this object
 * is built. All methods touch views, so they belong on the UI thread.
 */
public class SubViewBatteryInfoDetail {
    /**
     * Min/max pairs for today, indexed by mode: 0/1 temperature, 2/3 voltage, 4/5 current, 6/7
     * level, 8/9 charging speed, 10/11 RAM, as read in updateMinMaxToView.
     */
    private float[] mmToday;
    private float[] mmYesterday;
    private float[] mmBeforeYesterday;
    /**
     * Averages for today, one slot per mode: 0 temperature, 1 voltage, 2 current, 3 level, 4
     * charging speed, 5 RAM.
     */
    private float[] avgToday;
    private float[] avgYesterday;
    private float[] avgBeforeYesterday;
    /**
     * Index 0 is shown as the minimum current and index 1 as the maximum. setYAxisCurrent writes
     * it, and createLineDataSetForCurrent then overwrites it with the 60-sample variant.
     */
    private long[] mmCurrent;
    /**
     * Both chart fields are looked up from the same view id. This one is used for setup and data,
     * and mChartLiveCurrent only for showing and hiding it.
     */
    private LineChart mChartRealtimeCurrent;
    private LineChart mChartLiveCurrent;
    /**
     * Kept between updates so the live chart reuses one LineData object instead of building a new
     * one each time.
     */
    private LineData dataChartRealtimeCurrent;
    private final AppCompatActivity mActivity;
    private final FontsUtils mFontsUtils;
    private View viewBatteryInfoDetail;
    private TextView tvInfoTitle, tvInfoValue, tvInfoDescription, tvInfoAverageValue, tvInfoMinValue, tvInfoMaxValue;
    private TextView tvInfoRamFree, tvInfoRamFreeDescription, tvInfoRamTotal, tvInfoRamTotalDescription;
    private TextView tvOngoingTitle, tvTimeTotal, tvTimeScreenOn, tvTimeScreenOff;
    private TextView tvTotalUse, tvTotalUseLevel, tvTotalUseCapacity, tvTotalRate, tvTotalRateLevel, tvTotalRateCapacity;
    private TextView tvScreenOnUse, tvScreenOnUseLevel, tvScreenOnUseCapacity, tvScreenOnRate, tvScreenOnRateLevel, tvScreenOnRateCapacity;
    private TextView tvScreenOffUse, tvScreenOffUseLevel, tvScreenOffUseCapacity, tvScreenOffRate, tvScreenOffRateLevel, tvScreenOffRateCapacity;
    private TextView tvDeepSleepTime, tvDeepSleepUse, tvHeldAwakeTime, tvHeldAwakeUse;
    private TextView tvInfoDate;
    private View viewInfoMinMax, viewChartInformation, viewBatteryInfoGeneral, viewBatteryInfoOngoing, viewDeepSleepInfo;
    private NestedScrollView mNestedScrollView;
    private ViewPager vpChartBatteryInfoTemp, vpChartBatteryInfoVolt, vpChartBatteryInfoCurrentAvg, vpChartBatteryChargingSpeed, vpChartBatteryInfoLevel, vpChartRamPercent;
    private View viewBtnBatteryProfile, viewBtnBatteryMoreInfo;
    private CircleIndicator indicatorInfo;
    private ImageView imgInfoIcon;
    /**
     * The mode currently shown. Values 0–11, 20–22 come from showBatteryInfoDetail, and 12 marks
     * the ongoing-session panel. It decides which slots updateMinMaxToView reads.
     */
    private int MODE_INFO = 0;
    /**
     * Which pager page's day is shown: 0 day before yesterday, 1 yesterday, 2 today. It defaults
     * to 0 until a detail view is opened or a page is selected.
     */
    private int idCurrentDay;
    private boolean isCelsiusUnit;
    /**
     * Last plug type used to set labels and colors in showBatteryOngoingInfo. Starting at -1 makes
     * the first call with any other type apply them.
     */
    private int mPluggedType = -1;
    /**
     * Owned copy of the current samples, refilled on each updateLineChartDataCurrent call. The
     * axis, the min/max labels and the chart entries are all derived from it.
     */
    private final ArrayList<Long> arrayElectricCurrent = new ArrayList<>();

    /**
     * initView must run before initViewPager, because the pager setup and initLineChartCurrent use
     * the view fields that initView assigns.
     */
    public SubViewBatteryInfoDetail(AppCompatActivity activity, FontsUtils fontsUtils) {
        this.mActivity = activity;
        this.mFontsUtils = fontsUtils;
        initView();
        initViewPager();
    }

    /**
     * Takes the last 60 samples and uses each one's list index as its x value. With 100 samples, x
     * runs from 40 to 99, so the chart's x range moves forward as samples are added.
     */
    private ArrayList<Entry> getCurrentAverageValue() {
        ArrayList<Entry> entries = new ArrayList<>();
        // The start index is size minus 60, so this assumes the list holds at least 60 samples.
        for (int index = arrayElectricCurrent.size() - 60; index < arrayElectricCurrent.size(); index++) {
            // BarEntry is a subclass of Entry, so it can go into a LineDataSet; only its x and y
            // are used here.
            entries.add(new BarEntry(index, arrayElectricCurrent.get(index)));
        }
        return entries;
    }

    /**
     * Sets up the static look of the live-current chart: no description, legend, touch, right axis
     * or x labels. It shows the no-data text until the first updateLineChartDataCurrent call
     * supplies data.
     */
    private void initLineChartCurrent() {
        mChartRealtimeCurrent = mActivity.findViewById(R.id.chart_live_time_current);
        mChartRealtimeCurrent.setDescription(null);
        mChartRealtimeCurrent.getXAxis().setDrawLabels(false);
        mChartRealtimeCurrent.getXAxis().setDrawGridLines(false);
        mChartRealtimeCurrent.getAxisLeft().setDrawGridLines(true);
        mChartRealtimeCurrent.getAxisLeft().setDrawLabels(true);
        mChartRealtimeCurrent.getAxisRight().setEnabled(false);
        mChartRealtimeCurrent.getLegend().setEnabled(false);
        mChartRealtimeCurrent.setDrawGridBackground(false);
        mChartRealtimeCurrent.setTouchEnabled(false);
        mChartRealtimeCurrent.setNoDataText(mActivity.getString(R.string.no_chart_data_available));
        // Limits the visible x span to 30 units. The data set itself spans the 60 entries from
        // getCurrentAverageValue.
        mChartRealtimeCurrent.setVisibleXRangeMaximum(30f);
        // The x-axis settings below repeat some of the calls above; the later calls win where they
        // differ.
        XAxis xl = mChartRealtimeCurrent.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawLabels(false);
        xl.setDrawGridLines(false);
        xl.setAxisLineColor(mActivity.getResources().getColor(R.color.axis_line_color));
        xl.setTextColor(mActivity.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Looks up and keeps every panel view, then applies regular or bold fonts. Labels that never
     * change get their font without being kept in a field.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        viewBatteryInfoDetail = mActivity.findViewById(R.id.view_battery_information);
        // The panel starts hidden. doBackPressed treats VISIBLE as "open", so this starting state
        // is what makes the first back press pass through to the caller.
        viewBatteryInfoDetail.setVisibility(View.GONE);
        viewBatteryInfoGeneral = mActivity.findViewById(R.id.view_information_general);
        viewBatteryInfoOngoing = mActivity.findViewById(R.id.view_information_ongoing);
        mNestedScrollView = mActivity.findViewById(R.id.nested_scroll_view_information);
        viewBtnBatteryProfile = mActivity.findViewById(R.id.btn_battery_profile_2);
        viewBtnBatteryMoreInfo = mActivity.findViewById(R.id.btn_battery_more);
        viewChartInformation = mActivity.findViewById(R.id.view_chart_data);
        vpChartBatteryInfoTemp = mActivity.findViewById(R.id.chart_battery_information_temp);
        vpChartBatteryInfoVolt = mActivity.findViewById(R.id.chart_battery_information_volt);
        vpChartBatteryInfoCurrentAvg = mActivity.findViewById(R.id.chart_battery_information_current_avg);
        vpChartBatteryChargingSpeed = mActivity.findViewById(R.id.chart_battery_charging_speed);
        vpChartBatteryInfoLevel = mActivity.findViewById(R.id.chart_battery_information_level);
        vpChartRamPercent = mActivity.findViewById(R.id.chart_ram_percent);
        mChartLiveCurrent = mActivity.findViewById(R.id.chart_live_time_current);
        indicatorInfo = mActivity.findViewById(R.id.indicator_information);
        tvInfoDate = mActivity.findViewById(R.id.tv_information_date);
        View btnCloseInfo = mActivity.findViewById(R.id.btn_close_information);
        // The close button shares the back-press path, so both ways of closing use the same
        // slide-out animation and hidden state.
        btnCloseInfo.setOnClickListener(v -> doBackPressed());
        imgInfoIcon = mActivity.findViewById(R.id.img_information_icon);
        tvInfoTitle = mActivity.findViewById(R.id.tv_battery_information_title);
        tvInfoValue = mActivity.findViewById(R.id.tv_battery_information_value);
        tvInfoDescription = mActivity.findViewById(R.id.tv_battery_information_des);
        tvInfoRamFree = mActivity.findViewById(R.id.tv_ram_free_value);
        tvInfoRamFreeDescription = mActivity.findViewById(R.id.tv_ram_free_value_des);
        tvInfoRamTotal = mActivity.findViewById(R.id.tv_ram_total_value);
        tvInfoRamTotalDescription = mActivity.findViewById(R.id.tv_ram_total_value_des);
        tvOngoingTitle = mActivity.findViewById(R.id.tv_ongoing_title);
        tvTimeTotal = mActivity.findViewById(R.id.tv_chronometer_total);
        tvTotalUse = mActivity.findViewById(R.id.tv_info_total_use);
        tvTotalUseLevel = mActivity.findViewById(R.id.tv_info_total_use_percent);
        tvTotalUseCapacity = mActivity.findViewById(R.id.tv_info_total_use_capacity);
        tvTotalRate = mActivity.findViewById(R.id.tv_info_total_rate);
        tvTotalRateLevel = mActivity.findViewById(R.id.tv_info_total_rate_percent);
        tvTotalRateCapacity = mActivity.findViewById(R.id.tv_info_total_rate_capacity);
        tvTimeScreenOn = mActivity.findViewById(R.id.tv_history_screen_on_time);
        tvScreenOnUse = mActivity.findViewById(R.id.tv_info_screen_on_use);
        tvScreenOnUseLevel = mActivity.findViewById(R.id.tv_info_screen_on_use_percent);
        tvScreenOnUseCapacity = mActivity.findViewById(R.id.tv_info_screen_on_use_capacity);
        tvScreenOnRate = mActivity.findViewById(R.id.tv_info_screen_on_rate);
        tvScreenOnRateLevel = mActivity.findViewById(R.id.tv_info_total_screen_on_percent);
        tvScreenOnRateCapacity = mActivity.findViewById(R.id.tv_info_total_screen_on_capacity);
        tvTimeScreenOff = mActivity.findViewById(R.id.tv_chronometer_screen_off);
        tvScreenOffUse = mActivity.findViewById(R.id.tv_info_screen_off_use);
        tvScreenOffUseLevel = mActivity.findViewById(R.id.tv_info_screen_off_use_percent);
        tvScreenOffUseCapacity = mActivity.findViewById(R.id.tv_info_screen_off_use_capacity);
        tvScreenOffRate = mActivity.findViewById(R.id.tv_info_screen_off_rate);
        tvScreenOffRateLevel = mActivity.findViewById(R.id.tv_info_total_screen_off_percent_rate);
        tvScreenOffRateCapacity = mActivity.findViewById(R.id.tv_info_total_screen_off_capacity_rate);
        viewDeepSleepInfo = mActivity.findViewById(R.id.view_deep_sleep_info);
        tvDeepSleepTime = mActivity.findViewById(R.id.tv_info_deep_sleep_time);
        tvDeepSleepUse = mActivity.findViewById(R.id.tv_info_deep_sleep_use);
        tvHeldAwakeTime = mActivity.findViewById(R.id.tv_info_held_awake_time);
        tvHeldAwakeUse = mActivity.findViewById(R.id.tv_info_held_awake_use_info);
        viewInfoMinMax = mActivity.findViewById(R.id.view_min_max_info);
        tvInfoAverageValue = mActivity.findViewById(R.id.tv_info_average_value);
        tvInfoMinValue = mActivity.findViewById(R.id.tv_info_min_value);
        tvInfoMaxValue = mActivity.findViewById(R.id.tv_info_max_value);
        // Title and description text use the regular font, and the main value uses bold.
        mFontsUtils.setProductSansRegular(tvInfoTitle);
        mFontsUtils.setProductSansBold(tvInfoValue);
        mFontsUtils.setProductSansRegular(tvInfoDescription);
        mFontsUtils.setProductSansBold(tvInfoRamFree);
        mFontsUtils.setProductSansRegular(tvInfoRamFreeDescription);
        mFontsUtils.setProductSansBold(tvInfoRamTotal);
        mFontsUtils.setProductSansRegular(tvInfoRamTotalDescription);
        mFontsUtils.setProductSansRegular(tvInfoDate);
        mFontsUtils.setProductSansRegular(tvOngoingTitle);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_total_time));
        mFontsUtils.setProductSansBold(tvTimeTotal);
        mFontsUtils.setProductSansRegular(tvTotalUse);
        mFontsUtils.setProductSansRegular(tvTotalUseLevel);
        mFontsUtils.setProductSansRegular(tvTotalUseCapacity);
        mFontsUtils.setProductSansRegular(tvTotalRate);
        mFontsUtils.setProductSansRegular(tvTotalRateLevel);
        mFontsUtils.setProductSansRegular(tvTotalRateCapacity);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_screen_on));
        mFontsUtils.setProductSansBold(tvTimeScreenOn);
        mFontsUtils.setProductSansRegular(tvScreenOnUse);
        mFontsUtils.setProductSansRegular(tvScreenOnUseLevel);
        mFontsUtils.setProductSansRegular(tvScreenOnUseCapacity);
        mFontsUtils.setProductSansRegular(tvScreenOnRate);
        mFontsUtils.setProductSansRegular(tvScreenOnRateLevel);
        mFontsUtils.setProductSansRegular(tvScreenOnRateCapacity);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_screen_off));
        mFontsUtils.setProductSansBold(tvTimeScreenOff);
        mFontsUtils.setProductSansRegular(tvScreenOffUse);
        mFontsUtils.setProductSansRegular(tvScreenOffUseLevel);
        mFontsUtils.setProductSansRegular(tvScreenOffUseCapacity);
        mFontsUtils.setProductSansRegular(tvScreenOffRate);
        mFontsUtils.setProductSansRegular(tvScreenOffRateLevel);
        mFontsUtils.setProductSansRegular(tvScreenOffRateCapacity);
        mFontsUtils.setProductSansRegular(tvDeepSleepTime);
        mFontsUtils.setProductSansRegular(tvDeepSleepUse);
        mFontsUtils.setProductSansRegular(tvHeldAwakeTime);
        mFontsUtils.setProductSansRegular(tvHeldAwakeUse);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_deep_sleep));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_held_awake));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_average));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_min));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_max));
        mFontsUtils.setProductSansRegular(tvInfoAverageValue);
        mFontsUtils.setProductSansRegular(tvInfoMinValue);
        mFontsUtils.setProductSansRegular(tvInfoMaxValue);
        mFontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_battery_more));
    }

    /**
     * Attaches one adapter per metric, all backed by the activity's support FragmentManager, then
     * sets up the shared page listener on each pager. The live-current chart is set up last.
     */
    private void initViewPager() {
        TempPagerAdapter adapterTemp = new TempPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        VoltPagerAdapter adapterVolt = new VoltPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        CurrentAvgPagerAdapter adapterCurrentAvg = new CurrentAvgPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        ChargingSpeedPagerAdapter adapterChargingSpeed = new ChargingSpeedPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        LevelPagerAdapter adapterLevel = new LevelPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        RamPagerAdapter adapterRamPercent = new RamPagerAdapter(mActivity.getSupportFragmentManager(), mFontsUtils);
        vpChartBatteryInfoTemp.setAdapter(adapterTemp);
        vpChartBatteryInfoVolt.setAdapter(adapterVolt);
        vpChartBatteryInfoCurrentAvg.setAdapter(adapterCurrentAvg);
        vpChartBatteryChargingSpeed.setAdapter(adapterChargingSpeed);
        vpChartBatteryInfoLevel.setAdapter(adapterLevel);
        vpChartRamPercent.setAdapter(adapterRamPercent);
        setViewPagerListener(vpChartBatteryInfoTemp);
        setViewPagerListener(vpChartBatteryInfoVolt);
        setViewPagerListener(vpChartBatteryInfoCurrentAvg);
        setViewPagerListener(vpChartBatteryChargingSpeed);
        setViewPagerListener(vpChartBatteryInfoLevel);
        setViewPagerListener(vpChartRamPercent);
        initLineChartCurrent();
    }

    /**
     * Opens each pager on page 2, which the listener maps to today. setOffscreenPageLimit(2) keeps
     * pages up to two away from the current one created, so every day stays loaded while today is
     * shown.
     */
    private void setViewPagerListener(final ViewPager viewPager) {
        viewPager.setCurrentItem(2);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        idCurrentDay = 0;
                        tvInfoDate.setText(TimeUtils.getBeforeYesterdayDateString(true));
                        // Which slots are read depends on MODE_INFO. In mode 9 or 12 no case in
                        // updateMinMaxToView matches, so paging then changes only the date text.
                        updateMinMaxToView(mmBeforeYesterday, avgBeforeYesterday);
                        break;
                    case 1:
                        idCurrentDay = 1;
                        tvInfoDate.setText(TimeUtils.getYesterdayDateString(true));
                        updateMinMaxToView(mmYesterday, avgYesterday);
                        break;
                    case 2:
                        idCurrentDay = 2;
                        tvInfoDate.setText(TimeUtils.getTodayDateString(true));
                        updateMinMaxToView(mmToday, avgToday);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Recomputes the left axis and the three min/max/average labels from arrayElectricCurrent.
     * Callers must fill that list first, as updateLineChartDataCurrent does.
     */
    private void setYAxisCurrent() {
        YAxis leftAxis = mChartRealtimeCurrent.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @SuppressLint("DefaultLocale")
            @Override
            public String getFormattedValue(float value) {
                // Drops the fraction by casting, so an axis value of 123.9 is labelled "123mA".
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        mmCurrent = Utils.findMinNegativeAndMaxPositive(arrayElectricCurrent);
        long value = Utils.calculateAveragesCurrent(arrayElectricCurrent);
        // The larger of the most negative and most positive magnitudes sets a symmetric range.
        // With min -850 and max 420, currentMax is 850; if getMaxForCurrent returns T, the axis
        // spans -T-5 to T+5, so charge and discharge share one scale around zero.
        long currentMax = Math.max(Math.abs(mmCurrent[0]), mmCurrent[1]);
        float top = Utils.getMaxForCurrent(currentMax);
        leftAxis.setAxisMaximum(top + 5);
        leftAxis.setAxisMinimum(-top - 5);
        // In live-current mode (9) these three labels come from here, not from updateMinMaxToView,
        // because that method has no case for mode 9.
        tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%dmA", value));
        tvInfoMinValue.setText(String.format(Locale.getDefault(), "%dmA", mmCurrent[0]));
        tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%dmA", mmCurrent[1]));
        // A space length of 0 makes the 20-pixel dashes join into a solid grid line.
        leftAxis.enableGridDashedLine(20, 0, 0);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(mActivity.getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(mActivity.getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(mActivity.getResources().getColor(R.color.axis_line_color));
        leftAxis.setTypeface(mFontsUtils.getFontProductSansRegular());
    }

    /**
     * Shows only the chart that belongs to the mode and hides the other six. The matching pager is
     * reset to page 2 (today) and the circle indicator is bound to it. Modes not listed change
     * nothing but the date and indicator visibility set at the top.
     */
    private void showChartBatteryInfo(int modeInfo) {
        tvInfoDate.setText(TimeUtils.getTodayDateString(true));
        indicatorInfo.setVisibility(View.VISIBLE);
        switch (modeInfo) {
            // Each pager case sets its pager to page 2 before binding the indicator, so the
            // indicator dots match today.
            case 6: // temp
                vpChartBatteryInfoTemp.setVisibility(View.VISIBLE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartBatteryInfoTemp.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartBatteryInfoTemp);
                break;
            case 7: // volt
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.VISIBLE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartBatteryInfoVolt);
                break;
            case 8: // avg current
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.VISIBLE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartBatteryInfoCurrentAvg);
                break;
            case 9: // live current
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the indicator's layout space, so the chart area
                // does not jump when switching to or from live current.
                indicatorInfo.setVisibility(View.INVISIBLE);
                // The live chart has no day pages, so the date label shows a fixed time-window
                // string instead of a date.
                tvInfoDate.setText(R.string.last_5_minutes);
                break;
            case 10: // charging speed
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.VISIBLE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartBatteryChargingSpeed);
                break;
            case 11: // level
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.VISIBLE);
                vpChartRamPercent.setVisibility(View.GONE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartBatteryInfoLevel);
                break;
            case 22: // ram percent
                vpChartBatteryInfoTemp.setVisibility(View.GONE);
                vpChartBatteryInfoVolt.setVisibility(View.GONE);
                vpChartBatteryInfoCurrentAvg.setVisibility(View.GONE);
                vpChartBatteryChargingSpeed.setVisibility(View.GONE);
                vpChartBatteryInfoLevel.setVisibility(View.GONE);
                vpChartRamPercent.setVisibility(View.VISIBLE);
                mChartLiveCurrent.setVisibility(View.GONE);
                vpChartRamPercent.setCurrentItem(2);
                indicatorInfo.setViewPager(vpChartRamPercent);
                break;
        }
    }

    /**
     * Switches the panel to the ongoing-session layout. Setting MODE_INFO to 12 means later page
     * selections and updateMinMax calls find no matching case and leave the min/max labels alone.
     */
    private void showViewForOngoing() {
        // Scrolls back to the top so a reopened panel does not keep the previous scroll position.
        mNestedScrollView.smoothScrollTo(0, 0);
        MODE_INFO = 12;
        viewBatteryInfoGeneral.setVisibility(View.GONE);
        viewBatteryInfoOngoing.setVisibility(View.VISIBLE);
        Animation mAnim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation from the panel view so the next startAnimation
                // call begins from a clean state.
                viewBatteryInfoDetail.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The view must be VISIBLE before startAnimation for the slide-in to be drawn.
        viewBatteryInfoDetail.setVisibility(View.VISIBLE);
        viewBatteryInfoDetail.startAnimation(mAnim);
    }

    /**
     * Writes min, max and average for the current mode from one day's arrays, using the slot
     * layout described at mmToday and avgToday.
     */
    @SuppressLint("SetTextI18n")
    private void updateMinMaxToView(float[] mmT, float[] avgT) {
        // If either array is empty, the labels keep their previous text.
        if (mmT.length == 0 || avgT.length == 0)
            return;
        switch (MODE_INFO) {
            case 6: // temp
                // In Celsius the stored value is shown as is; otherwise Utils.getTempByF converts
                // it first. A stored 36.5 in Celsius mode shows as "36.50°C".
                tvInfoMinValue.setText(String.format(Locale.getDefault(), isCelsiusUnit ? "%.2f°C" : "%.2f°F", isCelsiusUnit ? mmT[0] : Utils.getTempByF(mmT[0])));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), isCelsiusUnit ? "%.2f°C" : "%.2f°F", isCelsiusUnit ? mmT[1] : Utils.getTempByF(mmT[1])));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), !isCelsiusUnit ? "%.2f°F" : "%.2f°C", isCelsiusUnit ? avgT[0] : Utils.getTempByF(avgT[0])));
                break;
            case 7: // volt
                // The unit comes from a string resource and is appended to the format pattern, so
                // it must not contain a bare % sign.
                tvInfoMinValue.setText(String.format(Locale.getDefault(), "%.2f" + mActivity.getString(R.string.voltage_unit), mmT[2]));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%.2f" + mActivity.getString(R.string.voltage_unit), mmT[3]));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%.2f" + mActivity.getString(R.string.voltage_unit), avgT[1]));
                break;
            case 8: // avg current
                // Current is stored as float but shown as whole milliamps. The cast to long
                // truncates, so 512.8 shows as "512mA".
                tvInfoMinValue.setText(String.format(Locale.getDefault(), "%dmA", (long) mmT[4]));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%dmA", (long) mmT[5]));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%dmA", (long) avgT[2]));
                break;
            case 10: // charging speed
                tvInfoMinValue.setText(String.format(Locale.getDefault(), "%.1fW", mmT[8]));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%.1fW", mmT[9]));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%.1fW", avgT[4]));
                break;
            case 11: // level
                // Level and RAM are truncated to whole percent; "%%" prints a literal percent
                // sign, so 87.9 shows as "87%".
                tvInfoMinValue.setText(String.format(Locale.getDefault(), "%d%%", (int) mmT[6]));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%d%%", (int) mmT[7]));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%d%%", (int) avgT[3]));
                break;
            case 22: // ram
                tvInfoMinValue.setText(String.format(Locale.getDefault(), "%d%%", (int) mmT[10]));
                tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%d%%", (int) mmT[11]));
                tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%d%%", (int) avgT[5]));
                break;
        }
    }

    /**
     * Styles the single data set of the live-current chart as a filled, smoothed line without
     * point markers or value labels. It also refreshes mmCurrent and picks the fill gradient from
     * its signs.
     */
    public LineDataSet createLineDataSetForCurrent(ArrayList<Entry> values) {
        LineDataSet d = new LineDataSet(values, "Battery Info");
        d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        d.setColor(Constants.COLOR_LINE);
        d.setCircleColor(Constants.COLOR_LINE);
        d.setDrawCircles(false);
        d.setDrawCircleHole(false);
        d.setLineWidth(1.5f);
        d.setFormLineWidth(1.5f);
        d.setDrawValues(false);
        d.setDrawFilled(true);
        // Recomputed here with the 60-sample helper and stored back in mmCurrent. The axis and
        // labels already set by setYAxisCurrent are not changed by this.
        long[] mm = Utils.findMinNegativeAndMaxPositive60(arrayElectricCurrent);
        mmCurrent = mm;
        // The gradient follows which signs appear. With min -200 and max 150, both signs appear
        // and the centre gradient is used. With min -200 and max 0, only the bottom gradient is
        // used. With min 0 and max 150, only the top one is used. If neither sign appears, the
        // fill is transparent.
        d.setFillDrawable(mm[0] < 0 && mm[1] > 0 ?
                ContextCompat.getDrawable(mActivity, R.drawable.gradient_green_center) :
                mm[0] < 0 ? ContextCompat.getDrawable(mActivity, R.drawable.gradient_green_center_bottom) :
                        mm[1] > 0 ? ContextCompat.getDrawable(mActivity, R.drawable.gradient_green_center_top) :
                                ContextCompat.getDrawable(mActivity, R.drawable.gradient_transparent));
        return d;
    }

    /**
     * Returns true when it consumed the back action by closing an open panel, and false when the
     * panel was already hidden, so the caller can fall back to its own back handling.
     */
    public boolean doBackPressed() {
        if (viewBatteryInfoDetail.getVisibility() == View.VISIBLE) {
            Animation mAnim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewBatteryInfoDetail.clearAnimation();
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Visibility is set to GONE before the slide-out starts. A second back press during
            // the animation therefore returns false instead of restarting it.
            viewBatteryInfoDetail.setVisibility(View.GONE);
            viewBatteryInfoDetail.startAnimation(mAnim);
            return true;
        }
        return false;
    }

    /**
     * The memory variant opens the panel with a fixed title, green value color and RAM
     * description. It then shows the four RAM labels, which the six-argument version always hides,
     * so the call order matters.
     */
    public void showBatteryInfoDetail(int modeInfo,
                                      int resIdIcon,
                                      String titleValue,
                                      String ramFree,
                                      String ramTotal) {
        showBatteryInfoDetail(modeInfo, resIdIcon, R.string.memory, titleValue, R.color.color_green, R.string.ram_used_description);
        tvInfoRamFree.setVisibility(View.VISIBLE);
        tvInfoRamFreeDescription.setVisibility(View.VISIBLE);
        tvInfoRamTotal.setVisibility(View.VISIBLE);
        tvInfoRamTotalDescription.setVisibility(View.VISIBLE);
        tvInfoRamFree.setText(ramFree);
        tvInfoRamFreeDescription.setText(R.string.ram_free_description);
        tvInfoRamTotal.setText(ramTotal);
        tvInfoRamTotalDescription.setText(R.string.ram_total_description);
    }

    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public void showBatteryOngoingInfo(boolean createNew,
                                       int pluggedType,
                                       String timeTotalStr,
                                       String timeScreenOnStr,
                                       String timeScreenOffStr,

                                       int totalUsePercent,
                                       long totalUseCapacity,
                                       double totalRatePercent,
                                       double totalRateCapacity,

                                       int screenOnUsePercent,
                                       long screenOnUseCapacity,
                                       double screenOnRatePercent,
                                       double screenOnRateCapacity,

                                       int screenOffUsePercent,
                                       long screenOffUseCapacity,
                                       double screenOffRatePercent,
                                       double screenOffRateCapacity,
                                       long totalTime,
                                       long deepSleepTime,
                                       int heldAwakeUsePercent,
                                       long heldAwakeUseCapacity) {
        // Sign rule used throughout this method: a negative value keeps its own minus sign;
        // otherwise "+" is prefixed while plugged (pluggedType > 0) and "-" while not. So 12 shows
        // as "+12%" when plugged, "-12%" when unplugged, and -3 always shows as "-3%".
        String percentStrFormat = totalUsePercent < 0 ? "%d%%" : pluggedType > 0 ? "+%d%%" : "-%d%%";
        String percentStr = String.format(Locale.getDefault(), percentStrFormat, totalUsePercent);
        String capacityFormat = totalUseCapacity < 0 ? "%d" : pluggedType > 0 ? "+%d" : "-%d";
        // The capacity unit is a string resource appended after formatting, so it is not part of
        // the sign logic.
        String capacityStr = String.format(Locale.getDefault(), capacityFormat, totalUseCapacity) +
                mActivity.getString(R.string.capacity_unit);
        // Rates use one decimal for percent per hour and none for milliamps; 2.35 unplugged shows
        // as "-2.4% /h" with default rounding.
        String percentRateStrFormat = totalRatePercent < 0 ? "%.1f%% /h" : pluggedType > 0 ? "+%.1f%% /h" : "-%.1f%% /h";
        String percentRateStr = String.format(Locale.getDefault(), percentRateStrFormat, totalRatePercent);
        String capacityRateFormat = totalRateCapacity < 0 ? "%.0fmA" : pluggedType > 0 ? "+%.0fmA" : "-%.0fmA";
        String capacityRateStr = String.format(Locale.getDefault(), capacityRateFormat, totalRateCapacity);

        // Applies the same sign rule to the four screen-on parameters.
        String percentStrFormatScreenOff = screenOnUsePercent < 0 ? "%d%%" : pluggedType > 0 ? "+%d%%" : "-%d%%";
        String percentStrScreenOff = String.format(Locale.getDefault(), percentStrFormatScreenOff, screenOnUsePercent);
        String capacityFormatScreenOff = screenOnUseCapacity < 0 ? "%d" : pluggedType > 0 ? "+%d" : "-%d";
        String capacityStrScreenOff = String.format(Locale.getDefault(), capacityFormatScreenOff, screenOnUseCapacity) +
                mActivity.getString(R.string.capacity_unit);
        String percentRateStrFormatScreenOff = screenOnRatePercent < 0 ? "%.1f%% /h" : pluggedType > 0 ? "+%.1f%% /h" : "-%.1f%% /h";
        String percentRateStrScreenOff = String.format(Locale.getDefault(), percentRateStrFormatScreenOff, screenOnRatePercent);
        String capacityRateFormatScreenOff = screenOnRateCapacity < 0 ? "%.0fmA" : pluggedType > 0 ? "+%.0fmA" : "-%.0fmA";
        String capacityRateStrScreenOff = String.format(Locale.getDefault(), capacityRateFormatScreenOff, screenOnRateCapacity);

        // Applies the same sign rule to the four screen-off parameters.
        String percentStrFormatScreenOn = screenOffUsePercent < 0 ? "%d%%" : pluggedType > 0 ? "+%d%%" : "-%d%%";
        String percentStrScreenOn = String.format(Locale.getDefault(), percentStrFormatScreenOn, screenOffUsePercent);
        String capacityFormatScreenOn = screenOffUseCapacity < 0 ? "%d" : pluggedType > 0 ? "+%d" : "-%d";
        String capacityStrScreenOn = String.format(Locale.getDefault(), capacityFormatScreenOn, screenOffUseCapacity) +
                mActivity.getString(R.string.capacity_unit);
        String percentRateStrFormatScreenOn = screenOffRatePercent < 0 ? "%.1f%% /h" : pluggedType > 0 ? "+%.1f%% /h" : "-%.1f%% /h";
        String percentRateStrScreenOn = String.format(Locale.getDefault(), percentRateStrFormatScreenOn, screenOffRatePercent);
        String capacityRateFormatScreenOn = screenOffRateCapacity < 0 ? "%.0fmA" : pluggedType > 0 ? "+%.0fmA" : "-%.0fmA";
        String capacityRateStrScreenOn = String.format(Locale.getDefault(), capacityRateFormatScreenOn, screenOffRateCapacity);

        // deepsleep
        int mmss = (int) (deepSleepTime / 1000);
        // Splits the deep sleep time, given in milliseconds, into hours, minutes and seconds. For
        // 3,725,000 ms: 3725 s gives 62 min and 5 s, then 1 h and 2 min, so the text is
        // "01:02:05". Hours are not capped at 24.
        int mm = mmss / 60;
        int ss = mmss % 60;
        int hh = mm / 60;
        mm = mm % 60;
        String timeDeepSleepStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm, ss);

        // Held-awake time is the rest of the session: totalTime minus deepSleepTime, formatted the
        // same way.
        int mmss2 = (int) ((totalTime - deepSleepTime) / 1000);
        int mm2 = mmss2 / 60;
        int ss2 = mmss2 % 60;
        int hh2 = mm2 / 60;
        mm2 = mm2 % 60;
        String timeTotalStr2 = String.format(Locale.getDefault(), "%02d:%02d:%02d", hh2, mm2, ss2);

        // These two lines have no "+" branch, so non-negative values always get "-". They are
        // shown only in the unplugged layout, where viewDeepSleepInfo is visible.
        String percentStrFormat2 = heldAwakeUsePercent < 0 ? "%d%%" : "-%d%%";
        String deepSleepChargingInfo =
                String.format(Locale.getDefault(), percentStrFormat2, heldAwakeUsePercent) +
                        "  ( " + String.format(Locale.getDefault(), heldAwakeUseCapacity < 0 ? "%d" : "-%d", heldAwakeUseCapacity)
                        + mActivity.getString(R.string.capacity_unit) + " )";
        // Screen-on usage minus held-awake usage, for both percent and capacity. With
        // screenOnUsePercent 10 and heldAwakeUsePercent 4, it shows "-6%".
        String hiefAwakeChargingInfo =
                String.format(Locale.getDefault(), screenOnUsePercent - heldAwakeUsePercent < 0 ? "%d%%" : "-%d%%", screenOnUsePercent - heldAwakeUsePercent) +
                        "  ( " + String.format(Locale.getDefault(), screenOnUseCapacity - heldAwakeUseCapacity < 0 ? "%d" : "-%d", screenOnUseCapacity - heldAwakeUseCapacity)
                        + mActivity.getString(R.string.capacity_unit) + " )";

        // The title and the numeric texts below are refreshed on every call. Labels and colors are
        // reapplied only when the plug type changes.
        tvOngoingTitle.setText(pluggedType > 0 ? R.string.battery_charging : R.string.battery_discharging);
        tvTimeTotal.setText(timeTotalStr);
        tvTimeScreenOn.setText(timeScreenOnStr);
        tvTimeScreenOff.setText(timeScreenOffStr);

        tvTotalUseLevel.setText(percentStr);
        tvTotalUseCapacity.setText(capacityStr);
        tvTotalRateLevel.setText(percentRateStr);
        tvTotalRateCapacity.setText(capacityRateStr);

        tvScreenOffUseLevel.setText(percentStrScreenOff);
        tvScreenOffUseCapacity.setText(capacityStrScreenOff);
        tvScreenOffRateLevel.setText(percentRateStrScreenOff);
        tvScreenOffRateCapacity.setText(capacityRateStrScreenOff);

        tvScreenOnUseLevel.setText(percentStrScreenOn);
        tvScreenOnUseCapacity.setText(capacityStrScreenOn);
        tvScreenOnRateLevel.setText(percentRateStrScreenOn);
        tvScreenOnRateCapacity.setText(capacityRateStrScreenOn);

        tvDeepSleepTime.setText(timeDeepSleepStr);
        tvDeepSleepUse.setText(deepSleepChargingInfo);
        tvHeldAwakeTime.setText(timeTotalStr2);
        tvHeldAwakeUse.setText(hiefAwakeChargingInfo);

        // When the plug type is unchanged, the labels and colors set by an earlier call stay. In
        // the charging branch the per-value colors are therefore taken from the values of the call
        // that switched the type.
        if (mPluggedType != pluggedType) {
            mPluggedType = pluggedType;
            if (pluggedType > 0) {
                tvTotalUse.setText(R.string.charged);
                tvTotalRate.setText(R.string.charging_rate);
                tvScreenOnUse.setText(R.string.charged);
                tvScreenOnRate.setText(R.string.charging_rate);
                tvScreenOffUse.setText(R.string.charged);
                tvScreenOffRate.setText(R.string.charging_rate);

                tvTimeTotal.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvTimeScreenOn.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvTimeScreenOff.setTextColor(mActivity.getResources().getColor(R.color.color_green));

                // While charging, a negative value (net drain) is colored as discharging and
                // anything else green. While unplugged, all six level labels use the discharging
                // color.
                tvTotalUseLevel.setTextColor(mActivity.getResources().getColor(
                        totalUsePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvTotalRateLevel.setTextColor(mActivity.getResources().getColor(
                        totalRatePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvScreenOffUseLevel.setTextColor(mActivity.getResources().getColor(
                        screenOnUsePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvScreenOffRateLevel.setTextColor(mActivity.getResources().getColor(
                        screenOnRatePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvScreenOnUseLevel.setTextColor(mActivity.getResources().getColor(
                        screenOffUsePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvScreenOnRateLevel.setTextColor(mActivity.getResources().getColor(
                        screenOffRatePercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));

                // The deep-sleep and held-awake rows are shown only while unplugged.
                viewDeepSleepInfo.setVisibility(View.GONE);
            } else {
                tvTotalUse.setText(R.string.used);
                tvTotalRate.setText(R.string.discharging_rate);
                tvScreenOnUse.setText(R.string.used);
                tvScreenOnRate.setText(R.string.discharging_rate);
                tvScreenOffUse.setText(R.string.used);
                tvScreenOffRate.setText(R.string.discharging_rate);

                tvTimeTotal.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvTimeScreenOn.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvTimeScreenOff.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

                tvTotalUseLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvTotalRateLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvScreenOffUseLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvScreenOffRateLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvScreenOnUseLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvScreenOnRateLevel.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

                viewDeepSleepInfo.setVisibility(View.VISIBLE);
            }
        }
        // Passing createNew opens the panel with its slide-in. Without it, the call only refreshes
        // texts in a panel that may already be showing.
        if (createNew) {
            showViewForOngoing();
        }
    }

    /**
     * Copies the samples, rebuilds the axis and labels, and then feeds the chart. The steps run in
     * order because setYAxisCurrent and createLineDataSetForCurrent both read
     * arrayElectricCurrent. Any exception is discarded, so a failed update gives no signal to the
     * caller.
     */
    public void updateLineChartDataCurrent(ArrayList<Long> arrayCurrent) {
        try {
            // The list is cleared and refilled rather than replaced, so the field keeps its final
            // reference and the caller's list is not kept.
            arrayElectricCurrent.clear();
            arrayElectricCurrent.addAll(arrayCurrent);
            setYAxisCurrent();
            // On later calls the existing LineData is emptied with clearValues and given the new
            // data set. Only the first call creates it.
            if (dataChartRealtimeCurrent != null) {
                dataChartRealtimeCurrent.clearValues();
                dataChartRealtimeCurrent.addDataSet(createLineDataSetForCurrent(getCurrentAverageValue()));
            } else
                dataChartRealtimeCurrent = new LineData(createLineDataSetForCurrent(getCurrentAverageValue()));
            // notifyDataSetChanged makes the chart recompute its ranges from the new data, and
            // invalidate requests the redraw.
            mChartRealtimeCurrent.setData(dataChartRealtimeCurrent);
            mChartRealtimeCurrent.notifyDataSetChanged();
            mChartRealtimeCurrent.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the three days' arrays and the unit flag, then redraws the labels for the day
     * currently selected. Later page swipes can then read the stored arrays without a new call.
     */
    public void updateMinMax(float[] mmToday, float[] mmYesterday, float[] mmBeforeYesterday, float[] avgToday, float[] avgYesterday, float[] avgBeforeYesterday, boolean isCelsiusUnit) {
        this.mmToday = mmToday;
        this.mmYesterday = mmYesterday;
        this.mmBeforeYesterday = mmBeforeYesterday;
        this.avgToday = avgToday;
        this.avgYesterday = avgYesterday;
        this.avgBeforeYesterday = avgBeforeYesterday;
        this.isCelsiusUnit = isCelsiusUnit;
        // An idCurrentDay outside 0–2 refreshes nothing. The stored arrays are still kept for
        // later page changes.
        if (idCurrentDay == 0)
            updateMinMaxToView(mmBeforeYesterday, avgBeforeYesterday);
        else if (idCurrentDay == 1)
            updateMinMaxToView(mmYesterday, avgYesterday);
        else if (idCurrentDay == 2)
            updateMinMaxToView(mmToday, avgToday);
    }

    /**
     * TextView.setText with an int treats the argument as a string resource id, so batteryLevel
     * has to be a resource id here, not a raw number.
     */
    public void updateValue(int batteryLevel) {
        tvInfoTitle.setText(batteryLevel);
    }

    public void updateValue(String titleValue) {
        tvInfoValue.setText(titleValue);
    }

    /**
     * colorTextId is a color resource id, resolved through the activity's resources.
     */
    public void updateValue(String titleValue, int colorTextId) {
        tvInfoValue.setText(titleValue);
        tvInfoValue.setTextColor(mActivity.getResources().getColor(colorTextId));
    }

    /**
     * Refreshes the memory view in place; the RAM labels stay visible only if the memory variant
     * of showBatteryInfoDetail opened them.
     */
    public void updateValue(String titleValue,
                            String ramFree,
                            String ramTotal) {
        tvInfoValue.setText(titleValue);
        tvInfoRamFree.setText(ramFree);
        tvInfoRamTotal.setText(ramTotal);
    }

    public void updateValue(int resIdIcon,
                            String titleValue) {
        imgInfoIcon.setImageResource(resIdIcon);
        tvInfoValue.setText(titleValue);
    }

    /**
     * Opens the panel for a mode. It resets scroll, buttons and RAM labels, chooses the layout
     * group, sets title, value, color and description, shows today's min/max, and slides the panel
     * in. Any exception hides the panel instead.
     */
    public void showBatteryInfoDetail(int modeInfo,
                                      int resIdIcon,
                                      int resIdTitle,
                                      String titleValue,
                                      int colorResId,
                                      int resIdDescription) {
        try {
            mNestedScrollView.smoothScrollTo(0, 0);
            // The battery profile and "more" buttons appear only for mode 11 (level).
            viewBtnBatteryProfile.setVisibility(modeInfo == 11 ? View.VISIBLE : View.GONE);
            viewBtnBatteryMoreInfo.setVisibility(modeInfo == 11 ? View.VISIBLE : View.GONE);

            // The RAM labels are hidden on every open; the memory overload shows them again after
            // this call returns.
            tvInfoRamFree.setVisibility(View.GONE);
            tvInfoRamFreeDescription.setVisibility(View.GONE);
            tvInfoRamTotal.setVisibility(View.GONE);
            tvInfoRamTotalDescription.setVisibility(View.GONE);

            // Stored before showChartBatteryInfo and updateMinMaxToView run, because both read
            // MODE_INFO to decide what to show.
            MODE_INFO = modeInfo;
            switch (modeInfo) {
                // Modes 0–5, 20 and 21 show an icon with no chart. INVISIBLE keeps the chart
                // area's space in the layout. A mode in neither group leaves these views as the
                // previous call set them.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 20:
                case 21:
                    viewBatteryInfoGeneral.setVisibility(View.VISIBLE);
                    viewBatteryInfoOngoing.setVisibility(View.GONE);
                    viewInfoMinMax.setVisibility(View.GONE);
                    imgInfoIcon.setVisibility(View.VISIBLE);
                    imgInfoIcon.setImageResource(resIdIcon);
                    viewChartInformation.setVisibility(View.INVISIBLE);
                    break;
                // Chart modes hide the icon and show the chart area; showChartBatteryInfo then
                // picks the single chart to show.
                case 6: // temp
                case 7: // volt
                case 8: // avg current
                case 9: // live current
                case 10: // charging speed
                case 11: // level
                case 22: // ram percent
                    viewBatteryInfoGeneral.setVisibility(View.VISIBLE);
                    viewBatteryInfoOngoing.setVisibility(View.GONE);
                    viewInfoMinMax.setVisibility(View.VISIBLE);
                    imgInfoIcon.setVisibility(View.INVISIBLE);
                    viewChartInformation.setVisibility(View.VISIBLE);
                    showChartBatteryInfo(MODE_INFO);
                    break;
            }
            tvInfoTitle.setText(resIdTitle);
            tvInfoValue.setText(titleValue);
            tvInfoValue.setTextColor(mActivity.getResources().getColor(colorResId));
            tvInfoDescription.setText(resIdDescription);

            // Forces today explicitly, because the pager reset in showChartBatteryInfo may not
            // fire onPageSelected if the pager is already on page 2.
            idCurrentDay = 2;
            updateMinMaxToView(mmToday, avgToday);

            Animation mAnim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
            mAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewBatteryInfoDetail.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The same slide-in as showViewForOngoing; visibility is set first so the animation is
            // drawn.
            viewBatteryInfoDetail.setVisibility(View.VISIBLE);
            viewBatteryInfoDetail.startAnimation(mAnim);
        } catch (Exception e) {
            // On failure the panel is left hidden with no pending animation, so doBackPressed sees
            // it as closed.
            if (viewBatteryInfoDetail != null) {
                viewBatteryInfoDetail.clearAnimation();
                viewBatteryInfoDetail.setVisibility(View.GONE);
            }
        }
    }

}
