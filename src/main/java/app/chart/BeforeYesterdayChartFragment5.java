/*
 * Plots the temperature values of a history list as a line chart whose x axis spans hours 0 to 24.
 * onCreateView stores the context, runs setupChart to configure the chart and both axes, then
 * draws any list the fragment already holds. onDataUpdated later sets the unit, the range and the
 * list, re-runs setupYAxis and rebuilds the data with loadChartData. The fields celsius, minValue,
 * maxValue and entries are read by the y-axis formatter, the axis bounds and the data builder, so
 * they are assigned before those methods run. Records tagged kindNone go into a dashed data set
 * and all others into a solid filled line.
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

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

public class BeforeYesterdayChartFragment5 extends Fragment implements ChartDataListener {
    private LineChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so the in-place sort in loadChartData reorders
     * the caller's list too. It outlives the view, so a recreated view redraws the last list.
     */
    private ArrayList<BatteryHistoryItem> entries;

    private FontManager fontProvider;

    /**
     * Used until onDataUpdated: with celsius still false, setupYAxis turns them into bounds of
     * (int)(30 + 5) = 35 and (int)(10 - 3) = 7.
     */
    private float minValue = 10;
    private float maxValue = 30;

    /**
     * Starts false, so labels use the °F format until the first onDataUpdated. The y-axis
     * formatter reads this field each time it formats a label.
     */
    private boolean celsius;

    /**
     * The arguments bundle stays empty and the font provider lives only in a field; setupChart
     * copes with a null provider by passing a null typeface.
     */
    public static BeforeYesterdayChartFragment5 newInstance(FontManager fontProvider) {
        Bundle args = new Bundle();
        BeforeYesterdayChartFragment5 fragment = new BeforeYesterdayChartFragment5();
        fragment.setArguments(args);
        fragment.setFontProvider(fontProvider);
        return fragment;
    }

    /**
     * Needs context set first, because setupXAxis and setupYAxis read colors through it, and must
     * run before loadChartData, which writes into chart.
     */
    private void setupChart(View view) {

        Typeface typeface = null;
        if (fontProvider != null) {
            typeface = fontProvider.getRegularTypeface();
        }

        chart = view.findViewById(R.id.before_yesterday_chart);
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
     * A null or empty list does nothing, so the chart keeps its data. setData is the last step in
     * the try and exceptions are swallowed, so a failure before it also leaves the previous data
     * shown.
     */
    private void loadChartData() {
        try {

            if (entries != null && !entries.isEmpty()) {
                // Sorts the shared list in place, in whatever order SystemUtils.ValueComparator
                // defines.
                Collections.sort(entries, new SystemUtils.ValueComparator());


                LineData chartData = new LineData();

                ArrayList<Entry> valuesNone = new ArrayList<>();
                ArrayList<Entry> values = new ArrayList<>();

                for (int i = 0; i < entries.size(); i++) {

                    // Stored temperatures are treated as Celsius and converted only when celsius
                    // is false.
                    float shownTemp;
                    if (celsius) {
                        shownTemp = entries.get(i).historyTemp;
                    } else {
                        shownTemp = SystemUtils.celsiusToFahrenheit(entries.get(i).historyTemp);
                    }

                    // a "none" record is drawn as a dashed segment up to the next record
                    if (entries.get(i).historyTag == AppConstants.kindNone && i + 1 < entries.size()) {
                        float nextShownTemp;
                        if (celsius) {
                            nextShownTemp = entries.get(i + 1).historyTemp;
                        } else {
                            // A none record needs a following record, so a none record at the
                            // last index draws no segment.
                            nextShownTemp = SystemUtils.celsiusToFahrenheit(entries.get(i + 1).historyTemp);
                        }
                        // Example: tags A, none, B at hours 1, 2, 3 give dashed points at hours 2
                        // and 3 and solid points at hours 1 and 3, so the solid line bridges 1 to
                        // 3 while the dashed line covers 2 to 3. All pairs share one data set, so
                        // the dashed line also runs from the end of one pair to the start of the
                        // next.
                        valuesNone.add(new Entry(entries.get(i).historyTime, shownTemp));
                        valuesNone.add(new Entry(entries.get(i + 1).historyTime, nextShownTemp));

                    }

                    if (entries.get(i).historyTag != AppConstants.kindNone) {
                        values.add(new Entry(entries.get(i).historyTime, shownTemp));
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
                d1.setDrawValues(false);

                d1.setDrawFilled(true);
                d1none.setDrawFilled(true);

                Drawable drawable = ContextCompat.getDrawable(context, AppConstants.gradientGreen);
                d1none.setFillDrawable(drawable);
                d1.setFillDrawable(drawable);


                // Empty sets are left out; a list whose only record is a trailing kindNone record
                // ends up with no set at all.
                if (!valuesNone.isEmpty()) {
                    chartData.addDataSet(d1none);
                }
                if (!values.isEmpty()) {
                    chartData.addDataSet(d1);
                }
                chart.setData(chartData);
            }
        } catch (Exception ignored) {
        }
    }

    private void setFontProvider(FontManager fontProvider) {
        this.fontProvider = fontProvider;
    }


    private void setupXAxis() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // The x value is a decimal hour: 13.5 splits into 13 and (0.5 * 60) = 30 and shows as
        // 13:30; any fraction of a minute is cut off.
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });


        xAxis.setAxisMinimum(0.f - 0.1f);
        xAxis.setAxisMaximum(24.f + 0.1f);

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
    }


    private void setupYAxis() {
        yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);

        // Zero gets an empty label; other values get one decimal and the unit, such as 24.0°C,
        // with the default locale's decimal separator.
        yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value == 0 ? "" : String.format(Locale.getDefault(), celsius ? "%.1f°C" : "%.1f°F", value);
            }
        });


        // Pads the top by 2 in Celsius or 5 in Fahrenheit and the bottom by 1 or 3, then
        // truncates: max 36.7 gives (int) 38.7 = 38 and min 25.4 gives (int) 24.4 = 24. The cast
        // truncates toward zero, so a negative bound moves up.
        yAxis.setAxisMaximum((int) (maxValue + (celsius ? 2 : 5)));
        yAxis.setAxisMinimum((int) (minValue - (celsius ? 1 : 3)));

        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(context.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(context.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(context.getResources().getColor(R.color.axis_line_color));

    }


    /**
     * Needs chart and context from onCreateView, as setupYAxis and loadChartData use both outside
     * any null check; invalidate then redraws with the new bounds and data.
     */
    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt, float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData, ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {

        // Must be called after onCreateView. celsius is set before setupYAxis because the padding
        // reads it. minTemp and maxTemp arrive in Celsius and are converted here. Only
        // beforeYesterdayData
        // is plotted.
        this.celsius = isCelsius;
        this.minValue = !isCelsius ? SystemUtils.celsiusToFahrenheit(minTemp) : minTemp;
        this.maxValue = !isCelsius ? SystemUtils.celsiusToFahrenheit(maxTemp) : maxTemp;
        this.entries = beforeYesterdayData;

        setupYAxis();
        loadChartData();
        chart.invalidate();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday, container, false);
        // Set before setupChart because the axis setup reads colors through it.
        context = getContext();

        setupChart(rootView);
        // entries is null on first creation, so the chart shows the no-data text until
        // onDataUpdated; on a recreated view this redraws the list the fragment still holds.
        loadChartData();
        chart.invalidate();
        // Animates the y values over AppConstants.delayMs milliseconds with an ease-in circular
        // curve.
        chart.animateY(AppConstants.delayMs, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
