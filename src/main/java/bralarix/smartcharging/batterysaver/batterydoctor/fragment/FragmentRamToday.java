/*
 * Draws one day's memory readings as a line chart of memory against time of day, and shows the
 * today list passed to doUpdateDataForRam. onCreateView stores the context, styles the chart and
 * both axes, and plots any list already held. doUpdateDataForRam stores a new y range and list,
 * rebuilds the left axis and the data, and redraws. Readings are sorted by time and walked once.
 * Begin items become dashed two-point segments, other items form a solid series with dots, and the
 * first end item adds a marker icon and stops the walk.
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

public class FragmentRamToday extends Fragment implements DoUpdateDataForRam {
    private Context mContext;
    private FontsUtils mFontsUtils;
    private LineChart mChart;
    /**
     * Bounds of the y range; setYAxis pads each by 2, so the defaults of 0 and 100 give an axis
     * from -2 to 102 until an update arrives.
     */
    private float mMinPercent, mMaxPercent;
    /**
     * Holds the caller's list by reference, and setData sorts it in place, so the caller's list is
     * reordered as well.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
    private XAxis xAxis;
    private YAxis yAxis;

    public FragmentRamToday() {
        mMinPercent = 0;
        mMaxPercent = 100;
    }


    /**
     * The font is set on the field, not in the empty Bundle, so a fragment rebuilt through the
     * no-arg constructor has no FontsUtils and gets a null typeface.
     */
    public static FragmentRamToday newInstance(FontsUtils fontsUtils) {
        Bundle args = new Bundle();
        FragmentRamToday fragments = new FragmentRamToday();
        fragments.setArguments(args);
        fragments.setFont(fontsUtils);
        return fragments;
    }

    private void setChart(View view) {
        Typeface typeface = mFontsUtils != null ? mFontsUtils.getFontProductSansRegular() : null;
        mChart = view.findViewById(R.id.today_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(typeface);
        // Both axis setters assign the xAxis and yAxis fields, so they must run before the two
        // typeface calls below.
        setXAxis();
        setYAxis();
        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        mChart.getAxisRight().setEnabled(false);
    }

    private void setData() {
        // If any step throws, the exception is dropped and mChart.setData is skipped, so the chart
        // keeps what it showed before.
        try {
            // An empty or missing list also leaves the chart untouched, or showing the no-data
            // text on first creation.
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty())
                return;
            // Sorting makes the item after a begin item the next reading in time, and makes the
            // end item found below the earliest one.
            Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
            LineData data = new LineData();

            ArrayList<Entry> dataEntriesBegin = new ArrayList<>();
            ArrayList<Entry> dataEntriesBody = new ArrayList<>();
            ArrayList<Entry> dataEntriesEnd = new ArrayList<>();

            // Example: sorted items B(8.0, 40), N(8.5, 42), E(9.0, 45), N(10.0, 50) give begin
            // entries (8.0, 40), (8.5, 42) and body entries (8.5, 42), (9.0, 45). The end series
            // gets (9.0, 45), and the 10.0 reading is never read.
            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                // A begin item and the item after it form a dashed two-point segment. A begin
                // item that is last has no following item and gets no segment.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN && i + 1 < mValuesBatteryHistory.size()) {
                    dataEntriesBegin.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mValuesBatteryHistory.get(i).historyMemory));
                    dataEntriesBegin.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, mValuesBatteryHistory.get(i + 1).historyMemory));
                }
                if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                    dataEntriesBody.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mValuesBatteryHistory.get(i).historyMemory));
                }
                // This runs after the begin and body checks, so the end item is handled by those
                // first. The break then drops every later item from all three series, so the end
                // series holds at most one entry.
                if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_END) {
                    // This entry carries the marker drawable, which the end data set draws because
                    // it has icons enabled.
                    dataEntriesEnd.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mValuesBatteryHistory.get(i).historyMemory, getResources().getDrawable(R.drawable.ic_point_chart)));
                    break;
                }
            }

            // All begin pairs share this one data set, so the dashed line also joins the end of
            // one pair to the start of the next.
            LineDataSet dataSetBegin = new LineDataSet(dataEntriesBegin, "");
            dataSetBegin.setColor(Constants.COLOR_LINE);
            // Dashes are 10 long with gaps of 10, starting at phase 0.
            dataSetBegin.enableDashedLine(10f, 10f, 0);
            dataSetBegin.setDrawCircles(false);
            dataSetBegin.setLineWidth(Constants.LINE_WIDTH / 2f);
            dataSetBegin.setDrawValues(false);

            LineDataSet dataSetBody = new LineDataSet(dataEntriesBody, "");
            dataSetBody.setMode(LineDataSet.Mode.LINEAR);
            dataSetBody.setColor(Constants.COLOR_LINE);
            dataSetBody.setCircleColor(Constants.COLOR_LINE);
            dataSetBody.setDrawCircles(true);
            dataSetBody.setDrawCircleHole(false);
            dataSetBody.setLineWidth(Constants.LINE_WIDTH);
            dataSetBody.setCircleRadius(Constants.LINE_WIDTH / 2f);
            dataSetBody.setFormLineWidth(Constants.LINE_WIDTH);
            dataSetBody.setDrawValues(false);

            // With a single entry and circles off, this set draws only its icon and no line.
            LineDataSet dataSetEnd = new LineDataSet(dataEntriesEnd, "");
            dataSetEnd.setColor(Constants.COLOR_LINE);
            dataSetEnd.setCircleColor(Constants.COLOR_LINE);
            dataSetEnd.setDrawIcons(true);
            dataSetEnd.setLineWidth(Constants.LINE_WIDTH);
            dataSetEnd.setCircleRadius(Constants.LINE_WIDTH / 2f);
            dataSetEnd.setDrawCircleHole(false);
            dataSetEnd.setDrawCircles(false);
            dataSetEnd.setDrawValues(false);
            dataSetBody.setDrawFilled(true);
            dataSetBegin.setDrawFilled(true);
            dataSetEnd.setDrawFilled(true);


            // All three data sets share one gradient drawable instance.
            Drawable drawable = ContextCompat.getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
            dataSetBegin.setFillDrawable(drawable);
            dataSetBody.setFillDrawable(drawable);
            dataSetEnd.setFillDrawable(drawable);


            // Empty sets are left out; a list holding only a single begin item yields a LineData
            // with no sets at all.
            if (!dataEntriesBegin.isEmpty()) {
                data.addDataSet(dataSetBegin);
            }
            if (!dataEntriesBody.isEmpty()) {
                data.addDataSet(dataSetBody);
            }
            if (!dataEntriesEnd.isEmpty()) {
                data.addDataSet(dataSetEnd);
            }


            mChart.setData(data);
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
        // The value is read as hours with a fraction: 13.5 gives hour 13 and minute 30, shown as
        // "13:30", and 9.25 gives "09:15".
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });
        // Pads the 0 to 24 hour span by 0.1 on each side.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    private void setYAxis() {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The zero label is blank; other values are truncated, so 45.7 shows as "45%".
                if (value == 0)
                    return "";
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        // With minPercent 20 and maxPercent 80, the axis runs from 18 to 82.
        yAxis.setAxisMaximum((float) (mMaxPercent + 2));
        yAxis.setAxisMinimum((float) (mMinPercent - 2));
        // A dash of 20 with a gap of 0 draws the grid lines as solid lines.
        yAxis.enableGridDashedLine(20, 0, 0);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Uses only the today list. It relies on onCreateView having run, because setYAxis reads
     * mChart and mContext. The x axis keeps its fixed range and is not rebuilt, and no animation
     * is played.
     */
    @Override
    public void doUpdateDataForRam(float minPercent, float maxPercent, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryToday, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryYesterday, ArrayList<BatteryHistoryItem> mValuesBatteryHistoryBeforeYesterday) {
        mMinPercent = minPercent;
        mMaxPercent = maxPercent;
        mValuesBatteryHistory = mValuesBatteryHistoryToday;
        setYAxis();
        setData();
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        // Must be set before setChart, because both axis setters read colours through mContext.
        mContext = getContext();
        setChart(view);
        // Plots the list already held, if any; otherwise the chart shows its no-data text.
        setData();
        mChart.invalidate();
        // The animation plays only when the view is created, not on later updates.
        mChart.animateY(Constants.CHART_ANIMATE_DURATION, Easing.EaseInCirc);
        return view;
    }


    /**
     * Adds nothing to the base lifecycle; the chart changes only in onCreateView and
     * doUpdateDataForRam.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
