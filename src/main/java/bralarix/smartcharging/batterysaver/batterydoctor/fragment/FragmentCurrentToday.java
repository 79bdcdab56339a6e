/*
 * Plots battery current history as a line chart inside a fragment, with up to three series built
 * from time-sorted history items. BATTERY_BEGIN items open dashed two-point segments, and all
 * other items form a solid line with point circles. The first BATTERY_END item gets an icon
 * marker, and the loop stops there. onCreateView sets up the chart and axes. doUpdateData
 * recentres the left axis on zero, stores its first list argument and redraws, and it needs
 * onCreateView to have set mChart and mContext first.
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

public class FragmentCurrentToday extends Fragment implements DoUpdateData {

    private Context mContext;
    private LineChart mChart;
    private XAxis xAxis;
    private YAxis yAxis;

    private FontsUtils mFontsUtils;
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    /**
     * These are the left-axis bounds in mA until doUpdateData replaces them. The defaults give an
     * axis from -1005 to 1005.
     */
    private float mMinCurrent = -1000f;
    private float mMaxCurrent = 1000f;


    /**
     * The font helper lives only in a field, not in the arguments Bundle. After the system
     * recreates this fragment, mFontsUtils is null and the chart text uses a null typeface.
     */
    public static FragmentCurrentToday newInstance(FontsUtils fontsUtils){
        Bundle args = new Bundle();
        FragmentCurrentToday fragment = new FragmentCurrentToday();
        fragment.setArguments(args);
        fragment.setFont(fontsUtils);
        return fragment;
    }

    private void setFont(FontsUtils fontsUtils){
        mFontsUtils = fontsUtils;
    }

    private void setChart(View view) {
        Typeface iFace = null;
        if (mFontsUtils != null) {
            iFace = mFontsUtils.getFontProductSansRegular();
        }
        // no description text
        mChart = (LineChart) view.findViewById(R.id.today_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        // With touch disabled, the user cannot zoom or pan away from the fixed 0 to 24 hour range.
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(iFace);

        //setting X Axis
        setXAxis();

        //Setting Y Axis
        setYAxis();

        // These calls need xAxis and yAxis, which stay null until setXAxis and setYAxis have run.
        xAxis.setTypeface(iFace);
        yAxis.setTypeface(iFace);

        // hide right Y Axis
        mChart.getAxisRight().setEnabled(false);

    }

    /**
     * Replaces the chart's LineData with series built from mValuesBatteryHistory. A null or empty
     * list returns without touching the chart. Exceptions are caught and dropped, so a failure
     * also leaves the earlier data displayed.
     */
    private void setData() {
        try {
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty()){
                return;
            }
            // Sorts the caller's list in place, since doUpdateData stored that same reference. The
            // i + 1 lookups and the early break depend on this order.
            Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
            LineData lineData = new LineData();
            ArrayList<Entry> values0 = new ArrayList<>();
            ArrayList<Entry> values1 = new ArrayList<>();
            ArrayList<Entry> valuesFull = new ArrayList<>();

            // Example: 8.0 (BEGIN, 100), 9.0 (other, 400), 10.0 (END, 350) and 11.0 (other, 50)
            // give dashed entries (8,100),(9,400), solid entries (9,400),(10,350) and one icon
            // entry (10,350). The 11.0 item is never plotted because the loop breaks at the END
            // item.
            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                float voltage = mValuesBatteryHistory.get(i).historyCurrent;

                // A BATTERY_BEGIN item opens a two-point dashed segment to the next item. A
                // BATTERY_BEGIN item that is last has no next item, so it opens no segment.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN
                        && i + 1 < mValuesBatteryHistory.size()) {
                    float voltage1 = mValuesBatteryHistory.get(i + 1).historyCurrent;
                    values0.add(new Entry((float) mValuesBatteryHistory.get(i).historyTime, voltage));
                    values0.add(new Entry((float) mValuesBatteryHistory.get(i + 1).historyTime, voltage1));

                }

                if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                    values1.add(new Entry((float) mValuesBatteryHistory.get(i).historyTime, voltage));
                }

                // This check runs after the solid-line add, so the END item sits on the solid line
                // and also carries the icon. The break drops every later item, including any later
                // BEGIN segment.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_END) {
                    valuesFull.add(new Entry((float) mValuesBatteryHistory.get(i).historyTime, voltage,
                            getResources().getDrawable(R.drawable.ic_point_chart)));
                    break;
                }
            }

            LineDataSet lineDataSet0 = new LineDataSet(values0, "");
            lineDataSet0.setColor(Constants.COLOR_LINE);
            lineDataSet0.enableDashedLine(10f, 10f, 0f);
            lineDataSet0.setDrawCircles(false);
            lineDataSet0.setLineWidth(Constants.LINE_WIDTH / 2f);
            lineDataSet0.setDrawValues(false);

            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet1.setColor(Constants.COLOR_LINE);
            lineDataSet1.setCircleColor(Constants.COLOR_LINE);
            lineDataSet1.setDrawCircles(true);
            lineDataSet1.setDrawCircleHole(false);
            lineDataSet1.setLineWidth(Constants.LINE_WIDTH);
            lineDataSet1.setCircleRadius(Constants.LINE_WIDTH / 2f);
            lineDataSet1.setFormLineWidth(Constants.LINE_WIDTH);
            lineDataSet1.setDrawValues(false);

            // This series holds at most one entry. With circles off and icons on, that entry is
            // drawn as the ic_point_chart drawable.
            LineDataSet lineDataSet2 = new LineDataSet(valuesFull, "");
            lineDataSet2.setColor(Constants.COLOR_LINE);
            lineDataSet2.setCircleColor(Constants.COLOR_LINE);
            lineDataSet2.setDrawIcons(true);
            lineDataSet2.setLineWidth(Constants.LINE_WIDTH);
            lineDataSet2.setCircleRadius(Constants.LINE_WIDTH / 2f);
            lineDataSet2.setDrawCircleHole(false);
            lineDataSet2.setDrawCircles(false);
            lineDataSet2.setDrawValues(false);

            lineDataSet1.setDrawFilled(true);
            lineDataSet0.setDrawFilled(true);
            lineDataSet2.setDrawFilled(true);

            // The signs of elements 4 and 5 pick one fill drawable for all three series. Element 4
            // negative with element 5 positive gives the centre gradient, only 4 negative gives
            // the bottom one, only 5 positive gives the top one, and otherwise the fill is
            // transparent.
            float[] quan = Utils.findMinMaxHistory(mValuesBatteryHistory);
            Drawable drawable;
            if (quan[4] < 0 && quan[5] > 0) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center);
            } else if (quan[4] < 0) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_bottom);
            } else if (quan[5] > 0) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_top);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_transparent);
            }

            lineDataSet0.setFillDrawable(drawable);
            lineDataSet1.setFillDrawable(drawable);
            lineDataSet2.setFillDrawable(drawable);

            // Each series is added only if it has entries. A lone BATTERY_BEGIN item produces no
            // series at all, because it has no following item.
            if (!values0.isEmpty()) {
                lineData.addDataSet(lineDataSet0);
            }
            if (!values1.isEmpty()) {
                lineData.addDataSet(lineDataSet1);
            }
            if (!valuesFull.isEmpty()) {
                lineData.addDataSet(lineDataSet2);
            }
            mChart.setData(lineData);
        } catch (Exception ignored){

        }
    }

    private void setXAxis() {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value counts hours: 7.25 becomes "07:15". Fractional minutes are truncated,
                // not rounded.
                int hour = (int)value;
                int min = (int) ((value - (int) value) * 60) ;
                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });

        // The 0.1-hour padding keeps entries at exactly 0 or 24 off the axis edges.
        xAxis.setAxisMinimum(0f - 0.1f);
        xAxis.setAxisMaximum(24f + 0.1f);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    private void setYAxis(){
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Labels are whole mA, truncated toward zero, so 99.9 shows "99mA".
                return String.format(Locale.getDefault(), "%dmA", (int)value);
            }
        });

        // Adds a 5 mA margin on each side. The bounds come from the fields, which doUpdateData
        // sets just before it calls this method.
        yAxis.setAxisMaximum(mMaxCurrent + 5f);
        yAxis.setAxisMinimum(mMinCurrent - 5f);

        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * The parameters mMinCurrent and mMaxCurrent shadow the fields of the same names, so the
     * assignments below need "this." to reach the fields.
     */
    @Override
    public void doUpdateData(boolean b, float quantity0, float quantity1, float quantity2,
                             float quantity3, float mMinCurrent, float mMaxCurrent,
                             ArrayList<BatteryHistoryItem> mValuesBatteryHistory0,
                             ArrayList<BatteryHistoryItem> mValuesBatteryHistory1, ArrayList<BatteryHistoryItem> mValuesBatteryHistory2) {
        // For minCurrent -1200 and maxCurrent 900, the larger magnitude is 1200. The result of
        // Utils.getMaxForCurrent on it sets a range from minus to plus that value.
        float maxCurrentFrom = Math.max(Math.abs(mMinCurrent), mMaxCurrent);

        float max = Utils.getMaxForCurrent(maxCurrentFrom);
        this.mMinCurrent = -max;
        this.mMaxCurrent = max;

        // This fragment plots the first list argument.
        mValuesBatteryHistory = mValuesBatteryHistory0;
        setYAxis();
        setData();
        // Redraws at once with the new range and data, without the entry animation used in
        // onCreateView.
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        // Must come before setChart, because the axis setup reads colours through mContext.
        mContext = getContext();
        setChart(view);
        // If the view is recreated after data arrived, the stored list refills the chart.
        // Otherwise setData returns early and the no-data text is shown.
        setData();
        mChart.invalidate();
        mChart.animateY(Constants.CHART_ANIMATE_DURATION, Easing.EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
