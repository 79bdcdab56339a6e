/*
 * Plots one day's battery temperature readings as a line chart of value against hour of day, in
 * Celsius or Fahrenheit. The host pushes data through doUpdateData, which stores the unit, a range
 * and the before-yesterday list, then rebuilds the left axis and redraws. onCreateView builds the
 * chart and plots whatever is already stored. mChart, mContext and the axis fields are set in
 * onCreateView, so updates rely on the view existing. The unit flag is read both when points are
 * converted and by the axis label formatter each time labels are drawn.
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

public class FragmentTempBeforeYesterday extends Fragment implements DoUpdateData {

    /**
     * Holds the list passed to doUpdateData by reference, so the in-place sort in setData also
     * reorders the caller's list.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
    private LineChart mChart;
    private YAxis yAxis;
    private XAxis xAxis;

    private Context mContext;
    private FontsUtils mFontsUtils;

    /**
     * False until doUpdateData sets it, so the axis built in setChart starts with the Fahrenheit
     * padding and labels.
     */
    private boolean isCelsiusUnit;
    /**
     * Default range for the left axis until doUpdateData supplies bounds.
     */
    private float mMinTemp = 10;
    private float mMaxTemp = 30;


    /**
     * The font helper lives in a field, not in the Bundle, so after the system recreates the
     * fragment it is null and setChart uses null typefaces.
     */
    public static FragmentTempBeforeYesterday newInstance(FontsUtils mFontsUtils) {
        FragmentTempBeforeYesterday fragmentTempBeforeYesterday = new FragmentTempBeforeYesterday();
        Bundle bundle = new Bundle();
        fragmentTempBeforeYesterday.setArguments(bundle);

        fragmentTempBeforeYesterday.setFont(mFontsUtils);

        return fragmentTempBeforeYesterday;
    }

    /**
     * mContext must already be set, because the axis setup reads colours through it. Touch is
     * disabled and the right axis hidden.
     */
    private void setChart(View view) {
        Typeface mProductSansRegular = null;
        if (mFontsUtils != null) {
            mProductSansRegular = mFontsUtils.getFontProductSansRegular();
        }

        mChart = view.findViewById(R.id.before_yesterday_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(mProductSansRegular);

        setXAxis();
        setYAxis();

        xAxis.setTypeface(mProductSansRegular);
        yAxis.setTypeface(mProductSansRegular);

        YAxis rightYAxis = mChart.getAxisRight();
        rightYAxis.setEnabled(false);
    }

    /**
     * Returns early on null or empty history and leaves the chart as it was. Otherwise the chart's
     * data is replaced with a fresh LineData.
     */
    private void setData() {
        try{
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty()) return;

            // The sort makes i + 1 the next reading in time, which the dashed segments depend on.
            Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());

            LineData lineData = new LineData();

            ArrayList<Entry> valuesTmp1 = new ArrayList<>();
            ArrayList<Entry> valuesTmp2 = new ArrayList<>();

            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                float tempTemp;

                // When the unit is Fahrenheit, each point goes through Utils.getTempByF. Otherwise
                // the stored value is plotted unchanged.
                if (isCelsiusUnit) {
                    tempTemp = mValuesBatteryHistory.get(i).historyTemp;
                } else {
                    tempTemp = Utils.getTempByF(mValuesBatteryHistory.get(i).historyTemp);
                }

                // A begin item is expected to have a successor. If it is last, it is skipped.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN
                        && i + 1 < mValuesBatteryHistory.size()) {
                    // The successor goes through the same conversion, so both ends of a dashed
                    // segment use one unit.
                    float tempTemp2;

                    if (isCelsiusUnit) {
                        tempTemp2 = mValuesBatteryHistory.get(i + 1).historyTemp;
                    } else {
                        tempTemp2 = Utils.getTempByF(mValuesBatteryHistory.get(i + 1).historyTemp);
                    }

                    valuesTmp1.add(new Entry(mValuesBatteryHistory.get(i).historyTime, tempTemp));
                    valuesTmp1.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, tempTemp2));
                }

                // Begin items stay out of the solid line. The dashed segment links each one to the
                // reading that follows it.
                if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                    valuesTmp2.add(new Entry(mValuesBatteryHistory.get(i).historyTime, tempTemp));
                }
            }

            LineDataSet dataSetTmp1 = new LineDataSet(valuesTmp1, "");
            dataSetTmp1.setColor(Constants.COLOR_LINE);
            dataSetTmp1.enableDashedLine(10f, 10f, 0f);
            dataSetTmp1.setDrawCircles(false);
            dataSetTmp1.setLineWidth(Constants.LINE_WIDTH / 2f);
            dataSetTmp1.setDrawValues(false);

            LineDataSet dataSetTmp2 = new LineDataSet(valuesTmp2, "");
            dataSetTmp2.setMode(LineDataSet.Mode.LINEAR);
            dataSetTmp2.setColor(Constants.COLOR_LINE);
            dataSetTmp2.setCircleColor(Constants.COLOR_LINE);
            dataSetTmp2.setDrawCircles(true);
            dataSetTmp2.setDrawCircleHole(false);
            dataSetTmp2.setLineWidth(Constants.LINE_WIDTH);
            dataSetTmp2.setCircleRadius(Constants.LINE_WIDTH / 2f);
            dataSetTmp2.setFormLineWidth(Constants.LINE_WIDTH);
            dataSetTmp2.setDrawValues(false);
            dataSetTmp2.setDrawValues(false);
            dataSetTmp2.setDrawFilled(true);

            dataSetTmp1.setDrawFilled(true);
            // One drawable instance fills both sets.
            Drawable mDrawable = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
            dataSetTmp1.setFillDrawable(mDrawable);
            dataSetTmp2.setFillDrawable(mDrawable);

            // Empty sets are not added. A lone begin item leaves both lists empty.
            if (!valuesTmp1.isEmpty()) {
                lineData.addDataSet(dataSetTmp1);
            }

            if (!valuesTmp2.isEmpty()) {
                lineData.addDataSet(dataSetTmp2);
            }

            mChart.setData(lineData);
        }catch (Exception e){
            // The chart keeps its previous data if the history can't be plotted.
        }
    }

    private void setFont(FontsUtils mFontsUtils){
        this.mFontsUtils = mFontsUtils;
    }

    private void setXAxis() {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // 13.25 gives hour 13 and minutes 0.25 * 60 = 15, so the label is 13:15. Minutes are
        // truncated, not rounded.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int min = (int) ((value - hour) * 60);

                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });

        // Pads just past 0 and 24 so points at those hours are not clipped at the edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24 + 0.1f);

        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Runs on every update, so the range and unit suffix follow the latest values; the formatter
     * is replaced each time.
     */
    private void setYAxis() {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Hides the zero label. Others keep one decimal and a unit suffix, so 36.74 in
                // Celsius shows 36.7°C. The flag is read at draw time, not captured when the
                // formatter is made.
                if (value == 0) return "";

                return String.format(Locale.getDefault(), isCelsiusUnit ? "%.1f°C" : "%.1f°F", value);
            }
        });

        // Padding depends on the unit and is truncated to a whole degree. Celsius 24.3 to 36.7
        // gives 23 to 38 (36.7 + 2 = 38.7, cut to 38). Fahrenheit 75.2 to 98.6 gives 72 to 103.
        yAxis.setAxisMaximum((int)(mMaxTemp + (isCelsiusUnit ? 2 : 5)));
        yAxis.setAxisMinimum((int)(mMinTemp - (isCelsiusUnit ? 1 : 3)));
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }


    @Override
    public void doUpdateData(boolean isCelsiusUnit, float minCurrent, float maxCurrent, float minVolt, float maxVolt, float minTemp,
                             float maxTemp, ArrayList<BatteryHistoryItem> todayHistory, ArrayList<BatteryHistoryItem> yesterdayHistory,
                             ArrayList<BatteryHistoryItem> beforeYesterdayHistory) {
        // Set before setYAxis and setData, which both read it. The bounds are converted here when
        // the unit is Fahrenheit, so the axis matches the converted points.
        this.isCelsiusUnit = isCelsiusUnit;
        mMinTemp = !isCelsiusUnit ?  Utils.getTempByF(minCurrent) : minCurrent;
        mMaxTemp = !isCelsiusUnit ?  Utils.getTempByF(maxCurrent) : maxCurrent;
        // Only the before-yesterday list is kept; the today and yesterday lists go unused here.
        mValuesBatteryHistory = beforeYesterdayHistory;
        setYAxis();
        setData();
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_yesterday, container, false);

        // Assigned before setChart and setData, since the axis colours and the fill drawable are
        // both loaded through it.
        mContext = getContext();

        setChart(view);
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
