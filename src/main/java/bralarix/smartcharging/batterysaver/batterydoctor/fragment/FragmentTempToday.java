/*
 * Draws today's battery temperature history as a line chart inside a fragment, with touch turned
 * off. onCreateView inflates the layout, sets up the chart and both axes, and plots whatever
 * history is already held. doUpdateData later replaces the unit, the min/max range and the history
 * list, then rebuilds the y axis and the data. The list is sorted by time and split into three
 * data sets: dashed segments starting at BATTERY_BEGIN items, a solid dotted line for the other
 * items, and one icon marker at the first BATTERY_END item. The chart, context and axes live in
 * fields that onCreateView fills, so it must run before any update.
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

public class FragmentTempToday extends Fragment implements DoUpdateData {

    /**
     * Set in onCreateView, and read by setXAxis and setYAxis for colours and by setData for the
     * fill gradient.
     */
    private Context mContext;
    private LineChart mChart;

    /**
     * Y-axis limits in the display unit. Because isCelsiusUnit starts false, the defaults give an
     * axis from (int)(10 - 3) = 7 to (int)(30 + 5) = 35 until doUpdateData supplies real limits.
     */
    private float mMinTemp = 10, mMaxTemp = 30;
    private boolean isCelsiusUnit;
    /**
     * Assigned by setXAxis and setYAxis; setChart reads both afterwards to set the typeface.
     */
    private XAxis xAxis;
    private YAxis yAxis;
    private FontsUtils mFontsUtils;

    /**
     * Holds the same list object that doUpdateData receives, so the in-place sort in setData also
     * reorders the caller's list.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    /**
     * The font is kept in a field rather than in the arguments Bundle, which stays empty.
     */
    public static FragmentTempToday newInstance(FontsUtils mFontsUtils) {
        Bundle args = new Bundle();
        FragmentTempToday fragment = new FragmentTempToday();
        fragment.setArguments(args);
        fragment.setFont(mFontsUtils);
        return fragment;
    }

    private void setChart(View view) {

        // With no FontsUtils, the typeface is null and the chart uses its default font.
        Typeface typeface = mFontsUtils != null ? mFontsUtils.getFontProductSansRegular() : null;

        mChart = view.findViewById(R.id.today_chart);

        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);

        mChart.setTouchEnabled(false);

        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(typeface);

        // These calls must come before the typeface lines below, because they are what assign the
        // xAxis and yAxis fields.
        setXAxis();
        setYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);

        mChart.getAxisRight().setEnabled(false);
    }

    private void setData() {

        // Any exception thrown in this block is swallowed, and the chart keeps whatever data it
        // had before.
        try {
            // With no history, the chart keeps its previous data, or shows the no-data text if
            // nothing was ever set.
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty()) {
                return;
            }

            // The loop depends on time order, so that a BATTERY_BEGIN item's dashed segment ends
            // at the next reading in time.
            Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());

            LineData dataSets = new LineData();

            ArrayList<Entry> values1 = new ArrayList<>();
            ArrayList<Entry> values2 = new ArrayList<>();
            ArrayList<Entry> values3 = new ArrayList<>();

            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                // Readings are converted to Fahrenheit when needed, so the entries share the unit
                // of the axis limits.
                float temperature = isCelsiusUnit ?
                        mValuesBatteryHistory.get(i).historyTemp : Utils.getTempByF(mValuesBatteryHistory.get(i).historyTemp);

                // A BATTERY_BEGIN item is joined to the next item by a dashed segment and kept out
                // of the solid line. If it is the last item, it is not plotted.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN && i + 1 < mValuesBatteryHistory.size()) {
                    float temperature_2 = isCelsiusUnit ? mValuesBatteryHistory.get(i + 1).historyTemp :
                            Utils.getTempByF(mValuesBatteryHistory.get(i + 1).historyTemp);

                    // For items tagged BEGIN at x=1, untagged at x=2 and END at x=3, values1 gets
                    // x=1 and x=2, values2 gets x=2 and x=3, and values3 gets x=3.
                    values1.add(new Entry(mValuesBatteryHistory.get(i).historyTime, temperature));
                    values1.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, temperature_2));
                }

                // The END item is also added here, so the solid line runs up to the marker.
                if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                    values2.add(new Entry(mValuesBatteryHistory.get(i).historyTime, temperature));
                }

                // The break stops the loop at the first BATTERY_END item, so no later item is
                // plotted.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_END) {
                    Drawable activeCharging = getResources().getDrawable(R.drawable.ic_point_chart);

                    // The drawable is attached as the entry's icon, which is drawn because
                    // setDrawIcons is enabled on the third set.
                    values3.add(new Entry(mValuesBatteryHistory.get(i).historyTime, temperature, activeCharging));
                    break;
                }
            }

            LineDataSet lineDataSet1 = new LineDataSet(values1, "");

            lineDataSet1.setColor(Constants.COLOR_LINE);
            // Dashes and gaps are 10 long with no phase offset, and the half line width sets the
            // connecting segment apart from the solid line.
            lineDataSet1.enableDashedLine(10.0f, 10.0f, 0.0f);
            lineDataSet1.setDrawCircles(false);
            lineDataSet1.setLineWidth(Constants.LINE_WIDTH / 2);
            lineDataSet1.setDrawValues(false);
            LineDataSet lineDataSet2 = new LineDataSet(values2, "");

            lineDataSet2.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet2.setColor(Constants.COLOR_LINE);
            lineDataSet2.setCircleColor(Constants.COLOR_LINE);
            lineDataSet2.setDrawCircles(true);
            lineDataSet2.setDrawCircleHole(false);
            lineDataSet2.setLineWidth(Constants.LINE_WIDTH);
            lineDataSet2.setCircleRadius(Constants.LINE_WIDTH / 2);
            lineDataSet2.setFormLineWidth(Constants.LINE_WIDTH);
            lineDataSet2.setDrawValues(false);

            LineDataSet lineDataSets3 = new LineDataSet(values3, "");
            lineDataSets3.setColor(Constants.COLOR_LINE);
            lineDataSets3.setCircleColor(Constants.COLOR_LINE);
            lineDataSets3.setDrawIcons(true);
            lineDataSets3.setLineWidth(Constants.LINE_WIDTH);
            lineDataSets3.setCircleRadius(Constants.LINE_WIDTH / 2);
            lineDataSets3.setDrawCircleHole(false);
            // Circles are off for this set, so the icon alone marks the end point.
            lineDataSets3.setDrawCircles(false);
            lineDataSets3.setDrawValues(false);

            lineDataSet2.setDrawFilled(true);
            lineDataSet1.setDrawFilled(true);
            lineDataSets3.setDrawFilled(true);

            // One gradient drawable is shared as the fill of all three sets.
            Drawable drawableGradient = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
            lineDataSet1.setFillDrawable(drawableGradient);
            lineDataSet2.setFillDrawable(drawableGradient);
            lineDataSets3.setFillDrawable(drawableGradient);

            // Only non-empty sets are added, and the add order gives the drawing order: dashed,
            // then solid, then marker.
            if (!values1.isEmpty()) {
                dataSets.addDataSet(lineDataSet1);
            }

            if (!values2.isEmpty()) {
                dataSets.addDataSet(lineDataSet2);
            }

            if (!values3.isEmpty()) {
                dataSets.addDataSet(lineDataSets3);
            }

            // This replaces any earlier data; callers invalidate the chart afterwards to redraw.
            mChart.setData(dataSets);

        } catch (Exception ignored) {
        }
    }

    private void setFont(FontsUtils mFontsUtils) {
        this.mFontsUtils = mFontsUtils;
    }

    private void setXAxis() {

        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        IndexAxisValueFormatter xAxisFormatter = new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value is read as hours with a fractional part: 13.75 gives 13 and (int)(0.75
                // * 60) = 45, which shows as "13:45".
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        };
        xAxis.setValueFormatter(xAxisFormatter);
        // Padding the 0 to 24 range by 0.1 on each side keeps points at midnight off the axis
        // edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    private void setYAxis() {

        yAxis = mChart.getAxisLeft();

        yAxis.setDrawZeroLine(false);
        IndexAxisValueFormatter yAxisFormatter = new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // A label at exactly zero is left blank.
                if (value == 0f)
                    return "";

                // The unit field is read each time a label is formatted, not when the formatter is
                // created.
                String tempFormat = isCelsiusUnit ? "%.1f°C" : "%.1f°F";
                return String.format(Locale.getDefault(), tempFormat, value);
            }
        };
        yAxis.setValueFormatter(yAxisFormatter);

        // The (int) cast truncates toward zero. In Celsius, a max of 38.4 gives (int)40.4 = 40 and
        // a min of 25.7 gives (int)24.7 = 24; Fahrenheit pads by 5 and 3 instead.
        yAxis.setAxisMaximum((int) (mMaxTemp + (isCelsiusUnit ? 2 : 5)));
        yAxis.setAxisMinimum((int) (mMinTemp - (isCelsiusUnit ? 1 : 3)));

        // A dash of 20 with a gap of 0 draws the grid lines as solid.
        yAxis.enableGridDashedLine(20f, 0, 0);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    @Override
    public void doUpdateData(boolean mIsCelsiusUnit, float mTempMin, float mTempMax, float mTempAVG, float mTempMinYesterday, float mTempMaxYesterday,
                             float mTempAVGYesterday, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryToday, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryYesterday,
                             ArrayList<BatteryHistoryItem> mValuesBatteryHistoryWeekly) {
        // This needs onCreateView to have run first, since setYAxis and setData use mChart and
        // mContext. Only the overall min/max and today's list are taken here.
        this.isCelsiusUnit = mIsCelsiusUnit;
        // The limits are converted with Utils.getTempByF when not in Celsius, the same conversion
        // setData applies to each reading.
        this.mMinTemp = mIsCelsiusUnit ? mTempMin : Utils.getTempByF(mTempMin);
        this.mMaxTemp = mIsCelsiusUnit ? mTempMax : Utils.getTempByF(mTempMax);
        this.mValuesBatteryHistory = mValuesBatteryHistoryToday;

        setYAxis();
        setData();

        // The new axis and data appear only after this redraw.
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today, container, false);

        // The context must be set before setChart, because the axis setup reads colours through
        // it.
        mContext = getContext();

        setChart(rootView);
        // On first creation, the history is normally still null, so this returns early and the
        // chart shows its no-data text.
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
