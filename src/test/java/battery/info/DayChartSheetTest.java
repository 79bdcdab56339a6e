/*
 * Feeds BatteryInfoPanel's six 3-day chart pagers with two or three samples a day and checks what
 * each chart page plots. feedPages keeps a fixed order. Ranges and averages from SystemUtils go to
 * setSeries first. Then each info mode is shown once with the main looper idled, so the pagers
 * create their fragments. Last, every fragment that listens for data or ranges gets today's ranges
 * and all three days' samples. Pages run oldest to newest, so page 0 is the day before yesterday
 * and page 2 is today. Each page's points are compared as x:y strings with that day's samples.
 */
package battery.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import app.chart.ChartDataListener;
import app.chart.ChartRangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

/**
 * The detail sheet's 3-day pagers, fed the way the battery and memory monitors feed them: ranges
 * and averages from SystemUtils, then every chart page told of the three days' samples.
 */
@RunWith(RobolectricTestRunner.class)
public class DayChartSheetTest {
    private AppCompatActivity activity;
    private BatteryInfoPanel panel;
    /** Samples of today, yesterday and the day before, in that order, as the monitors pass them. */
    private final List<ArrayList<BatteryHistoryItem>> days = new ArrayList<>();
    /** The six 3-day pagers: temperature, voltage, current, power, level and RAM. */
    private static final int[] PAGERS = {R.id.chart_battery_information_temp, R.id.chart_battery_information_volt,
            R.id.chart_battery_information_current_avg, R.id.chart_battery_charging_speed,
            R.id.chart_battery_information_level, R.id.chart_ram_percent};

    @Before
    public void openSheet() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.layout_battery_info_panel);
        panel = new BatteryInfoPanel(activity, new FontManager(activity));
        // The first argument is the day index d, and every value shifts with d, so each day and
        // metric gives points distinct from the other days.
        for (int d = 0; d < 3; d++) {
            // Two readings a day: temperature 30+d °C, 3.8+d/10 V, 500+100d mA, level 50+d %, RAM 40+d %.
            days.add(new ArrayList<>(Arrays.asList(
                    new BatteryHistoryItem(d, 8f, 50 + d, 30 + d, 3.8f + d / 10f, 500 + 100 * d, 40 + d, 1),
                    new BatteryHistoryItem(d, 9.5f, 60 + d, 32 + d, 4.0f + d / 10f, 700 + 100 * d, 45 + d, 2))));
        }
    }

    private void feedPages() {
        // One ranges array and one averages array per day, with index 0 for today.
        float[][] ranges = new float[3][];
        float[][] averages = new float[3][];
        for (int d = 0; d < 3; d++) {
            ranges[d] = SystemUtils.computeRanges(days.get(d));
            averages[d] = SystemUtils.computeAverages(days.get(d));
        }
        panel.setSeries(ranges[0], ranges[1], ranges[2], averages[0], averages[1], averages[2], true);
        // Each of the six modes is shown and the looper idled, so that its pager's page fragments
        // exist and are attached before any data is sent to them.
        for (int mode : new int[]{6, 7, 8, 10, 11, 22}) {
            panel.showBatteryInfo(mode, 0, R.string.memory, "", R.color.color_green, R.string.memory);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only today's ranges reach the listeners: indices 0 to 5 with the data update, 10 and 11
        // with the range update.
        float[] r = ranges[0];
        // Only fragments attached to the activity's manager are told, so a page that was never
        // created gets no data.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChartDataListener) {
                ((ChartDataListener) f).onDataUpdated(true, r[0], r[1], r[2], r[3], r[4], r[5], days.get(0), days.get(1), days.get(2));
            }
            if (f instanceof ChartRangeListener) {
                ((ChartRangeListener) f).onRangeUpdated(r[10], r[11], days.get(0), days.get(1), days.get(2));
            }
        }
    }

    /** The chart of the pager's page at position (0 = day before yesterday, 2 = today). */
    private LineChart page(int pagerId, int position) {
        ViewPager pager = activity.findViewById(pagerId);
        // Every pager must hold exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        FragmentManager fm = activity.getSupportFragmentManager();
        // Finds the page by the tag that the fragment pager adapter gives its fragments,
        // android:switcher:<pager id>:<position>, and takes the fragment's root view as the chart.
        return (LineChart) fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    @Test
    public void eachPagePlotsItsDaysSamplesOfItsMetric() {
        feedPages();
        // One function per pager, in PAGERS order. Power is current times voltage over 1000; for
        // example, today's first sample gives 500 × 3.8 / 1000 = 1.9.
        List<Function<BatteryHistoryItem, Float>> metrics = Arrays.asList(
                s -> s.historyTemp, s -> s.historyVolt, s -> (float) s.historyCurrent,
                s -> s.historyCurrent * s.historyVolt / 1000f, s -> (float) s.historyPercent, s -> (float) s.historyMemory);
        for (int p = 0; p < PAGERS.length; p++) {
            for (int position = 0; position < 3; position++) {
                TreeSet<String> expected = new TreeSet<>();
                // Position p shows day 2 - p, so position 0 is the oldest day and position 2 is
                // today.
                for (BatteryHistoryItem s : days.get(2 - position)) {
                    // Points are compared as sets of time:value strings, so order and the split
                    // into data sets don't matter, but two equal points would count as one.
                    expected.add(s.historyTime + ":" + metrics.get(p).apply(s));
                }
                TreeSet<String> plotted = new TreeSet<>();
                // The entries of all the chart's data sets are merged, since one day may be drawn
                // as several lines.
                for (LineDataSet set : page(PAGERS[p], position).getData().getDataSets()) {
                    for (Entry e : set.getEntries()) plotted.add(e.getX() + ":" + e.getY());
                }
                assertEquals("pager " + p + " page " + position, expected, plotted);
            }
        }
    }

    @Test
    public void aDayEndingInAStartRecordIsStillPlotted() {
        for (int d = 0; d < 3; d++) {
            // Each day gains a last sample at 23 with level 0 and tag 0, and every page must still
            // have chart data.
            days.get(d).add(new BatteryHistoryItem(d, 23f, 0, 31f, 3.9f, 600, 42, 0));
        }
        feedPages();
        for (int p = 0; p < PAGERS.length; p++) {
            for (int position = 0; position < 3; position++) {
                assertNotNull("pager " + p + " page " + position, page(PAGERS[p], position).getData());
            }
        }
    }

    @Test
    public void pagesWithoutSamplesSayNoData() {
        // All three days are emptied, so setSeries and the listeners get empty lists.
        for (ArrayList<BatteryHistoryItem> day : days) day.clear();
        feedPages();
        LineChart chart = page(R.id.chart_battery_information_volt, 1);
        // Yesterday's page must have no data and show the app's no-data string instead.
        assertNull(chart.getData());
        assertEquals(activity.getString(R.string.no_chart_data_available), chart.getNoDataText());
    }

    @Test
    public void temperatureAndLevelSheetsShowTheirOwnFigures() {
        feedPages();
        // Mode 6 shows today's temperatures: minimum 30 and maximum 32 from its two samples, with
        // two decimals and °C.
        panel.showBatteryInfo(6, 0, R.string.memory, "", R.color.color_green, R.string.memory);
        assertEquals("30.00°C", ((TextView) activity.findViewById(R.id.tv_info_min_value)).getText().toString());
        assertEquals("32.00°C", ((TextView) activity.findViewById(R.id.tv_info_max_value)).getText().toString());
        // Mode 11 shows levels as whole percents: minimum 50 and average (50 + 60) / 2 = 55.
        panel.showBatteryInfo(11, 0, R.string.memory, "", R.color.color_green, R.string.memory);
        assertEquals("50%", ((TextView) activity.findViewById(R.id.tv_info_min_value)).getText().toString());
        assertEquals("55%", ((TextView) activity.findViewById(R.id.tv_info_average_value)).getText().toString());
    }
}
