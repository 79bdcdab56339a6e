/*
 * Robolectric tests that drive BatteryMaxService with synthetic battery broadcasts and check what
 * it records in BatteryDatabase and which notifications, dialogs and screens it shows. start()
 * fakes the memory figures and starts the service. battery() sends one broadcast, advances the
 * main looper and waits for the database writes it queued, and text() reads a label out of a
 * posted notification by id. Each test calls start() before battery(), since battery() reads the
 * database through the service instance. Sessions follow from the order of broadcasts, so each
 * test first sends a discharging state and then the change it observes.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.battery.BatteryDatabase;
import app.battery.rate.DateUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.ActivityBatteryHistory;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

@RunWith(RobolectricTestRunner.class)
public class BatteryMaxServiceTest {
    /**
     * Values of the plugged extra: 0 for no charger and 1, BatteryManager.BATTERY_PLUGGED_AC, for
     * a wall charger; charge sessions store it as chargingMode.
     */
    private static final int ON_BATTERY = 0, AC = 1;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private static final int FULL = BatteryManager.BATTERY_STATUS_FULL;

    private final Application app = RuntimeEnvironment.getApplication();
    private final BatteryDatabase db = new BatteryDatabase(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Set by start(); battery() reads its private prefs field, so calling battery() first fails
     * with a NullPointerException from the reflective read.
     */
    private BatteryMaxService service;

    /** Starts the service as the main screen does, with RAM at the given share in use. */
    private void start(int ramPercent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        // Divides first to keep the figure exact: for 75, 8,000,000,000 / 100 × 25 = 2,000,000,000
        // bytes free, so 75% is in use, the figure the toolbar shows.
        memory.availMem = memory.totalMem / 100 * (100 - ramPercent);
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // create() then startCommand(0, 1) gives the same lifecycle as a started service, with
        // start id 1.
        service = Robolectric.buildService(BatteryMaxService.class, new Intent(app, BatteryMaxService.class))
                .create().startCommand(0, 1).get();
    }

    /** Sends a battery broadcast, lets the service handle it and waits for the writes it queued. */
    private void battery(int plugged, int level, int status, int tenthsOfDegree) throws Exception {
        // Scale 100 makes level a percent as given, and temperature is in tenths of a degree: 315
        // is 31.5°C, which the toolbar shows as 31°C.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", status)
                .putExtra("temperature", tenthsOfDegree).putExtra("voltage", 4200));
        // Runs the receiver and any main-thread work it posts with a delay of up to 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Both fields are read by name through reflection, so renaming either breaks this helper.
        // Submitting an empty task and waiting on it returns once the tasks queued before it are
        // done, as long as the executor runs its tasks in order.
        Field prefs = BatteryMaxService.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        Field executor = BatteryDatabase.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(prefs.get(service))).submit(() -> { }).get();
    }

    /** A text of a posted notification, null when the notification is not shown. */
    private String text(int notificationId, int viewId) {
        Notification notification = shadowOf(notifications).getNotification(notificationId);
        // A notification that was never posted or has been cancelled comes back as null, which the
        // alert tests use to check a dismissal.
        if (notification == null) return null;
        // The big content view is inflated into a throwaway parent to read its text, so only
        // notifications that set one can be read here.
        TextView view = notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(viewId);
        return view.getText().toString();
    }

    private static List<String> rows(List<BatteryHistoryItem> day) {
        List<String> rows = new ArrayList<>();
        // Each row becomes tag:percent, so "1:50" is a row with tag 1 at 50%.
        for (BatteryHistoryItem item : day) rows.add(item.historyTag + ":" + item.historyPercent);
        return rows;
    }

    @Test
    public void recordsTheDayChartAndEachSessionAndShowsTheToolbarAndTheLastCharge() throws Exception {
        start(75);
        battery(ON_BATTERY, 50, DISCHARGING, 315);
        // 1101 is the id the service runs in the foreground under, and that notification carries
        // the toolbar views read below.
        assertEquals(1101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("75%", text(1101, R.id.tv_ram));
        assertEquals("31°C", text(1101, R.id.tv_battery));
        // The first broadcast of the day writes three rows.
        assertEquals(List.of("0:0", "1:50", "3:50"), rows(db.getBatteryHistoryByDay(0)));

        battery(AC, 45, CHARGING, 320);
        // Plugging in at 45% rewrites the last row to 45 instead of adding one.
        assertEquals(List.of("0:0", "1:50", "3:45"), rows(db.getBatteryHistoryByDay(0)));
        // The same change closes the discharge session from 50% to 45%.
        BatteryUseHistoryItem discharge = db.getDischargingHistory(0).get(0);
        assertEquals(50, discharge.dischargingLevelStart);
        assertEquals(45, discharge.dischargingLevelEnd);

        battery(AC, 100, FULL, 330);
        // Full and then unplugged closes the charge session. Status 0 and the healthy counter mark
        // a charge unplugged within half an hour of full, and notification 1095 reports it.
        battery(ON_BATTERY, 100, DISCHARGING, 330);
        BatteryUseHistoryItem charge = db.getChargingHistory(0).get(0);
        assertEquals(45, charge.chargingLevelStart);
        assertEquals(100, charge.chargingLevelEnd);
        assertEquals(AC, charge.chargingMode);
        assertEquals(0, charge.chargingStatus);
        assertEquals(1, db.getStaticInt("KEY_STATUS_HEALTHY"));
        assertEquals(app.getString(R.string.charge_history), text(1095, R.id.tv_notify_title));
        assertEquals("45% → 100%", text(1095, R.id.tv_charge_quantity));
    }

    @Test
    public void alertsOnLowBatteryHighTemperatureHighMemoryAndFullCharge() throws Exception {
        start(90);
        // With 90% of memory in use and the level at 15%, the low-battery (1092) and high-memory
        // (1096) alerts post, while 31.5°C raises no temperature alert (1097).
        battery(ON_BATTERY, 15, DISCHARGING, 315);
        assertEquals(app.getString(R.string.battery_low), text(1092, R.id.tv_notify_title));
        assertEquals(app.getString(R.string.memory_high), text(1096, R.id.tv_notify_title));
        assertNull(text(1097, R.id.tv_notify_title));

        // 42.0°C at the same level is enough for the temperature alert.
        battery(ON_BATTERY, 15, DISCHARGING, 420);
        assertEquals(app.getString(R.string.temp_high), text(1097, R.id.tv_notify_title));

        // A full charge at 30.0°C posts the full alert (1093) and 1091, and removes the
        // low-battery and temperature alerts.
        battery(AC, 100, FULL, 300);
        assertEquals(app.getString(R.string.battery_is_fully_charged), text(1093, R.id.tv_notify_title));
        assertEquals(app.getString(R.string.smart_charging), text(1091, R.id.tv_notify_title));
        assertNull(text(1092, R.id.tv_notify_title));
        assertNull(text(1097, R.id.tv_notify_title));
    }

    @Test
    public void withOverlaysAllowedOpensTheChargingMonitorTheFullDialogAndTheChargeHistory() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Both features are switched on before start(), so they are in place when the charger
        // events arrive.
        db.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
        db.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
        start(50);
        battery(ON_BATTERY, 80, DISCHARGING, 300);
        // Plugging in after a discharging state opens the charging monitor, with the settings
        // button shown.
        battery(AC, 80, CHARGING, 300);
        Intent monitor = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertTrue(monitor.getBooleanExtra("EXTRA_SHOW_BUTTON_SETTING", false));

        // With overlays allowed, the full charge also shows a dialog with the level on it.
        battery(AC, 100, FULL, 300);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals("100%", ((TextView) full.findViewById(R.id.tv_battery_percent)).getText().toString());
        // Tapping beside the dialog closes it and leaves the reminder in the notification shade.
        full.cancel();
        // Lets the cancel handling posted on the main thread run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(full.isShowing());
        assertEquals(app.getString(R.string.battery_is_fully_charged), text(1093, R.id.tv_notify_title));

        battery(ON_BATTERY, 100, DISCHARGING, 300);
        // With the history screen enabled, the unplug opens it and posts no 1095 notification.
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBatteryHistory.class.getName(), history.getComponent().getClassName());
        assertNull(text(1095, R.id.tv_notify_title));
    }

    @Test
    public void aChargeLeftPluggedMoreThanHalfAnHourAfterFullCountsAsOvercharged() throws Exception {
        start(50);
        battery(ON_BATTERY, 40, DISCHARGING, 300);
        battery(AC, 40, CHARGING, 300);
        // Three charges follow: 40→70 unplugged before full, 70→100 unplugged at once after full,
        // and 90→100 left plugged past full.
        battery(ON_BATTERY, 70, DISCHARGING, 300);
        battery(AC, 70, CHARGING, 300);
        battery(AC, 100, FULL, 300);
        battery(ON_BATTERY, 100, DISCHARGING, 300);
        battery(AC, 90, CHARGING, 300);
        battery(AC, 100, FULL, 300);
        // Moves the recorded full time 31 minutes back, so the next unplug sees more than half an
        // hour past full without the test waiting.
        db.saveStaticLong("KEY_HISTORY_TIME_REALLY_FULL", System.currentTimeMillis() - 31 * 60_000L);
        battery(ON_BATTERY, 100, DISCHARGING, 300);

        List<BatteryUseHistoryItem> charges = db.getChargingHistory(0);
        // The list is oldest first: status 1 for the charge stopped short of full, 0 for the one
        // unplugged in time and 2 for the overcharge, whose extra time covers the 31 minutes.
        assertEquals(1, charges.get(0).chargingStatus);
        assertEquals(0, charges.get(1).chargingStatus);
        assertEquals(2, charges.get(2).chargingStatus);
        assertTrue(charges.get(2).chargingDurationOver >= 31 * 60_000L);
        // Each status adds one to its own counter.
        assertEquals(1, db.getStaticInt("KEY_STATUS_NORMAL"));
        assertEquals(1, db.getStaticInt("KEY_STATUS_HEALTHY"));
        assertEquals(1, db.getStaticInt("KEY_STATUS_OVER"));
    }

    @Test
    public void onANewDayTodaysChartMovesToYesterdayClosedAtMidnight() throws Exception {
        start(50);
        battery(ON_BATTERY, 50, DISCHARGING, 300);
        // Writing yesterday's date as the chart's day, with commit() so it lands at once, makes
        // the next broadcast the first of a new day.
        app.getSharedPreferences("BATTERY_INFO", 0).edit()
                .putString("BATTERY_HISTORY_TODAY", DateUtils.getYesterdayDate(false)).commit();
        battery(ON_BATTERY, 49, DISCHARGING, 300);

        // Yesterday's chart gets a closing row at the new level 49.
        assertEquals(List.of("0:0", "1:50", "2:49"), rows(db.getBatteryHistoryByDay(1)));
        List<BatteryHistoryItem> yesterday = db.getBatteryHistoryByDay(1);
        // Its time is 24, the end of that day.
        assertEquals(24f, yesterday.get(2).historyTime, 0f);
        List<BatteryHistoryItem> today = db.getBatteryHistoryByDay(0);
        // Today opens from time 0 with the same level and then its regular row.
        assertEquals(List.of("2:49", "3:49"), rows(today));
        assertEquals(0f, today.get(0).historyTime, 0f);
    }
}
