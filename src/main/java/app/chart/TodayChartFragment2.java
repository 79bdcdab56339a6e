/*
 * Plots battery history records as current against time in a non-interactive line chart, and marks
 * one chosen record with an icon. onCreateView stores the context, builds the chart and axes
 * through setupChart, then draws whatever points holds and animates the y axis. onDataUpdated
 * replaces the symmetric y range and the point list with todayData, rebuilds the left axis and the
 * data, and redraws, so it depends on chart and context from onCreateView. Each rebuild sorts the
 * list, fills dashed, solid and marker sets in one pass that stops at the first kindThree record,
 * and gives all three the same fill gradient.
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
 * Draws the todayData list passed to onDataUpdated and sorts that list in place.
 */
public class TodayChartFragment2 extends Fragment implements ChartDataListener {

    /**
     * Supplies the typeface for axis labels and the no-data text; null is passed on as the
     * typeface when no theme was given.
     */
    private FontManager theme;
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * Starting y range before onDataUpdated runs; with the 5 mA margin from setupYAxis the first
     * axis spans -1005..1005.
     */
    private float minValue = -1000f;
    private float maxValue = 1000f;
    /**
     * Refers to the caller's own list, so sorting it here reorders it for the caller as well.
     */
    private ArrayList<BatteryHistoryItem> points;

    public TodayChartFragment2() {
        // Required empty public constructor
    }

    /**
     * Arguments stay empty and the theme sits only in a field, so a copy rebuilt by the framework
     * through the empty constructor starts with a null theme.
     */
    public static TodayChartFragment2 newInstance(FontManager theme) {
        Bundle args = new Bundle();
        TodayChartFragment2 fragment = new TodayChartFragment2();
        fragment.setArguments(args);
        fragment.setTheme(theme);
        return fragment;
    }

    /**
     * Relies on context already being set, because the axis setup methods read colours through it;
     * xAxis and yAxis are only assigned inside those methods, so they run before the typefaces are
     * applied.
     */
    private void setupChart(View rootView) {
        Typeface typeface = theme != null ? theme.getRegularTypeface() : null;

        chart = rootView.findViewById(R.id.today_chart);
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

        chart.getAxisRight().setEnabled(false);

    }

    /**
     * Returns early on a null or empty list without calling setData, leaving the chart as it was;
     * any exception inside is swallowed, with the same result.
     */
    private void updateChartData() {
        try {
            if (points == null || points.isEmpty()) {
                return;
            }

            // The dashed pairs link index i to i + 1, so the list is put in ValueComparator order
            // before the loop.
            Collections.sort(points, new SystemUtils.ValueComparator());

            LineData data = new LineData();
            ArrayList<Entry> dottedEntries = new ArrayList<>();
            ArrayList<Entry> solidEntries = new ArrayList<>();
            ArrayList<Entry> markerEntries = new ArrayList<>();

            // Example: with a kindThree record at index 5 in a list of 8, the loop stops there, so
            // records 6 and 7 reach no set and the marker set holds that single entry.
            for (int i = 0; i < points.size(); i++) {
                float pointI = points.get(i).historyCurrent;

                // A record of kind kindNone is joined to the next record by a dashed line
                if (points.get(i).historyTag == AppConstants.kindNone && i + 1 < points.size()) {
                    // Reads the following record, so a kindNone record is joined only when it has
                    // one after it.
                    float nextI = points.get(i + 1).historyCurrent;
                    dottedEntries.add(new Entry(points.get(i).historyTime, pointI));
                    dottedEntries.add(new Entry(points.get(i + 1).historyTime, nextI));
                }

                if (points.get(i).historyTag != AppConstants.kindNone) {
                    solidEntries.add(new Entry(points.get(i).historyTime, pointI));
                }

                // The first record of kind kindThree gets a marker icon and ends the chart
                if (points.get(i).historyTag == AppConstants.kindThree) {
                    // The icon travels on the Entry itself and is shown only because markerSet
                    // enables icons.
                    Drawable icon = getResources().getDrawable(R.drawable.ic_point_chart);
                    markerEntries.add(new Entry(points.get(i).historyTime, pointI, icon));
                    break;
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

            // Marker set: icons on, circles and value labels off, so its one entry shows only as
            // the icon.
            LineDataSet markerSet = new LineDataSet(markerEntries, "");
            markerSet.setColor(AppConstants.colorPrimary);
            markerSet.setCircleColor(AppConstants.colorPrimary);
            markerSet.setDrawIcons(true);
            markerSet.setLineWidth(AppConstants.scaleFactor);
            markerSet.setCircleRadius(AppConstants.scaleFactor / 2f);
            markerSet.setDrawCircleHole(false);
            markerSet.setDrawCircles(false);
            markerSet.setDrawValues(false);


            solidSet.setDrawFilled(true);
            dottedSet.setDrawFilled(true);
            markerSet.setDrawFilled(true);

            // Entries 4 and 5 of the computeRanges array choose the fill: entry 4 below zero with
            // entry 5 above zero gives the centred gradient, only the first gives the bottom one,
            // only the second the top one, otherwise the transparent one.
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

            // One Drawable instance is shared by all three sets.
            dottedSet.setFillDrawable(gradientDrawable);
            solidSet.setFillDrawable(gradientDrawable);
            markerSet.setFillDrawable(gradientDrawable);

            // Only non-empty sets are added; if all three are empty the chart still gets an empty
            // LineData.
            if (!dottedEntries.isEmpty()) {
                data.addDataSet(dottedSet);
            }
            if (!solidEntries.isEmpty()) {
                data.addDataSet(solidSet);
            }
            if (!markerEntries.isEmpty()) {
                data.addDataSet(markerSet);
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

        // Treats an x value as fractional hours: 7.5 gives hour 7 and minute 30, shown as 07:30;
        // minutes are truncated, so 7.999 shows as 07:59.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });

        // Spans the 24 hours with a 0.1-hour margin at each end.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    // Khởi tạo YAxis
    private void setupYAxis() {
        // Called from setupChart and on every onDataUpdated, so each call picks up the latest
        // minValue and maxValue.
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Casting truncates toward zero: 812.9 is labelled 812mA.
                return String.format(Locale.getDefault(), "%dmA", (int) value);
            }
        });
        // A 5 mA margin past the bound, so a bound of 2000 gives -2005..2005.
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
        // Only todayData and the two current bounds are read; the other arguments are ignored.
        this.points = todayData;
        // The axis is rebuilt before the data and the redraw, so both use the new range.
        setupYAxis();
        updateChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today, container, false);

        // Initialize context
        context = getContext();

        setupChart(rootView);
        // Load chart data and animate
        updateChartData();
        chart.invalidate();
        // Runs the y-value animation over AppConstants.delayMs with a circular ease-in each time
        // the view is created.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
