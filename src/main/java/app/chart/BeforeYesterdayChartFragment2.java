/*
 * Plots battery history records as current against time in a line chart with touch input and the
 * legend turned off. onCreateView stores the context, builds the chart and both axes through
 * setupChart, then draws whatever points holds and animates the y axis. onDataUpdated later swaps
 * in a new symmetric y range and a new point list, rebuilds the left axis and the data, and
 * redraws, so it relies on chart and context already set by onCreateView. Each rebuild splits
 * records into a dashed set and a solid set, and one fill gradient is chosen for both from the
 * signs of two computeRanges results.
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

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Chart of current over the day. It draws the beforeYesterdayData list passed to onDataUpdated and
 * sorts that list in place.
 */
public class BeforeYesterdayChartFragment2 extends Fragment implements ChartDataListener {
    /**
     * Source of the typeface for axis labels and the no-data text; it is set only through
     * newInstance, and when it is null a null typeface is passed on.
     */
    private FontManager theme;
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * Y range used before any onDataUpdated call; setupYAxis adds a 5 mA margin, so the first axis
     * spans -1005..1005.
     */
    private float minValue = -1000f;
    private float maxValue = 1000f;
    /**
     * Holds the very list handed to onDataUpdated, not a copy, so the sort in updateChartData also
     * reorders the caller's list.
     */
    private ArrayList<BatteryHistoryItem> points;


    public BeforeYesterdayChartFragment2() {
        // Required empty public constructor
    }

    /**
     * The Bundle stays empty and the theme is kept only in a field, so a fragment the framework
     * rebuilds through the empty constructor has a null theme.
     */
    public static BeforeYesterdayChartFragment2 newInstance(FontManager theme) {
        Bundle args = new Bundle();
        BeforeYesterdayChartFragment2 fragment = new BeforeYesterdayChartFragment2();
        fragment.setArguments(args);
        fragment.setTheme(theme);
        return fragment;
    }

    /**
     * Needs context set beforehand, since both axis setup methods read colours through it; the
     * axes are built before their typefaces are set because xAxis and yAxis are assigned inside
     * those methods.
     */
    private void setupChart(View rootView) {
        Typeface typeface = theme != null ? theme.getRegularTypeface() : null;

        chart = rootView.findViewById(R.id.before_yesterday_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);

        // Cấu hình trục
        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);

        // Only the left axis carries labels; the right one is hidden.
        chart.getAxisRight().setEnabled(false);

    }

    /**
     * Rebuilds the chart data from points. On null or empty points it returns before setData, so
     * the chart keeps its earlier data or its no-data text; any exception thrown inside is caught
     * and dropped with the same result.
     */
    private void updateChartData() {
        try {
            if (points == null || points.isEmpty()) {
                return;
            }

            // Sorting comes first because the dashed pairs join index i to index i + 1, so
            // neighbours must already be in ValueComparator order.
            Collections.sort(points, new SystemUtils.ValueComparator());

            LineData data = new LineData();
            ArrayList<Entry> entriesDash = new ArrayList<>();
            ArrayList<Entry> entriesNormal = new ArrayList<>();

            // Example with tags [X, kindNone, Y] at times 1, 2, 3, where X and Y are not kindNone:
            // the dashed list gets (2, c2) and (3, c3), the solid list gets (1, c1) and (3, c3),
            // so the record after a kindNone one appears in both sets.
            for (int i = 0; i < points.size(); i++) {
                float pointI = points.get(i).historyCurrent;

                // A record of kind kindNone is joined to the next record by a dashed line
                if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                    // Reads the following record, so a kindNone record is joined only when it has
                    // one after it.
                    float nextI = points.get(i + 1).historyCurrent;
                    entriesDash.add(new Entry(points.get(i).historyTime, pointI));
                    entriesDash.add(new Entry(points.get(i + 1).historyTime, nextI));
                }

                if (points.get(i).historyTag != AppConstants.kindNone) {
                    entriesNormal.add(new Entry(points.get(i).historyTime, pointI));
                }
            }

            // Dashed set: a line half as wide as the solid one, with no circles and no value
            // labels.
            LineDataSet dashedSet = new LineDataSet(entriesDash, "");
            dashedSet.setColor(AppConstants.colorPrimary);
            dashedSet.enableDashedLine(10f, 10f, 0f);
            dashedSet.setDrawCircles(false);
            dashedSet.setLineWidth(AppConstants.scaleFactor / 2f);
            dashedSet.setDrawValues(false);
            // Solid set: straight segments with filled circles on every point and no value labels.
            LineDataSet normalSet = new LineDataSet(entriesNormal, "");

            normalSet.setMode(LineDataSet.Mode.LINEAR);
            normalSet.setColor(AppConstants.colorPrimary);
            normalSet.setCircleColor(AppConstants.colorPrimary);
            normalSet.setDrawCircles(true);
            normalSet.setDrawCircleHole(false);
            normalSet.setLineWidth(AppConstants.scaleFactor);
            normalSet.setCircleRadius(AppConstants.scaleFactor / 2f);
            normalSet.setFormLineWidth(AppConstants.scaleFactor);

            normalSet.setDrawValues(false);

            normalSet.setDrawFilled(true);
            dashedSet.setDrawFilled(true);

            // Only entries 4 and 5 of the computeRanges array are read: entry 4 below zero
            // together with entry 5 above zero picks the centred gradient, only the first
            // condition picks the bottom one, only the second the top one, and neither picks the
            // transparent drawable.
            float[] rangeStats = SystemUtils.computeRanges(points);
            Drawable gradientDrawable;

            if (rangeStats[4] < 0 && rangeStats[5] > 0) {
                gradientDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (rangeStats[4] < 0) {
                gradientDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (rangeStats[5] > 0) {
                gradientDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                gradientDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
            }

            // Both sets share this one Drawable instance.
            dashedSet.setFillDrawable(gradientDrawable);
            normalSet.setFillDrawable(gradientDrawable);

            // A set is added only when it has entries; when both are empty, an empty LineData is
            // still set on the chart.
            if (!entriesDash.isEmpty()) {
                data.addDataSet(dashedSet);
            }
            if (!entriesNormal.isEmpty()) {
                data.addDataSet(normalSet);
            }

            chart.setData(data);
        } catch (Exception ignore) {
        }
    }

    private void setTheme(FontManager theme) {
        this.theme = theme;
    }

    // Khởi tạo XAxis
    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // Reads an x value as hours with a fraction: 13.75 gives hour 13 and minute 45, shown as
        // 13:45; the minute part is truncated, not rounded.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });

        // Covers 0 to 24 hours with a 0.1-hour margin on each side.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    // Khởi tạo YAxis
    private void setupYAxis() {
        // Runs from setupChart and again on every onDataUpdated, so each call reads the current
        // minValue and maxValue and installs a fresh formatter.
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The int cast truncates toward zero, so -250.7 is labelled -250mA.
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });

        // A 5 mA margin past the bound: with a bound of 1500 the axis spans -1505..1505.
        yAxis.setAxisMaximum(maxValue + 5f);
        yAxis.setAxisMinimum(minValue - 5f);


        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // The bound is the larger current magnitude passed through roundToTier, then mirrored to
        // give a symmetric range.
        float maxI = SystemUtils.roundToTier(Math.max(Math.abs(minCurrent), maxCurrent));
        this.minValue = -maxI;
        this.maxValue = maxI;
        // Only beforeYesterdayData and the two current bounds are used; the temperature and
        // voltage arguments and the other two lists are ignored here.
        this.points = beforeYesterdayData;
        // Axis first, then data, then invalidate, so the redraw uses the new range and the new
        // points together.
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday, container, false);

        // Initialize context
        context = getContext();

        setupChart(rootView);
        // Load chart data and animate
        updateChartData();
        chart.invalidate();
        // Animates the y values over AppConstants.delayMs with a circular ease-in whenever the
        // view is created.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
