/*
 * Draws one day's battery history as current in mA against time of day on an MPAndroidChart
 * LineChart. Its Y bounds are symmetric around zero and are recomputed on each update.
 * onDataUpdated derives the bounds from minCurrent and maxCurrent, stores yesterdayData and, once
 * the view exists, reapplies the Y axis and rebuilds the data. onCreateView sets up the chart with
 * whatever bounds and list are held at that point. historyTag splits the records into a dashed set
 * and a solid set, and the sign pattern of values from SystemUtils.computeRanges chooses their
 * shared fill gradient.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
 * Plots the records delivered as yesterdayData as current against hour of day. The Y axis is centred on zero
 * and sized from the latest data.
 */
public class YesterdayChartFragment2 extends Fragment  implements ChartDataListener  {

    /**
     * Assigned in onCreateView before initChart, because the axis setup and updateChart read
     * colours and drawables through it.
     */
    private Context context;
    private FontManager stats;
    private LineChart lineChart;
    private XAxis xAxis;
    private YAxis yAxis;
    /**
     * Starting bounds used if initChart runs before any onDataUpdated call. With the padding of 5
     * in setupYAxis, the axis then spans -1005 to 1005.
     */
    private float yMin = -1000, yMax= 1000;
    /**
     * Same list object the listener passed in, not a copy. updateChart sorts it in place.
     */
    private ArrayList<BatteryHistoryItem> points;

    /**
     * The arguments bundle stays empty, and the font manager is held only in the stats field set
     * here.
     */
    public static YesterdayChartFragment2 newInstance(FontManager stats) {
        Bundle args = new Bundle();
        YesterdayChartFragment2 fragment = new YesterdayChartFragment2();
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

        lineChart = view.findViewById(R.id.yesterday_chart);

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
        lineChart.getAxisRight().setEnabled(false);
    }

    private void updateChart() {

        // Any exception is logged, and because setData comes last the chart keeps its previous
        // data.
        try {
            // A null or empty list skips setData, so the chart keeps its previous data or its
            // no-data text.
            if ((points != null) && (!points.isEmpty())) {
                // Sorting comes first because each dashed segment pairs a record with the one at i
                // + 1 in this order.
                Collections.sort(points, new SystemUtils.ValueComparator());

                // Create chart data
                LineData data = new LineData();

                // Start filling points for dashed and normal lines
                ArrayList<Entry> pointsDashedLine = new ArrayList< >();
                ArrayList<Entry> pointsNormalLine = new ArrayList< >();
                for (int i = 0; i < points.size(); i++) {
                    // The Y value here is historyCurrent, not the charge percent.
                    float val = points.get(i).historyCurrent;

                    // A disconnected point is joined to the next one by a dashed segment
                    if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                        // Example: a kindNone record at hour 2 with current -300, followed by a
                        // record at hour 3 with current 150, adds entries (2, -300) and (3, 150)
                        // to the dashed set. A kindNone record in last place lands in neither set.
                        float valNext = points.get(i + 1).historyCurrent;
                        pointsDashedLine.add(new Entry(points.get(i).historyTime, val));
                        pointsDashedLine.add(new Entry(points.get(i + 1).historyTime, valNext));
                    }

                    // Every record whose tag is not kindNone joins the solid set in sorted order,
                    // so solid neighbours are linked even across a kindNone record.
                    if (points.get(i).historyTag != AppConstants.kindNone) {
                        pointsNormalLine.add(new Entry(points.get(i).historyTime, val));
                    }
                }

                // create dashed data set
                LineDataSet setDashed = new LineDataSet(pointsDashedLine, "");
                setDashed.setColor(AppConstants.colorPrimary);
                // Dash pattern of 10 on and 10 off, with no phase offset.
                setDashed.enableDashedLine(10f, 10f, 0f);
                setDashed.setDrawCircles(false);
                // Dashed segments are half as wide as the solid line.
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

                // gradient color
                float[] ranges = SystemUtils.computeRanges(points);
                Drawable drawable;

                // Chooses the fill from entries 4 and 5 of the array that computeRanges returns
                // for the sorted list. Entry 4 below zero together with entry 5 above zero picks
                // gradient_green_center. Entry 4 below zero alone picks
                // gradient_green_center_bottom, entry 5 above zero alone picks
                // gradient_green_center_top, and any other case picks gradient_transparent.
                if (ranges[4] < 0 && ranges[5] > 0) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
                } else if (ranges[4] < 0) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
                } else if (ranges[5] > 0) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
                } else {
                    drawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
                }

                setDashed.setFillDrawable(drawable);
                setNormal.setFillDrawable(drawable);

                // Empty sets are left out. If both are empty, setData gets a LineData with no
                // sets.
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
            Log.e("YesterdayChartFragment2", "Failed to build chart", exc);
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

        // Reads the X value as fractional hours: 13.5 gives 13 and (int)(0.5 * 60) = 30, shown as
        // 13:30.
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

        // Values are truncated toward zero before the unit is added, so -820.6 shows as -820mA.
        // Zero is labelled 0mA, not blanked.
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float d) {
                return String.format(Locale.getDefault(), "%dmA", (int)d);
            }
        });

        // Pads the bounds by 5 on each side, so a range of 820 gives an axis from -825 to 825.
        yAxis.setAxisMaximum(yMax + 5);
        yAxis.setAxisMinimum(yMin - 5);

        // Dash length 20 with a zero gap, so the grid lines draw solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor (context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor (context.getResources().getColor(R.color.axis_line_color));

    }

    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // The range is symmetric, taken from the larger of |minCurrent| and maxCurrent, which keeps
        // zero in the middle. For example, minCurrent -820 and maxCurrent 300 pass 820 to roundToTier.
        float range = SystemUtils.roundToTier(Math.max(Math.abs(minCurrent), maxCurrent));
        // The bounds and list are stored before the null check, so a later onCreateView picks them
        // up through initChart.
        yMin = -range;
        yMax = range;
        this.points = yesterdayData;
        // Before onCreateView, lineChart is null, so nothing is rebuilt yet.
        if (lineChart == null) {
            return;
        }
        // Runs setupYAxis again so the new bounds reach the axis that initChart already set up.
        setupYAxis();
        updateChart();
        lineChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: context must be set before initChart, and initChart must create lineChart
        // before updateChart uses it.
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);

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
