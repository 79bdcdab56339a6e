/*
 * Exercises four tool screens reached from the main screen's buttons, plus the anti-theft alarm
 * raised by BatteryMaxService. Robolectric shadows supply the device state each screen reads:
 * memory figures, installed packages with usage stats, the usage-access mode and battery
 * broadcasts. Helpers open a tool as the launch path does, poll a screen's own state fields, tap
 * after a real pause and trace unlock patterns as touch events. Private state is read by
 * reflection where no view shows it, and the billing singleton is cleared after each test.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.battery.BatteryDatabase;
import app.battery.rate.BatteryInfoUtil;
import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.service.BatteryMaxService;

/** CPU monitor, running apps, device information and anti-theft, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private final BatteryDatabase prefs = new BatteryDatabase(app);

    @After
    public void forgetBilling() throws Exception {
        // BillingDataSource keeps itself in this static field, and statics can outlive one test in
        // the same sandbox, so the field is set back to null before the next test.
        Field instance = BillingDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the main screen as the launch screen does, then taps one of its tool buttons. */
    private Activity openTool(int button) {
        // Sets the flag that the language screen's first-run Done saves, so the button tap lands
        // on the main screen instead of the language picker.
        prefs.saveStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST", true);
        driver.start(new Intent(app, BatteryMaxActivity.class));
        driver.settle(1000);
        driver.current().findViewById(button).performClick();
        return driver.settle(1000);
    }

    /** Lets time pass until the screen is done, with real pauses for work on other threads. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 100 ms app time plus 20 ms of real sleep, about 10 s of app
        // time in all. It returns quietly at the limit, so any failure shows in the assertions
        // that follow.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            driver.idle(100);
            Thread.sleep(20);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity screen, int id) throws InterruptedException {
        // A real pause of just over half a second before every tap, separate from the app time
        // that driver.idle advances.
        Thread.sleep(510);
        screen.findViewById(id).performClick();
    }

    private void battery(int plugged, int temperature) {
        // An ordinary, not sticky, broadcast at 60 of 100, followed by 100 ms of app time so
        // receivers can run. Temperature is in tenths of a degree, so 312 reads as "31°C" in whole
        // degrees.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("temperature", temperature).putExtra("technology", "Li-ion"));
        driver.idle(100);
    }

    private void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid and package, which decides whether
        // the running-apps screen asks for access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Draws a pattern through the given dots (0..8, row by row) on the screen's pattern view. */
    private void draw(Activity screen, int... dots) {
        View grid = screen.findViewById(R.id.plv_pass);
        for (int i = 0; i < dots.length; i++) {
            // Each dot maps to the centre of its cell in a 3 by 3 grid, with column dot % 3 and
            // row dot / 3, plus half a cell. Dot 4 lands at (1.5 w/3, 1.5 h/3), the middle; dot 8
            // lands at (2.5 w/3, 2.5 h/3).
            float x = (dots[i] % 3 + .5f) * grid.getWidth() / 3, y = (dots[i] / 3 + .5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        driver.idle(50);
    }

    @Test
    public void cpuMonitorShowsCoresClocksUsageAndItsDetailPanels() throws Exception {
        CPUMonitorActivity cpu = (CPUMonitorActivity) openTool(R.id.btn_cpu_monitor);
        // Polls the activity's exitMode until it is 1, then gives 400 ms more of app time before
        // the scanning panel is expected gone.
        await(() -> cpu.exitMode == 1);
        driver.idle(400);
        assertEquals(View.GONE, cpu.findViewById(R.id.sub_view_cpu_scanning).getVisibility());
        assertEquals(String.format("%2d", BatteryInfoUtil.getCoreCount()), text(cpu, R.id.tv_cores));
        assertTrue(text(cpu, R.id.tv_cpu0).matches("\\d+ MHz|\\d\\.\\d\\d GHz"));
        // One line per group of cores with the same clock and name, the last core alone too.
        assertEquals("4x A 1.80 GHz\n3x B 2.40 GHz\n1x C 3.00 GHz", CPUMonitorActivity.formatCpuSummary(
                new int[]{1800000, 1800000, 1800000, 1800000, 2400000, 2400000, 2400000, 3000000},
                new String[]{"A", "A", "A", "A", "B", "B", "B", "C"}));
        String usage = text(cpu, R.id.tv_cpu_performance_value);
        assertTrue(usage.matches("\\d+%"));
        assertEquals(30, ((LineChart) cpu.findViewById(R.id.line_chart_cpu_info)).getData().getEntryCount());

        // Each detail panel opens from its button and closes on system back. The percent panel
        // repeats the usage figure read above.
        tap(cpu, R.id.btn_cpu_percent);
        assertEquals(View.VISIBLE, cpu.findViewById(R.id.view_core_information).getVisibility());
        assertEquals(usage, text(cpu, R.id.tv_cpu_information_value));
        cpu.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, cpu.findViewById(R.id.view_core_information).getVisibility());
        tap(cpu, R.id.btn_cpu_chart);
        assertEquals(View.VISIBLE, cpu.findViewById(R.id.view_cpu_chart_data).getVisibility());
        assertTrue(((LineChart) cpu.findViewById(R.id.line_chart_cpu_info_more)).getData().getEntryCount() > 0);
        assertTrue(text(cpu, R.id.tv_info_max_value).matches("\\d+%"));
        cpu.getOnBackPressedDispatcher().onBackPressed();
        tap(cpu, R.id.btn_cpu_clock);
        assertEquals(View.VISIBLE, cpu.findViewById(R.id.view_cpu_core).getVisibility());
        assertEquals(View.GONE, cpu.findViewById(R.id.view_information_cpu).getVisibility());
    }

    @Test
    public void runningAppsAsksForUsageAccessThenListsUserAppsAndRam() throws Exception {
        memory(4L << 30, 1L << 30);
        long now = System.currentTimeMillis();
        for (String name : new String[]{"org.example.notes", "android.system.ui"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Only names starting with "android" get FLAG_SYSTEM. Of the two packages given usage
            // stats, org.example.notes is the only one without that flag, which matches the "1
            // apps" count below.
            info.applicationInfo.flags = name.startsWith("android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(name, new ColorDrawable());
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(name)
                            .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeVisible(now).build());
        }
        // With access ignored, opening the screen shows the grant dialog. Its grant button starts
        // the usage-access settings for a result.
        usageAccess(AppOpsManager.MODE_IGNORED);
        MemoryMonitorActivity ram = (MemoryMonitorActivity) openTool(R.id.btn_running_apps);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant_now).performClick();
        Intent request = shadowOf(ram).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getAction());
        // Access is allowed before the result is delivered, so the app op already reads allowed
        // when the screen gets the result.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(ram).receiveResult(request, Activity.RESULT_OK, null);
        await(() -> ram.screenState == 1 && ram.findViewById(R.id.recycler_view_app_usage).isShown());
        battery(0, 300);
        assertEquals("1 apps", text(ram, R.id.tv_label_app_count));
        // Follows from the memory set above: 3 of 4 GiB are in use, giving 75%. The total of
        // 4294967296 bytes is shown in decimal gigabytes as 4.29.
        assertEquals("75%", text(ram, R.id.tv_memory_info));
        assertEquals("4.29 GB", text(ram, R.id.tv_memory_total_value));
        assertTrue(((LineChart) ram.findViewById(R.id.chart_live_time_ram)).getData().getEntryCount() > 0);

        ram.findViewById(R.id.btn_info).performClick();
        // The listed app's info button opens that package's details, named by a package: URI.
        assertEquals("package:org.example.notes", shadowOf(ram).getNextStartedActivityForResult().intent.getDataString());
        tap(ram, R.id.btn_live_ram);
        assertEquals(View.VISIBLE, ram.findViewById(R.id.view_battery_information).getVisibility());
        assertEquals("75%", text(ram, R.id.tv_battery_information_value));
        ram.onBackPressed();
        assertEquals(View.GONE, ram.findViewById(R.id.view_battery_information).getVisibility());
    }

    @Test
    public void deniedUsageAccessOffersARenewedScan() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        MemoryMonitorActivity ram = (MemoryMonitorActivity) openTool(R.id.btn_running_apps);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancelling the grant dialog leaves a renew-scan button, which raises the dialog again.
        assertEquals(View.VISIBLE, ram.findViewById(R.id.btn_renew_scan).getVisibility());
        ram.findViewById(R.id.btn_renew_scan).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceInformationShowsFiguresAndOpensItsShortcuts() {
        memory(4L << 30, 1L << 30);
        Activity info = openTool(R.id.btn_device_info);
        battery(0, 312);
        assertEquals("75%", text(info, R.id.tv_ram_used_percent));
        assertEquals("Li-ion", text(info, R.id.tv_battery_type));
        assertEquals("31°C", text(info, R.id.tv_temp_battery_value));
        int[] buttons = {R.id.btn_cpu_monitor, R.id.btn_app_usage, R.id.btn_battery_monitor, R.id.btn_app_manage};
        String[] screens = {"CPUMonitorActivity", "MemoryMonitorActivity", "BatteryMonitorActivity", "AppsManagerActivity"};
        // getNextStartedActivity takes one started intent per round, so the buttons and the
        // class-name suffixes must stay in matching order.
        for (int i = 0; i < buttons.length; i++) {
            info.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName().endsWith(screens[i]));
        }
    }

    @Test
    public void antiTheftSetsAPatternArmsAndUnlocksWithIt() throws Exception {
        Activity lock = openTool(R.id.btn_anti_theft);
        // Two dots are too few, so the screen asks for at least three.
        draw(lock, 0, 1);
        assertEquals(lock.getString(R.string.please_connect_at_least_3dots), text(lock, R.id.tv_create_new));
        // Setting a pattern takes the same drawing twice, with 1.1 s of app time between, followed
        // by Confirm. The stored pass is "pass_" followed by the dots in order, so 0, 4, 8 gives
        // pass_048.
        draw(lock, 0, 4, 8);
        driver.idle(1100);
        draw(lock, 0, 4, 8);
        lock.findViewById(R.id.btn_confirm).performClick();
        assertEquals("pass_048", prefs.getStaticString("COLUMN_ANTI_THEFT_PASS"));
        assertTrue(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_anti_theft_setting).getVisibility());
        // Back returns to the main screen. After the same real pause that tap uses, its button
        // reopens anti-theft, which now asks for the stored pattern before showing its settings.
        lock.onBackPressed();
        Thread.sleep(510);
        driver.settle(500).findViewById(R.id.btn_anti_theft).performClick();
        lock = driver.settle(500);
        // A wrong pattern shows the mismatch message. After 400 ms the stored pattern is drawn,
        // and the settings show once 1.1 s more has passed.
        draw(lock, 1, 2, 3);
        assertEquals(lock.getString(R.string.patterns_do_not_match), text(lock, R.id.tv_create_new));
        driver.idle(400);
        draw(lock, 0, 4, 8);
        driver.idle(1100);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_anti_theft_setting).getVisibility());

        // Changing it: the old pattern, then the new one twice.
        tap(lock, R.id.ll_change_pass);
        draw(lock, 0, 4, 8);
        driver.idle(1100);
        draw(lock, 2, 4, 6);
        driver.idle(1100);
        assertEquals(lock.getString(R.string.draw_the_pattern_again_to_confirm), text(lock, R.id.tv_create_new));
        draw(lock, 2, 4, 6);
        lock.findViewById(R.id.btn_confirm).performClick();
        assertEquals("pass_246", prefs.getStaticString("COLUMN_ANTI_THEFT_PASS"));
    }

    @Test
    public void pullingTheChargerWhileArmedRaisesTheAlarmThatThePatternStops() throws Exception {
        // The alarm is armed through the stored flag alone, and the service is created directly
        // rather than started by the app.
        prefs.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
        BatteryMaxService service = Robolectric.buildService(BatteryMaxService.class).create().get();
        // Plugging in and then unplugging while armed makes the service start the alarm screen
        // with ANTI_THEFT_MODE 0 within 2.1 s of app time.
        battery(1, 300);
        battery(0, 300);
        driver.idle(2100);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(0, alarm.getIntExtra("ANTI_THEFT_MODE", -1));
        // The started intent is only recorded, so the driver launches it. Then 9 s of app time
        // lets the alert begin: the running flag, the time-out image and the service's sound.
        Activity lock = driver.start(alarm);
        assertTrue(lock instanceof AntiTheftActivity);
        driver.idle(9000);
        assertTrue(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.img_time_out).getVisibility());
        // The player is a private field of the service, so it is read by reflection to check its
        // shadow's playback state.
        Field player = BatteryMaxService.class.getDeclaredField("antiTheftPlayer");
        player.setAccessible(true);
        MediaPlayer sound = (MediaPlayer) player.get(service);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        // The pattern drawn here ends the player, finishes the lock screen and clears both the
        // running flag and the armed flag.
        draw(lock, 1, 2, 3, 4);
        driver.idle(1100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertTrue(lock.isFinishing());
        assertFalse(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING"));
        assertFalse(prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE"));
    }
}
