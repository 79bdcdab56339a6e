/*
 * Drives the app manager over a faked primary storage volume, three packages with set storage
 * stats, and a chosen usage-access mode. One test checks the counters, the largest-app preview,
 * sorting and filtering, and the detail panel. It then checks that uninstall requests are sent one
 * at a time, and that a cancelled one moves on to the next. The other test checks that denied
 * usage access leaves the total size at zero until access is granted through settings and the
 * result comes back. rows is public so that the other screen tests can read list columns with it.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/** The app manager as the main screen's tool button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppsManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Set by open from the faked volume. It must be set before install, which keys every package's
     * stats by it.
     */
    private UUID uuid;

    /** Installs a package whose app, data and cache take bytes, bytes / 2 and bytes / 4. */
    private void install(String pkg, String label, boolean system, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag decides which counter and filter a package falls under; here only Core
        // has it.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = bytes;
        stats.dataBytes = bytes / 2;
        stats.cacheBytes = bytes / 4;
        // Stats are stored per volume uuid, package and user, so only queries for this volume and
        // the current user find them.
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(uuid, pkg, Process.myUserHandle(), stats);
    }

    /**
     * Order matters: the usage-access mode and the volume must exist before the packages are
     * installed and the activity starts. The 3000 ms idle lets the screen's scan finish.
     */
    private AppsManagerActivity open(int usageAccess) {
        setUsageAccess(usageAccess);
        StorageVolume volume = new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal",
                Process.myUserHandle(), "mounted").build();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(volume);
        uuid = UUID.fromString(volume.getUuid());
        install("com.example.alpha", "Alpha", false, 1000);
        install("com.example.beta", "Beta", false, 9000);
        install("com.example.core", "Core", true, 5000);
        Activity screen = driver.start(new Intent(app, AppsManagerActivity.class).putExtra("EXTRA_COUNT_SHOW_FULL_AD", 0L));
        driver.idle(3000);
        return (AppsManagerActivity) screen;
    }

    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** The text of view id in each row that the list shows, top to bottom. */
    public static List<String> rows(View list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        driver.idle(400);
    }

    private List<String> names(Activity screen) {
        return rows(screen.findViewById(R.id.recycler_view_app_list), R.id.title_actionbar);
    }

    @Test
    public void listsSortsFiltersShowsAnAppAndAsksToUninstallOneAfterAnother() {
        AppsManagerActivity screen = open(AppOpsManager.MODE_ALLOWED);
        // The installed count is 3: Alpha, Beta and the test app itself, labelled Battery Monitor.
        // Core is counted as the single system app.
        assertEquals("3", text(screen, R.id.tv_total_installed_app));
        assertEquals("1", text(screen, R.id.tv_total_system_app));
        // The preview ranks by size: Beta (9000 code bytes) comes before Core (5000).
        assertEquals("Beta", text(screen, R.id.tv_app_name_space_more_1));
        assertEquals("Core", text(screen, R.id.tv_app_name_space_more_2));

        tap(screen, R.id.btn_app_installed);
        // The installed list goes largest first. The test app has no registered stats, so it comes
        // last.
        assertEquals(List.of("Beta", "Alpha", "Battery Monitor"), names(screen));
        tap(screen, R.id.btn_sort);
        assertEquals(List.of("Battery Monitor", "Alpha", "Beta"), names(screen));
        tap(screen, R.id.btn_sort_by_name);
        // Name order comes out descending (Beta, Battery Monitor, Alpha) because the direction
        // reversed by btn_sort stays in effect.
        assertEquals(List.of("Beta", "Battery Monitor", "Alpha"), names(screen));
        tap(screen, R.id.btn_sort_by_system);
        assertEquals(List.of("Core"), names(screen));
        tap(screen, R.id.btn_sort_by_all);
        assertEquals(List.of("Core", "Beta", "Battery Monitor", "Alpha"), names(screen));

        ((RecyclerView) screen.findViewById(R.id.recycler_view_app_list)).getChildAt(1).findViewById(R.id.btn_item_manage).performClick();
        driver.idle(400);
        // The tap above hit the second row, Beta, in the descending all-apps list, so the detail
        // panel shows Beta.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_view_detail_app).getVisibility());
        assertEquals("Beta", text(screen, R.id.tv_title));
        tap(screen, R.id.btn_uninstall_info);
        ShadowActivity.IntentForResult uninstall = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.beta", uninstall.intent.getDataString());
        // The package is removed before the result is delivered, so the refresh that follows no
        // longer finds Beta. That drops it from the list and the installed count to 2.
        shadowOf(app.getPackageManager()).deletePackage("com.example.beta");
        shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        driver.idle(400);
        assertEquals(List.of("Core", "Battery Monitor", "Alpha"), names(screen));
        assertEquals("2", text(screen, R.id.tv_total_installed_app));

        // Select all, then uninstall: one system dialog a time; a cancelled one moves on to the next.
        tap(screen, R.id.btn_select_all);
        tap(screen, R.id.btn_uninstall);
        uninstall = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("package:com.example.core", uninstall.intent.getDataString());
        shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        // The next request targets the test app's own package, which is the row after Core, only
        // after the Core dialog was cancelled.
        assertEquals("package:" + app.getPackageName(), shadowOf(screen).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void aDeniedUsageAccessLeavesTheListsWithoutSizesUntilItIsGranted() {
        AppsManagerActivity screen = open(AppOpsManager.MODE_IGNORED);
        // Cancelling the access dialog still lets the scan list apps, but without storage stats
        // the total size shows "0".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        driver.idle(3000);
        assertEquals("3", text(screen, R.id.tv_total_installed_app));
        assertEquals("0", text(screen, R.id.tv_total_size));

        tap(screen, R.id.btn_renew);
        // Grant now starts the usage-access settings screen for a result rather than changing
        // access itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant_now).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // Access is switched on before the result arrives, so the rescan it triggers can read the
        // stats.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        driver.idle(3000);
        assertEquals("Beta", text(screen, R.id.tv_app_name_space_more_1));
        // The seeded stats add up to 26250 bytes (15000 code, 7500 data and 3750 cache), which the
        // total shows as 26.2.
        assertEquals("26.2", text(screen, R.id.tv_total_size));
    }
}
