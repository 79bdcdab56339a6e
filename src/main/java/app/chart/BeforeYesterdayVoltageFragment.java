/*
 * Shows the before-yesterday battery voltage history as a non-interactive line chart, with
 * fractional hours of the day along the bottom and volts on the left axis. onCreateView stores the
 * context, builds the chart and both axes, then draws whatever records are already held.
 * onDataUpdated later stores new voltage bounds and the record list, rebuilds the y axis and
 * redraws. Records tagged kindNone become dashed links to their successor, and all other records
 * form one solid line with dots. Axis setup reads chart and context, so onDataUpdated depends on
 * onCreateView having run first.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

public class BeforeYesterdayVoltageFragment extends Fragment implements ChartDataListener {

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
     * Default bounds until onDataUpdated runs; with them setupYAxis gives an axis from 0.9 to 5.1.
     */
    private float minValue = 1;
    private float maxValue = 5;
    /**
     * Holds the list passed to onDataUpdated by reference, and updateChart sorts that same list in
     * place.
     */
    private ArrayList<BatteryHistoryItem> entries;


    public static BeforeYesterdayVoltageFragment newInstance(FontManager source) {
        Bundle args = new Bundle();
        BeforeYesterdayVoltageFragment fragment = new BeforeYesterdayVoltageFragment();
        fragment.setArguments(args);
        fragment.setSource(source);
        return fragment;
    }

    private void setupChart(View view) {
        Typeface typeface = null;
        if (source != null) {
            typeface = source.getRegularTypeface();
        }

        chart = view.findViewById(R.id.before_yesterday_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);
        // Both setup calls must come before the typefaces are applied, because they are what
        // assign the xAxis and yAxis fields.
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
                // Each x value is read as a fractional hour: 13.75 gives 13 hours and 0.75 * 60 =
                // 45 minutes, shown as 13:45. Any fraction of a minute is truncated, not rounded.
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });

        // The 0.1 margin on each side keeps points at hour 0 and hour 24 off the chart edges.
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
                // Zero gets no label; any other value shows two decimals, so 4.2 reads 4.20V in a
                // locale that uses a decimal point.
                if (value == 0) return "";
                return String.format(Locale.getDefault(), "%.2fV", value);
            }
        });

        // The 0.1 V margin around the extrema means minVolt 3.70 and maxVolt 4.20 give an axis from
        // 3.60 to 4.30.
        yAxis.setAxisMaximum(maxValue + 0.1f);
        yAxis.setAxisMinimum(minValue - 0.1f);
        // With a zero gap between dashes, the grid lines draw as solid lines.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    private void updateChart() {
        try {
            // With no records the method returns before setData, so the chart keeps its current
            // data or its no-data text.
            if (entries == null || entries.isEmpty()) {
                return;
            }
            // The pairing below reads each record's neighbour at i + 1, so it relies on this
            // order.
            Collections.sort(entries, new SystemUtils.ValueComparator());
            LineData lineData = new LineData();
            List<Entry> dashedEntries = new ArrayList<>();
            List<Entry> solidEntries = new ArrayList<>();
            // Tags [other, kindNone, other] at times 1, 2 and 3 give dashed points at times 2 and
            // 3, and solid points at times 1 and 3. The solid line therefore runs straight from
            // time 1 to time 3.
            for (int i = 0; i < entries.size(); i++) {
                float value = entries.get(i).historyVolt;
                // such a record is joined to the following one by a dashed segment
                if (entries.get(i).historyTag == AppConstants.kindNone && i + 1 < entries.size()) {

                    // This adds the record and its successor as one dashed pair. A kindNone record
                    // in last position has no successor and is not drawn.
                    dashedEntries.add(new Entry(entries.get(i).historyTime, value));
                    dashedEntries.add(new Entry(entries.get(i + 1).historyTime, entries.get(i + 1).historyVolt));
                }

                if (entries.get(i).historyTag != AppConstants.kindNone) {
                    solidEntries.add(new Entry(entries.get(i).historyTime, value));
                }
            }
            LineDataSet dashedSet = new LineDataSet(dashedEntries, "");
            dashedSet.setColor(AppConstants.colorPrimary);
            dashedSet.enableDashedLine(10f, 10f, 0f);
            dashedSet.setDrawCircles(false);
            // The dashed line is drawn at half the width of the solid one.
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

            // Both sets share one gradient drawable, which fills the area beneath each line.
            Drawable fillDrawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            dashedSet.setFillDrawable(fillDrawable);
            solidSet.setFillDrawable(fillDrawable);

            // Empty sets are left out, so a day with only one kind of record adds a single data
            // set.
            if (!dashedEntries.isEmpty()) lineData.addDataSet(dashedSet);
            if (!solidEntries.isEmpty()) lineData.addDataSet(solidSet);
            chart.setData(lineData);
        } catch (Exception e) {
            // Any failure while building is logged rather than thrown to the lifecycle or listener
            // caller.
            Log.e("BeforeYesterdayVoltage", "Failed to build chart data", e);
        }
    }

    private void setSource(FontManager source) {
        this.source = source;
    }

    /**
     * This may only run after onCreateView, because setupYAxis reads chart and context. This chart
     * draws beforeYesterdayData, bounded by minVolt and maxVolt.
     */
    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // Only the voltage bounds and beforeYesterdayData are used; the unit flag, temperature and
        // current bounds and the other two lists are ignored.
        this.minValue = minVolt;
        this.maxValue = maxVolt;
        this.entries = beforeYesterdayData;
        // The axis is rebuilt before the data so the new bounds are in place when invalidate
        // redraws.
        setupYAxis();
        updateChart();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_yesterday, container, false);
        // The context must be stored before setupChart, whose axis setup reads colours through it.
        context = getContext();
        setupChart(view);
        // Before any onDataUpdated call, entries is null and this draws nothing. When the view is
        // created again, the records and bounds kept in the fields are drawn at once.
        updateChart();
        chart.invalidate();
        // The vertical animation runs for AppConstants.delayMs milliseconds with an ease-in curve.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
