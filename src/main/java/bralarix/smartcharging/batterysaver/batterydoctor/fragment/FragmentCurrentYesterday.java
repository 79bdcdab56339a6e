/*
 * Draws a line chart of battery current in mA across the hours of yesterday, inside a fragment
 * that a caller refreshes through DoUpdateData. onCreateView inflates the layout, stores the
 * Context, styles the chart and axes in setChart, then builds data with setData. doUpdateData
 * later swaps in a new history list and current bounds, redoes the Y axis and data, and redraws.
 * setData splits the sorted items into a dashed data set around BATTERY_BEGIN items and a solid,
 * dotted data set for the rest. mChart, mContext and the axis fields are set only in onCreateView,
 * so doUpdateData needs that to have run first.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fragment;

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
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Constants;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FragmentCurrentYesterday extends Fragment implements DoUpdateData {

  private LineChart mChart;
  private YAxis yAxis;
  private XAxis xAxis;
  private FontsUtils mFontsUtils;
  /**
   * Holds the same list object the caller passed to doUpdateData, not a copy; setData sorts it in
   * place, so the caller sees the new order too.
   */
  private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
  /**
   * Bounds in use before the first doUpdateData; with the padding in setYAxis the axis spans -1005
   * to 1005 mA.
   */
  private float mMinCurrent = -1000;
  private float mMaxCurrent = 1000;
  private Context mContext;

  /**
   * The arguments Bundle stays empty and the font helper is kept only on the instance; setChart
   * accepts it being null.
   */
  public static FragmentCurrentYesterday newInstance(FontsUtils fontsUtils) {

    Bundle args = new Bundle();
    FragmentCurrentYesterday fragment = new FragmentCurrentYesterday();
    fragment.setArguments(args);
    fragment.setFont(fontsUtils);
    return fragment;
  }

  /**
   * Needs mContext already set, since the axis setup reads colors through it. With no font helper
   * the typeface stays null.
   */
  private void setChart(View view) {
    Typeface typefaceProductSansRegular = null;
    if (mFontsUtils != null) {
      typefaceProductSansRegular = mFontsUtils.getFontProductSansRegular();
    }
    mChart = (LineChart) view.findViewById(R.id.yesterday_chart);
    mChart.setDescription(null);
    mChart.getLegend().setEnabled(false);
    mChart.setDrawGridBackground(false);
    mChart.setTouchEnabled(false);
    mChart.setNoDataText(getString(R.string.no_chart_data_available));
    mChart.setNoDataTextTypeface(typefaceProductSansRegular);
    // These assign xAxis and yAxis, so they must run before the setTypeface calls below.
    setXAxis();
    setYAxis();
    xAxis.setTypeface(typefaceProductSansRegular);
    yAxis.setTypeface(typefaceProductSansRegular);
    mChart.getAxisRight().setEnabled(false);
  }

  /**
   * A null or empty list changes nothing, so the chart keeps whatever data it had; an exception is
   * logged and likewise leaves the earlier data in place.
   */
  private void setData() {
    try {
      if (mValuesBatteryHistory != null && !mValuesBatteryHistory.isEmpty()) {
      /*sort arraylist by time*/
        Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
        // Each list becomes one data set whose points the library joins in list order. Example
        // with sorted items A(BEGIN), B, C(BEGIN): discharge gets A, B, C and charge gets B, so
        // the dashed line also runs from B to C. Two BEGIN items in a row put the second one's
        // point in twice.
        ChartData<ILineDataSet> data = new LineData();
        ArrayList<Entry> entriesDischarge = new ArrayList<>();
        ArrayList<Entry> entriesCharge = new ArrayList<>();
        for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
          float currentValue = mValuesBatteryHistory.get(i).historyCurrent;
          // A BATTERY_BEGIN segment ends at item i + 1; a last BATTERY_BEGIN item adds only its
          // start point. If that next item is not BATTERY_BEGIN, it also lands in entriesCharge,
          // so both lines share that point.
          if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN) {
          /*add start of discharge*/
            entriesDischarge.add(new Entry(mValuesBatteryHistory.get(i).historyTime, currentValue));
            if (i + 1 < mValuesBatteryHistory.size()) {
              float currentNextItems = mValuesBatteryHistory.get(i + 1).historyCurrent;
          /*add end of discharge*/
              entriesDischarge.add(
                  new Entry(mValuesBatteryHistory.get(i + 1).historyTime, currentNextItems));
            }
          }
          if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
            entriesCharge.add(new Entry(mValuesBatteryHistory.get(i).historyTime, currentValue));
          }
        }
      /*create one data set*/
        LineDataSet setDischarge = new LineDataSet(entriesDischarge, "");
        setDischarge.setColor(Constants.COLOR_LINE);
        setDischarge.enableDashedLine(10f, 10f, 0f);
        setDischarge.setDrawCircles(false);
      /*define linewidth of line chart*/
        setDischarge.setLineWidth(Constants.LINE_WIDTH / 2f);
      /*disable text draw value at data point*/
        setDischarge.setDrawValues(false);
        // create one dataset
        LineDataSet setCharge = new LineDataSet(entriesCharge, "");
        setCharge.setMode(LineDataSet.Mode.LINEAR);
        setCharge.setColor(Constants.COLOR_LINE);
        setCharge.setCircleColor(Constants.COLOR_LINE);
        setCharge.setDrawCircles(true);
        setCharge.setDrawCircleHole(false);
      /*define linewidth of line chart*/
        setCharge.setLineWidth(Constants.LINE_WIDTH);
        setCharge.setCircleRadius(Constants.LINE_WIDTH / 2f);
        setCharge.setFormLineWidth(Constants.LINE_WIDTH);
      /*disable text draw value at data point*/
        setCharge.setDrawValues(false);
      /*enable fill color under graph*/
        setCharge.setDrawFilled(true);
        setDischarge.setDrawFilled(true);
      /*gradient color of line chart*/
        Drawable drawable;
        // Only elements 4 and 5 are read, and their signs pick the gradient. Example: -300 and 200
        // choose gradient_green_center, -300 and 0 the bottom variant, 0 and 0 the transparent
        // one.
        float[] minMaxPercents = Utils.findMinMaxHistory(mValuesBatteryHistory);
        if (minMaxPercents[4] < 0 && minMaxPercents[5] > 0) {
          drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center);
        } else if (minMaxPercents[4] < 0) {
          drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_bottom);
        } else if (minMaxPercents[5] > 0) {
          drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_top);
        } else {
          drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_transparent);
        }
        setDischarge.setFillDrawable(drawable);
        setCharge.setFillDrawable(drawable);
        // Empty entry lists are skipped, so the LineData may hold one or two sets.
        if (!entriesDischarge.isEmpty()) {
          data.addDataSet(setDischarge);
        }
        if (!entriesCharge.isEmpty()) {
          data.addDataSet(setCharge);
        }
      /*set data for line char*/
        mChart.setData(data);
      }
    } catch (Exception e) {
      Log.e("FragmentCurrentYesterday", "Failed to build chart data", e);
    }
  }

  private void setFont(FontsUtils fontsUtils) {
    mFontsUtils = fontsUtils;
  }

  private void setXAxis() {
    xAxis = mChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setDrawGridLines(false);
    // X values are read as fractional hours: 13.75 gives hour 13 and minute 45, shown as 13:45.
    // Minutes truncate, so 13.999 shows 13:59.
    xAxis.setValueFormatter(new IndexAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        int hour = (int) value;
        int minutes = (int) ((value - hour) * 60);
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);
      }
    });
    // Limits just past 0 and 24 keep points at the ends of the day off the axis edges.
    xAxis.setAxisMinimum(-0.1f);
    xAxis.setAxisMaximum(24.1f);
    xAxis.setAxisLineColor(
        mContext.getResources().getColor(R.color.axis_line_color));
    xAxis.setTextColor(
        mContext.getResources().getColor(R.color.color_text_chart));
  }

  private void setYAxis() {
    yAxis = mChart.getAxisLeft();
    yAxis.setDrawZeroLine(false);
    yAxis.setValueFormatter(new IndexAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        // The cast truncates toward zero, so -250.7 shows as -250mA.
        return String.format(Locale.getDefault(), "%dmA", (int) value);
      }
    });
    // Symmetric bound from doUpdateData plus 5 mA of padding on each side; doUpdateData calls this
    // again so new bounds take effect.
    yAxis.setAxisMaximum(mMaxCurrent + 5f);
    yAxis.setAxisMinimum(mMinCurrent - 5f);
    // A zero gap length makes the grid lines draw solid.
    yAxis.enableGridDashedLine(20, 0, 0);
    yAxis.setGridLineWidth(0.7f);
    yAxis.setTextColor(
        mContext.getResources().getColor(R.color.color_text_chart));
    yAxis.setGridColor(
        mContext.getResources().getColor(R.color.color_grid_chart));
    yAxis.setAxisLineColor(
        mContext.getResources().getColor(R.color.axis_line_color));
  }

  @Override
  public void doUpdateData(boolean isFull, float levelNow, float levelLast, float cycle,
      float maxCapacity, float maxCurrentTotal, float maxCurrent,
      ArrayList<BatteryHistoryItem> allBatteryHistory,
      ArrayList<BatteryHistoryItem> yesterDayBatteryHistory,
      ArrayList<BatteryHistoryItem> beforeYesterDayBatteryHistory) {
    float maxAbsCurrentNow;
    // Only maxCurrentTotal is made absolute before taking the larger value. Example: -1500 and 800
    // give 1500, which Utils.getMaxForCurrent then maps to the bound that the axis uses with
    // opposite signs.
    maxAbsCurrentNow = Math.max(Math.abs(maxCurrentTotal), maxCurrent);
    maxAbsCurrentNow = Utils.getMaxForCurrent(maxAbsCurrentNow);
    mMinCurrent = -maxAbsCurrentNow;
    mMaxCurrent = maxAbsCurrentNow;
    // The level, cycle and capacity arguments and the other two lists are not used here.
    mValuesBatteryHistory = yesterDayBatteryHistory;
    setYAxis();
    setData();
    // Redraws with the new range and data; no animation runs on updates.
    mChart.invalidate();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
    // Set before setChart, whose axis setup reads colors through it.
    mContext = getContext();
    setChart(view);
    // Fields outlive the view, so a recreated view redraws the last list and bounds; with no list
    // yet, the chart shows its no-data text.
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
