/*
 * Draws one day's battery history as charge percent against time of day on an MPAndroidChart
 * LineChart, and puts a marker icon on the first record tagged kindThree. newInstance keeps the
 * font source. onCreateView stores the context, sets up the chart and axes, builds data from any
 * list already held and starts a Y animation. onDataUpdated stores todayData but rebuilds only
 * once the chart exists, so data that arrives before the view is created is drawn when
 * onCreateView runs. historyTag splits the records into dashed, solid and icon sets, and all three
 * share one gradient fill.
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
 * Plots the records delivered as todayData as charge level against hour of day. A marker icon
 * sits on the first record of kind KIND_CURRENT.
 */
public class TodayChartFragment3 extends Fragment implements ChartDataListener {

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
     * caller's list is reordered as well.
     */
    private ArrayList<BatteryHistoryItem> points;

    /**
     * The arguments bundle stays empty, and the font manager is held only in the stats field set
     * here.
     */
    public static TodayChartFragment3 newInstance(FontManager stats) {
        Bundle args = new Bundle();
        TodayChartFragment3 fragment = new TodayChartFragment3();
        fragment.setArguments(args);
        fragment.setStats(stats);
        return fragment;
    }

    /**
     * The chart is static, with no description, legend, grid background or touch handling. The
     * no-data text shows until setData is first called.
     */
    private void initChart(View view) {

        Typeface typeFace = null;
        if (stats != null) {
            typeFace = stats.getRegularTypeface();
        }

        lineChart = view.findViewById(R.id.today_chart);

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

        // setData is the last step, so any exception while building leaves the chart's existing
        // data in place.
        try {
            // A null or empty list skips setData entirely. This is the case when onCreateView runs
            // before any onDataUpdated call.
            if ((points != null) && (!points.isEmpty())) {
                // Sorting comes first because dashed pairs use the record at i + 1 and the break
                // below depends on which kindThree record comes first.
                Collections.sort(points, new SystemUtils.ValueComparator());

                // Create chart data
                LineData data = new LineData();

                // Start filling points for dashed, normal and icon lines
                ArrayList<Entry> pointsDashedLine = new ArrayList< >();
                ArrayList<Entry> pointsNormalLine = new ArrayList< >();
                ArrayList<Entry> pointsIconLine = new ArrayList< >();
                // Example with tags [other, kindNone, other] at hours 1, 2 and 3 and no kindThree
                // record: the kindNone record puts hours 2 and 3 into the dashed set, and hours 1
                // and 3 go to the solid set. A kindNone record in last place has no successor and
                // lands in neither set.
                for (int i = 0; i < points.size(); i++) {
                    // A disconnected point is joined to the next one by a dashed segment
                    if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                        pointsDashedLine.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
                        pointsDashedLine.add(new Entry(points.get(i + 1).historyTime, points.get(i + 1).historyPercent));
                    }

                    // Every record whose tag is not kindNone joins the solid set in sorted order,
                    // so solid neighbours are linked even across a kindNone record.
                    if (points.get(i).historyTag != AppConstants.kindNone) {
                        pointsNormalLine.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
                    }

                    // Only the first current point gets the marker icon
                    if (points.get(i).historyTag == AppConstants.kindThree) {
                        // A fresh drawable is loaded for the marker and attached to the entry, so
                        // the chart draws it at that entry's position.
                        Drawable icon = getResources().getDrawable(R.drawable.ic_point_chart);
                        pointsIconLine.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent, icon));
                        // The break ends the whole loop, not just the icon check. Records after
                        // the first kindThree record are added to no set, and the kindThree record
                        // itself still passes through the two checks above first.
                        break;
                    }
                }

                // create dashed data set
                LineDataSet setDashed = new LineDataSet(pointsDashedLine, "");
                setDashed.setColor(AppConstants.colorPrimary);
                setDashed.enableDashedLine(10f, 10f, 0f);
                setDashed.setDrawCircles(false);
                setDashed.setLineWidth(AppConstants.scaleFactor / 2f);
                setDashed.setDrawValues(false);

                LineDataSet setNormal = new LineDataSet(pointsNormalLine, "");
                setNormal.setMode(LineDataSet.Mode.LINEAR);
                setNormal.setColor(AppConstants.colorPrimary);
                setNormal.setCircleColor(AppConstants.colorPrimary);
                setNormal.setDrawCircles(true);
                setNormal.setDrawCircleHole(false);
                setNormal.setLineWidth(AppConstants.scaleFactor);
                setNormal.setCircleRadius(AppConstants.scaleFactor / 2f);
                setNormal.setFormLineWidth(AppConstants.scaleFactor);
                setNormal.setDrawValues(false);

                // This set holds at most one entry, because of the break above, and it exists to
                // carry the marker icon.
                LineDataSet setIcon = new LineDataSet(pointsIconLine, "");
                setIcon.setColor(AppConstants.colorPrimary);
                setIcon.setCircleColor(AppConstants.colorPrimary);
                // Icons are drawn for this set while its circles are turned off below, so the
                // marker replaces the usual dot.
                setIcon.setDrawIcons(true);
                setIcon.setLineWidth(AppConstants.scaleFactor);
                setIcon.setCircleRadius(AppConstants.scaleFactor / 2f);
                setIcon.setDrawCircleHole(false);
                setIcon.setDrawCircles(false);
                setIcon.setDrawValues(false);

                // Fill color below
                setNormal.setDrawFilled(true);
                setDashed.setDrawFilled(true);
                // All three sets share one Drawable instance as their fill.
                setIcon.setDrawFilled(true);


                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                setDashed.setFillDrawable(drawable);
                setNormal.setFillDrawable(drawable);
                setIcon.setFillDrawable(drawable);

                if (!pointsDashedLine.isEmpty()) {
                    data.addDataSet(setDashed);
                }

                if (!pointsNormalLine.isEmpty()) {
                    data.addDataSet(setNormal);
                }

                // Empty sets are left out, so with no kindThree record the chart has no marker. If
                // all three sets are empty, setData gets a LineData with no sets.
                if (!pointsIconLine.isEmpty()) {
                    data.addDataSet(setIcon);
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

        // Reads the X value as fractional hours: 7.25 gives hours 7 and mins (int)(0.25 * 60) =
        // 15, shown as 07:15.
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

        // The label at zero is blank, and other values are truncated to an int with a percent
        // sign, so 99.9 shows as 99%.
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
    public void onDataUpdated(boolean isCelsius, float minTemp,float maxTemp, float minVolt, float maxVolt,float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // The list is stored even before the view exists, so the updateChart call in onCreateView
        // can draw it later.
        this.points = todayData;
        // Before onCreateView, lineChart is null, so the rebuild and redraw are skipped.
        if (lineChart != null) {
            updateChart();
            lineChart.invalidate();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: context must be set before initChart, and initChart must create lineChart
        // before updateChart uses it.
        View view = inflater.inflate(R.layout.fragment_today, container, false);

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
