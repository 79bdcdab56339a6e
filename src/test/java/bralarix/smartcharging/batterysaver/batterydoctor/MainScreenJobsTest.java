/*
 * Tests the main screen from the outside through AppDriver: the first start with its language
 * screen and a repeat start, the permission guide and its two feature cards, the battery
 * dashboard, the quick toggles, the tool buttons, and the time-left panel. Each test seeds
 * BatteryDatabase flags and Robolectric shadows before opening the screen, because the screen
 * reads them when it starts. openMain marks the language as already chosen. openReadyMain also
 * grants everything the guide asks for and answers both cards, so tests that need a usable
 * dashboard start from there. Several tests replace the driver mid-test to simulate a second start
 * of the app.
 */
package bralarix.smartcharging.batterysaver.batterydoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Locale;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;

/**
 * The start (first and second, and the service it runs), the first-run guide, and the main screen:
 * battery dashboard, quick toggles, tool buttons and time left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes and reads the same static flags the screens consult, for seeding state and for
     * checking what a tap stored.
     */
    private final BatteryDatabase prefs = new BatteryDatabase(app);
    /**
     * Captured when the test instance is built, before any screen changes the default, so
     * restoreStatics can put it back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Not final, because tests assign a fresh AppDriver to simulate starting the app again.
     */
    private AppDriver driver = new AppDriver();

    /** The main screen applies the stored language to the JVM and keeps a billing singleton. */
    @After
    public void restoreStatics() throws Exception {
        Locale.setDefault(locale);
        // The private static field is nulled by reflection so the next test builds its own billing
        // source.
        Field instance = BillingDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private BatteryMaxActivity openMain() {
        // Without this flag, a start shows LanguageActivity first, as the first test shows.
        prefs.saveStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST", true);
        driver.start(new Intent(app, BatteryMaxActivity.class));
        // The cast fails the test if any screen other than the main one is in front after
        // settling.
        return (BatteryMaxActivity) driver.settle(8000);
    }

    /** The main screen once every permission is held and both feature cards are answered. */
    private BatteryMaxActivity openReadyMain() {
        // Covers the overlay, notification-policy and notification-permission steps.
        // Write-settings access is left at Robolectric's default, which allows it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_1", true);
        prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_2", true);
        BatteryMaxActivity main = openMain();
        assertTrue(main.appReady);
        return main;
    }

    /** Robolectric allows writing system settings unless told otherwise. */
    private void writeSettings(int mode) {
        // Sets the app-op for this uid and package. MODE_ERRORED keeps the guide's write-settings
        // step open and MODE_ALLOWED satisfies it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Taps as a user does: the screens drop taps closer than 500 ms by wall clock. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        // Sleeps 520 ms, 20 ms over the 500 ms window, so each tap counts even right after a
        // previous one.
        Thread.sleep(520);
        click(screen, id);
    }

    /**
     * No delay, for buttons that act on every press or for the first press on a screen.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartAsksTheLanguageThenOpensTheMainScreenAndASecondStartGoesStraightThere() {
        driver.launch();
        Activity screen = driver.settle(3000);
        assertTrue(screen instanceof LanguageActivity);
        // Pressing done stores the flag that makes the later repeat start skip this screen.
        click(screen, R.id.btn_done);
        assertTrue(driver.settle(8000) instanceof BatteryMaxActivity);
        // The main screen starts the service, which shows its toolbar once the battery reports.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        driver.idle(600);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1101));

        driver = new AppDriver();
        // Same launch as before, but the stored language flag now sends it directly to the main
        // screen.
        driver.launch();
        assertTrue(driver.settle(8000) instanceof BatteryMaxActivity);
    }

    @Test
    public void guideAsksEachPermissionInTurnThenOffersTheTwoFeatures() throws Exception {
        // Write-settings access is denied up front, so the guide is shown and appReady stays
        // false.
        writeSettings(AppOpsManager.MODE_ERRORED);
        BatteryMaxActivity main = openMain();
        assertTrue(shown(main, R.id.view_grant_permission));
        assertFalse(main.appReady);

        tap(main, R.id.btn_grant_now);
        driver.idle(600);
        // Each grant is set before returning from the outside settings screen, so the check made
        // on return sees it. The steps come in this order: overlay, notification policy,
        // notification permission, write settings.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, driver.returnFromOutside().getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, driver.returnFromOutside().getAction());
        // Only POST_NOTIFICATIONS is requested at runtime. Granting it sends the toolbar update
        // broadcast checked next.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, driver.answerPermissions(true));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BM_TOOLBAR_NOTIFICATION_UPDATE".equals(i.getAction())));
        driver.idle(600);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, driver.returnFromOutside().getAction());
        // Leaves time for the guide to move from the last permission to the first feature card.
        driver.idle(2000);

        // All granted: the first feature card; closing it moves on without answering it.
        assertTrue(shown(main, R.id.view_guide_new_feature_1));
        // Closing card 1 stores nothing. The "late" button on card 2 stores its skip flag, which
        // is why only feature 2 is checked afterwards.
        tap(main, R.id.btn_close_guide_new_feature_1);
        assertTrue(shown(main, R.id.view_guide_new_feature_2));
        tap(main, R.id.btn_guide_late_feature_2);
        driver.idle(1000);
        assertFalse(shown(main, R.id.view_new_feature));
        assertTrue(main.appReady);
        assertTrue(prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2"));

        // The closed card comes back at the next start; enabling it ends the guide.
        driver = new AppDriver();
        main = openMain();
        assertTrue(shown(main, R.id.view_guide_new_feature_1));
        // Enabling feature 1 stores KEY_CHARGING_MONITOR_ENABLE and ends the guide, even though no
        // skip flag is written for card 1.
        tap(main, R.id.btn_guide_enable_feature_1);
        driver.idle(1000);
        assertTrue(prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        assertFalse(shown(main, R.id.view_new_feature));
        assertTrue(main.appReady);
    }

    @Test
    public void aDeniedNotificationPermissionLeavesItsStepOpenAndTheGuideGoesOn() throws Exception {
        writeSettings(AppOpsManager.MODE_ERRORED);
        // With overlay and policy access already held, the first tap goes straight to the
        // notification-permission request.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        BatteryMaxActivity main = openMain();
        tap(main, R.id.btn_grant_now);
        driver.answerPermissions(false);
        // A denial sends no toolbar update broadcast.
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BM_TOOLBAR_NOTIFICATION_UPDATE".equals(i.getAction())));
        driver.idle(600);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, driver.returnFromOutside().getAction());
        // The second step's counter keeps its plain number drawable, and the guide stays up
        // because write access is still denied.
        assertEquals(R.drawable.ic_counter_2, shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_counter_2)).getDrawable()).getCreatedFromResId());
        assertTrue(shown(main, R.id.view_grant_permission));
        assertFalse(main.appReady);
    }

    @Test
    public void dashboardShowsTheBatteryBroadcastMemoryCpuAndAppCounts() throws Exception {
        // The chip model "mt6765" is expected to show as "MT 6765".
        ShadowBuild.setSystemOnChipModel("mt6765");
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.phone";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // A single system package is installed, and both the installed and system counts are
        // expected to read 1.
        shadowOf(app.getPackageManager()).installPackage(system);
        // 9,000,000 ms is 2.5 hours, which shows as "02" hours and "30" minutes.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setChargeTimeRemaining(9_000_000L);
        BatteryMaxActivity main = openReadyMain();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 GiB total and 2 GiB free means 6/8 used, shown as 75%. The free 2,147,483,648 bytes
        // divided by 10^9 gives 2.147, shown as "2.15 GB". This is set after the screen opens, so
        // it is picked up by a later refresh.
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // Sent sticky so that later reads of the battery state also get these extras. A
        // temperature of 315 tenths reads 31.5°C and a voltage of 4200 mV reads 4.20 V.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        driver.idle(2500);
        assertEquals("57", text(main, R.id.tv_battery_percent));
        assertEquals("USB charging", text(main, R.id.tv_charging_type));
        assertEquals("31.5°C", text(main, R.id.tv_battery_temp_value));
        assertEquals("4.20 V", text(main, R.id.tv_battery_voltage_value));
        assertEquals("Good", text(main, R.id.tv_battery_health_value));
        assertEquals("Estimated time to full charge", text(main, R.id.tv_time_left));
        assertEquals("02", text(main, R.id.tv_time_h));
        assertEquals("30", text(main, R.id.tv_time_m));
        assertEquals("75%", text(main, R.id.tv_ram_info));
        assertEquals("2.15 GB free", text(main, R.id.tv_ram_current_free));
        assertEquals("MT 6765", text(main, R.id.tv_cpu_model));
        assertEquals("1", text(main, R.id.tv_total_installed_app));
        assertEquals("1", text(main, R.id.tv_total_system_app));
        tap(main, R.id.btn_battery_monitor_1);
        assertEquals(ChargingMonitorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Fahrenheit chosen in the settings screen shows once the main screen is back.
        driver.start(new Intent(app, SettingActivity.class));
        // 31.5°C × 9/5 + 32 = 88.7°F. The main screen applies the new unit once it is back in
        // front.
        tap(driver.current(), R.id.view_temperature_unit_f);
        driver.current().finish();
        driver.settle(500);
        assertEquals("88.7°F", text(main, R.id.tv_battery_temp_value));
    }

    @Test
    public void quickTogglesChangeTheDeviceSettingsAndDataAndGpsOpenTheirSettings() throws Exception {
        BatteryMaxActivity main = openReadyMain();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ContentResolver resolver = app.getContentResolver();
        boolean wifiWas = wifi.isWifiEnabled();
        boolean bluetoothWas = BluetoothAdapter.getDefaultAdapter().isEnabled();
        boolean syncWas = ContentResolver.getMasterSyncAutomatically();
        // These tiles use click without a wait. The sound tile is pressed twice in a row and
        // changes both times, so the tiles are not held to the 500 ms window.
        click(main, R.id.btn_setting_wifi);
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        click(main, R.id.btn_setting_bluetooth);
        assertEquals(!bluetoothWas, BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(main, R.id.btn_setting_sync);
        assertEquals(!syncWas, ContentResolver.getMasterSyncAutomatically());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each press moves the ringer one step: normal goes to silent, then silent goes to
        // vibrate.
        click(main, R.id.btn_setting_sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(main, R.id.btn_setting_sound);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Switches automatic brightness to manual and writes a fixed level.
        click(main, R.id.btn_setting_brightness);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(204, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // The timeout doubles from 30,000 ms to 60,000 ms, and the tile's label shows "1m".
        click(main, R.id.btn_setting_time_out);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("1m", text(main, R.id.tv_setting_time_out));

        click(main, R.id.btn_setting_data);
        // canShowOpenAd is false while the data settings screen is open and true again once the
        // user is back.
        assertFalse(((BatteryMAXApp) app).canShowOpenAd);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, driver.returnFromOutside().getAction());
        assertTrue(((BatteryMAXApp) app).canShowOpenAd);
        click(main, R.id.btn_setting_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, driver.returnFromOutside().getAction());
        // Back on the main screen, the tiles show the states set above.
        assertEquals(!wifiWas, main.findViewById(R.id.btn_setting_wifi).isSelected());
        assertEquals(!bluetoothWas, main.findViewById(R.id.btn_setting_bluetooth).isSelected());
    }

    @Test
    public void toolButtonsOpenTheirScreensAndTheTimeLeftPanelOpensAndCloses() throws Exception {
        BatteryMaxActivity main = openReadyMain();
        // Parallel arrays: the screen at index i must belong to the button at index i.
        int[] buttons = {R.id.btn_battery_monitor, R.id.btn_charge_history, R.id.btn_battery_full_alerts, R.id.btn_anti_theft,
                R.id.btn_cpu_monitor, R.id.btn_running_apps, R.id.btn_apps_usage, R.id.btn_app_manage, R.id.btn_device_info};
        String[] screens = {"battery.BatteryMonitorActivity", "charginghistory.ActivityBatteryHistory", "fullalerts.AlarmSettingActivity",
                "activity.AntiTheftActivity", "activity.CPUMonitorActivity", "activity.MemoryMonitorActivity",
                "appsusage.AppsUsageManagerActivity", "appsmanager.AppsManagerActivity", "activity.DeviceInformationActivity"};
        for (int i = 0; i < buttons.length; i++) {
            tap(main, buttons[i]);
            driver.idle(300);
            Intent sent = shadowOf(app).getNextStartedActivity();
            // Expected class names are relative to this test's package, which is also the app's
            // package.
            assertEquals(getClass().getPackage().getName() + "." + screens[i], sent.getComponent().getClassName());
            // A non-null result shows the target activity is declared and can be resolved.
            assertNotNull(app.getPackageManager().resolveActivity(sent, 0));
            shadowOf(main).getNextStartedActivityForResult();
        }
        tap(main, R.id.btn_battery_case);
        // The battery-case button opens the system battery saver settings rather than a screen of
        // the app.
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, driver.returnFromOutside().getAction());

        tap(main, R.id.btn_battery_remaining);
        driver.idle(300);
        assertTrue(shown(main, R.id.view_history_information));
        assertEquals(app.getString(R.string.time_remaining_description), text(main, R.id.tv_history_information_des));
        click(main, R.id.btn_close_history_information);
        // The panel is still visible right after closing and gone after 400 ms, so it hides once a
        // delay has passed.
        assertTrue(shown(main, R.id.view_history_information));
        driver.idle(400);
        assertFalse(shown(main, R.id.view_history_information));
        tap(main, R.id.btn_battery_remaining);
        driver.idle(300);
        // With the panel open, back closes the panel instead of finishing the screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        driver.idle(400);
        assertFalse(shown(main, R.id.view_history_information));
        assertFalse(main.isFinishing());
    }
}
