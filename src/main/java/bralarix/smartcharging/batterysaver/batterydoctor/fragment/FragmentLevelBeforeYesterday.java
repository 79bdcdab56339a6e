/*
 * Draws a line chart of battery level in percent across the hours of the day before yesterday,
 * inside a fragment refreshed through DoUpdateData. onCreateView inflates the layout, stores the
 * Context, styles the chart and axes in setChart and builds data with setData. doUpdateData swaps
 * in a new list and redraws. setData sorts the items and splits them into a dashed data set around
 * BATTERY_BEGIN items and a solid, dotted data set for the rest. The Y range is fixed, and mChart
 * and mContext are set only in onCreateView, which doUpdateData therefore needs to have run.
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

public class FragmentLevelBeforeYesterday extends Fragment implements DoUpdateData {

  private LineChart mChart;
  private YAxis yAxis;
  private XAxis xAxis;
  private FontsUtils mFontsUtils;
  /**
   * Holds the caller's list object, not a copy; setData sorts it in place.
   */
  private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;
  private Context mContext;

  /**
   * The arguments Bundle stays empty and the font helper lives only on the instance; setChart
   * accepts it being null.
   */
  public static FragmentLevelBeforeYesterday newInstance(FontsUtils fontsUtils) {
    Bundle args = new Bundle();
    FragmentLevelBeforeYesterday fragment = new FragmentLevelBeforeYesterday();
    fragment.setArguments(args);
    fragment.setFont(fontsUtils);
    return fragment;
  }

  /**
   * Needs mContext set first, as the axis setup reads colors through it. Touch is disabled, so the
   * chart only displays.
   */
  private void setChart(View view) {
    Typeface typefaceProductSansRegular = null;
    if (mFontsUtils != null) {
      typefaceProductSansRegular = mFontsUtils.getFontProductSansRegular();
    }
    mChart = (LineChart) view.findViewById(R.id.before_yesterday_chart);
    mChart.setDescription(null);
    mChart.getLegend().setEnabled(false);
    mChart.setDrawGridBackground(false);
    mChart.setTouchEnabled(false);
    mChart.setNoDataText(getString(R.string.no_chart_data_available));
    mChart.setNoDataTextTypeface(typefaceProductSansRegular);
    // setXAxis and setYAxis assign the axis fields that the typeface calls below use.
    setXAxis();
    setYAxis();
    xAxis.setTypeface(typefaceProductSansRegular);
    yAxis.setTypeface(typefaceProductSansRegular);
    mChart.getAxisRight().setEnabled(false);
  }

  /**
   * Null or empty input leaves the chart as it was. Any exception is dropped without logging and
   * also keeps the earlier data.
   */
  private void setData() {
    try {
      if (mValuesBatteryHistory != null && !mValuesBatteryHistory.isEmpty()) {
      /*sort arraylist by time*/
        Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());
        ChartData<ILineDataSet> data = new LineData();
        ArrayList<Entry> entriesDischarge = new ArrayList<>();
        ArrayList<Entry> entriesCharge = new ArrayList<>();
        // Trace with sorted items A(BEGIN, 80%), B(75%), C(BEGIN, 60%): discharge gets A, B, C and
        // charge gets B. The library joins each set's points in order, so the dashed line also
        // links B to C. Two BEGIN items in a row add the second one's point twice.
        for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
          // A BATTERY_BEGIN item's dashed segment runs from item i to item i + 1 when a successor
          // exists. A non-BATTERY_BEGIN successor is also added to entriesCharge.
          if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN) {
          /*add start of discharge*/
            entriesDischarge.add(
                new Entry(mValuesBatteryHistory.get(i).historyTime,
                    mValuesBatteryHistory.get(i).historyPercent));
          /*add end of discharge*/
            if (i + 1 < mValuesBatteryHistory.size()) {
              entriesDischarge.add(
                  new Entry(mValuesBatteryHistory.get(i + 1).historyTime,
                      mValuesBatteryHistory.get(i + 1).historyPercent));
            }
          }
          if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
            entriesCharge.add(
                new Entry(mValuesBatteryHistory.get(i).historyTime,
                    mValuesBatteryHistory.get(i).historyPercent));
          }
        }
      /*create one dataset*/
        LineDataSet setDischarge = new LineDataSet(entriesDischarge, "");
        setDischarge.setColor(Constants.COLOR_LINE);
        setDischarge.enableDashedLine(10f, 10f, 0f);
        setDischarge.setDrawCircles(false);
      /*define linewidth of line*/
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
      /*define linewidth of line*/
        setCharge.setLineWidth(Constants.LINE_WIDTH);
        setCharge.setCircleRadius(Constants.LINE_WIDTH / 2f);
        setCharge.setFormLineWidth(Constants.LINE_WIDTH);
      /*disable text draw value at data point*/
        setCharge.setDrawValues(false);
      /*enable fill color under graph*/
        setCharge.setDrawFilled(true);
        setDischarge.setDrawFilled(true);
      /*gradient color of line chart*/
        Drawable drawable = ContextCompat
            .getDrawable(mContext, Constants.COLOR_CHART_GRADIENT);
        setDischarge.setFillDrawable(drawable);
        setCharge.setFillDrawable(drawable);
        // Empty entry lists are skipped, so the LineData can hold one or two sets.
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
    }
  }

  private void setFont(FontsUtils fontsUtils) {
    mFontsUtils = fontsUtils;
  }

  private void setXAxis() {
    xAxis = mChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setDrawGridLines(false);
    // X values are read as fractional hours: 9.5 gives 09:30. Minutes truncate, so 9.999 shows
    // 09:59.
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
    xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
  }

  private void setYAxis() {
    yAxis = mChart.getAxisLeft();
    yAxis.setDrawZeroLine(false);
    yAxis.setValueFormatter(new IndexAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        // The 0 label is blank, while 50.9 shows as 50% because the cast truncates.
        if (value == 0) {
          return "";
        }
        return String.format(Locale.getDefault(), "%d%%", (int) value);
      }
    });
    // Pads the 0 to 100 range by 5 on each side. The range does not depend on data, so
    // doUpdateData never calls setYAxis.
    yAxis.setAxisMaximum(105f);
    yAxis.setAxisMinimum(-5f);
    // A zero gap length makes the grid lines draw solid.
    yAxis.enableGridDashedLine(20, 0, 0);
    yAxis.setGridLineWidth(0.7f);
    yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
    yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
  }

  @Override
  public void doUpdateData(boolean isFull, float levelNow, float levelLast, float cycle,
      float maxCapacity, float maxCurrentTotal, float maxCurrent,
      ArrayList<BatteryHistoryItem> allBatteryHistory,
      ArrayList<BatteryHistoryItem> yesterDayBatteryHistory,
      ArrayList<BatteryHistoryItem> beforeYesterDayBatteryHistory) {
    // Only the before-yesterday list is used; every other argument is ignored.
    mValuesBatteryHistory = beforeYesterDayBatteryHistory;
    setData();
    // Redraws without animation; the Y animation runs only from onCreateView.
    mChart.invalidate();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_before_yesterday, container, false);
    // Set before setChart, whose axis setup reads colors through it.
    mContext = getContext();
    setChart(view);
    // Fields outlive the view, so a recreated view redraws the last list; with none yet, the chart
    // shows its no-data text.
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
