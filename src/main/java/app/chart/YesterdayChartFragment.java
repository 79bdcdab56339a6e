/*
 * Plots battery history records as power against time in a non-interactive line chart, with each
 * value computed from a record's current and voltage. onCreateView stores the context, builds the
 * chart and axes through setupChart, draws whatever points holds and animates the y axis.
 * onDataUpdated sets a symmetric y range from the product of the larger current and voltage
 * bounds, takes yesterdayData as the point list, rebuilds the left axis and the data, and redraws,
 * so it needs chart and context from onCreateView. Each rebuild splits records into a dashed and a
 * solid set sharing one fill gradient picked from computeRanges.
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
 * Chart of power over the day, computed per record as current × voltage / 1000. It draws the
 * yesterdayData list passed to onDataUpdated and sorts that list in place.
 */
public class YesterdayChartFragment extends Fragment implements ChartDataListener {
    /**
     * Typeface source for axis labels and the no-data text; null is passed through when there is
     * no theme.
     */
    private FontManager theme;
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * Y range before the first onDataUpdated; with the 0.5 W margin from setupYAxis the first axis
     * spans -10.5..10.5.
     */
    private float minValue = -10;
    private float maxValue = 10;
    /**
     * The caller's own list, not a copy, so the sort in updateChartData reorders it for the caller
     * too.
     */
    private ArrayList<BatteryHistoryItem> points;


    public YesterdayChartFragment() {
        // Required empty public constructor
    }

    /**
     * The theme is kept only in a field and the Bundle stays empty, so a fragment recreated
     * through the empty constructor has no theme.
     */
    public static YesterdayChartFragment newInstance(FontManager theme) {
        Bundle args = new Bundle();
        YesterdayChartFragment fragment = new YesterdayChartFragment();
        fragment.setArguments(args);
        fragment.setTheme(theme);
        return fragment;
    }
    /**
     * context must be set first, since both axis setup methods read colours through it; the axes
     * are built before their typefaces are set because xAxis and yAxis are assigned inside them.
     */
    private void setupChart(View rootView) {
        Typeface typeface = theme != null ? theme.getRegularTypeface() : null;

        chart = rootView.findViewById(R.id.yesterday_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);
        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);

        chart.getAxisRight().setEnabled(false);
    }
    /**
     * With a null or empty list it returns before setData, so the chart keeps what it showed; an
     * exception anywhere inside is caught and dropped with the same outcome.
     */
    private void updateChartData() {
        try {
            if (points == null || points.isEmpty()) {
                return;
            }

            // The dashed pairs join index i to i + 1, so the list must be in ValueComparator order
            // before the loop.
            Collections.sort(points, new SystemUtils.ValueComparator());

            LineData data = new LineData();
            ArrayList<Entry> dottedEntries = new ArrayList<>();
            ArrayList<Entry> solidEntries = new ArrayList<>();

            for (int i = 0; i < points.size(); i++) {
                // With current 1500 and voltage 4.0 this gives 1500 × 4.0 / 1000 = 6.0, labelled
                // 6.0W.
                float pointW = points.get(i).historyCurrent * points.get(i).historyVolt / 1000f;

                // A record of kind kindNone is joined to the next record by a dashed line
                if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                    // Reads the following record, so a kindNone record that ends the list adds
                    // no dashed pair.
                    float pointW1 = points.get(i + 1).historyCurrent;
                    float pointW2 = points.get(i + 1).historyVolt;
                    float nextW = pointW1 * pointW2 / 1000f;

                    dottedEntries.add(new Entry(points.get(i).historyTime, pointW));
                    dottedEntries.add(new Entry(points.get(i + 1).historyTime, nextW));
                }

                if (points.get(i).historyTag != AppConstants.kindNone) {
                    solidEntries.add(new Entry(points.get(i).historyTime, pointW));
                }
            }

            // Dashed set: half-width line, no circles, no value labels.
            LineDataSet dottedSet = new LineDataSet(dottedEntries, "");
            dottedSet.setColor(AppConstants.colorPrimary);
            dottedSet.enableDashedLine(10f, 10f, 0f);
            dottedSet.setDrawCircles(false);
            dottedSet.setLineWidth(AppConstants.scaleFactor / 2f);
            dottedSet.setDrawValues(false);
            // Solid set: straight segments with filled circles at each point and no labels.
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
            dottedSet.setDrawFilled(true);

            // Entries 4 and 5 of computeRanges pick the fill: entry 4 below zero with entry 5
            // above zero gives the centred gradient, only the first gives the bottom one, only the
            // second the top one, neither the transparent one.
            float[] stats = SystemUtils.computeRanges(points);
            Drawable drawable;

            if (stats[4] < 0 && stats[5] > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center);
            } else if (stats[4] < 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_bottom);
            } else if (stats[5] > 0) {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_green_center_top);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.gradient_transparent);
            }

            // Both sets share this Drawable instance.
            dottedSet.setFillDrawable(drawable);
            solidSet.setFillDrawable(drawable);

            // Only sets with entries are added; with none, an empty LineData is still set.
            if (!dottedEntries.isEmpty()) {
                data.addDataSet(dottedSet);
            }
            if (!solidEntries.isEmpty()) {
                data.addDataSet(solidSet);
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

        // Reads x as fractional hours: 18.25 gives hour 18 and minute 15, shown as 18:15; the
        // minute part is truncated.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });

        // Shows 0 to 24 hours with a 0.1-hour margin on both sides.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    // Khởi tạo YAxis
    private void setupYAxis() {
        // Runs from setupChart and on every onDataUpdated, so each call uses the latest minValue
        // and maxValue.
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // One decimal in the default locale, so 5.04 shows as 5.0W and some locales print
                // a comma instead of a point.
                return String.format(Locale.getDefault(), "%.1fW", value);
            }
        });

        // A 0.5 W margin past the bound on each side.
        yAxis.setAxisMaximum(maxValue + 0.5f);
        yAxis.setAxisMinimum(minValue - 0.5f);

        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }
    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // Largest magnitude of each quantity, with negative minima counted by absolute value.
        // Example: currents -1200..800 mA and voltages 3.5..4.2 V give 1200 and 4.2, a range of
        // ±5.04 W, drawn as -5.54..5.54.
        float maxV = Math.max(Math.abs(minVolt), maxVolt);
        // Unlike the current charts, these bounds are not passed through roundToTier; if both are
        // zero the range collapses to 0 and the axis spans only -0.5..0.5.
        float maxI = Math.max(Math.abs(minCurrent), maxCurrent);
        // Symmetric axis range from the product of both bounds
        this.minValue = -maxV * maxI / 1000;
        this.maxValue = maxV * maxI / 1000;
        // Only yesterdayData and the voltage and current bounds are used; the temperature
        // arguments and the other two lists are ignored.
        this.points = yesterdayData;
        // The axis is rebuilt before the data and the redraw, so both use the new range.
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yesterday, container, false);

        // Initialize context
        context = getContext();

        setupChart(rootView);
        // Load chart data and animate
        updateChartData();
        chart.invalidate();
        // Animates y values over AppConstants.delayMs with a circular ease-in on each view
        // creation.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
