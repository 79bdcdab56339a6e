/*
 * Draws a history list as a static line chart of power across a 24-hour axis, bound to the
 * yesterday_chart view. onCreateView builds the chart and then calls setData; doUpdateData stores
 * the second of its three history lists, recomputes a symmetric watt range and redraws. Samples
 * are sorted by time and split into a dashed segment after each begin-tagged sample and a solid
 * line of the rest, filled with a gradient chosen from the sign of the history's minimum and
 * maximum. No end-tag marker is drawn, and the loop always walks the whole list.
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

public class FragmentChargingSpeedYesterday extends Fragment implements DoUpdateData {

    private LineChart mChart;
    private Context mContext;
    private FontsUtils mFontsUtils;
    private XAxis xAxis;
    private YAxis yAxis;
    /**
     * Default y range until doUpdateData runs; setYAxis pads it to -10.5 to 10.5.
     */
    private float mMinWatt = -10;
    private float mMaxWatt = 10;

    /**
     * Shares the list reference passed to doUpdateData, so sorting in setData reorders the
     * caller's list.
     */
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    /**
     * FontsUtils is stored in a field rather than the Bundle, so an instance recreated by the
     * framework draws with a null typeface.
     */
    public static FragmentChargingSpeedYesterday newInstance(FontsUtils fontsUtils) {
        Bundle args = new Bundle();
        FragmentChargingSpeedYesterday fragment = new FragmentChargingSpeedYesterday();
        fragment.setArguments(args);
        fragment.setFont(fontsUtils);
        return fragment;
    }

    /**
     * Needs mContext already set for the axis colors, and assigns mChart, which setData and
     * doUpdateData dereference.
     */
    private void setChart(View rootView) {

        Typeface typeface = null;
        if (mFontsUtils != null) {
            typeface = mFontsUtils.getFontProductSansRegular();
        }

        mChart = rootView.findViewById(R.id.yesterday_chart);
        // no description text
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);

        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(typeface);

        setXAxis();
        setYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * When the list is null or empty nothing is changed, so the chart keeps any data from an
     * earlier update; exceptions are printed and also leave the chart as it was.
     */
    private void setData() {
        try {
            if (mValuesBatteryHistory != null && !mValuesBatteryHistory.isEmpty()) {
                // Time order makes each begin sample's i + 1 neighbour the next reading in time.
                Collections.sort(mValuesBatteryHistory, new Utils.sortByTime());

                LineData data = new LineData();

                ArrayList<Entry> values = new ArrayList<>();
                ArrayList<Entry> beginTag = new ArrayList<>();

                for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                    float time = (float) mValuesBatteryHistory.get(i).historyTime;
                    float current = mValuesBatteryHistory.get(i).historyCurrent;
                    float volt = mValuesBatteryHistory.get(i).historyVolt;
                    // Current times voltage over 1000, the same formula doUpdateData uses for the
                    // range, so 1500 and 4 plot at 6.0.
                    float watt = (current * volt) / 1000;

                    // dashed segment from a begin marker to the following sample
                    if (mValuesBatteryHistory.get(i).historyTag == Constants.BATTERY_BEGIN
                            && i + 1 < mValuesBatteryHistory.size()) {
                        // A begin sample adds itself and its successor to the dashed set and stays
                        // out of the solid line; at the last index it adds nothing.
                        beginTag.add(new Entry(mValuesBatteryHistory.get(i).historyTime,
                                (mValuesBatteryHistory.get(i).historyCurrent * mValuesBatteryHistory.get(i).historyVolt) / 1000));
                        beginTag.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime,
                                (mValuesBatteryHistory.get(i + 1).historyCurrent * mValuesBatteryHistory.get(i + 1).historyVolt) / 1000));
                    }
                    // Every sample that is not a begin marker, end-tagged ones included, goes into
                    // the solid line.
                    if (mValuesBatteryHistory.get(i).historyTag != Constants.BATTERY_BEGIN) {
                        values.add(new Entry(time, watt));
                    }
                }

                LineDataSet beginTagSet = new LineDataSet(beginTag, "");
                beginTagSet.setColor(Constants.COLOR_LINE);
                beginTagSet.enableDashedLine(10f, 10f, 0f);
                beginTagSet.setDrawCircles(false);
                // Thinner than the main line, so the lead-in reads as separate from the measured
                // curve.
                beginTagSet.setLineWidth(Constants.LINE_WIDTH / 2);
                beginTagSet.setDrawValues(false);

                LineDataSet valuesSet = new LineDataSet(values, "");
                valuesSet.setMode(LineDataSet.Mode.LINEAR);
                valuesSet.setColor(Constants.COLOR_LINE);
                valuesSet.setCircleColor(Constants.COLOR_LINE);
                valuesSet.setDrawCircles(true);
                valuesSet.setDrawCircleHole(false);
                valuesSet.setLineWidth(Constants.LINE_WIDTH);
                valuesSet.setCircleRadius(Constants.LINE_WIDTH / 2);
                valuesSet.setFormLineWidth(Constants.LINE_WIDTH);
                valuesSet.setDrawValues(false);

                valuesSet.setDrawFilled(true);
                beginTagSet.setDrawFilled(true);

                // Indices 4 and 5 of the helper's result serve as the minimum and maximum that
                // choose the fill.
                float[] arrayData = Utils.findMinMaxHistory(mValuesBatteryHistory);
                float minValue = arrayData[4];
                float maxValue = arrayData[5];
                Drawable drawable;
                // Both signs pick the centre gradient, negatives only the bottom one, positives
                // only the top one, and neither (such as all zeros) a transparent fill.
                if (minValue < 0 && maxValue > 0)
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center);
                else if (minValue < 0)
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_bottom);
                else if (maxValue > 0)
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_green_center_top);
                else
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.gradient_transparent);

                beginTagSet.setFillDrawable(drawable);
                valuesSet.setFillDrawable(drawable);

                // Only non-empty sets are added; the dashed set goes first, so the solid line is
                // drawn over it.
                if (!beginTag.isEmpty())
                    data.addDataSet(beginTagSet);
                if (!values.isEmpty())
                    data.addDataSet(valuesSet);

                mChart.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFont(FontsUtils fontsUtils) {
        this.mFontsUtils = fontsUtils;
    }


    private void setXAxis() {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // x values are hours with the fraction as minutes: 7.5 becomes 07:30.
                int hour = (int) value;
                int minute = (int) ((value - hour) * 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });

        // Slightly wider than 0 to 24 hours so points at the edges stay visible.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Runs at setup and on each update, reapplying the current watt bounds with 0.5 of margin on
     * each side.
     */
    private void setYAxis() {
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%.1fW", value);
            }
        });

        yAxis.setAxisMaximum(mMaxWatt + 0.5f);
        yAxis.setAxisMinimum(mMinWatt - 0.5f);
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Needs the view created first, since it uses mChart. It ignores the charging flag and x
     * positions and keeps the second list argument, the one named valuesToday here.
     */
    @Override
    public void doUpdateData(boolean isCharging,
                             float mXToday,
                             float mXYesterday,
                             float mMinAmpere,
                             float mMaxAmpere,
                             float mMinVoltage,
                             float mMaxVoltage,
                             ArrayList<BatteryHistoryItem> valuesYesterday,
                             ArrayList<BatteryHistoryItem> valuesToday,
                             ArrayList<BatteryHistoryItem> valuesTomorrow) {
        // The largest magnitudes give a symmetric range: voltages -4 and 4.2 with currents -2000
        // and 1500 give 4.2 * 2000 / 1000 = 8.4, so the axis spans -8.9 to 8.9.
        float maxVoltage = Math.max(Math.abs(mMinVoltage), mMaxVoltage);
        float maxAmpere = Math.max(Math.abs(mMinAmpere), mMaxAmpere);
        mMinWatt = -(maxVoltage * maxAmpere / 1000);
        mMaxWatt = ((maxVoltage) * maxAmpere / 1000);

        mValuesBatteryHistory = valuesToday;

        // The y range is reset before setData so the redraw pairs the new bounds with the new
        // points.
        setYAxis();
        setData();
        mChart.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yesterday, container, false);
        // Captured before setChart, which reads colors through it.
        mContext = getContext();

        setChart(rootView);

        setData();

        mChart.invalidate();
        // Animates only on view creation; updates through doUpdateData redraw without it.
        mChart.animateY(Constants.CHART_ANIMATE_DURATION, Easing.EaseInCirc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
