/*
 * A Fragment that draws one day's battery voltage history as a line chart, using the yesterdayData
 * list it receives through ChartDataListener. onCreateView builds and styles the chart, then plots
 * whatever data is already held. onDataUpdated stores a new voltage range and list, re-applies the
 * Y axis, and redraws. setData and setYAxis both read the fields mMinVolt, mMaxVolt and
 * mValuesBatteryHistory, so those fields must be set before either is called.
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


import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.battery.rate.AppConstants;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import app.chart.ChartDataListener;

/**
 * Voltage history chart; onDataUpdated must be called only after onCreateView, since it uses the
 * chart built there.
 */
public class FragmentVoltYesterday extends Fragment implements ChartDataListener {

    private LineChart mChart;
    private FontManager mFontManager;
    private Context mContext;
    private YAxis yAxis;
    private XAxis xAxis;

    /**
     * These are the Y axis bounds used until onDataUpdated supplies real ones. setYAxis pads each
     * side by 0.1 V.
     */
    private float mMinVolt = 1.0f, mMaxVolt = 5.0f;
    private ArrayList<BatteryHistoryItem> mValuesBatteryHistory;

    /**
     * The FontManager is kept only in a field, and the arguments Bundle stays empty. setChart
     * treats a null font manager as no custom typeface.
     */
    public static FragmentVoltYesterday newInstance(FontManager font) {
        Bundle args = new Bundle();
        FragmentVoltYesterday fragment = new FragmentVoltYesterday();
        fragment.setArguments(args);
        fragment.setFont(font);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters here. mContext must be set before setChart, because setXAxis and
        // setYAxis read colours through it. setChart must run before setData, which writes into
        // mChart.
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
        mContext = getContext();
        setChart(view);
        setData();
        mChart.invalidate();
        // The chart animates vertically over AppConstants.delayMs with an ease-in-circ curve. This
        // runs only on first creation, not on later data updates.
        mChart.animateY(AppConstants.delayMs, Easing.EaseInCirc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setChart(View view) {
        // This stays null when no FontManager was supplied.
        Typeface fontRobotoLight = null;
        if (mFontManager != null) {
            fontRobotoLight = mFontManager.getRegularTypeface();
        }
        mChart = view.findViewById(R.id.yesterday_chart);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        // Touch is disabled and the right axis is hidden, so the chart is display-only and volts
        // show on the left axis alone.
        mChart.setTouchEnabled(false);
        mChart.setNoDataText(getString(R.string.no_chart_data_available));
        mChart.setNoDataTextTypeface(fontRobotoLight);

        setXAxis();
        setYAxis();
        xAxis.setTypeface(fontRobotoLight);
        yAxis.setTypeface(fontRobotoLight);
        mChart.getAxisRight().setEnabled(false);
    }

    @Override
    public void onDataUpdated(boolean isCelsius, float minTemp, float maxTemp, float minVolt, float maxVolt,
                             float minCurrent, float maxCurrent, ArrayList<BatteryHistoryItem> todayData,
                             ArrayList<BatteryHistoryItem> yesterdayData, ArrayList<BatteryHistoryItem> beforeYesterdayData) {

        // Only the voltage range and the yesterday list are used. The temperature, current, today
        // and before-yesterday arguments are ignored.
        mMinVolt = minVolt;
        mMaxVolt = maxVolt;
        this.mValuesBatteryHistory = yesterdayData;
        // setYAxis is called again so the new min and max voltage take effect before the data is
        // re-plotted.
        setYAxis();
        setData();
        mChart.invalidate();
    }

    private void setData() {
        try {
            // With no data the method returns early, leaving mChart as it was, which means either
            // its previous data or its no-data text.
            if (mValuesBatteryHistory == null || mValuesBatteryHistory.isEmpty()) {
                return;
            }

            // The sort is done in place, so the list passed to onDataUpdated is reordered too.
            Collections.sort(mValuesBatteryHistory, new SystemUtils.ValueComparator());

            LineData data = new LineData();
            ArrayList<Entry> mEntriesYesterday = new ArrayList<>();
            ArrayList<Entry> mEntriesLogo = new ArrayList<>();

            for (int i = 0; i < mValuesBatteryHistory.size(); i++) {
                float mVolt = mValuesBatteryHistory.get(i).historyVolt;
                float mVolt1 = mValuesBatteryHistory.get(i).historyVolt;

                // A begin record is joined to the following record by a dashed segment
                if (mValuesBatteryHistory.get(i).historyTag == AppConstants.kindNone && i + 1 < mValuesBatteryHistory.size()) {
                    mVolt1 = mValuesBatteryHistory.get(i + 1).historyVolt;
                    mEntriesYesterday.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mVolt));
                    mEntriesYesterday.add(new Entry(mValuesBatteryHistory.get(i + 1).historyTime, mVolt1));
                }
                // Every record whose tag is not kindNone becomes a point on the solid line with
                // filled circles.
                if (mValuesBatteryHistory.get(i).historyTag != AppConstants.kindNone) {
                    mEntriesLogo.add(new Entry(mValuesBatteryHistory.get(i).historyTime, mVolt));
                }
            }
            LineDataSet setYesterday = new LineDataSet(mEntriesYesterday, "");
            setYesterday.setColor(AppConstants.colorPrimary);
            // The dash pattern is 10 units drawn, then 10 units of gap, with phase 0.
            setYesterday.enableDashedLine(10, 10, 0);
            setYesterday.setDrawCircles(false);
            setYesterday.setLineWidth(AppConstants.scaleFactor / 2.0f);
            setYesterday.setDrawValues(false);

            LineDataSet setLogo = new LineDataSet(mEntriesLogo, "");
            setLogo.setMode(LineDataSet.Mode.LINEAR);
            setLogo.setColor(AppConstants.colorPrimary);
            setLogo.setCircleColor(AppConstants.colorPrimary);
            setLogo.setDrawCircles(true);
            setLogo.setDrawCircleHole(false);
            setLogo.setLineWidth(AppConstants.scaleFactor);
            setLogo.setCircleRadius(AppConstants.scaleFactor / 2.0f);
            setLogo.setFormLineWidth(AppConstants.scaleFactor);
            setLogo.setDrawValues(false);
            setLogo.setDrawFilled(true);
            setYesterday.setDrawFilled(true);

            Drawable drawable = ContextCompat.getDrawable(mContext, AppConstants.gradientGreen);
            setYesterday.setFillDrawable(drawable);
            setLogo.setFillDrawable(drawable);

            // A data set is added only if it has entries, so a day with no kindNone pairs shows
            // only the solid line.
            if (!mEntriesYesterday.isEmpty()) {
                data.addDataSet(setYesterday);
            }
            if (!mEntriesLogo.isEmpty()) {
                data.addDataSet(setLogo);
            }
            mChart.setData(data);
        } catch (Exception ignored) {
        }
    }

    private void setFont(FontManager font) {
        this.mFontManager = font;
    }

    private void setXAxis() {
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The X value is read as fractional hours. For example, 13.5 gives hour 13 and
                // minute (0.5 × 60) = 30, so the label is "13:30".
                int i = (int) value;
                int hour = (int) value;
                int minute = (int) ((value - i) * (float) 60);
                return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            }
        });
        // The range runs 0.1 beyond each end of the 0 to 24 hour span, so points at midnight are
        // not clipped at the edges.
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
                // A value of exactly 0 gets an empty label. Any other value is printed with two
                // decimals, so 3.857 shows as "3.86V".
                if (value == 0.0f) {
                    return "";
                }
                return String.format(Locale.getDefault(), "%.2fV", value);
            }
        });
        // With a range of 3.7 to 4.2, the axis spans 3.6 to 4.3 V.
        yAxis.setAxisMaximum(mMaxVolt + 0.1f);
        yAxis.setAxisMinimum(mMinVolt - 0.1f);
        // A dash length of 20 with a space length of 0 gives grid lines drawn with no gaps.
        yAxis.enableGridDashedLine(20f, 0f, 0f);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(mContext.getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(mContext.getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(mContext.getResources().getColor(R.color.axis_line_color));
    }
}
