/*
 * Shows yesterday's battery temperature history as a non-interactive line chart in Celsius or
 * Fahrenheit, with fractional hours of the day along the bottom. onCreateView stores the context,
 * builds the chart and axes, and draws any records already held. onDataUpdated sets the unit flag,
 * converts the bounds to that unit, stores yesterdayData, rebuilds the y axis and redraws. The
 * celsius field is read by the axis label formatter, the axis padding and the point values, so all
 * three follow the same unit. Records tagged kindNone become dashed links to their successor, and
 * the rest form a solid line with dots.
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
import java.util.List;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

public class YesterdayTemperatureFragment extends Fragment implements ChartDataListener {
    /**
     * Set only through newInstance and may be null, in which case null is passed on as the
     * typeface for the no-data text and both axes.
     */
    private FontManager source;
    private Context context;
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    /**
     * Default bounds until onDataUpdated runs. With celsius still false, setupYAxis turns them
     * into an axis from 7 to 35.
     */
    private float minValue = 10;
    private float maxValue = 30;
    /**
     * Starts false, so labels and padding use the Fahrenheit form until onDataUpdated sets the
     * unit.
     */
    private boolean celsius;
    /**
     * Refers to the list passed to onDataUpdated, which updateChart sorts in place.
     */
    private ArrayList<BatteryHistoryItem> entries;

    public static YesterdayTemperatureFragment newInstance(FontManager source) {
        Bundle args = new Bundle();
        YesterdayTemperatureFragment fragment = new YesterdayTemperatureFragment();
        fragment.setArguments(args);
        fragment.setSource(source);
        return fragment;
    }

    private void setupChart(View view) {
        Typeface typeface = null;
        if (source != null) {
            typeface = source.getRegularTypeface();
        }
        chart = view.findViewById(R.id.yesterday_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);
        // These calls assign xAxis and yAxis, so they must precede the typeface calls.
        setupXAxis();
        setupYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Each x value is a fractional hour: 23.25 gives 23 hours and 15 minutes, shown as
                // 23:15, and the right end at 24 reads 24:00.
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });
        // The 0.1 margins keep points at hour 0 and hour 24 off the chart edges.
        xAxis.setAxisMinimum(-0.1f);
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
                // Zero stays blank; other values show one decimal and the unit, so 36.5 reads
                // 36.5°C. The celsius field is read each time a label is formatted, not when the
                // formatter is created.
                if (value == 0) return "";
                if (celsius) {
                    return String.format(Locale.getDefault(), "%.1f°C", value);
                } else {
                    return String.format(Locale.getDefault(), "%.1f°F", value);
                }
            }
        });

        // The padding is wider for Fahrenheit, and the int casts drop the fraction. For example,
        // Celsius bounds 24.6 and 38.3 give 23.6 and 40.3, cut to 23 and 40. Fahrenheit bounds
        // 76.3 and 100.9 give 73.3 and 105.9, cut to 73 and 105.
        float axisMax = maxValue + (celsius ? 2 : 5);
        float axisMin = minValue - (celsius ? 1 : 3);
        yAxis.setAxisMaximum((int) axisMax);
        yAxis.setAxisMinimum((int) axisMin);

        // A zero gap between dashes makes the grid lines solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    private void updateChart() {
        try {
            // With no records the method returns early, leaving earlier data or the no-data text
            // in place.
            if (entries == null || entries.isEmpty()) {
                return;
            }
            // The pairing with the record at i + 1 relies on this sorted order.
            Collections.sort(entries, new SystemUtils.ValueComparator());
            LineData lineData = new LineData();
            List<Entry> dashedEntries = new ArrayList<>();
            List<Entry> solidEntries = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                float value;
                // When celsius is false, historyTemp goes through celsiusToFahrenheit, and the
                // paired successor's value below is treated the same way, so every point matches
                // the axis unit.
                if (celsius) {
                    value = entries.get(i).historyTemp;
                } else {
                    value = SystemUtils.celsiusToFahrenheit(entries.get(i).historyTemp);
                }
                float value2;
                // such a record is joined to the following one by a dashed segment
                if (entries.get(i).historyTag == AppConstants.kindNone && i + 1 < entries.size()) {
                    if (celsius) {
                        // A kindNone record is paired with the following record. If it is the last
                        // one, it has no pair and adds no points.
                        value2 = entries.get(i + 1).historyTemp;
                    } else {
                        value2 = SystemUtils.celsiusToFahrenheit(entries.get(i + 1).historyTemp);
                    }
                    dashedEntries.add(new Entry(entries.get(i).historyTime, value));
                    dashedEntries.add(new Entry(entries.get(i + 1).historyTime, value2));
                }

                if (entries.get(i).historyTag != AppConstants.kindNone) {
                    solidEntries.add(new Entry(entries.get(i).historyTime, value));
                }
            }
            LineDataSet dashedSet = new LineDataSet(dashedEntries, "");
            dashedSet.setColor(AppConstants.colorPrimary);
            dashedSet.enableDashedLine(10f, 10f, 0f);
            dashedSet.setDrawCircles(false);
            // The dashed line is drawn at half the solid line's width.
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

            // Both sets share one gradient drawable as the fill beneath their lines.
            Drawable fillDrawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            dashedSet.setFillDrawable(fillDrawable);
            solidSet.setFillDrawable(fillDrawable);

            // Empty sets are skipped, so only the line kinds that occur are added.
            if (!dashedEntries.isEmpty()) lineData.addDataSet(dashedSet);
            if (!solidEntries.isEmpty()) lineData.addDataSet(solidSet);
            chart.setData(lineData);
        } catch (Exception e) {
        }
    }

    private void setSource(FontManager source) {
        this.source = source;
    }

    /**
     * This may only run after onCreateView, because setupYAxis reads chart and context. The
     * Celsius extrema are converted here so the bounds match the display unit. This chart draws
     * yesterdayData.
     */
    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // The flag is stored first because setupYAxis and updateChart both read it.
        celsius = isCelsius;
        this.minValue = isCelsius ? minTemp : SystemUtils.celsiusToFahrenheit(minTemp);
        this.maxValue = isCelsius ? maxTemp : SystemUtils.celsiusToFahrenheit(maxTemp);
        // Only the unit flag, the temperature bounds and yesterdayData are used; the voltage and
        // current bounds and the other day lists are ignored.
        this.entries = yesterdayData;
        // The axis is rebuilt before the data so its bounds and labels are current when invalidate
        // redraws.
        setupYAxis();
        updateChart();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
        // The context must be set before setupChart, whose axis setup reads colours through it.
        context = getContext();

        setupChart(view);
        // Entries is null until onDataUpdated, so a first call draws nothing. A recreated view
        // redraws the records, bounds and unit kept in the fields.
        updateChart();
        chart.invalidate();
        // The vertical animation lasts AppConstants.delayMs milliseconds with an ease-in curve.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
