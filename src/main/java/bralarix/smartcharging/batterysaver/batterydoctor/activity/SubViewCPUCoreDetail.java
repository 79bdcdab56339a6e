/*
 * Drives a CPU detail panel inside the host activity: a slide-up sheet that shows either a single
 * performance reading or a line chart of recent CPU usage, plus min, max and average labels. The
 * constructor looks up all views and configures the chart, so the activity's layout must already
 * be set. Callers then pick a layout with showCoreInfoDetail or showCPUPerformanceDetail, push
 * fresh readings with updateValue, and redraw the chart with updateUsageChart. The 15-minute,
 * 1-hour and 6-hour buttons change chartWindowMinutes, which the entry builder and the X-axis
 * formatter both read.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class SubViewCPUCoreDetail {
    private final String TAG = "CPUCore";
    private final AppCompatActivity mActivity;
    private final FontManager mFontManager;

    private LineChart mChartCPUUsage;
    private LineData mLineDataCPUUsage;
    private YAxis yAxis;
    private ImageView imgInfoIcon;
    private TextView tvInfoTitle;
    private TextView tvInfoValue;
    private TextView tvInfoDescription;
    private TextView tvInfoMinValue;
    private TextView tvInfoMaxValue;
    private TextView tvInfoAverageValue;

    private View viewCoreInfoDetail;
    private View viewCoreMonitor;
    private View viewCpuInfo;
    private View viewCpuChart;
    private View viewInfoMinMax;
    private View btn6H;
    private View btn1H;
    private View btn15P;
    private XAxis xAxis;
    private long timeClicked;
    /**
     * Held by reference rather than copied, so items the caller adds to this list are picked up
     * the next time the chart is rebuilt.
     */
    private final ArrayList<UsageItem> mArrayCpuPerformance;
    /**
     * Reusable buffer holding the readings inside the current window, in the same order as the
     * source list; cleared on every rebuild.
     */
    private final ArrayList<UsageItem> mArrayCpuPerformanceByTime = new ArrayList<>();
    /**
     * Set to 15, 60 or 360 by the buttons; it is both the X-axis maximum and the origin that x
     * values are measured from.
     */
    private long chartWindowMinutes = 15; // minute

    /**
     * Views are looked up before the chart is configured, but no data is drawn until
     * updateUsageChart is called.
     */
    public SubViewCPUCoreDetail(AppCompatActivity activity, FontManager fontManager,
                                ArrayList<UsageItem> arrayCpuPerformance) {
        mActivity = activity;
        mFontManager = fontManager;
        mArrayCpuPerformance = arrayCpuPerformance;
        initView();
        initLineChartCPU();
    }

    private LineDataSet createLineDataSet(ArrayList<Entry> arrayEntry) {
        LineDataSet lineDtSet = new LineDataSet(arrayEntry, "CPU Info");
        lineDtSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDtSet.setColor(AppConstants.colorPrimary);
        lineDtSet.setCircleColor(AppConstants.colorPrimary);

        lineDtSet.setDrawCircles(false);
        lineDtSet.setDrawCircleHole(false);
        lineDtSet.setLineWidth(1.5f);
        lineDtSet.setFormLineWidth(1.5f);
        lineDtSet.setDrawValues(false);
        lineDtSet.setDrawFilled(true);
        lineDtSet.setFillDrawable(ContextCompat.getDrawable(mActivity, R.drawable.gradient_green));
        return lineDtSet;
    }

    /**
     * Also refreshes the min, max and average labels as a side effect, so every chart redraw keeps
     * those labels in step with the chart.
     */
    private ArrayList<Entry> buildUsageEntries() {
        mArrayCpuPerformanceByTime.clear();

        // get list item follow time
        for (int i = mArrayCpuPerformance.size() - 1; i >= 0; i--) {
            if (SystemUtils.isWithinMinutes(mArrayCpuPerformance.get(i).timeUsage, chartWindowMinutes)) {
                mArrayCpuPerformanceByTime.add(mArrayCpuPerformance.get(i));
            } else {
                break;
            }
        }
        // Restores the source order after the backward walk, so the entries are added in
        // increasing x order.
        Collections.reverse(mArrayCpuPerformanceByTime);
        float[] minMaxAvg = SystemUtils.computeStats(mArrayCpuPerformanceByTime);
        // Slots 0, 1 and 2 of the stats array go to the min, max and average labels; each value is
        // truncated by the int cast, so 42.9 shows as "42%".
        tvInfoMinValue.setText(String.format(Locale.getDefault(), "%d%%", (int) minMaxAvg[0]));
        tvInfoMaxValue.setText(String.format(Locale.getDefault(), "%d%%", (int) minMaxAvg[1]));
        tvInfoAverageValue.setText(String.format(Locale.getDefault(), "%d%%", (int) minMaxAvg[2]));

        ArrayList<Entry> arrayLineEntry = new ArrayList<>();
        // If either list is empty, get(0) throws; the empty catch then returns an empty entry
        // list, and the chart shows its no-data text.
        try {
            float firstTimePushed = SystemUtils.minutesSince(mArrayCpuPerformance.get(0).timeUsage);
            float firstTimeShow = SystemUtils.minutesSince(mArrayCpuPerformanceByTime.get(0).timeUsage);

            // Pads the line out to the left edge when older history exists beyond the window. With
            // a 15-minute window, an oldest reading 40 minutes back and a first shown reading 12
            // minutes back, an extra point at x=0 takes that reading's percent, so the fill starts
            // at 0 instead of 3.
            if (firstTimeShow < chartWindowMinutes && firstTimePushed >= chartWindowMinutes) {
                arrayLineEntry.add(new Entry(0, mArrayCpuPerformanceByTime.get(0).cpuPercent));
            }
            for (int i = 0; i < mArrayCpuPerformanceByTime.size(); i++) {
                // X is the window length minus the value from SystemUtils.minutesSince. With a
                // 15-minute window and a value of 3, x = 12; the axis formatter turns it back into
                // "3".
                arrayLineEntry.add(new Entry(chartWindowMinutes - SystemUtils.minutesSince(mArrayCpuPerformanceByTime.get(i).timeUsage),
                        mArrayCpuPerformanceByTime.get(i).cpuPercent));
            }
        } catch (Exception e) {
        }
        return arrayLineEntry;
    }

    private void initLineChartCPU() {
        mChartCPUUsage = mActivity.findViewById(R.id.line_chart_cpu_info_more);
        Typeface typeProductSansRegular = null;
        // fontManager may be null; the chart then gets a null typeface.
        if (mFontManager != null) {
            typeProductSansRegular = mFontManager.getRegularTypeface();
        }

        mChartCPUUsage.setDescription(null);
        mChartCPUUsage.getLegend().setEnabled(false);
        mChartCPUUsage.setDrawGridBackground(false);
        // With touch disabled, the chart cannot be zoomed or dragged away from the fixed axis
        // ranges.
        mChartCPUUsage.setTouchEnabled(false);
        mChartCPUUsage.setNoDataText(mActivity.getString(R.string.no_chart_data_available));
        mChartCPUUsage.setNoDataTextTypeface(typeProductSansRegular);

        // setXAxis and setYAxis assign the xAxis and yAxis fields, so the typeface calls below
        // must come after them.
        setXAxis();
        setYAxis();
        xAxis.setTypeface(typeProductSansRegular);
        yAxis.setTypeface(typeProductSansRegular);

        YAxis rightAxis = mChartCPUUsage.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void initView() {
        viewCoreInfoDetail = mActivity.findViewById(R.id.view_core_information);
        viewCoreInfoDetail.setVisibility(View.GONE);
        viewCoreMonitor = mActivity.findViewById(R.id.view_cpu_core);
        viewCpuInfo = mActivity.findViewById(R.id.view_information_cpu);
        viewCpuChart = mActivity.findViewById(R.id.view_cpu_chart_data);
        imgInfoIcon = mActivity.findViewById(R.id.img_information_icon);
        tvInfoTitle = mActivity.findViewById(R.id.tv_cpu_information_title);
        tvInfoValue = mActivity.findViewById(R.id.tv_cpu_information_value);
        tvInfoDescription = mActivity.findViewById(R.id.tv_cpu_information_des);

        btn6H = mActivity.findViewById(R.id.btn_6h);
        btn1H = mActivity.findViewById(R.id.btn_1h);
        btn15P = mActivity.findViewById(R.id.btn_15p);
        btn6H.setOnClickListener(mOnClickListener);
        btn1H.setOnClickListener(mOnClickListener);
        btn15P.setOnClickListener(mOnClickListener);
        btn15P.setSelected(true);

        viewInfoMinMax = mActivity.findViewById(R.id.view_min_max_info);
        tvInfoAverageValue = mActivity.findViewById(R.id.tv_info_average_value);
        tvInfoMinValue = mActivity.findViewById(R.id.tv_info_min_value);
        tvInfoMaxValue = mActivity.findViewById(R.id.tv_info_max_value);
    }

    /**
     * Called again on every window change, which replaces the formatter and resets the axis
     * maximum to the new window.
     */
    private void setXAxis() {
        xAxis = mChartCPUUsage.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The formatter reads chartWindowMinutes on every call, so labels follow the current window.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int valueShow = (int) (chartWindowMinutes - value);
                // Only the 6-hour window, 360 minutes, exceeds 60. For it, x=240 gives 120
                // minutes, which is labelled "2" plus the hour string; integer division turns 90
                // minutes into "1".
                boolean isShowingHour6h = chartWindowMinutes > 60;
                String timeUnit = isShowingHour6h ? mActivity.getString(R.string.time_hour) :
                        mActivity.getString(R.string.time_minute);
                return String.format(Locale.getDefault(), "%d%s",
                        isShowingHour6h ? valueShow / 60 : valueShow, timeUnit);
            }
        });
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(chartWindowMinutes);

        xAxis.setAxisLineColor(mActivity.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mActivity.getResources().getColor(R.color.color_text_chart));
    }

    private void setYAxis() {
        yAxis = mChartCPUUsage.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The 0% label is left blank and the zero line is turned off, so the bottom of the
                // chart stays unlabeled.
                return value == 0 ? "" : String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // The range runs 5 below 0 and 5 above 100, so readings at 0% or 100% are not drawn on the
        // chart edge.
        yAxis.setAxisMaximum(105);
        yAxis.setAxisMinimum(-5f);
        // A dash length of 20 with zero spacing draws what look like solid grid lines.
        yAxis.enableGridDashedLine(20, 0, 0);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(mActivity.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mActivity.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mActivity.getResources().getColor(R.color.axis_line_color));
    }

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener mOnClickListener = view -> {
        try {
            // Ignores any click that comes within 500 ms of the last accepted one. Only accepted
            // clicks update timeClicked, so a quick burst counts once.
            if (System.currentTimeMillis() - timeClicked < 500) {
                return;
            }
            timeClicked = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_6h:
                    // Exactly one of the three buttons is left selected after each branch, and
                    // btn15P starts selected to match the initial 15-minute window.
                    updateTimeShowChart(6 * 60);
                    btn6H.setSelected(true);
                    btn1H.setSelected(false);
                    btn15P.setSelected(false);
                    break;

                case R.id.btn_1h:
                    updateTimeShowChart(60);
                    btn6H.setSelected(false);
                    btn1H.setSelected(true);
                    btn15P.setSelected(false);
                    break;

                case R.id.btn_15p:
                    updateTimeShowChart(15);
                    btn6H.setSelected(false);
                    btn1H.setSelected(false);
                    btn15P.setSelected(true);
                    break;
            }
        } catch (Exception e) {
        }
    };

    private void updateTimeShowChart(long time) {
        // Clicking the button for the active window returns here without rebuilding the axis or
        // the chart.
        if (chartWindowMinutes == time) {
            return;
        }
        // The window must be set before setXAxis and updateUsageChart, because both read it to set
        // the axis maximum and compute x values.
        chartWindowMinutes = time;
        setXAxis();
        updateUsageChart();
    }

    /**
     * Returns true when the panel was open and is now closing, so the caller can treat the back
     * press as handled; it returns false when the panel is already hidden.
     */
    public boolean doBackPressed() {
        if (viewCoreInfoDetail.getVisibility() == View.VISIBLE) {
            Animation slideToBottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
            slideToBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewCoreInfoDetail.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
            // The view is set to GONE before the slide-out animation starts, and the listener
            // clears the animation once it ends.
            viewCoreInfoDetail.setVisibility(View.GONE);
            viewCoreInfoDetail.startAnimation(slideToBottom);
            return true;
        }
        return false;
    }

    /**
     * Fonts are not applied by the constructor; this must be called separately, and it also styles
     * static labels that are only looked up here.
     */
    public void initFont(FontManager fontManager) {
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_cpu_information_title));
        fontManager.applyBold((TextView) mActivity.findViewById(R.id.tv_cpu_information_value));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_cpu_information_des));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_6h));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_1h));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_15p));

        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_info_average));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_info_min));
        fontManager.applyRegular((TextView) mActivity.findViewById(R.id.tv_info_max));

        fontManager.applyRegular(tvInfoAverageValue);
        fontManager.applyRegular(tvInfoMinValue);
        fontManager.applyRegular(tvInfoMaxValue);
    }

    public void showCPUPerformanceDetail(int core, float value) {
        imgInfoIcon.setImageResource(R.drawable.ic_readiness_score);
        tvInfoTitle.setText(R.string.new_performance);
        // The value is truncated for display but compared untruncated for colour: 80 stays green,
        // while 80.5 shows "80%" in deep orange.
        tvInfoValue.setText(String.format(Locale.getDefault(), "%d%%", (int) value));
        tvInfoValue.setTextColor(mActivity.getResources()
                .getColor(value > 80f ? R.color.color_deep_orange : R.color.color_green));
        tvInfoDescription.setText(R.string.performance_description);
        showCoreInfoDetail(core);
    }

    /**
     * Code 30 shows the info view with the chart hidden but still taking space (INVISIBLE). Code
     * 31 shows the chart and the min/max row and hides the icon. Code 32 swaps in the core
     * monitor. Any other code leaves visibilities unchanged, but the panel still slides up.
     */
    public void showCoreInfoDetail(int core) {
        switch (core) {
            case 30:
                viewCoreMonitor.setVisibility(View.GONE);
                viewCpuInfo.setVisibility(View.VISIBLE);
                viewCpuChart.setVisibility(View.INVISIBLE);
                imgInfoIcon.setVisibility(View.VISIBLE);
                viewInfoMinMax.setVisibility(View.GONE);
                break;

            case 31:
                viewCoreMonitor.setVisibility(View.GONE);
                viewCpuInfo.setVisibility(View.VISIBLE);
                viewCpuChart.setVisibility(View.VISIBLE);
                imgInfoIcon.setVisibility(View.INVISIBLE);
                viewInfoMinMax.setVisibility(View.VISIBLE);
                break;

            case 32:
                viewCoreMonitor.setVisibility(View.VISIBLE);
                viewCpuInfo.setVisibility(View.GONE);
                break;
        }
        Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewCoreInfoDetail.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        viewCoreInfoDetail.setVisibility(View.VISIBLE);
        viewCoreInfoDetail.startAnimation(slideUp);
    }

    /**
     * The first call creates the LineData; later calls clear it and add a freshly built data set.
     * notifyDataSetChanged and invalidate make the chart recompute its bounds and redraw. Any
     * exception leaves the chart as it was.
     */
    public void updateUsageChart() {
        try {
            if (mLineDataCPUUsage != null) {
                mLineDataCPUUsage.clearValues();
                mLineDataCPUUsage.addDataSet(createLineDataSet(buildUsageEntries()));
            } else {
                mLineDataCPUUsage = new LineData(createLineDataSet(buildUsageEntries()));
            }
            mChartCPUUsage.setData(mLineDataCPUUsage);
            mChartCPUUsage.notifyDataSetChanged();
            mChartCPUUsage.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same formatting and 80% colour threshold as showCPUPerformanceDetail, but changes
     * no visibility and plays no animation, so it can be called for live updates while the panel
     * is open.
     */
    public void updateValue(float value) {
        tvInfoValue.setText(String.format(Locale.getDefault(), "%d%%", (int) value));
        tvInfoValue.setTextColor(mActivity.getResources()
                .getColor(value > 80f ? R.color.color_deep_orange : R.color.color_green));
    }
}
