/*
 * Plots the first list given to onRangeUpdated as a memory line over one day, stopping at the
 * first kindThree record, which is also marked with an icon. onCreateView stores the context, sets
 * up the chart and both axes, then plots any points already held. onRangeUpdated swaps in new y
 * bounds and a new list, rebuilds the left axis and plots again, so it needs the view to exist.
 * The held list is the caller's own and is sorted in place. Up to three filled sets are built:
 * dashed kindNone gaps, solid points and the single icon entry.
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

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

/**
 * Draws one day's records, taken from todayData, as RAM use against a 0 to 24 hour axis, with
 * bounds from onRangeUpdated. The first kindThree record is marked with an icon.
 */
public class TodayChartFragment4 extends Fragment implements ChartRangeListener {

    /**
     * Found in initChart and null until onCreateView, so onRangeUpdated depends on the view having
     * been created.
     */
    private LineChart chart;

    /**
     * Font source given to newInstance. It may be null, and initChart then uses a null typeface.
     */
    private FontManager typefaceSource;

    private XAxis xAxis;

    private YAxis yAxis;

    /**
     * Assigned in onCreateView before initChart, because both axis setups and the fill drawable
     * read resources through it.
     */
    private Context context;

    /**
     * Bounds in use before any range update; configureYAxis adds 2 on each side, giving -2 to 102.
     */
    private float yAxisMinValue = 0f;
    private float yAxisMaxValue = 100f;

    /**
     * The caller's list, kept by reference and sorted in place by plotData. While it is null,
     * nothing is plotted.
     */
    private ArrayList<BatteryHistoryItem> points;

    /**
     * The font source is set through a field. The arguments bundle stays empty.
     */
    public static TodayChartFragment4 newInstance(FontManager typefaceSource) {

        Bundle args = new Bundle();

        TodayChartFragment4 fragment = new TodayChartFragment4();
        fragment.setArguments(args);
        fragment.setTypefaceSource(typefaceSource);
        return fragment;
    }

    /**
     * Needs context first, since both axis helpers read colors through it. The axes are configured
     * before their fonts are set because xAxis and yAxis are only assigned inside those helpers.
     */
    private void initChart(View view) {
        Typeface typeface = null;
        if (typefaceSource != null) {
            typeface = typefaceSource.getRegularTypeface();
        }

        chart = view.findViewById(R.id.today_chart);

        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);

        configureXAxis();
        configureYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Rebuilds the chart data from points. When points is null or empty, nothing changes and the
     * chart keeps its earlier data or shows the no-data text. An exception while building is
     * caught with no action, which leaves the earlier data in place.
     */
    private void plotData() {
        try {
            if (points != null&& !points.isEmpty()) {
                // Sorts the todayData list in place. Both the segment pairing and the stop at
                // kindThree depend on this order.
                Collections.sort(points, new SystemUtils.ValueComparator());
                LineData data = new LineData();
                ArrayList<Entry> values3 = new ArrayList<>();
                ArrayList<Entry> values4 = new ArrayList<>();
                ArrayList<Entry> values5 = new ArrayList<>();
                // A kindNone record pairs with the next record to form a dashed segment in
                // values3. Any other record is a solid point in values4. The y value is
                // historyMemory.
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                        values3.add(new Entry(points.get(i).historyTime, points.get(i).historyMemory));
                        values3.add(new Entry(points.get(i + 1).historyTime, points.get(i + 1).historyMemory));
                    }
                    if (points.get(i).historyTag != AppConstants.kindNone) {
                        values4.add(new Entry(points.get(i).historyTime, points.get(i).historyMemory));

                    }
                    // The loop stops at the first kindThree record, so records after it are left
                    // out of every set and values5 holds at most one entry. Example: tags [X,
                    // kindThree, Y] plot only indexes 0 and 1.
                    if (points.get(i).historyTag == AppConstants.kindThree) {
                        // The entry carries the ic_point_chart drawable, which is shown because
                        // set5 turns icons on.
                        values5.add(new Entry(points.get(i).historyTime, points.get(i).historyMemory, getResources().getDrawable(R.drawable.ic_point_chart)));
                        break;
                    }
                }
                // Dashed gap segments, 10 on and 10 off, with no circles, at half the width of the
                // solid line.
                LineDataSet set3 = new LineDataSet(values3, "");
                set3.setColor(AppConstants.colorPrimary);
                set3.enableDashedLine(10f, 10f, 0f);
                set3.setDrawCircles(false);
                set3.setLineWidth(AppConstants.scaleFactor / 2f);
                set3.setDrawValues(false);
                // Solid line through the non-kindNone records, with filled circles whose radius is
                // half the line width.
                LineDataSet set4 = new LineDataSet(values4, "");
                set4.setMode(LineDataSet.Mode.LINEAR);
                set4.setColor(AppConstants.colorPrimary);
                set4.setCircleColor(AppConstants.colorPrimary);
                set4.setDrawCircles(true);
                set4.setDrawCircleHole(false);
                set4.setLineWidth(AppConstants.scaleFactor);
                set4.setCircleRadius(AppConstants.scaleFactor / 2f);
                set4.setFormLineWidth(AppConstants.scaleFactor);
                set4.setDrawValues(false);

                // Set for the kindThree marker entry.
                LineDataSet set5 = new LineDataSet(values5, "");
                set5.setColor(AppConstants.colorPrimary);
                set5.setCircleColor(AppConstants.colorPrimary);
                set5.setDrawIcons(true);
                set5.setLineWidth(AppConstants.scaleFactor);
                set5.setCircleRadius(AppConstants.scaleFactor / 2f);
                set5.setDrawCircleHole(false);
                // Circles and values are off, so the icon is the only mark. A single entry draws
                // no line segment.
                set5.setDrawCircles(false);
                set5.setDrawValues(false);

                // One gradient drawable instance is shared as the fill for all three sets.
                set4.setDrawFilled(true);
                set3.setDrawFilled(true);
                set5.setDrawFilled(true);
                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                set3.setFillDrawable(drawable);
                set4.setFillDrawable(drawable);
                set5.setFillDrawable(drawable);
                // Only sets that hold entries are added, so any of the three can be absent from
                // the LineData.
                if (!values3.isEmpty()) {
                    data.addDataSet(set3);
                }
                if (!values4.isEmpty()) {
                    data.addDataSet(set4);
                }

                if (!values5.isEmpty()) {
                    data.addDataSet(set5);
                }

                // Replaces any earlier data. Callers follow this with invalidate so the chart
                // redraws.
                chart.setData(data);
            }

        } catch (Exception e) {

        }
    }

    private void setTypefaceSource(FontManager typefaceSource) {
        this.typefaceSource = typefaceSource;
    }

    private void configureXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value is hours as a fraction. For 13.5 the hour is 13 and the minute is
                // (int)(0.5*60) = 30, giving "13:30".
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });
        // The bounds sit 0.1 past 0 and 24, so points at the very start or end of the day stay
        // inside the plot.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Runs from initChart and again on every range update. Each run reassigns yAxis and reapplies
     * the current bounds.
     */
    private void configureYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) {
                    return ""; // Ẩn nhãn 0
                }
                // Fractions are cut off rather than rounded, so 45.7 shows as "45%".
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });

        // The axis extends 2 units past each bound. For example, min 30 and max 80 give an axis
        // from 28 to 82.
        float extraPadding = 2f;

        yAxis.setAxisMaximum(yAxisMaxValue + extraPadding);
        yAxis.setAxisMinimum(yAxisMinValue - extraPadding);

        // A dash of 20 with a gap of 0 makes the grid lines solid.
        yAxis.enableGridDashedLine(20f, 0, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * This must run after onCreateView, because configureYAxis and invalidate dereference chart
     * and context. Only min, max and todayData are used.
     */
    @Override
    public void onRangeUpdated(float min, float max, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        this.yAxisMinValue = min;
        this.yAxisMaxValue = max;

        this.points = todayData;
        // The axis is rebuilt before plotting, so the new bounds are in effect when the chart
        // redraws.
        configureYAxis();
        plotData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        // Stored before initChart, which reads resources through it.
        context = getContext();
        initChart(view);
        plotData();
        chart.invalidate();
        // Animates the y values of the data just set, over AppConstants.delayMs with an ease-in
        // curve.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
