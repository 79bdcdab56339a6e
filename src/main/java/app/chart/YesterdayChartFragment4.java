/*
 * Draws the historyMemory value of each record against hour of day, splitting kindNone records
 * into a dashed data set and the rest into a solid filled line. setupChart configures the chart
 * and both axes once context is set, and loadChartData rebuilds the data from entries.
 * onRangeUpdated supplies the range and the list before re-running setupYAxis and loadChartData.
 * The y axis shows whole-number percentages, and its range comes straight from the given min and
 * max with no unit conversion.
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

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

/**
 * Plots yesterday's RAM use by hour of day. Data arrive only through onRangeUpdated, so
 * until then entries is null and the chart shows the no-data text.
 */
public class YesterdayChartFragment4 extends Fragment  implements ChartRangeListener {

    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * The caller's list itself, not a copy, so the sort in loadChartData reorders the caller's
     * list; it outlives the view and is redrawn on a recreated view.
     */
    private ArrayList<BatteryHistoryItem> entries;

    private FontManager fontProvider;

    /**
     * Until onRangeUpdated these give y bounds of 0 - 2 = -2 and 100 + 2 = 102.
     */
    private float minValue = 0;
    private float maxValue = 100;

    public static YesterdayChartFragment4 newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        YesterdayChartFragment4 fragment = new YesterdayChartFragment4();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * Requires context set first, because the axis setups read colors through it, and must precede
     * loadChartData, which writes into chart.
     */
    private void setupChart(View view) {

        Typeface typeface = null;
        if (fontProvider != null) {
            typeface = fontProvider.getRegularTypeface();
        }

        chart = view.findViewById(R.id.yesterday_chart);
        chart.setDescription(null); // no description text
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
     * Rebuilds the chart from entries; a null or empty list leaves the chart as it was. Any
     * exception is logged before setData, so a failed build also keeps the previous data.
     */
    private void loadChartData() {

        try {


            if (entries != null && !entries.isEmpty()) {
                // Reorders the shared list in place, by whatever SystemUtils.ValueComparator
                // defines.
                Collections.sort(entries, new SystemUtils.ValueComparator());


                LineData chartData = new LineData();

                ArrayList<Entry> valuesNone = new ArrayList<>();
                ArrayList<Entry> values = new ArrayList<>();

                for (int i = 0; i < entries.size(); i++) {

                    // a "none" record is drawn as a dashed segment up to the next record
                    if (entries.get(i).historyTag == AppConstants.kindNone && i + 1 < entries.size()) {
                        // Example: tags A, none, B at hours 1, 2, 3 give dashed points at 2 and 3
                        // and solid points at 1 and 3, so the solid line bridges 1 to 3. All pairs
                        // share one set, so the dashed line also joins consecutive pairs.
                        valuesNone.add(new Entry(entries.get(i).historyTime, entries.get(i).historyMemory));
                        // A none record is joined to the following record. On the last index
                        // it has none and adds no points.
                        valuesNone.add(new Entry(entries.get(i + 1).historyTime, entries.get(i + 1).historyMemory));

                    }

                    if (entries.get(i).historyTag != AppConstants.kindNone) {
                        values.add(new Entry(entries.get(i).historyTime, entries.get(i).historyMemory));
                    }

                }

                LineDataSet d1none = new LineDataSet(valuesNone, "");

                d1none.setColor(AppConstants.colorPrimary);
                d1none.enableDashedLine(10f, 10, 0f);

                d1none.setDrawCircles(false);
                d1none.setLineWidth(AppConstants.scaleFactor / 2.f);

                d1none.setDrawValues(false);


                LineDataSet d1 = new LineDataSet(values, "");

                d1.setMode(LineDataSet.Mode.LINEAR);
                d1.setColor(AppConstants.colorPrimary);
                d1.setCircleColor(AppConstants.colorPrimary);
                d1.setDrawCircles(true);
                d1.setDrawCircleHole(false);
                d1.setLineWidth(AppConstants.scaleFactor);
                d1.setCircleRadius(AppConstants.scaleFactor / 2.f);
                d1.setFormLineWidth(AppConstants.scaleFactor);


                d1.setDrawValues(false);

                d1.setDrawFilled(true);
                d1none.setDrawFilled(true);

                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                d1none.setFillDrawable(drawable);
                d1.setFillDrawable(drawable);


                // Only non-empty sets are added; a list whose sole record is a trailing kindNone
                // record adds none.
                if (!valuesNone.isEmpty()) {
                    chartData.addDataSet(d1none);
                }
                if (!values.isEmpty()) {
                    chartData.addDataSet(d1);
                }
                chart.setData(chartData);
            }
        } catch (Exception e) {
            Log.e("YesterdayChartFragment4", "Failed to build chart data", e);
        }
    }

    private void setFontProvider(FontManager fontProvider) {
        this.fontProvider = fontProvider;
    }

    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // The x value is a decimal hour: 18.75 gives 18 and (0.75 * 60) = 45, shown as 18:45.
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });


        xAxis.setAxisMinimum(0.f-0.1f);
        xAxis.setAxisMaximum(24.f+0.1f);

         xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }

    private void setupYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The int cast truncates, so 57.8 shows as 57%; %% prints a literal percent sign,
                // and zero gets no label.
                return value == 0 ? "" : String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });

        // Fixed padding of 2 on both sides with no int cast, so min 20.5 and max 80.5 give bounds
        // of 18.5 and 82.5.
        yAxis.setAxisMaximum(maxValue + 2);
        yAxis.setAxisMinimum(minValue - 2);

        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);


        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));

    }



    /**
     * Needs chart and context from onCreateView; setupYAxis and loadChartData use them without a
     * null check. min and max are applied as given, and yesterdayData is the list plotted.
     */
    @Override
    public void onRangeUpdated(float min, float max, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {
        this.minValue = min;
        this.maxValue = max;
        this.entries = yesterdayData;

        setupYAxis();
        loadChartData();
        chart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yesterday, container, false);
        context = getContext();

        setupChart(rootView);
        // entries is null on first creation, so the no-data text shows; a recreated view redraws
        // the list still held. animateY then runs over AppConstants.delayMs milliseconds.
        loadChartData();
        chart.invalidate();
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
