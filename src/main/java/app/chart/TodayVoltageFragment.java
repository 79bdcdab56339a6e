/*
 * Shows today's battery voltage history as a non-interactive line chart, with fractional hours of
 * the day along the bottom and volts on the left axis. onCreateView stores the context, builds the
 * chart and axes, and draws any records already held. onDataUpdated then stores new bounds and
 * todayData, rebuilds the y axis and redraws. Records tagged kindNone become dashed links to their
 * successor, and other records form a solid line with dots. Drawing stops at the first kindThree
 * record, which also carries an icon marker. Axis setup reads chart and context, so onDataUpdated
 * depends on onCreateView having run.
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

public class TodayVoltageFragment extends Fragment  implements ChartDataListener {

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
     * Default bounds until onDataUpdated runs; they give a y axis from 0.9 to 5.1.
     */
    private float minValue = 1;
    private float maxValue = 5;
    /**
     * Refers to the list passed to onDataUpdated, which updateChart sorts in place.
     */
    private ArrayList<BatteryHistoryItem> entries;

    public static TodayVoltageFragment newInstance(FontManager source) {
        Bundle args = new Bundle();
        TodayVoltageFragment fragment = new TodayVoltageFragment();
        fragment.setArguments(args);
        fragment.setSource(source);
        return fragment;
    }

    private void setupChart(View view) {
        Typeface typeface = null;
        if (source != null) {
            typeface = source.getRegularTypeface();
        }

        chart = view.findViewById(R.id.today_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        chart.setNoDataTextTypeface(typeface);
        // These calls assign xAxis and yAxis, so they must run before the typefaces are set on
        // them.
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
                // Each x value is a fractional hour: 6.5 gives 6 hours and 30 minutes, padded to
                // 06:30. Leftover fractions of a minute are truncated.
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });

        // The 0.1 margin on each side keeps points at hour 0 and hour 24 clear of the chart edges.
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
                // Zero is left blank; other values get two decimals, so 4.1 reads 4.10V where the
                // locale uses a decimal point.
                if (value == 0) return "";
                return String.format(Locale.getDefault(), "%.2fV", value);
            }
        });

        // The 0.1 V margin means minVolt 3.80 and maxVolt 4.35 give an axis from 3.70 to 4.45.
        yAxis.setAxisMaximum(maxValue + 0.1f);
        yAxis.setAxisMinimum(minValue - 0.1f);
        // A zero gap between dashes makes the grid lines draw solid.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
    }

    private void updateChart() {
        try {
            // With no records the chart is left as it was, either with earlier data or with the
            // no-data text.
            if (entries == null || entries.isEmpty()) {
                return;
            }
            // Both the i + 1 pairing and the stop at kindThree depend on this sorted order.
            Collections.sort(entries, new SystemUtils.ValueComparator());
            LineData lineData = new LineData();
            List<Entry> dashedEntries = new ArrayList<>();
            List<Entry> solidEntries = new ArrayList<>();
            List<Entry> markerEntries = new ArrayList<>();
            // Records after the first kindThree record are never read, so they add no points. That
            // record itself still goes through the dashed and solid checks before the loop ends.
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
                // this record gets the point icon and ends the chart
                if(entries.get(i).historyTag == AppConstants.kindThree){
                    // Because of the break, the marker set holds at most one entry. A kindThree
                    // record at time 14.5 with 4.1 V yields the single point (14.5, 4.1) carrying
                    // the ic_point_chart icon.
                    markerEntries.add(new Entry(entries.get(i).historyTime, value, getResources().getDrawable(R.drawable.ic_point_chart)));
                    break;
                }
            }
            LineDataSet dashedSet = new LineDataSet(dashedEntries, "");
            dashedSet.setColor(AppConstants.colorPrimary);
            dashedSet.enableDashedLine(10f, 10f, 0f);
            dashedSet.setDrawCircles(false);
            // The dashed line is half the width of the solid line.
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

            LineDataSet markerSet = new LineDataSet(markerEntries, "");
            markerSet.setColor(AppConstants.colorPrimary);
            markerSet.setCircleColor(AppConstants.colorPrimary);
            markerSet.setDrawIcons(true);
            markerSet.setLineWidth(AppConstants.scaleFactor);
            markerSet.setCircleRadius(AppConstants.scaleFactor / 2f);
            markerSet.setDrawCircleHole(false);
            // With circles off and icons on, the marker point is shown only as its icon.
            markerSet.setDrawCircles(false);
            markerSet.setDrawValues(false);

            solidSet.setDrawFilled(true);
            dashedSet.setDrawFilled(true);
            markerSet.setDrawFilled(true);

            // All three sets share one gradient drawable as the fill beneath their lines.
            Drawable fillDrawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
            dashedSet.setFillDrawable(fillDrawable);
            solidSet.setFillDrawable(fillDrawable);
            markerSet.setFillDrawable(fillDrawable);

            // Only non-empty sets are added, so the chart holds between zero and three data sets.
            if (!dashedEntries.isEmpty()) lineData.addDataSet(dashedSet);
            if (!solidEntries.isEmpty()) lineData.addDataSet(solidSet);
            if(!markerEntries.isEmpty()) lineData.addDataSet(markerSet);

            chart.setData(lineData);
        } catch (Exception e) {
        }
    }

    private void setSource(FontManager source) {
        this.source = source;
    }

    /**
     * This may only run after onCreateView, because setupYAxis reads chart and context. This chart
     * draws todayData, bounded by minVolt and maxVolt.
     */
    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        // Only the voltage bounds and todayData are used; the unit flag, temperature and current
        // bounds and the other day lists are ignored.
        this.minValue = minVolt;
        this.maxValue = maxVolt;
        this.entries = todayData;
        // The y axis is rebuilt with the new bounds before the data, so both are current when
        // invalidate redraws.
        setupYAxis();
        updateChart();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        // The context has to be set before setupChart, because the axis setup reads colours
        // through it.
        context = getContext();
        setupChart(view);
        // On a first creation entries is still null and nothing is drawn. If the view is created
        // again, the records and bounds already kept in the fields are drawn immediately.
        updateChart();
        chart.invalidate();
        // The vertical animation runs for AppConstants.delayMs milliseconds using an ease-in
        // curve.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
