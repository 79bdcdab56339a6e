/*
 * Plots the second list passed to onDataUpdated as battery level over one day, on a y axis fixed
 * from -5 to 105. onCreateView stores the context, sets up the chart and both axes, then plots any
 * points already held. onDataUpdated only stores the list until the chart exists, so updates may
 * arrive before or after the view is created. The list is the caller's own and is sorted in place.
 * Records become a dashed set for kindNone gaps and a solid set for the rest, sharing one gradient
 * fill.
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
 * Draws one day's battery records, taken from yesterdayData, as level against a fixed 0 to 24 hour axis.
 * Touch is off, so the chart is display only.
 */
public class YesterdayChartFragment3 extends Fragment implements ChartDataListener {

    /**
     * Found in initChart and null until onCreateView. onDataUpdated checks it before plotting.
     */
    private LineChart chart;

    /**
     * The caller's list, kept by reference and sorted in place by plotData. While it is null,
     * nothing is plotted.
     */
    private ArrayList<BatteryHistoryItem> points;

    private FontManager typefaceSource;

    private XAxis xAxis;

    private YAxis yAxis;

    /**
     * Assigned in onCreateView before initChart, because both axis setups and the fill drawable
     * read resources through it.
     */
    private Context context;

    /**
     * The font source goes into a field and may be null, in which case initChart uses a null
     * typeface. The arguments bundle stays empty.
     */
    public static YesterdayChartFragment3 newInstance(FontManager typefaceSource) {

        Bundle args = new Bundle();

        YesterdayChartFragment3 fragment = new YesterdayChartFragment3();
        fragment.setArguments(args);
        fragment.setTypefaceSource(typefaceSource);
        return fragment;
    }

    /**
     * Needs context first, since both axis helpers read colors through it. The axes are configured
     * before their fonts are set because the xAxis and yAxis fields are assigned inside those
     * helpers.
     */
    private void initChart(View view) {
        Typeface typeface = null;
        if (typefaceSource != null) {
            typeface = typefaceSource.getRegularTypeface();
        }

        chart = view.findViewById(R.id.yesterday_chart);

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
     * caught with no action, leaving the earlier data in place.
     */
    private void plotData() {
        try {
            if (points != null && !points.isEmpty()) {
                // The sort reorders the caller's yesterdayData list. The pairing of each record
                // with the next one depends on this order.
                Collections.sort(points, new SystemUtils.ValueComparator());
                LineData data = new LineData();
                ArrayList<Entry> values3 = new ArrayList<>();
                ArrayList<Entry> values4 = new ArrayList<>();

                // Example: tags [kindNone, X, kindNone] give values3 the entries for indexes 0 and
                // 1, and values4 the entry for 1. The trailing kindNone record has no successor,
                // so neither set plots it.
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                        // The y value here is historyPercent, which matches the fixed -5 to 105
                        // axis.
                        values3.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
                        values3.add(new Entry(points.get(i + 1).historyTime, points.get(i + 1).historyPercent));
                    }

                    if (points.get(i).historyTag != AppConstants.kindNone) {
                        values4.add(new Entry(points.get(i).historyTime, points.get(i).historyPercent));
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

                // One gradient drawable instance is shared as the fill for both sets.
                set4.setDrawFilled(true);
                set3.setDrawFilled(true);
                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                set3.setFillDrawable(drawable);
                set4.setFillDrawable(drawable);

                // Only sets that hold entries are added, so either set can be absent from the
                // LineData.
                if (!values3.isEmpty()) {
                    data.addDataSet(set3);
                }
                if (!values4.isEmpty()) {
                    data.addDataSet(set4);
                }

                // Replaces any earlier data. Callers follow this with invalidate.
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
                // The value is hours as a fraction. For 7.75 the hour is 7 and the minute is
                // (int)(0.75*60) = 45, giving "07:45".
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });
        // The bounds sit 0.1 past 0 and 24, so points at the ends of the day stay inside the plot.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void configureYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) {
                    return "";  // Ẩn nhãn 0
                }
                // Fractions are cut off rather than rounded, so 99.9 shows as "99%".
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // The bounds are fixed and do not follow the data. They leave 5 units of space beyond a
        // level range of 0 to 100.
        yAxis.setAxisMaximum(105f);
        yAxis.setAxisMinimum(-5f);
        // A dash of 20 with a gap of 0 makes the grid lines solid.
        yAxis.enableGridDashedLine(20f, 0, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent,
                              float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {


        // Only yesterdayData is kept. The other arguments are not used by this chart.
        this.points = yesterdayData;

        // Before onCreateView, chart is null and the list is only stored. The plotData call in
        // onCreateView then draws it.
        if (chart != null) {
            plotData();
            chart.invalidate();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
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
