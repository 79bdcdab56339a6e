/*
 * Draws the day-before-yesterday charging power history on a line chart, with time of day on the x
 * axis and current times voltage divided by 1000 on the y axis. onCreateView builds the chart and
 * draws any history it already holds. doUpdateData later swaps in new history, sets a y range
 * symmetric around zero from the largest current and voltage, and redraws. Charge-begin points go
 * into a thin dashed series that joins each one to the next point, and all other points go into a
 * solid series with circles. doUpdateData needs onCreateView to have run first, since it uses
 * mChart and mContext.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fragment;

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
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Constants;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * This fragment show charging speed history in before yesterday
 */
public class FragmentChargingSpeedBeforeYesterday extends Fragment implements DoUpdateData {

    /**
     * Holds the caller's list itself, and setData sorts it in place, so the caller's list is
     * reordered as well.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
    private LineChart mChart;
    private XAxis xAxis;
    private YAxis yAxis;
    private FontsUtils mFontsUtils;
    private Context mContext;

    /**
     * These defaults give a y range of -10.5 to 10.5 until doUpdateData sets bounds from real
     * data.
     */
    private float mMinWatt = -10;
    private float mMaxWatt = 10;

    /**
     * The font goes into a field rather than the arguments Bundle, which stays empty.
     */
    public static FragmentChargingSpeedBeforeYesterday newInstance(FontsUtils fontsUtils) {
        Bundle args = new Bundle();
        FragmentChargingSpeedBeforeYesterday fragment = new FragmentChargingSpeedBeforeYesterday();
        fragment.setArguments(args);
        fragment.setFont(fontsUtils);
        return fragment;
    }

    private void setChart(View view) {
        // Stays null when no FontsUtils was given, and that null is passed on to the chart and
        // axis text.
        Typeface typeface = null;
        if (mFontsUtils != null) {
            typeface = mFontsUtils.getFontProductSansRegular();
        }
        mChart = view.findViewById(R.id.before_yesterday_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);

        // Touch is off, so the chart only displays data and cannot be zoomed or dragged.
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(typeface);

        // These calls assign the xAxis and yAxis fields, so they must run before the setTypeface
        // calls below.
        setXAxis();
        setYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);


        // Only the left axis shows the power labels.
        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setEnabled(false);
    }

    private void setData() {
        try {
            // Null or empty history leaves the chart without data, so it keeps the no-data text
            // set in setChart.
            if (mValuesBatteryHistory != null && !mValuesBatteryHistory.isEmpty()) {
                // Sorting with Utils.sortByTime before the loop makes the item at i + 1 the
                // neighbour in that order, which the dashed segment relies on.
                Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
                LineData data = new LineData();
                ArrayList<Entry> yVals1 = new ArrayList<>();
                ArrayList<Entry> yVals2 = new ArrayList<>();
                for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                    // For example, historyCurrent 1500 and historyVolt 4.2 give 1500 * 4.2 / 1000
                    // = 6.3, shown as 6.3W; a negative current gives a point below zero.
                    float watt = (mValuesBatteryHistory.get(i).historyCurrent
                            * mValuesBatteryHistory.get(i).historyVolt)
                            / 1000f;
                    // A charge-begin point is joined to the next point by a dashed segment
                    if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN
                            && i + 1 < mValuesBatteryHistory.size()) {
                        // A BEGIN item that is the last one has no next point and is left out.
                        float currentNext = mValuesBatteryHistory.get(i + 1).historyCurrent;
                        float voltNext = mValuesBatteryHistory.get(i + 1).historyVolt;
                        // Each begin point adds two entries to the dashed series: the begin point
                        // and the point after it.
                        yVals1.add(new Entry(mValuesBatteryHistory.get(i).historyTime, watt));
                        yVals1.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime,
                                (currentNext * voltNext) / 1000f));
                    }
                    // Begin points are kept out of the solid series, so each appears only at the
                    // start of a dashed segment.
                    if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                        yVals2.add(new Entry(mValuesBatteryHistory.get(i).historyTime, watt));
                    }
                }
                // The dashed series uses half the line width and no circles, while the solid
                // series below uses the full width with circles of half that size.
                LineDataSet set1 = new LineDataSet(yVals1, "");
                set1.setColor(Constants.COLOR_LINE);
                set1.enableDashedLine(10f, 10f, 0f);
                set1.setDrawCircles(false);
                set1.setLineWidth(Constants.LINE_WIDTH / 2f);
                set1.setDrawValues(false);

                LineDataSet set2 = new LineDataSet(yVals2, "");
                set2.setMode(LineDataSet.Mode.LINEAR);
                set2.setColor(Constants.COLOR_LINE);
                set2.setCircleColor(Constants.COLOR_LINE);
                set2.setDrawCircles(true);
                set2.setDrawCircleHole(false);
                set2.setLineWidth(Constants.LINE_WIDTH);
                set2.setCircleRadius(Constants.LINE_WIDTH / 2f);
                set2.setFormLineWidth(Constants.LINE_WIDTH);
                set2.setDrawValues(false);
                set2.setDrawFilled(true);
                set1.setDrawFilled(true);
                // The fill depends only on the signs of elements 4 and 5 of this array. Element 4
                // below zero and element 5 above zero picks the centre gradient, only element 4
                // below zero picks the bottom one, only element 5 above zero picks the top one,
                // and otherwise the fill is transparent.
                float[] mMinMaxHistory = Utils.findMinMaxHistory(mValuesBatteryHistory);
                Drawable fill;

                if (mMinMaxHistory[4] < 0 && mMinMaxHistory[5] > 0) {
                    fill = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center);
                } else if (mMinMaxHistory[4] < 0) {
                    fill = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_bottom);
                } else if (mMinMaxHistory[5] > 0) {
                    fill = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_top);
                } else {
                    fill = ContextCompat.getDrawable(mContext, R.drawable.gradient_transparent);
                }

                set1.setFillDrawable(fill);
                set2.setFillDrawable(fill);
                // A series with no entries is not added; for example, history with no begin item
                // draws only the solid series.
                if (!yVals1.isEmpty()) {
                    data.addDataSet(set1);
                }
                if (!yVals2.isEmpty()) {
                    data.addDataSet(set2);
                }
                // Replaces any data drawn before, and the caller then invalidates the chart to
                // redraw it.
                mChart.setData(data);
            }
        } catch (Exception e) {
        }

    }

    private void setFont(FontsUtils fontsUtils) {
        this.mFontsUtils = fontsUtils;
    }

    private void setXAxis() {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // Reads the x value as hours with a fraction: 13.75 gives 13 hours and (0.75 * 60) = 45
        // minutes, shown as "13:45".
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hours = (int) value;
                int minutes = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });
        // The range runs a tenth of an hour past each end of the day, so points at 0 and 24 do not
        // sit on the chart edge.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources()
                .getColor(R.color.color_text_chart));
    }

    private void setYAxis() {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Shows one decimal with the default locale's separator, so 6.3 is shown as
                // "6.3W".
                return String.format(Locale.getDefault(), "%.1fW", value);
            }
        });

        // Adds 0.5 above and below the bounds so the highest and lowest points clear the chart
        // border.
        yAxis.setAxisMaximum(mMaxWatt + 0.5f);
        yAxis.setAxisMinimum(mMinWatt - 0.5f);

        // A dash length of 20 with a gap of 0 draws the grid lines as solid lines.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources()
                .getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources()
                .getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void doUpdateData(boolean isDrawLine,
                             float minCurrent,
                             float maxCurrent,
                             float minVolt,
                             float maxVolt,
                             float minPower,
                             float maxPower,
                             ArrayList<BatteryHistoryItem> mTodayHistory,
                             ArrayList<BatteryHistoryItem> mYesterdayHistory,
                             ArrayList<BatteryHistoryItem> mBeforeYesterdayHistory) {

        // The absolute value of the minimum counts negative readings. For example, currents -2000
        // to 1500 give 2000 and voltages 3.8 to 4.3 give 4.3, so the power range is ±8.6.
        float mMaxCurrent = Math.max(Math.abs(minCurrent), maxCurrent);
        float mMaxVolt = Math.max(Math.abs(minVolt), maxVolt);
        mMinWatt = -mMaxCurrent * mMaxVolt / 1000;
        mMaxWatt = mMaxCurrent * mMaxVolt / 1000;
        // From the arguments, only the before-yesterday list and the current and voltage bounds
        // are used here.
        mValuesBatteryHistory = mBeforeYesterdayHistory;
        // The new range is applied before the data is set, and invalidate then redraws both.
        setYAxis();
        setData();
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday,
                container, false);
        // Must be set before setChart, because setXAxis and setYAxis read colours through
        // mContext.
        mContext = getContext();
        setChart(rootView);
        // If doUpdateData has not delivered any history yet, the list is null here and the no-data
        // text shows.
        setData();
        mChart.invalidate();
        mChart.animateY(Constants.CHART_ANIMATE_DURATION, Easing.EaseInCirc);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
