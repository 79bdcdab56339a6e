/*
 * Seeds four temperature samples, two for today and two for yesterday, then opens the battery
 * monitor. A sticky ACTION_BATTERY_CHANGED broadcast sets the live level, health, temperature and
 * voltage. The test then opens the live-temperature sheet and pages between the day charts, backs
 * out, reaches the results view, and leaves through its home button. Each click waits 550 ms of
 * wall-clock time and then idles the driver.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

/** The battery monitor, opened as the main screen's battery tool button opens it. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(Activity screen, int id) throws InterruptedException {
        // The real sleep spaces clicks by wall-clock time, which driver.idle alone may not
        // advance. ChargeHistoryJobTest uses the same spacing.
        Thread.sleep(550);
        screen.findViewById(id).performClick();
        driver.idle(1000);
    }

    /** Samples of today (day 0) and yesterday (day 1) feed the detail sheet's day charts. */
    @Test
    public void dashboardDetailSheetWithDayChartsThenResults() throws Exception {
        BatteryDatabase db = new BatteryDatabase(app);
        // The first argument picks the day (0 today, 1 yesterday). The fourth is the temperature
        // the sheet reports: 30 and 36 today, 25 and 27 yesterday.
        db.saveBatteryHistory(new BatteryHistoryItem(0, 9f, 80, 30f, 4.1f, 500, 40, 1));
        db.saveBatteryHistory(new BatteryHistoryItem(0, 10f, 70, 36f, 4.0f, 400, 50, 3));
        db.saveBatteryHistory(new BatteryHistoryItem(1, 9f, 60, 25f, 4.0f, 300, 40, 1));
        db.saveBatteryHistory(new BatteryHistoryItem(1, 11f, 50, 27f, 3.9f, 300, 40, 3));
        db.closeDatabase();
        Activity screen = driver.start(new Intent(app, BatteryMonitorActivity.class)
                .putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false).putExtra("EXTRA_COUNT_SHOW_FULL_AD", 0L));
        driver.idle(2000);
        // After the 2000 ms idle, the scanning overlay is already gone.
        assertEquals(View.GONE, screen.findViewById(R.id.sub_view_battery_scanning).getVisibility());

        // Extras are in Android's units: temperature 312 tenths of a degree shows as 31.2°C,
        // voltage 4200 mV as 4.2V, and level 55 of scale 100 as "55% available".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        driver.idle(1500);
        assertEquals("55% available", text(screen, R.id.tv_battery_level));
        assertEquals("Good", text(screen, R.id.tv_battery_healthy_value));
        assertEquals("31.2°C", text(screen, R.id.tv_battery_temperature_value));
        assertEquals("4.2V", text(screen, R.id.tv_battery_volt_value));

        click(screen, R.id.btn_live_temp);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_battery_information).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chart_battery_information_temp).getVisibility());
        assertEquals("30.00°C", text(screen, R.id.tv_info_min_value));
        assertEquals("36.00°C", text(screen, R.id.tv_info_max_value));
        LineChart today = screen.findViewById(R.id.chart_battery_information_temp).findViewById(R.id.today_chart);
        assertEquals(3, today.getData().getEntryCount()); // both samples, and the newest as its marker
        ((ViewPager) screen.findViewById(R.id.chart_battery_information_temp)).setCurrentItem(1);
        // Paging the chart to item 1 switches the min and max to yesterday's samples.
        assertEquals("25.00°C", text(screen, R.id.tv_info_min_value));
        assertEquals("27.00°C", text(screen, R.id.tv_info_max_value));
        // Back closes only the information sheet; the activity keeps running.
        screen.onBackPressed();
        driver.idle(500);
        assertEquals(View.GONE, screen.findViewById(R.id.view_battery_information).getVisibility());

        click(screen, R.id.btn_got_it);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_view_results_information).getVisibility());
        assertEquals("Completed", text(screen, R.id.tv_clean_junk_done_info));
        // Got it leads to the results view, and its home button then finishes the activity.
        click(screen, R.id.btn_results_home);
        assertTrue(screen.isFinishing());
    }
}
