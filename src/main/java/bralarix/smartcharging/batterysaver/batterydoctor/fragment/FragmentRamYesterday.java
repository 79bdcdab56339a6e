/*
 * Plots one day's memory readings as a line chart of value against hour of day, with the left axis
 * in percent. The host pushes data through doUpdateDataForRam, which stores the range and the
 * yesterday list, rebuilds the left axis and redraws. onCreateView builds the chart and plots
 * whatever history is already stored. mChart, mContext and the axis fields are only set once
 * onCreateView has run, so updates depend on the view existing first. Readings are sorted by time,
 * then split into a dashed set that joins each begin marker to the reading after it, and a solid
 * filled set of all other readings.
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

public class FragmentRamYesterday extends Fragment implements DoUpdateDataForRam {

    /**
     * Holds the list passed to doUpdateDataForRam by reference, so the in-place sort in setData
     * also reorders the caller's list.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
    private LineChart mChart;
    private YAxis yAxis;
    private XAxis xAxis;

    private Context mContext;
    private FontsUtils mFontsUtils;

    /**
     * Default 0 to 100 range for the left axis until doUpdateDataForRam supplies real bounds.
     */
    private float mMinPercent = 0;
    private float mMaxPercent = 100;


    /**
     * The font helper is kept in a field, not in the arguments Bundle, so a fragment recreated by
     * the system has none and setChart falls back to null typefaces.
     */
    public static FragmentRamYesterday newInstance(FontsUtils mFontsUtils) {
        FragmentRamYesterday fragmentRamYesterday = new FragmentRamYesterday();
        Bundle bundle = new Bundle();
        fragmentRamYesterday.setArguments(bundle);

        fragmentRamYesterday.setFont(mFontsUtils);

        return fragmentRamYesterday;
    }

    /**
     * Needs mContext set first, because setXAxis and setYAxis read colours through it. Touch is
     * off and the right axis is hidden, so only the left axis carries labels.
     */
    private void setChart(View view) {
        Typeface mProductSansRegular = null;
        if (mFontsUtils != null) {
            mProductSansRegular = mFontsUtils.getFontProductSansRegular();
        }

        mChart = view.findViewById(R.id.yesterday_chart);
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
     * Rebuilds the chart data from mValuesBatteryHistory. With null or empty history it returns
     * early and leaves the chart untouched, so on first creation the no-data text shows.
     */
    private void setData() {
        try{
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty()) return;

            // Sorting first is what makes i + 1 the next reading in time for the dashed segments
            // below.
            Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());

            LineData lineData = new LineData();

            ArrayList<Entry> valuesTmp1 = new ArrayList<>();
            ArrayList<Entry> valuesTmp2 = new ArrayList<>();

            // Example: BEGIN at 8.0, A at 9.5, B at 11.0 gives a dashed set (8.0, 9.5) and a solid
            // set (9.5, 11.0). A begin item without a successor starts no dashed segment.
            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN && i + 1 < mValuesBatteryHistory.size()) {
                    valuesTmp1.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mValuesBatteryHistory.get(i).historyMemory));
                    valuesTmp1.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, mValuesBatteryHistory.get(i + 1).historyMemory));
                }

                // Begin items are left out of the solid line, so that line starts at the reading
                // after a begin marker and the dashed segment bridges the gap.
                if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                    valuesTmp2.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mValuesBatteryHistory.get(i).historyMemory));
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
            dataSetTmp2.setDrawFilled(true);

            dataSetTmp1.setDrawFilled(true);
            // One drawable instance serves as the fill for both sets.
            Drawable mDrawable = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
            dataSetTmp1.setFillDrawable(mDrawable);
            dataSetTmp2.setFillDrawable(mDrawable);

            // Empty sets are skipped so the chart never gets a data set with no entries. A history
            // made of a single begin item leaves both sets empty.
            if (!valuesTmp1.isEmpty()) {
                lineData.addDataSet(dataSetTmp1);
            }

            if (!valuesTmp2.isEmpty()) {
                lineData.addDataSet(dataSetTmp2);
            }

            mChart.setData(lineData);
        }catch (Exception e)
        {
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
        // Hours are fractional: 9.5 gives hour 9 and minutes 0.5 * 60 = 30, shown as 09:30.
        // Minutes are truncated, so 9.99 shows 09:59.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int min = (int) ((value - hour) * 60);

                return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
            }
        });

        // A small pad past 0 and 24 keeps points at those hours off the chart edges.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24 + 0.1f);

        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Runs again on every update, so the range follows the latest bounds; the label formatter is
     * replaced each time.
     */
    private void setYAxis() {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Hides the zero label. Other values are truncated, so 45.7 shows as 45%.
                if (value == 0) return "";

                return String.format(Locale.getDefault(), "%d%%", (int)value);
            }
        });

        // Two points of padding on each side, so a range of 20 to 80 gives an axis from 18 to 82.
        yAxis.setAxisMaximum(mMaxPercent + 2);
        yAxis.setAxisMinimum(mMinPercent - 2);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);

        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }


    @Override
    public void doUpdateDataForRam(float minPercent, float maxPercent, ArrayList<BatteryHistoryItem> todayHistory,
                                   ArrayList<BatteryHistoryItem> yesterdayHistory,
                                   ArrayList<BatteryHistoryItem> beforeYesterdayHistory) {
        // The bounds are stored before setYAxis, which reads them. setData then replots, and
        // invalidate forces the redraw. Only yesterdayHistory is used here.
        mMinPercent = minPercent;
        mMaxPercent = maxPercent;
        mValuesBatteryHistory = yesterdayHistory;
        setYAxis();
        setData();
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);

        // Assigned before setChart, because the axis setup reads colours through it, and before
        // setData, which loads the fill drawable with it.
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
