/*
 * Tests the main screen for a returning user: the drawer pages and outside store link, the premium
 * offer when billing has no products, the two back-button exit paths (online and offline), and the
 * update and old-app prompts driven by Firebase Remote Config defaults. Remote values are set as
 * defaults before openMain, because the screen reads them when it starts. The @After hook clears
 * both the billing singleton and those defaults, so neither a purchase state nor a prompt carries
 * into the next test.
 */
package bralarix.smartcharging.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.AppInfoActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.PolicyViewActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

/** The main screen's drawer, premium offer, back and exit, and its remote-config prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    /** A returning user who has granted every permission and answered both feature cards. */
    @Before
    public void returningUser() {
        BatteryDatabase db = new BatteryDatabase(app);
        db.saveStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST", true);
        db.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
        db.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void forgetStatics() throws Exception {
        Field instance = BillingDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An empty map removes the previous test's update and old-app values.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    private BatteryMaxActivity openMain() {
        driver.launch();
        Activity main = driver.settle(3000);
        // After the first 3000 ms, the loop settles in 500 ms steps up to 20 more times, until
        // appReady or the loop ends. The assertion then fails the test if the screen never became
        // ready.
        for (int i = 0; i < 20 && !((BatteryMaxActivity) main).appReady; i++) main = driver.settle(500);
        assertTrue(((BatteryMaxActivity) main).appReady);
        return (BatteryMaxActivity) main;
    }

    /** Menu buttons ignore taps closer than 500 ms by the wall clock. */
    private Activity tap(Activity screen, int id) throws InterruptedException {
        // Sleeps 550 ms, past the 500 ms window. Returns whichever screen is in front afterwards,
        // so a caller can check where a tap led.
        Thread.sleep(550);
        screen.findViewById(id).performClick();
        return driver.settle(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensEachPageAndThePurchaseFlowLeavesTheAppUnpaid() throws Exception {
        BatteryMaxActivity main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        tap(main, R.id.btn_menu);
        // Robolectric draws nothing, so the drawer's slide advances only when asked to.
        driver.idle(600);
        drawer.computeScroll();
        drawer.computeScroll();
        driver.idle(50);
        assertTrue(drawer.isOpen());
        // Finishing each page must bring the same main screen back, ready for the next drawer tap.
        assertTrue(tap(main, R.id.btn_settings) instanceof SettingActivity);
        driver.current().finish();
        assertEquals(main, driver.settle(100));
        assertTrue(tap(main, R.id.btn_privacy_policy) instanceof PolicyViewActivity);
        driver.current().finish();
        driver.settle(100);
        assertTrue(tap(main, R.id.btn_about) instanceof AppInfoActivity);
        driver.current().finish();
        driver.settle(100);
        tap(main, R.id.btn_more_app);
        // The store link is recorded by the driver as an outside intent instead of being opened.
        Intent store = driver.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        tap(main, R.id.btn_get_premium);
        View offer = main.findViewById(R.id.view_vip_upgrade);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // With no billing products, the price reads a fixed message, and upgrading only shows a
        // toast and leaves ads on.
        assertEquals("No products available!", text(offer, R.id.tv_price_item));
        tap(main, R.id.btn_upgrade_now);
        assertEquals("No products available or in testing, please try again later!", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingDataSource.ShowAdsPrefs.shouldShowAds(main));
        // While the offer is open, back closes the offer instead of opening the exit dialog.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_vip).getVisibility());
    }

    @Test
    public void backAsksBeforeExitingThenSaysGoodbyeAndCloses() throws Exception {
        BatteryMaxActivity main = openMain();
        main.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.do_you_really_want_to_exit), text(exit.getWindow().getDecorView(), R.id.tv_title));
        // btn_exit only dismisses the dialog and leaves the screen open, so a second back shows
        // the same dialog again.
        exit.findViewById(R.id.btn_exit).performClick();
        assertFalse(exit.isShowing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(exit.isShowing());
        // btn_rate dismisses the dialog and shows the goodbye screen. The screen finishes by
        // itself within the 2500 ms idle.
        exit.findViewById(R.id.btn_rate).performClick();
        assertFalse(exit.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_exit_screen).getVisibility());
        assertFalse(main.isFinishing());
        driver.idle(2500);
        assertTrue(driver.visibleTexts().containsAll(List.of("Goodbye!", "We will continue to protect your phone")));
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineASingleBackOnlyWarnsAndASecondExits() throws Exception {
        // A null active network puts the app offline, and back then uses the press-twice path
        // instead of the dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BatteryMaxActivity main = openMain();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        // One press leaves the screen open and the exit view hidden, even after 2.5 s.
        driver.idle(2500);
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.view_exit_screen).getVisibility());
        // Two presses in quick succession: the second comes within a second of the one before.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_exit_screen).getVisibility());
    }

    @Test
    public void aNewerRemoteVersionPromptsForTheUpdate() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        Map<String, Object> remote = new HashMap<>();
        remote.put("key_update_required", true);
        // A code one above the installed versionCode is what makes the update prompt appear.
        remote.put("key_update_version_code", info.versionCode + 1);
        // The content is split on '@', one line per text view.
        remote.put("key_update_content", "Faster scans@Fewer alerts");
        // Holds a package name, and the update button builds the store details URL from it.
        remote.put("key_update_store_url", app.getPackageName());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        BatteryMaxActivity main = openMain();
        driver.idle(600);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Faster scans", text(update.getWindow().getDecorView(), R.id.content_what_new_dialog_1));
        assertEquals("Fewer alerts", text(update.getWindow().getDecorView(), R.id.content_what_new_dialog_2));
        update.findViewById(R.id.btn_update).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void anInstalledOldVersionIsOfferedForUninstall() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.oldbattery";
        shadowOf(app.getPackageManager()).installPackage(old);
        Map<String, Object> remote = new HashMap<>();
        remote.put("key_update_version_code", 1);
        // An '@'-separated list, where com.example.gone is not installed, so the uninstall intent
        // names only com.example.oldbattery.
        remote.put("key_list_old_app", "com.example.gone@com.example.oldbattery");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        BatteryMaxActivity main = openMain();
        // This dialog is expected right after openMain, with no extra idle.
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall.isShowing());
        uninstall.findViewById(R.id.btn_uninstall).performClick();
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.oldbattery", delete.getDataString());
    }
}
