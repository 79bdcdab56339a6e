/*
 * Draws a line chart of the battery history list handed over as listYesterday, using the same
 * chart styling and axis setup as the today chart but a different layout and chart id.
 * onCreateView builds the chart, fills it through setData and animates it; doUpdateData replaces
 * the list and rebuilds. setData sorts items by time and splits them into dashed segments that
 * start at BEGIN items and a solid dotted line through every non-BEGIN item, reading the whole
 * list. The mChart, xAxis, yAxis and mContext fields come from onCreateView, so later updates
 * depend on it.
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

public class FragmentLevelYesterday extends Fragment implements DoUpdateData {

    /**
     * The arguments bundle stays empty; the font helper goes only into a field, and a null helper
     * simply leaves the default typeface.
     */
    public static FragmentLevelYesterday newInstance (FontsUtils fontsUtils){
        Bundle bundle= new Bundle();
        FragmentLevelYesterday fragmentLevelYesterday=new FragmentLevelYesterday();
        fragmentLevelYesterday.setArguments(bundle);
        fragmentLevelYesterday.setFont(fontsUtils);
        return fragmentLevelYesterday;
    }

    private XAxis xAxis;
    private YAxis yAxis;
    private Context mContext;

    /**
     * Assigned straight from doUpdateData, so sorting it in setData also reorders the list the
     * caller passed in.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    private LineChart mChart;
    private FontsUtils mFontsUtils;

    /**
     * Sets up the chart found under yesterday_chart, with touch, legend, description and the right
     * axis turned off.
     */
    private void setChart (View v) {
        Typeface fontType = null;
        if (mFontsUtils != null) {
            fontType = mFontsUtils.getFontProductSansRegular();
        }
        mChart = v.findViewById(R.id.yesterday_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(fontType);

        // These calls fill the xAxis and yAxis fields that the typeface lines below use.
        setXAxis();
        setYAxis();

        xAxis.setTypeface(fontType);
        yAxis.setTypeface(fontType);

        mChart.getAxisRight().setEnabled(false);
    }

    /**
     * A null or empty list leaves the chart untouched. Any exception ends the build before
     * mChart.setData, so the chart keeps its previous data.
     */
    private void setData() {
        try {
            if (mValuesBatteryHistory != null && !mValuesBatteryHistory.isEmpty()) {
                Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
                LineData data = new LineData();
                // values: dashed segment from a begin point to the next point,
                // values2: all non-begin points
                ArrayList<Entry> values = new ArrayList<>();
                ArrayList<Entry> values2 = new ArrayList<>();

                // Unlike the today chart, nothing stops at an END item. Example with tags BEGIN,
                // other, BEGIN, other: values gets items 0, 1, 2 and 3 in pairs, and values2 gets
                // items 1 and 3. A BEGIN in last place adds no dashed pair because of the j + 1
                // check.
                for (int j=0;j<mValuesBatteryHistory.size();j++) {
                    if (mValuesBatteryHistory.get(j).historyTag == Constants.BATTERY_BEGIN
                            && j + 1 < mValuesBatteryHistory.size()) {
                        values.add(new Entry(mValuesBatteryHistory.get(j).historyTime, mValuesBatteryHistory.get(j).historyPercent));
                        values.add(new Entry(mValuesBatteryHistory.get(j + 1).historyTime,
                                mValuesBatteryHistory.get(j + 1).historyPercent));
                    }
                    if (mValuesBatteryHistory.get(j).historyTag != Constants.BATTERY_BEGIN) {
                        values2.add(new Entry(mValuesBatteryHistory.get(j).historyTime, mValuesBatteryHistory.get(j).historyPercent));
                    }
                }

                LineDataSet lineDataSet = new LineDataSet(values, "");
                lineDataSet.setColor(Constants.COLOR_LINE);
                // Dashes and gaps are both 10 long, which sets the BEGIN segments apart from the
                // solid line.
                lineDataSet.enableDashedLine(10, 10, 0);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setLineWidth(Constants.LINE_WIDTH / 2f);
                lineDataSet.setDrawValues(false);

                LineDataSet lineDataSet2 = new LineDataSet(values2, "");
                lineDataSet2.setMode(LineDataSet.Mode.LINEAR);
                lineDataSet2.setColor(Constants.COLOR_LINE);
                lineDataSet2.setCircleColor(Constants.COLOR_LINE);
                lineDataSet2.setDrawCircles(true);
                lineDataSet2.setDrawCircleHole(false);
                lineDataSet2.setLineWidth(Constants.LINE_WIDTH);
                lineDataSet2.setCircleRadius(Constants.LINE_WIDTH/2f);
                lineDataSet2.setFormLineWidth(Constants.LINE_WIDTH);
                lineDataSet2.setDrawValues(false);


                lineDataSet2.setDrawFilled(true);
                lineDataSet.setDrawFilled(true);
                 // A single drawable instance is shared as the gradient fill under both data sets.
                 Drawable drawable = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
                 lineDataSet.setFillDrawable(drawable);
                 lineDataSet2.setFillDrawable(drawable);



                // An empty entry list adds no data set, so a day without BEGIN items has no dashed
                // part.
                if (!values.isEmpty()) {
                    data.addDataSet(lineDataSet);
                }

                if (!values2.isEmpty()) {
                    data.addDataSet(lineDataSet2);
                }
                // Replaces the chart's previous data set list instead of adding to it.
                mChart.setData(data);
            }
        } catch (Exception e) {}

    }

    private void setFont(FontsUtils fontsUtils){
        mFontsUtils = fontsUtils;
    }

    private void setXAxis () {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Splits x into whole hours and minutes: 7.25 gives 7 and (int)(0.25 * 60) = 15,
                // shown as "07:15".
                int hours = (int) value;
                int minute = (int) ((value - hours) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hours, minute);
            }
        });

        // The 0.1 margins keep points at 0 and 24 off the chart border.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    private void setYAxis () {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // No label is printed at zero; 80.6 is truncated and printed as "80%".
                if (value == 0) {
                    return "";
                } else {
                    return String.format(Locale.getDefault(), "%d%%", (int) value);
                }
            }
        });
        // The range runs from -5 to 105 so points at 0 and 100 sit inside the plot area.
        yAxis.setAxisMaximum(105f);
        yAxis.setAxisMinimum(-5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void doUpdateData(boolean isCharging, float currentBattery, float currentCurrent, float currentVoltage,
                             float currentTemperature,
                             float currentPower, float currentTimeEst, ArrayList<BatteryHistoryItem> listToday,
                             ArrayList<BatteryHistoryItem> listYesterday, ArrayList<BatteryHistoryItem> listHistory) {
        // Reaches mChart directly, so it needs onCreateView to have run first.
        mValuesBatteryHistory = listYesterday;
        setData();
        mChart.invalidate();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
        // Taken before setChart because the axis setup reads colours through this context.
        mContext = getContext();
        setChart(view);
        setData();
        mChart.invalidate();
        // The Y animation plays once per view creation, not on updates from doUpdateData.
        mChart.animateY(Constants.CHART_ANIMATE_DURATION, Easing.EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
