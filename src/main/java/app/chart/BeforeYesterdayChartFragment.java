/*
 * Draws the before-yesterday battery power curve as an MPAndroidChart line chart. onCreateView
 * stores the context, configures the chart and its axes, and plots any data already held.
 * onDataUpdated later supplies the list and a symmetric watt range, resets the y axis and replots.
 * Each point's power is current times voltage over 1000; kindNone points go into a dashed set and
 * all others into a solid set. Both sets are filled with a gradient chosen from
 * SystemUtils.computeRanges.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class BeforeYesterdayChartFragment extends Fragment implements ChartDataListener {

    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private ArrayList<BatteryHistoryItem> dataPoints;
    private Context context;
    /**
     * Default y range of plus or minus 10 W, used until onDataUpdated replaces it.
     */
    private float minValue = -10f;
    private float maxValue = 10f;
    private FontManager chartSettings;

    public BeforeYesterdayChartFragment() {
        // Required empty public constructor
    }

    /**
     * The settings object is held only in a field, not in the arguments Bundle. An instance built
     * through the empty constructor therefore has none, and setupChart then uses a null typeface.
     */
    public static BeforeYesterdayChartFragment newInstance(FontManager setting) {
        BeforeYesterdayChartFragment fragment = new BeforeYesterdayChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setChartSettings(setting);
        return fragment;
    }


    /**
     * Needs context to be set first, because the axis setup reads colors from its resources.
     * onCreateView assigns context before calling this method.
     */
    private void setupChart(View view) {
        Typeface chartFont = chartSettings != null ? chartSettings.getRegularTypeface() : null;
        chart = view.findViewById(R.id.before_yesterday_chart);
        chart.setDescription(null);

        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);

        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(chartFont);

        setupXAxis();
        setupYAxis();
        xAxis.setTypeface(chartFont);
        yAxis.setTypeface(chartFont);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Rebuilds the chart data from dataPoints. A null or empty list returns early and leaves the
     * chart's current data in place. Any exception thrown before setData is swallowed, with the
     * same effect.
     */
    private void updateChartData() {
        try {
            if ((dataPoints == null) || (dataPoints.isEmpty())) {
                return;
            }
            // Data sets
            // ----------------
            Collections.sort(dataPoints, new SystemUtils.ValueComparator());
            // The sort above reorders the caller's own list, because dataPoints is the reference
            // passed to onDataUpdated. The entries built below follow that order.
            LineData  data = new LineData();

            ArrayList<Entry> dashedEntries = new ArrayList<>();
            ArrayList<Entry> solidEntries = new ArrayList<>();

            for (int i = 0; i < dataPoints.size(); i++) {
                // Power in W, for example 1500 × 4.0 / 1000 = 6.0, which matches the mA and V
                // units the range uses.
                float powerW = dataPoints.get(i).historyCurrent * dataPoints.get(i).historyVolt / 1000.0F;
                // A kindNone point that has a successor adds a two-point dashed segment from
                // itself to the next point, whatever that point's tag. Trace with tags kindNone,
                // another tag, kindNone: the dashed set gets the first and second points, and the
                // solid set gets the second. The last point has no successor and lands in neither
                // set.
                if (dataPoints.get(i).historyTag == AppConstants.kindNone && i + 1 < dataPoints.size()) {
                    float nextPowerW = dataPoints.get(i + 1).historyCurrent * dataPoints.get(i + 1).historyVolt / 1000.0F;

                    dashedEntries.add(
                            new Entry(
                                    dataPoints.get(i).historyTime,
                                    powerW
                            ));
                    dashedEntries.add(
                            new Entry(
                                    dataPoints.get(i + 1).historyTime,
                                    nextPowerW
                            ));
                }
                if (dataPoints.get(i).historyTag != AppConstants.kindNone) {
                    solidEntries.add(
                            new Entry(
                                    dataPoints.get(i).historyTime,
                                    powerW
                            ));
                }

            }
            LineDataSet dashedSet = new LineDataSet(dashedEntries, "");
            dashedSet.setColor(AppConstants.colorPrimary);
            // Dashes and gaps are 10 long with no phase offset. The line is half the solid width
            // and has no circles.
            dashedSet.enableDashedLine(10f, 10f, 0f);
            dashedSet.setDrawCircles(false);
            dashedSet.setLineWidth(AppConstants.scaleFactor / 2f);
            dashedSet.setDrawValues(false);

            LineDataSet solidSet = new LineDataSet(solidEntries, "");
            solidSet.setMode(LineDataSet.Mode.LINEAR);
            solidSet.setColor(AppConstants.colorPrimary);
            solidSet.setCircleColor(AppConstants.colorPrimary);
            solidSet.setDrawCircles(true);
            solidSet.setDrawCircleHole(false);
            solidSet.setLineWidth(AppConstants.scaleFactor);
            solidSet.setCircleRadius(AppConstants.scaleFactor / 2f);
            solidSet.setFormLineWidth(AppConstants.scaleFactor);
            solidSet.setDrawValues(false);

            solidSet.setDrawFilled(true);
            dashedSet.setDrawFilled(true);

            // Pick the fill gradient from the signs of the computed range bounds
            float[] ranges = SystemUtils.computeRanges(dataPoints);
            Drawable fillDrawable;

            // Only indices 4 and 5 of the computed array are read. A negative [4] with a positive
            // [5], for example -2 and 3, picks the centered gradient. A negative [4] alone picks
            // the bottom variant, and a positive [5] alone, for example 0.5 and 3, picks the top
            // one. Anything else gets the transparent drawable.
            if (ranges[4] < 0f && ranges[5] > 0f) {
                fillDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (ranges[4] < 0f) {
                fillDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (ranges[5] > 0f) {
                fillDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                fillDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent); // Use a transparent gradient
            }

            dashedSet.setFillDrawable(fillDrawable);
            solidSet.setFillDrawable(fillDrawable);

            // Empty sets are left out, so only sets with entries reach the chart; if both are
            // empty the chart receives a LineData with no sets.
            if (!dashedEntries.isEmpty()) {
                data.addDataSet(dashedSet);
            }
            if (!solidEntries.isEmpty()) {
                data.addDataSet(solidSet);
            }

            chart.setData(data);
        } catch (Exception ignored) {

        }
    }

    private void setChartSettings(FontManager setting) {
        chartSettings = setting;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Convert fractional hours to HH:MM
                int hour = (int) value;
                // Fractional hours become whole minutes by truncation: 13.75 gives hour 13 and
                // minute 45, shown as 13:45.
                int minute = (int) ((value - hour) * 60);
                Locale locale = Locale.getDefault();
                return String.format(locale, "%02d:%02d", hour, minute);
            }
        });
        // The axis is in hours, from -24 × 0.1 / 24 = -0.1 up to 24.1, which leaves a small margin
        // around 0 and 24.
        xAxis.setAxisMinimum(-24f * 0.1f / 24f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void setupYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Show the value in watts
                Locale locale = Locale.getDefault();
                return String.format(locale, "%.1fW", value);
            }
        });
        // The 0.5 W margin keeps the extreme points off the edge; with the defaults the axis runs
        // from -10.5 to 10.5.
        yAxis.setAxisMaximum(maxValue + 0.5f);
        yAxis.setAxisMinimum(minValue - 0.5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Must be called after onCreateView, because setupYAxis and invalidate use the chart and
     * context assigned there. Of the arguments, only the voltage and current bounds and
     * beforeYesterdayData are read.
     */
    @Override
    public void onDataUpdated(
            boolean isCelsius,
            float minTemp,
            float maxTemp,
            float minVolt,
            float maxVolt,
            float minCurrent,
            float maxCurrent,
            ArrayList<BatteryHistoryItem> todayData,
            ArrayList<BatteryHistoryItem> yesterdayData,
            ArrayList<BatteryHistoryItem> beforeYesterdayData
    ) {
        // The range is symmetric about zero and bounds the power in W. For example, minCurrent
        // -1200 and maxCurrent 800 (mA) give currentPeak 1200; minVolt 3.5 and maxVolt 4.2 (V)
        // give voltagePeak 4.2; the range is then -5.04 to 5.04.
        float currentPeak = Math.max(Math.abs(minCurrent), maxCurrent);
        float voltagePeak = Math.max(Math.abs(minVolt), maxVolt);
        // Taking the larger of the absolute minimum and the maximum also covers all-negative
        // readings: minCurrent -500 with maxCurrent -200 gives a current peak of 500.
        minValue = -currentPeak * voltagePeak / 1000; // Minimum value  for the range
        maxValue = currentPeak * voltagePeak / 1000; // Maximum value for the range

        // setupYAxis runs again so the new minValue and maxValue reach the axis. updateChartData
        // then replots from the stored list, and invalidate redraws.
        dataPoints = beforeYesterdayData;
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_before_yesterday, container, false);
        // context must be assigned before setupChart, whose axis setup reads resource colors
        // through it.
        context = getContext();

        setupChart(view);
        updateChartData();
        chart.invalidate(); // Refresh the chart
        // Animates the y values over AppConstants.delayMs with an ease-in circular curve. This
        // happens only when the view is created, not on later data updates.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
