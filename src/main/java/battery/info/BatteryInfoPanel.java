/*
 * Runs a slide-up battery detail panel inside the host activity. It looks up and styles its views
 * once, gives six view pagers their adapters and sets up a live current chart. showBatteryInfo and
 * showRamInfo open the general section, where the mode picks one pager, the live chart or an icon.
 * showOngoingInfo fills the charging or discharging session section and opens it only when asked.
 * The mode, the selected pager page and the arrays passed to setSeries decide which minimum,
 * maximum and average texts appear, and setChartData writes the same three texts for the live
 * chart.
 */
package battery.info;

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

import java.util.ArrayList;
import java.util.Locale;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import me.relex.circleindicator.CircleIndicator;

import bralarix.smartcharging.batterysaver.batterydoctor.adapter.CurrentAvgPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.LevelPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.RamPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.ChargingSpeedPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.TempPagerAdapter;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.VoltPagerAdapter;

import app.battery.rate.AppConstants;
import app.battery.rate.DateUtils;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

/**
 * Holds references to views found in the activity layout, so it must be built after the activity
 * has set that layout. Every method touches views, so calls belong on the main thread.
 */
public class BatteryInfoPanel {
    /**
     * Used for view lookups, strings, color resources, the support fragment manager and loading
     * animations.
     */
    private final AppCompatActivity activity;
    /**
     * Applies regular or bold typefaces to text views and is also handed to each pager adapter.
     */
    private final FontManager styler;

    /**
     * Root of the sliding panel; its visibility is the open or closed state that hideInfoPanel
     * checks.
     */
    private View panelView;
    /**
     * The general and session sections are used one at a time: each show path makes one visible
     * and the other gone.
     */
    private View generalView;
    private View ongoingView;

    private NestedScrollView scrollView;

    private View profileButton;
    private View moreButton;
    private View chartDataView;

    /**
     * One pager per chart mode, in field order 6, 7, 8, 10, 11 and 22; applyTodayOnlyMode shows at
     * most one of them.
     */
    private ViewPager tempPager;
    private ViewPager voltPager;
    private ViewPager currentPager;
    private ViewPager speedPager;
    private ViewPager levelPager;
    private ViewPager ramPager;

    /**
     * Page dots, re-bound by applyTodayOnlyMode to whichever pager is visible.
     */
    private CircleIndicator chartIndicator;
    /**
     * Shown only for the icon modes; chart modes keep it INVISIBLE.
     */
    private ImageView iconView;

    private TextView dateText;
    private TextView titleText;
    private TextView valueText;
    private TextView descriptionText;
    private TextView averageValue;
    private TextView minValue;
    private TextView maxValue;

    private TextView ramFreeValue;
    private TextView ramFreeDescription;
    private TextView ramTotalValue;
    private TextView ramTotalDescription;
    private TextView ongoingTitle;

    private TextView totalTime;
    private TextView totalUse;
    private TextView totalUsePercent;
    private TextView totalUseCapacity;
    private TextView totalRate;
    private TextView totalRatePercent;
    private TextView totalRateCapacity;
    private TextView screenOnTime;
    private TextView screenOnUse;
    private TextView screenOnUsePercent;
    private TextView screenOnUseCapacity;
    private TextView screenOnRate;
    private TextView totalScreenOnPercent;
    private TextView totalScreenOnCapacity;
    private TextView screenOffTime;
    private TextView screenOffUse;
    private TextView screenOffUsePercent;
    private TextView screenOffUseCapacity;
    private TextView screenOffRate;
    private TextView totalScreenOffPercentRate;
    private TextView totalScreenOffCapacityRate;
    /**
     * Deep-sleep row, shown while discharging and hidden while charging by showOngoingInfo.
     */
    private View deepSleepView;
    private TextView deepSleepTime;
    private TextView deepSleepUse;
    private TextView heldAwakeTime;
    private TextView heldAwakeUseInfo;
    /**
     * Holds the min, max and average texts; icon modes hide it.
     */
    private View minMaxView;

    /**
     * Last mode given to showBatteryInfo, or 12 after showInfoPanel. It starts at 0, which
     * rebindPageValues has no case for, so nothing is written until a chart mode is chosen.
     */
    private int currentMode = 0;
    /**
     * Page last selected in any of the six pagers: 0 is two days ago, 1 yesterday and 2 today. All
     * their listeners share it, and setSeries reads it to refresh the page on screen.
     */
    private int pageIndex;
    /**
     * Page arrays from setSeries, null until it is called. As rebindPageValues reads them, each
     * series array holds min and max pairs per mode at indices 0 to 11, and each stats array one
     * average per mode at indices 0 to 5.
     */
    private float[] levelSeries;
    private float[] voltSeries;
    private float[] tempSeries;
    private float[] levelStats;
    private float[] voltStats;
    private float[] tempStats;

    /**
     * Charge state from the previous showOngoingInfo call. The -1 start makes the first call apply
     * labels and colors, unless that call also passes -1.
     */
    private int lastState = -1;
    /**
     * When false, temperature values go through SystemUtils.celsiusToFahrenheit and get a °F
     * suffix instead of °C.
     */
    private boolean useCelsius;
    private LineChart liveChart;
    /**
     * Created by the first setChartData that gets this far and reused afterwards by clearing and
     * refilling its data sets.
     */
    private LineData lineData;
    /**
     * Holds copies of the readings from the last setChartData call; the chart plots the last 60 of
     * them.
     */
    private final ArrayList<Long> recentValues = new ArrayList<>();
    /**
     * Written twice per setChartData. configureLiveChartAxis sets it first, and that result fills
     * the min and max texts; createLineDataSet then overwrites it, and that result picks the fill
     * gradient.
     */
    private long[] minMax;

    /**
     * initInfoPanel must run first because initAdapters uses the pagers and chart that it finds.
     */
    public BatteryInfoPanel(AppCompatActivity activity, FontManager styler) {
        this.activity = activity;
        this.styler = styler;
        initInfoPanel();
        initAdapters();
    }

    /**
     * Guard used by page changes and setSeries: an empty array in either argument leaves the
     * current texts alone. Neither array may be null, since .length on null throws, so setSeries
     * has to run before a swipe or showBatteryInfo.
     */
    private void rebindPageValues(float[] primarySeries, float[] secondarySeries) {
        if (primarySeries.length == 0 || secondarySeries.length == 0) return;
        rebindPageValues(currentMode, primarySeries, secondarySeries);
    }

    /**
     * Writes the min, max and average texts for a mode. The series array gives min and max at an
     * index pair chosen by the mode, and the stats array gives the average. Modes with no case,
     * such as 9 (live chart), 12 (session view) and the icon modes, change nothing.
     */
    private void rebindPageValues(int mode, float[] primarySeries, float[] secondarySeries) {
        switch (mode) {
            // Temperature reads indices 0 and 1 with average 0. With useCelsius false each value
            // is converted before formatting, so the unit suffix always matches the number shown.
            case 6 -> {
                minValue.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? primarySeries[0] : SystemUtils.celsiusToFahrenheit(primarySeries[0])));
                maxValue.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? primarySeries[1] : SystemUtils.celsiusToFahrenheit(primarySeries[1])));
                averageValue.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f°C" : "%.2f°F", useCelsius ? secondarySeries[0] : SystemUtils.celsiusToFahrenheit(secondarySeries[0])));
            }
            case 7 -> {
                // Voltage reads indices 2 and 3 with average 1, at two decimals followed by the
                // localized voltage unit string.
                minValue.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), primarySeries[2]));
                maxValue.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), primarySeries[3]));
                averageValue.setText(String.format(Locale.getDefault(), "%.2f" + activity.getString(R.string.voltage_unit), secondarySeries[1]));
            }
            case 8 -> {
                // Current reads indices 4 and 5 with average 2. The cast to long truncates, so
                // 120.7 and 1850.2 show as 120mA and 1850mA.
                minValue.setText(String.format(Locale.getDefault(), "%dmA", (long) primarySeries[4]));
                maxValue.setText(String.format(Locale.getDefault(), "%dmA", (long) primarySeries[5]));
                averageValue.setText(String.format(Locale.getDefault(), "%dmA", (long) secondarySeries[2]));
            }
            case 10 -> {
                // Charging speed reads indices 8 and 9 with average 4, at one decimal in watts.
                // 12.46 shows as 12.5W, with the decimal mark taken from the default locale.
                minValue.setText(String.format(Locale.getDefault(), "%.1fW", primarySeries[8]));
                maxValue.setText(String.format(Locale.getDefault(), "%.1fW", primarySeries[9]));
                averageValue.setText(String.format(Locale.getDefault(), "%.1fW", secondarySeries[4]));
            }
            case 11 -> {
                // Level reads indices 6 and 7 with average 3. The int cast drops the fraction, so
                // 87.9 shows as 87%, and %% prints a literal percent sign.
                minValue.setText(String.format(Locale.getDefault(), "%d%%", (int) primarySeries[6]));
                maxValue.setText(String.format(Locale.getDefault(), "%d%%", (int) primarySeries[7]));
                averageValue.setText(String.format(Locale.getDefault(), "%d%%", (int) secondarySeries[3]));
            }
            case 22 -> {
                // Mode 22 reads indices 10 and 11 with average 5, so series arrays need at least
                // 12 entries and stats arrays at least 6 for every mode to stay in range.
                minValue.setText(String.format(Locale.getDefault(), "%d%%", (int) primarySeries[10]));
                maxValue.setText(String.format(Locale.getDefault(), "%d%%", (int) primarySeries[11]));
                averageValue.setText(String.format(Locale.getDefault(), "%d%%", (int) secondarySeries[5]));
            }
        }
    }

    /**
     * Builds one entry for each of the last 60 readings, using the list index as x, so 75 readings
     * give x from 15 to 74. With fewer than 60 readings the start index is negative and get
     * throws; setChartData catches that and ignores it.
     */
    private ArrayList<Entry> buildLiveChartEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = recentValues.size() - 60; i < recentValues.size(); i++) {
            entries.add(new BarEntry(i, recentValues.get(i)));
        }
        return entries;
    }

    /**
     * Sets the chart's fixed look: no description, legend, right axis or touch, x labels and grid
     * hidden, left labels and horizontal grid shown. The left axis range and label format are set
     * on each update in configureLiveChartAxis.
     */
    private void initLiveChart() {
        liveChart = activity.findViewById(R.id.chart_live_time_current);
        liveChart.setDescription(null);
        liveChart.getXAxis().setDrawLabels(false);
        liveChart.getXAxis().setDrawGridLines(false);
        liveChart.getAxisLeft().setDrawGridLines(true);
        liveChart.getAxisLeft().setDrawLabels(true);
        liveChart.getAxisRight().setEnabled(false);
        liveChart.getLegend().setEnabled(false);
        liveChart.setDrawGridBackground(false);
        liveChart.setTouchEnabled(false);
        // Shown until setChartData first supplies data.
        liveChart.setNoDataText(activity.getString(R.string.no_chart_data_available));
        liveChart.setVisibleXRangeMaximum(30);
        XAxis xAxis = liveChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(activity.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(activity.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Looks up every view once and keeps the references, then assigns typefaces. Some static
     * labels are styled straight from findViewById without being kept.
     */
    private void initInfoPanel() {
        panelView = activity.findViewById(R.id.view_battery_information);
        // Starts GONE, so hideInfoPanel returns false until a show method runs.
        panelView.setVisibility(View.GONE);
        generalView = activity.findViewById(R.id.view_information_general);
        ongoingView = activity.findViewById(R.id.view_information_ongoing);

        scrollView = activity.findViewById(R.id.nested_scroll_view_information);
        profileButton = activity.findViewById(R.id.btn_battery_profile_2);
        moreButton = activity.findViewById(R.id.btn_battery_more);
        chartDataView = activity.findViewById(R.id.view_chart_data);
        tempPager = activity.findViewById(R.id.chart_battery_information_temp);
        voltPager = activity.findViewById(R.id.chart_battery_information_volt);
        currentPager = activity.findViewById(R.id.chart_battery_information_current_avg);
        speedPager = activity.findViewById(R.id.chart_battery_charging_speed);
        levelPager = activity.findViewById(R.id.chart_battery_information_level);
        ramPager = activity.findViewById(R.id.chart_ram_percent);
        liveChart = activity.findViewById(R.id.chart_live_time_current);
        chartIndicator = activity.findViewById(R.id.indicator_information);
        dateText = activity.findViewById(R.id.tv_information_date);

        // The close button goes through onCloseClicked to hideInfoPanel, which plays the
        // slide-out.
        activity.findViewById(R.id.btn_close_information).setOnClickListener(v -> onCloseClicked(v));
        iconView = activity.findViewById(R.id.img_information_icon);
        titleText = activity.findViewById(R.id.tv_battery_information_title);
        valueText = activity.findViewById(R.id.tv_battery_information_value);
        descriptionText = activity.findViewById(R.id.tv_battery_information_des);

        ramFreeValue = activity.findViewById(R.id.tv_ram_free_value);
        ramFreeDescription = activity.findViewById(R.id.tv_ram_free_value_des);
        ramTotalValue = activity.findViewById(R.id.tv_ram_total_value);
        ramTotalDescription = activity.findViewById(R.id.tv_ram_total_value_des);

        ongoingTitle = activity.findViewById(R.id.tv_ongoing_title);
        totalTime = activity.findViewById(R.id.tv_chronometer_total);
        totalUse = activity.findViewById(R.id.tv_info_total_use);
        totalUsePercent = activity.findViewById(R.id.tv_info_total_use_percent);
        totalUseCapacity = activity.findViewById(R.id.tv_info_total_use_capacity);
        totalRate = activity.findViewById(R.id.tv_info_total_rate);
        totalRatePercent = activity.findViewById(R.id.tv_info_total_rate_percent);
        totalRateCapacity = activity.findViewById(R.id.tv_info_total_rate_capacity);
        screenOnTime = activity.findViewById(R.id.tv_history_screen_on_time);
        screenOnUse = activity.findViewById(R.id.tv_info_screen_on_use);
        screenOnUsePercent = activity.findViewById(R.id.tv_info_screen_on_use_percent);
        screenOnUseCapacity = activity.findViewById(R.id.tv_info_screen_on_use_capacity);
        screenOnRate = activity.findViewById(R.id.tv_info_screen_on_rate);
        totalScreenOnPercent = activity.findViewById(R.id.tv_info_total_screen_on_percent);
        totalScreenOnCapacity = activity.findViewById(R.id.tv_info_total_screen_on_capacity);
        screenOffTime = activity.findViewById(R.id.tv_chronometer_screen_off);
        screenOffUse = activity.findViewById(R.id.tv_info_screen_off_use);
        screenOffUsePercent = activity.findViewById(R.id.tv_info_screen_off_use_percent);
        screenOffUseCapacity = activity.findViewById(R.id.tv_info_screen_off_use_capacity);
        screenOffRate = activity.findViewById(R.id.tv_info_screen_off_rate);
        totalScreenOffPercentRate = activity.findViewById(R.id.tv_info_total_screen_off_percent_rate);
        totalScreenOffCapacityRate = activity.findViewById(R.id.tv_info_total_screen_off_capacity_rate);
        deepSleepView = activity.findViewById(R.id.view_deep_sleep_info);
        deepSleepTime = activity.findViewById(R.id.tv_info_deep_sleep_time);
        deepSleepUse = activity.findViewById(R.id.tv_info_deep_sleep_use);
        heldAwakeTime = activity.findViewById(R.id.tv_info_held_awake_time);
        heldAwakeUseInfo = activity.findViewById(R.id.tv_info_held_awake_use_info);
        minMaxView = activity.findViewById(R.id.view_min_max_info);
        averageValue = activity.findViewById(R.id.tv_info_average_value);
        minValue = activity.findViewById(R.id.tv_info_min_value);
        maxValue = activity.findViewById(R.id.tv_info_max_value);

        // Titles, labels and detail texts get the regular face; headline values and times get
        // bold.
        styler.applyRegular(titleText);
        styler.applyBold(valueText);
        styler.applyRegular(descriptionText);
        styler.applyBold(ramFreeValue);
        styler.applyRegular(ramFreeDescription);
        styler.applyBold(ramTotalValue);
        styler.applyRegular(ramTotalDescription);
        styler.applyRegular(dateText);
        styler.applyRegular(ongoingTitle);
        styler.applyRegular(activity.findViewById(R.id.tv_info_total_time));
        styler.applyBold(totalTime);
        styler.applyRegular(totalUse);
        styler.applyRegular(totalUsePercent);
        styler.applyRegular(totalUseCapacity);
        styler.applyRegular(totalRate);
        styler.applyRegular(totalRatePercent);
        styler.applyRegular(totalRateCapacity);
        styler.applyRegular(activity.findViewById(R.id.tv_info_screen_on));
        styler.applyBold(screenOnTime);
        styler.applyRegular(screenOnUse);
        styler.applyRegular(screenOnUsePercent);
        styler.applyRegular(screenOnUseCapacity);
        styler.applyRegular(screenOnRate);
        styler.applyRegular(totalScreenOnPercent);
        styler.applyRegular(totalScreenOnCapacity);
        styler.applyRegular(activity.findViewById(R.id.tv_info_screen_off));
        styler.applyBold(screenOffTime);
        styler.applyRegular(screenOffUse);
        styler.applyRegular(screenOffUsePercent);
        styler.applyRegular(screenOffUseCapacity);
        styler.applyRegular(screenOffRate);
        styler.applyRegular(totalScreenOffPercentRate);
        styler.applyRegular(totalScreenOffCapacityRate);
        styler.applyRegular(deepSleepTime);
        styler.applyRegular(deepSleepUse);
        styler.applyRegular(heldAwakeTime);
        styler.applyRegular(heldAwakeUseInfo);
        styler.applyRegular(activity.findViewById(R.id.tv_info_deep_sleep));
        styler.applyRegular(activity.findViewById(R.id.tv_info_held_awake));
        styler.applyRegular(activity.findViewById(R.id.tv_info_average));
        styler.applyRegular(activity.findViewById(R.id.tv_info_min));
        styler.applyRegular(activity.findViewById(R.id.tv_info_max));
        styler.applyRegular(averageValue);
        styler.applyRegular(minValue);
        styler.applyRegular(maxValue);
        styler.applyBold(activity.findViewById(R.id.tv_battery_more));
    }

    private void onCloseClicked(View v) {
        hideInfoPanel();
    }

    /**
     * Each pager gets its own adapter built on the activity's support fragment manager and the
     * shared styler. pagerListener runs only after its adapter is set, because it moves the pager
     * to page 2, and initLiveChart comes last.
     */
    private void initAdapters() {
        TempPagerAdapter tempAdapter = new TempPagerAdapter(activity.getSupportFragmentManager(), styler);
        VoltPagerAdapter voltAdapter = new VoltPagerAdapter(activity.getSupportFragmentManager(), styler);
        CurrentAvgPagerAdapter currentAdapter = new CurrentAvgPagerAdapter(activity.getSupportFragmentManager(), styler);
        ChargingSpeedPagerAdapter speedAdapter = new ChargingSpeedPagerAdapter(activity.getSupportFragmentManager(), styler);
        LevelPagerAdapter levelAdapter = new LevelPagerAdapter(activity.getSupportFragmentManager(), styler);
        RamPagerAdapter ramAdapter = new RamPagerAdapter(activity.getSupportFragmentManager(), styler);
        tempPager.setAdapter(tempAdapter);
        voltPager.setAdapter(voltAdapter);
        currentPager.setAdapter(currentAdapter);
        speedPager.setAdapter(speedAdapter);
        levelPager.setAdapter(levelAdapter);
        ramPager.setAdapter(ramAdapter);
        pagerListener(tempPager);
        pagerListener(voltPager);
        pagerListener(currentPager);
        pagerListener(speedPager);
        pagerListener(levelPager);
        pagerListener(ramPager);
        initLiveChart();
    }

    /**
     * Runs once per pager. setCurrentItem(2) runs before the listener is added, so this opening
     * jump to today's page does not reach rebindPageValues. An offscreen limit of 2 keeps pages up
     * to two positions away alive, so pages 0 and 1 stay loaded while page 2 is shown.
     */
    private void pagerListener(ViewPager viewPager) {
        viewPager.setCurrentItem(2);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // All six pagers share this mapping: the position picks the date label and the
                // array pair, and currentMode picks the indices read from it. Swiping to page 1 in
                // mode 7 shows voltSeries[2], voltSeries[3] and voltStats[1].
                switch (position) {
                    case 0 -> {
                        pageIndex = 0;
                        dateText.setText(DateUtils.getTwoDaysAgoDate(true));
                        rebindPageValues(tempSeries, tempStats);
                    }
                    case 1 -> {
                        pageIndex = 1;
                        dateText.setText(DateUtils.getYesterdayDate(true));
                        rebindPageValues(voltSeries, voltStats);
                    }
                    case 2 -> {
                        pageIndex = 2;
                        dateText.setText(DateUtils.getTodayDate(true));
                        rebindPageValues(levelSeries, levelStats);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Labels the left axis in whole milliamps and centres it on zero. The larger of |min| and max
     * goes through SystemUtils.roundToTier, and the axis spans that value plus 5 on each side, so
     * a tier value R gives -R-5 to R+5. It also overwrites the shared texts with the average of
     * the last 60 readings and the signed min and max.
     */
    private void configureLiveChartAxis() {
        YAxis leftAxis = liveChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The int cast truncates toward zero, so -12.7 prints as -12mA.
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        minMax = SystemUtils.minAndMaxSigned(recentValues);
        long avg = SystemUtils.averageOfLast60(recentValues);
        float maxAbs = SystemUtils.roundToTier(Math.max(Math.abs(minMax[0]), minMax[1]));
        // The 5 mA margin keeps the peak from touching the top and bottom edges.
        leftAxis.setAxisMaximum(maxAbs + 5f);
        leftAxis.setAxisMinimum(-maxAbs - 5f);
        // These texts replace any per-page values, since the live chart has no pages.
        averageValue.setText(String.format(Locale.getDefault(), "%dmA", avg));
        minValue.setText(String.format(Locale.getDefault(), "%dmA", minMax[0]));
        maxValue.setText(String.format(Locale.getDefault(), "%dmA", minMax[1]));
        leftAxis.enableGridDashedLine(20f, 0f, 0f);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setTextColor(activity.getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(activity.getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(activity.getResources().getColor(R.color.axis_line_color));
        leftAxis.setTypeface(styler.getRegularTypeface());
    }

    /**
     * Shows the one chart view that belongs to the mode and hides the other six. It then moves
     * that pager back to page 2 and binds the indicator to it, so the dots follow the visible
     * pager. Modes outside these cases only reset the date text and show the indicator, leaving
     * chart visibility as it was.
     */
    private void applyTodayOnlyMode(final int mode) {
        dateText.setText(DateUtils.getTodayDate(true));
        chartIndicator.setVisibility(View.VISIBLE);
        switch (mode) {
            case 6 -> {
                tempPager.setVisibility(View.VISIBLE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);

                // Moves a pager the user left on an older page back to today.
                tempPager.setCurrentItem(2);
                chartIndicator.setViewPager(tempPager);
            }
            case 7 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.VISIBLE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);

                voltPager.setCurrentItem(2);
                chartIndicator.setViewPager(voltPager);
            }
            case 8 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.VISIBLE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);

                currentPager.setCurrentItem(2);
                chartIndicator.setViewPager(currentPager);
            }
            case 10 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.VISIBLE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);

                speedPager.setCurrentItem(2);
                chartIndicator.setViewPager(speedPager);
            }
            case 11 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.VISIBLE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.GONE);

                levelPager.setCurrentItem(2);
                chartIndicator.setViewPager(levelPager);
            }
            case 22 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.VISIBLE);
                liveChart.setVisibility(View.GONE);

                ramPager.setCurrentItem(2);
                chartIndicator.setViewPager(ramPager);
            }
            // Mode 9 is the live chart. It has no pages, so the indicator goes INVISIBLE and keeps
            // its layout space, and the date line shows the last-5-minutes label.
            case 9 -> {
                tempPager.setVisibility(View.GONE);
                voltPager.setVisibility(View.GONE);
                currentPager.setVisibility(View.GONE);
                speedPager.setVisibility(View.GONE);
                levelPager.setVisibility(View.GONE);
                ramPager.setVisibility(View.GONE);
                liveChart.setVisibility(View.VISIBLE);

                chartIndicator.setVisibility(View.INVISIBLE);
                dateText.setText(R.string.last_5_minutes);
            }
        }
    }

    /**
     * Opens the panel on the session section, scrolled to the top. Mode 12 has no case in
     * rebindPageValues, so later swipes or setSeries calls do not write min, max or average texts.
     */
    private void showInfoPanel() {
        scrollView.smoothScrollTo(0, 0);
        currentMode = 12;
        generalView.setVisibility(View.GONE);
        ongoingView.setVisibility(View.VISIBLE);

        Animation panelIn = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        panelIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished slide-in animation from the view.
                panelView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panelView.setVisibility(View.VISIBLE);
        panelView.startAnimation(panelIn);
    }

    /**
     * Keeps the caller's arrays by reference, without copying. It then refreshes only the page
     * recorded in pageIndex, using the same pairing as the pager listener, so the values on screen
     * follow new data without waiting for a swipe.
     */
    public void setSeries(float[] levelSeries, float[] voltSeries, float[] tempSeries, float[] levelStats, float[] voltStats, float[] tempStats, boolean useCelsius) {
        this.levelSeries = levelSeries;
        this.voltSeries = voltSeries;
        this.tempSeries = tempSeries;
        this.levelStats = levelStats;
        this.voltStats = voltStats;
        this.tempStats = tempStats;
        this.useCelsius = useCelsius;
        if (pageIndex == 0) {
            rebindPageValues(tempSeries, tempStats);
        } else if (pageIndex == 1) {
            rebindPageValues(voltSeries, voltStats);
        } else if (pageIndex == 2) {
            rebindPageValues(levelSeries, levelStats);
        }

    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    /**
     * Sets only the icon image and value text; the icon's visibility is left to showBatteryInfo.
     */
    public void setIconAndValue(int resId, String value) {
        iconView.setImageResource(resId);
        valueText.setText(value);
    }

    public void setValue(String value) {
        valueText.setText(value);
    }

    /**
     * color is a color resource id resolved here, not an ARGB value.
     */
    public void setValueColored(String value, int color) {
        valueText.setText(value);
        valueText.setTextColor(activity.getResources().getColor(color));
    }

    /**
     * Sets the main value and the free and total RAM texts without changing their visibility,
     * which showRamInfo controls.
     */
    public void setValues(String value, String freeValue, String totalValue) {
        valueText.setText(value);
        ramFreeValue.setText(freeValue);
        ramTotalValue.setText(totalValue);
    }

    /**
     * Styles a smooth filled line without point markers or value labels, in
     * AppConstants.colorPrimary. The fill gradient follows the sign of the last 60 entries of
     * recentValues, not the entries passed in, so recentValues must be filled first.
     */
    public LineDataSet createLineDataSet(final ArrayList<Entry> entries) {
        LineDataSet lineDataSet = new LineDataSet(entries, "Battery Info");
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setColor(AppConstants.colorPrimary);
        lineDataSet.setCircleColor(AppConstants.colorPrimary);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setFormLineWidth(1.5f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(true);
        minMax = SystemUtils.minMaxLast60(recentValues);
        // With min -200 and max 500 the data crosses zero and the centred gradient is used.
        // Readings from -400 to -50 take the bottom variant and 30 to 900 the top one. Min 0 with
        // max 0 matches none of the first three branches and gets the transparent fill.
        if (minMax[0] < 0 && minMax[1] > 0) {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center));
        } else if (minMax[0] < 0) {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center_bottom));
        } else if (minMax[1] > 0) {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_green_center_top));
        } else {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.gradient_transparent));
        }
        return lineDataSet;
    }

    /**
     * Hide information panel
     */
    public boolean hideInfoPanel() {
        // Returns true only when the panel was visible and a slide-out started; a panel that is
        // already hidden gives false and nothing runs. GONE is set before the animation starts, so
        // an immediate second call sees the panel closed and returns false.
        if (panelView.getVisibility() == View.VISIBLE) {
            Animation panelOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
            panelOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            panelView.setVisibility(View.GONE);
            panelView.startAnimation(panelOut);
            return true;
        }
        return false;
    }

    /**
     * Opens the general section for one mode. Chart modes 6 to 11 and 22 pick their chart through
     * applyTodayOnlyMode, and modes 0 to 5, 20 and 21 show the imgInfo icon. Any other mode leaves
     * the section visibility from earlier calls. title, color and des are resource ids. Any
     * exception, including null arrays before setSeries, ends in the catch below.
     */
    public void showBatteryInfo(int mode, int imgInfo, int title, String info, int color, int des) {
        try {
            scrollView.smoothScrollTo(0, 0);
            // The profile and more buttons appear only in mode 11.
            profileButton.setVisibility(mode == 11 ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(mode == 11 ? View.VISIBLE : View.GONE);
            // The RAM extras are hidden on every call; showRamInfo reveals them after this method
            // returns.
            ramFreeValue.setVisibility(View.GONE);
            ramFreeDescription.setVisibility(View.GONE);
            ramTotalValue.setVisibility(View.GONE);
            ramTotalDescription.setVisibility(View.GONE);
            // Set before applyTodayOnlyMode and the rebind below, which both depend on it.
            currentMode = mode;
            switch (mode) {
                // modes that show a chart
                case 6, 7, 8, 9, 10, 11, 22 -> {
                    generalView.setVisibility(View.VISIBLE);
                    ongoingView.setVisibility(View.GONE);
                    minMaxView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    chartDataView.setVisibility(View.VISIBLE);
                    applyTodayOnlyMode(currentMode);
                }
                // modes that show an icon instead of a chart
                case 0, 1, 2, 3, 4, 5, 20, 21 -> {
                    generalView.setVisibility(View.VISIBLE);
                    ongoingView.setVisibility(View.GONE);
                    minMaxView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(imgInfo);
                    chartDataView.setVisibility(View.INVISIBLE);
                }
            }
            titleText.setText(title);
            valueText.setText(info);
            valueText.setTextColor(activity.getResources().getColor(color));
            descriptionText.setText(des);
            // Every open starts on today's page, matching the pager reset in applyTodayOnlyMode,
            // so the texts come from levelSeries and levelStats at the mode's indices. Icon modes
            // and mode 9 have no rebind case, so mode 9 keeps the texts from
            // configureLiveChartAxis.
            pageIndex = 2;
            rebindPageValues(levelSeries, levelStats);
            Animation panelIn = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
            panelIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // VISIBLE is set before the animation so the slide-in is drawn. An already open panel
            // replays the slide.
            panelView.setVisibility(View.VISIBLE);
            panelView.startAnimation(panelIn);
        } catch (Exception ignored) {
            // On any failure the animation is cleared and the panel removed, so a half-built panel
            // is not left on screen.
            if (panelView != null) {
                panelView.clearAnimation();
                panelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses showBatteryInfo with a fixed memory title, green value color and used-RAM
     * description. It then shows the free and total views that this call hid; reversing the order
     * would leave them hidden.
     */
    public void showRamInfo(int mode, int imgInfo, String ramUsed, String ramFree, String ramTotal) {
        showBatteryInfo(mode, imgInfo, R.string.memory, ramUsed, R.color.color_green, R.string.ram_used_description);
        ramFreeValue.setVisibility(View.VISIBLE);
        ramFreeDescription.setVisibility(View.VISIBLE);
        ramTotalValue.setVisibility(View.VISIBLE);
        ramTotalDescription.setVisibility(View.VISIBLE);
        ramFreeValue.setText(ramFree);
        ramFreeDescription.setText(R.string.ram_free_description);
        ramTotalValue.setText(ramTotal);
        ramTotalDescription.setText(R.string.ram_total_description);
    }

    /**
     * Formats one session snapshot into the session section. It writes the texts even when that
     * section is not on screen and opens the panel only when showPanel is true. chargeState above
     * 0 means charging for labels, signs and colors; zero or below is treated as discharging.
     */
    public void showOngoingInfo(boolean showPanel, int chargeState, String totalTimeText, String screenOnTimeText,
                                String screenOffTimeText, int totalPercent, long totalCapacity, double totalPercentRate,
                                double totalCurrentRate, int screenOffPercent, long screenOffCapacity,
                                double screenOffPercentRate, double screenOffCurrentRate, int screenOnPercent,
                                long screenOnCapacity, double screenOnPercentRate, double screenOnCurrentRate,
                                long screenOffMillis, long deepSleepMillis, int deepSleepPercent, long deepSleepCapacity) {
        // Sign rule shared by the total, screen-off and screen-on values: a negative value prints
        // as is with its own minus, and otherwise gets + when charging or - when not. totalPercent
        // 12 gives +12% while charging and -12% while discharging; -3 gives -3% either way.
        String totalPercentText = String.format(Locale.getDefault(), totalPercent < 0 ? "%d%%" : chargeState > 0 ? "+%d%%" : "-%d%%", totalPercent);
        // Capacity values take the unit from the capacity_unit string resource.
        String totalCapacityText = String.format(Locale.getDefault(), totalCapacity < 0L ? "%d" : chargeState > 0 ? "+%d" : "-%d", totalCapacity)
                + activity.getString(R.string.capacity_unit);
        // Rates keep one decimal and currents none, rounding half up. 4.25 prints as +4.3% /h
        // while charging, and 350.6 as -351mA while discharging.
        String totalPercentRateText = String.format(Locale.getDefault(), totalPercentRate < 0.0 ? "%.1f%% /h" : chargeState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", totalPercentRate);
        String totalCurrentRateText = String.format(Locale.getDefault(), totalCurrentRate < 0.0 ? "%.0fmA" : chargeState > 0 ? "+%.0fmA" : "-%.0fmA", totalCurrentRate);

        String screenOffPercentText = String.format(Locale.getDefault(), screenOffPercent < 0 ? "%d%%" : chargeState > 0 ? "+%d%%" : "-%d%%", screenOffPercent);
        String screenOffCapacityText = String.format(Locale.getDefault(), screenOffCapacity < 0L ? "%d" : chargeState > 0 ? "+%d" : "-%d", screenOffCapacity)
                + activity.getString(R.string.capacity_unit);
        String screenOffPercentRateText = String.format(Locale.getDefault(), screenOffPercentRate < 0.0 ? "%.1f%% /h" : chargeState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", screenOffPercentRate);
        String screenOffCurrentRateText = String.format(Locale.getDefault(), screenOffCurrentRate < 0.0 ? "%.0fmA" : chargeState > 0 ? "+%.0fmA" : "-%.0fmA", screenOffCurrentRate);

        String screenOnPercentText = String.format(Locale.getDefault(), screenOnPercent < 0 ? "%d%%" : chargeState > 0 ? "+%d%%" : "-%d%%", screenOnPercent);
        String screenOnCapacityText = String.format(Locale.getDefault(), screenOnCapacity < 0L ? "%d" : chargeState > 0 ? "+%d" : "-%d", screenOnCapacity)
                + activity.getString(R.string.capacity_unit);
        String screenOnPercentRateText = String.format(Locale.getDefault(), screenOnPercentRate < 0.0 ? "%.1f%% /h" : chargeState > 0 ? "+%.1f%% /h" : "-%.1f%% /h", screenOnPercentRate);
        String screenOnCurrentRateText = String.format(Locale.getDefault(), screenOnCurrentRate < 0.0 ? "%.0fmA" : chargeState > 0 ? "+%.0fmA" : "-%.0fmA", screenOnCurrentRate);

        // Milliseconds become whole seconds by truncation, then hh:mm:ss. 3,723,000 ms is 3723 s,
        // shown as 01:02:03. Hours do not wrap at 24, so 90,000 s shows as 25:00:00.
        int deepSleepSeconds = (int) (deepSleepMillis / 1000L);
        String deepSleepTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                deepSleepSeconds / 60 / 60, deepSleepSeconds / 60 % 60, deepSleepSeconds % 60);
        // time held awake while the screen was off
        int heldAwakeSeconds = (int) ((screenOffMillis - deepSleepMillis) / 1000L);
        // Uses the screen-off time minus deep-sleep time: 5,400,000 ms off with 3,600,000 ms
        // asleep leaves 1800 s, shown as 00:30:00.
        String heldAwakeTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                heldAwakeSeconds / 60 / 60, heldAwakeSeconds / 60 % 60, heldAwakeSeconds % 60);

        // Deep-sleep and held-awake usage always read as drain: non-negative values get a minus
        // whatever chargeState is. The result looks like "-6%  ( -120", then the capacity unit,
        // then " )".
        String deepSleepUseText = String.format(Locale.getDefault(), deepSleepPercent < 0 ? "%d%%" : "-%d%%", deepSleepPercent)
                + "  ( "
                + String.format(Locale.getDefault(), deepSleepCapacity < 0L ? "%d" : "-%d", deepSleepCapacity)
                + activity.getString(R.string.capacity_unit)
                + " )";
        // Held-awake usage is the screen-off usage beyond deep sleep: screen-off 10% and deep
        // sleep 6% leave 4%, shown as -4%.
        int heldAwakePercent = screenOffPercent - deepSleepPercent;
        long heldAwakeCapacity = screenOffCapacity - deepSleepCapacity;
        String heldAwakeUseText = String.format(Locale.getDefault(), heldAwakePercent < 0 ? "%d%%" : "-%d%%", heldAwakePercent)
                + "  ( "
                + String.format(Locale.getDefault(), heldAwakeCapacity < 0L ? "%d" : "-%d", heldAwakeCapacity)
                + activity.getString(R.string.capacity_unit)
                + " )";

        // The title and all value texts are rewritten on every call.
        ongoingTitle.setText(chargeState > 0 ? R.string.battery_charging : R.string.battery_discharging);
        totalTime.setText(totalTimeText);
        screenOnTime.setText(screenOnTimeText);
        screenOffTime.setText(screenOffTimeText);
        totalUsePercent.setText(totalPercentText);
        totalUseCapacity.setText(totalCapacityText);
        totalRatePercent.setText(totalPercentRateText);
        totalRateCapacity.setText(totalCurrentRateText);
        screenOffUsePercent.setText(screenOffPercentText);
        screenOffUseCapacity.setText(screenOffCapacityText);
        totalScreenOffPercentRate.setText(screenOffPercentRateText);
        totalScreenOffCapacityRate.setText(screenOffCurrentRateText);
        screenOnUsePercent.setText(screenOnPercentText);
        screenOnUseCapacity.setText(screenOnCapacityText);
        totalScreenOnPercent.setText(screenOnPercentRateText);
        totalScreenOnCapacity.setText(screenOnCurrentRateText);
        deepSleepTime.setText(deepSleepTimeText);
        deepSleepUse.setText(deepSleepUseText);
        heldAwakeTime.setText(heldAwakeTimeText);
        heldAwakeUseInfo.setText(heldAwakeUseText);

        // labels and colors only change when the charge state changes
        if (lastState != chargeState) {
            // Labels and colors set below stay until the state changes again. In the charging
            // branch, the green or discharge color picked from this call's signs is kept for later
            // calls in the same state.
            lastState = chargeState;
            // Charging: green times, per-value colors by sign, and the deep-sleep row hidden.
            if (chargeState > 0) {
                totalUse.setText(R.string.charged);
                totalRate.setText(R.string.charging_rate);
                screenOnUse.setText(R.string.charged);
                screenOnRate.setText(R.string.charging_rate);
                screenOffUse.setText(R.string.charged);
                screenOffRate.setText(R.string.charging_rate);
                totalTime.setTextColor(activity.getResources().getColor(R.color.color_green));
                screenOnTime.setTextColor(activity.getResources().getColor(R.color.color_green));
                screenOffTime.setTextColor(activity.getResources().getColor(R.color.color_green));
                totalUsePercent.setTextColor(activity.getResources().getColor(
                        totalPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalRatePercent.setTextColor(activity.getResources().getColor(
                        totalPercentRate < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                screenOffUsePercent.setTextColor(activity.getResources().getColor(
                        screenOffPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalScreenOffPercentRate.setTextColor(activity.getResources().getColor(
                        screenOffPercentRate < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                screenOnUsePercent.setTextColor(activity.getResources().getColor(
                        screenOnPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                totalScreenOnPercent.setTextColor(activity.getResources().getColor(
                        screenOnPercentRate < 0.0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                deepSleepView.setVisibility(View.GONE);
            } else {
                totalUse.setText(R.string.used);
                totalRate.setText(R.string.discharging_rate);
                screenOnUse.setText(R.string.used);
                screenOnRate.setText(R.string.discharging_rate);
                screenOffUse.setText(R.string.used);
                screenOffRate.setText(R.string.discharging_rate);
                totalTime.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                screenOnTime.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                screenOffTime.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                totalUsePercent.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                totalRatePercent.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                screenOffUsePercent.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                totalScreenOffPercentRate.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                screenOnUsePercent.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                totalScreenOnPercent.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                deepSleepView.setVisibility(View.VISIBLE);
            }
        }
        // showInfoPanel switches to the session section and sets mode 12; without showPanel only
        // the texts change.
        if (showPanel) {
            showInfoPanel();
        }
    }

    /**
     * Replaces recentValues with the elements of data, then sets the axis and texts before
     * building the data set, because createLineDataSet and buildLiveChartEntries both read
     * recentValues. The LineData object is kept across calls: clearValues drops its old set and
     * the new one is added. Any exception, such as fewer than 60 readings, ends the update quietly
     * after whichever steps had already run.
     */
    public void setChartData(ArrayList<Long> data) {
        try {
            recentValues.clear();
            recentValues.addAll(data);
            configureLiveChartAxis();
            if (lineData != null) {
                lineData.clearValues();
                lineData.addDataSet(createLineDataSet(buildLiveChartEntries()));
            } else {
                lineData = new LineData(createLineDataSet(buildLiveChartEntries()));
            }
            // setData, notifyDataSetChanged and invalidate make the chart recompute its ranges and
            // redraw.
            liveChart.setData(lineData);
            liveChart.notifyDataSetChanged();
            liveChart.invalidate();
        } catch (Exception ignored) {
        }
    }
}
