/*
 * Shows one day's battery history as charge percent against time of day on an MPAndroidChart
 * LineChart. newInstance keeps the font source. onCreateView stores the context, sets up the chart
 * and axes through initChart, runs updateChart and starts a Y animation. Each onDataUpdated call
 * replaces the held list with beforeYesterdayData, rebuilds the line data and redraws. historyTag
 * splits the records into a solid set and a dashed set, and both sets share one gradient fill.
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

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Plots the records delivered as beforeYesterdayData as charge level in percent against hour of day. The Y bounds
 * are fixed.
 */
public class BeforeYesterdayChartFragment3 extends Fragment implements ChartDataListener {

    /**
     * Assigned in onCreateView before initChart, because the axis setup and updateChart read
     * colours and drawables through it.
     */
    private Context context;

    /**
     * Source of the regular typeface. When it is null, initChart passes a null typeface to the
     * chart and both axes.
     */
    private FontManager stats;

    private LineChart lineChart;

    private XAxis xAxis;
    private YAxis yAxis;

    /**
     * Same list object the listener passed in, not a copy. updateChart sorts it in place, so the
     * caller's list is reordered too. It stays null until the first onDataUpdated.
     */
    private ArrayList<BatteryHistoryItem> points;

    /**
     * The arguments bundle stays empty, and the font manager is held only in the stats field set
     * here.
     */
    public static BeforeYesterdayChartFragment3 newInstance(FontManager stats) {
        Bundle args = new Bundle();
        BeforeYesterdayChartFragment3 fragment = new BeforeYesterdayChartFragment3();
        fragment.setArguments(args);
        fragment.setStats(stats);
        return fragment;
    }

    /**
     * The chart is static, with no description, legend, grid background or touch handling. The
     * no-data text shows until updateChart first calls setData.
     */
    private void initChart(View view) {

        Typeface typeFace = null;
        if (stats != null) {
            typeFace = stats.getRegularTypeface();
        }

        lineChart = view.findViewById(R.id.before_yesterday_chart);

        lineChart.setDescription(null);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setTouchEnabled(false);

        lineChart.setNoDataText(getString(R.string.no_chart_data_available));
        lineChart.setNoDataTextTypeface(typeFace);

        // Setting axis
        setupXAxis();
        // setupXAxis and setupYAxis assign the xAxis and yAxis fields, so they must run before the
        // typeface lines below.
        setupYAxis();
        xAxis.setTypeface(typeFace);
        yAxis.setTypeface(typeFace);
        // Only the left axis carries labels.
        lineChart.getAxisRight().setEnabled(false);
    }

    private void updateChart() {

        // setData is the last step, so any exception while building leaves the chart with whatever
        // data it already had.
        try {
            // A null or empty list returns without calling setData, so the chart keeps its
            // previous data or its no-data text.
            if ((points != null) && (!points.isEmpty())) {
                // Sorting comes first because each dashed segment pairs a record with the one at i
                // + 1 in this order.
                Collections.sort(points, new SystemUtils.ValueComparator());

                // Create line data
                LineData data = new LineData();

                // Start filling points for dashed and normal lines
                ArrayList<Entry> pointsDashedLine = new ArrayList< >();
                ArrayList<Entry> pointsNormalLine = new ArrayList< >();
                // Example with tags [other, kindNone, other] at hours 1, 2 and 3: the kindNone
                // record at index 1 puts hours 2 and 3 into the dashed set, and hours 1 and 3 go
                // to the solid set. A kindNone record in last place has no successor and lands in
                // neither set.
                for (int i = 0; i < points.size(); i++) {
                    // A disconnected point is joined to the next one by a dashed segment
                    if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                        // With two kindNone records in a row, the second one is added here as a
                        // successor and again as a start, so it appears twice in the dashed set.
                        pointsDashedLine.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
                        pointsDashedLine.add(new Entry(points.get(i + 1).historyTime, points.get(i + 1).historyPercent));
                    }

                    // Solid entries are the records whose tag is not kindNone, in sorted order.
                    // Neighbouring solid entries are joined by a solid segment even when a
                    // kindNone record lies between them.
                    if (points.get(i).historyTag != AppConstants.kindNone) {
                        pointsNormalLine.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
                    }
                }

                // create dashed data set
                LineDataSet setDashed = new LineDataSet(pointsDashedLine, "");
                setDashed.setColor(AppConstants.colorPrimary);
                // Dash pattern of 10 on and 10 off, with no phase offset.
                setDashed.enableDashedLine(10f, 10f, 0f);
                setDashed.setDrawCircles(false);
                // Dashed segments are half as wide as the solid line, and both widths scale with
                // AppConstants.scaleFactor.
                setDashed.setLineWidth(AppConstants.scaleFactor / 2f);
                setDashed.setDrawValues(false);

                LineDataSet setNormal = new LineDataSet(pointsNormalLine, "");
                setNormal.setMode(LineDataSet.Mode.LINEAR);
                setNormal.setColor(AppConstants.colorPrimary);
                setNormal.setCircleColor(AppConstants.colorPrimary);
                setNormal.setDrawCircles(true);
                setNormal.setDrawCircleHole(false);
                setNormal.setLineWidth(AppConstants.scaleFactor);
                // Dot radius is half the line width, and with no hole the dots draw filled.
                setNormal.setCircleRadius(AppConstants.scaleFactor / 2f);
                setNormal.setFormLineWidth(AppConstants.scaleFactor);
                setNormal.setDrawValues(false);

                // Fill color below
                setNormal.setDrawFilled(true);
                setDashed.setDrawFilled(true);

                // One Drawable instance serves as the fill under both sets.
                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                setDashed.setFillDrawable(drawable);
                setNormal.setFillDrawable(drawable);

                // Empty sets are left out. If both are empty, for example with a single kindNone
                // record, the chart gets a LineData that holds no sets.
                if (!pointsDashedLine.isEmpty()) {
                    data.addDataSet(setDashed);
                }

                if (!pointsNormalLine.isEmpty()) {
                    data.addDataSet(setNormal);
                }


                // Add data
                lineChart.setData(data);
            }
        } catch (Exception exc) {

        }

    }

    private void setStats(FontManager stats) {
        this.stats = stats;
    }

    private void setupXAxis() {
        // X-axis
        xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // Reads the X value as fractional hours: 13.5 gives hours 13 and mins (int)(0.5 * 60) =
        // 30, shown as 13:30 in the default locale.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float d) {
                int hours = (int) d;
                int mins = (int) ((d - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, mins);
            }
        });

        // A 0.1 margin on each side keeps points at hour 0 and hour 24 off the chart edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor (context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void setupYAxis() {
        // Y-axis
        yAxis = lineChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        // The label at zero is blank. Any other value is truncated to an int and given a percent
        // sign, so 50.0 shows as 50%.
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float d) {
                if (d == 0) {
                    return "";
                }
                return String.format(Locale.getDefault(), "%d%%", (int)d);
            }
        });

        // Fixed bounds of -5 to 105 leave 5 units of room beyond 0 and 100.
        yAxis.setAxisMaximum(105);
        yAxis.setAxisMinimum(-5);

        // Dash length 20 with a zero gap, so the grid lines draw solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor (context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor (context.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // Only beforeYesterdayData is used and the other arguments are ignored. lineChart is used
        // without a check here, so this relies on onCreateView having already run.
        this.points = beforeYesterdayData;
        updateChart();

        // invalidate makes the chart redraw with the data that updateChart just set.
        lineChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: context must be set before initChart, and initChart must create lineChart
        // before updateChart and the animation use it.
        View view = inflater.inflate(R.layout.fragment_before_yesterday, container, false);

        context = getContext();
        initChart(view);
        updateChart();
        lineChart.invalidate();
        // The Y animation lasts AppConstants.delayMs milliseconds with circular ease-in.
        lineChart.animateY(AppConstants.delayMs, Easing .EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base Fragment behaviour.
        super.onResume();
    }

}
