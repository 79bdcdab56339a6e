/*
 * Shows one voltage history as a line chart over the hours of the day, in the same way as the
 * fragment above, but the history stops at the first BATTERY_END item and that point is marked
 * with an icon. onCreateView sets up the chart and axes, then draws whatever list is already held.
 * doUpdateData stores new voltage bounds and the first of its three history lists, then rebuilds
 * the Y axis and the data. setData sorts the list by time and builds up to three series: dashed
 * BEGIN pairs, a solid line with circles, and the end marker.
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
 * Keeps the same field and call order as the other voltage fragment: setChart assigns mChart, and
 * both setData and doUpdateData depend on that.
 */
public class FragmentVoltToday extends Fragment implements DoUpdateData {

    private LineChart mChart;

    private Context mContext;

    /**
     * Bounds for the left axis, replaced on each doUpdateData call; with these defaults the axis
     * spans 0.9 V to 5.1 V.
     */
    private float mMinVolt = 1.0f;
    private float mMaxVolt = 5.0f;
    private FontsUtils mFontsUtils;
    private XAxis xAxis;
    private YAxis yAxis;

    /**
     * Sorted in place by setData, so the list passed to doUpdateData is reordered as well.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    /**
     * The font helper is held only in a field, not in the arguments bundle; if it is null,
     * setChart uses a null typeface.
     */
    public static FragmentVoltToday newInstance(FontsUtils fontsUtils) {

        Bundle args = new Bundle();
        FragmentVoltToday fragment = new FragmentVoltToday();
        fragment.setArguments(args);
        fragment.setFont(fontsUtils);
        return fragment;
    }

    /**
     * Must run before setData, because it assigns mChart and, through setXAxis and setYAxis, the
     * axis fields used just below.
     */
    private void setChart(View view) {

        Typeface font = null;
        if (mFontsUtils != null) {
            font = mFontsUtils.getFontProductSansRegular();
        }
        //Setup LineChart
        mChart = (LineChart) view.findViewById(R.id.today_chart);
        //Hide Description
        mChart.setDescription(null);
        //Hide Legend
        mChart.getLegend().setEnabled(false);
        //No grid background
        mChart.setDrawGridBackground(false);
        //No touch interaction
        mChart.setTouchEnabled(false);

        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(font);
        setXAxis();
        setYAxis();

        xAxis.setTypeface(font);
        yAxis.setTypeface(font);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Does nothing for a null or empty list. Any exception thrown while building is swallowed and
     * the chart keeps its previous data.
     */
    private void setData() {
        try {
            if ((mValuesBatteryHistory != null) && (!mValuesBatteryHistory.isEmpty())) {
                // Sorting by time makes "the next item" after a BATTERY_BEGIN the next reading in
                // time, and makes "the first BATTERY_END" the earliest one.
                Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());

                LineData data = new LineData();
                ArrayList<Entry> onChartView = new ArrayList<>();//Each BATTERY_BEGIN entry paired with the entry after it
                ArrayList<Entry> dash = new ArrayList<>();//Contain battery history doesn't have historyTag BATTERY_BEGIN
                ArrayList<Entry> finishAndNormal = new ArrayList<>();//The BATTERY_END point, drawn with an icon
                //Analyzing Chart Data

                for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                    float yTemp = mValuesBatteryHistory.get(i).historyVolt;
                    // A BATTERY_BEGIN item adds itself and the following item as one dashed
                    // segment. That following item also enters the solid series, so the two lines
                    // meet there.
                    if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN) {
                        float yNext = mValuesBatteryHistory.get(i + 1).historyVolt;
                        onChartView.add(new Entry(mValuesBatteryHistory.get(i).historyTime, yTemp));
                        onChartView.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, yNext));
                    }
                    // Every item that is not BATTERY_BEGIN joins the solid series, including the
                    // BATTERY_END item before the loop stops.
                    if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                        dash.add(new Entry(mValuesBatteryHistory.get(i).historyTime, yTemp));
                    }
                    // The first BATTERY_END item is added as an icon point, and the break ignores
                    // every later item. For example, normal(8.0), END(9.5), normal(10.0) charts
                    // the solid points 8.0 and 9.5, plus the icon at 9.5.
                    if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_END) {
                        finishAndNormal.add(new Entry(
                                mValuesBatteryHistory.get(i).historyTime,
                                yTemp, getResources().getDrawable(R.drawable.ic_point_chart)));
                        break;
                    }
                }

                //Setting the line
                LineDataSet setComp = new LineDataSet(onChartView, "");
                setComp.setColor(Constants.COLOR_LINE);
                // The BEGIN pairs are drawn dashed at half the line width, with no circles.
                setComp.enableDashedLine(10, 10, 0);
                setComp.setDrawCircles(false);
                setComp.setLineWidth(Constants.LINE_WIDTH / 2.0f);
                setComp.setDrawValues(false);

                // The main series is drawn solid at full width, with a filled circle on each
                // point.
                LineDataSet setComp2 = new LineDataSet(dash, "");
                setComp2.setMode(LineDataSet.Mode.LINEAR);
                setComp2.setColor(Constants.COLOR_LINE);
                setComp2.setCircleColor(Constants.COLOR_LINE);
                setComp2.setDrawCircles(true);
                setComp2.setDrawCircleHole(false);
                setComp2.setLineWidth(Constants.LINE_WIDTH);
                setComp2.setCircleRadius(Constants.LINE_WIDTH / 2.0f);
                setComp2.setFormLineWidth(Constants.LINE_WIDTH);
                setComp2.setDrawValues(false);

                // The end marker draws its entry's icon instead of a circle.
                LineDataSet setComp3 = new LineDataSet(finishAndNormal, "");
                setComp3.setColor(Constants.COLOR_LINE);
                setComp3.setCircleColor(Constants.COLOR_LINE);
                setComp3.setDrawIcons(true);
                setComp3.setLineWidth(Constants.LINE_WIDTH);
                setComp3.setCircleRadius(Constants.LINE_WIDTH / 2.0f);
                setComp3.setDrawCircleHole(false);
                setComp3.setDrawCircles(false);
                setComp3.setDrawValues(false);

                setComp2.setDrawFilled(true);
                setComp.setDrawFilled(true);
                setComp3.setDrawFilled(true);

                // All three series share one gradient drawable for the fill under their lines.
                Drawable d = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
                setComp.setFillDrawable(d);
                setComp2.setFillDrawable(d);
                setComp3.setFillDrawable(d);

                // Each series is added only when it has points, so a history with no BATTERY_END
                // item shows no icon.
                if (!onChartView.isEmpty()) {
                    data.addDataSet(setComp);
                }
                if (!dash.isEmpty()) {
                    data.addDataSet(setComp2);
                }
                if (!finishAndNormal.isEmpty()) {
                    data.addDataSet(setComp3);
                }


                mChart.setData(data);


            }
        } catch (Exception e) {
        }
    }

    private void setFont(FontsUtils fontsUtils) {
        mFontsUtils = fontsUtils;
    }

    private void setXAxis() {

        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Reads the value as hours with a fraction: 7.25 gives 7 hours, then (0.25 × 60) = 15
        // minutes, so "07:15".
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hours = (int) value;
                int temp = (int) ((value - hours) * 60.0f);
                int minutes = temp;

                return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
            }
        });
        // The 0.1 margin on each side keeps points at hour 0 and hour 24 inside the drawing area.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Reapplied on every doUpdateData, so the axis follows the latest min and max volts.
     */
    private void setYAxis() {

        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A value of exactly 0 is shown with no label; other values are shown to two
                // decimals with a V suffix.
                if (value == 0.0) {
                    return "";
                } else {
                    return String.format(Locale.getDefault(), "%.2fV", value);
                }
            }
        });
        // Pads the range by 0.1 V on each side; with min 3.7 and max 4.3 the axis spans 3.6 to
        // 4.4.
        yAxis.setAxisMaximum(mMaxVolt + 0.1f);
        yAxis.setAxisMinimum(mMinVolt - 0.1f);
        yAxis.enableGridDashedLine(20, 0, 0);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart ));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }


    /**
     * Needs onCreateView to have run first, since it uses mChart and mContext. It charts the first
     * of the three list arguments; the other two are not used here.
     */
    @Override
    public void doUpdateData(boolean charging, float phone_level, float phone_temp, float min_volt, float max_volt, float today_min_temp, float today_max_temp, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryToday, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryByWeek, ArrayList<BatteryHistoryItem> valuesChartTemp) {

        mMinVolt = min_volt;
        mMaxVolt = max_volt;
        mValuesBatteryHistory = mValuesBatteryHistoryToday;
        setYAxis();
        setData();
        mChart.invalidate();
    }

    /**
     * Order matters: mContext must be set before setChart, because the axis setup reads colours
     * through it. A null list at this point leaves the no-data text showing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_today,
                container, false);

        mContext = getContext();


        setChart(rootView);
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
