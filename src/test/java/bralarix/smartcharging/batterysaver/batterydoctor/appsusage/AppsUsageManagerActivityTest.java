/*
 * Drives the app-usage screen over fake usage buckets registered under INTERVAL_BEST. It checks
 * the 24-hour list, sorting by last use, name and screen time, the 7-day totals, and the info
 * button opening app details. It also checks the renewed scan after usage access is first denied.
 * Every bucket is placed relative to one captured instant, so the window each bucket falls in is
 * fixed.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage;

import static bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/** App usage, opened as the main screen's tool button opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppsUsageManagerActivityTest {
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Captured once so that every bucket and the screen's windows are measured against the same
     * moment.
     */
    private final long now = System.currentTimeMillis();

    /** Installs an app with a usage bucket from hoursAgo to hoursAgo - 1 hours back. */
    private void used(String pkg, String label, long hoursAgo, long screenTime) {
        if (label != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        }
        UsageStats stats = new UsageStats();
        stats.mPackageName = pkg;
        stats.mBeginTimeStamp = now - hoursAgo * HOUR;
        stats.mEndTimeStamp = stats.mLastTimeVisible = now - (hoursAgo - 1) * HOUR;
        stats.mTotalTimeVisible = screenTime;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    private AppsUsageManagerActivity open(int usageAccess) {
        setUsageAccess(usageAccess);
        // In the last 24 hours only Alpha (1 h) and Beta (2 h) count. Over 7 days, Gamma adds 3 h,
        // and Alpha sums 1 h and 1.5 h to 2 h 30 m. The test app's own bucket never shows as a
        // row.
        used("com.example.alpha", "Alpha", 2, HOUR);
        used("com.example.alpha", null, 72, HOUR / 2 * 3);
        used("com.example.beta", "Beta", 4, 2 * HOUR);
        used("com.example.gamma", "Gamma", 120, 3 * HOUR);
        used(app.getPackageName(), null, 2, HOUR);
        Activity screen = driver.start(new Intent(app, AppsUsageManagerActivity.class).putExtra("EXTRA_COUNT_SHOW_FULL_AD", 0L));
        driver.idle(1000);
        return (AppsUsageManagerActivity) screen;
    }

    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void tap(Activity screen, int id, long ms) {
        screen.findViewById(id).performClick();
        driver.idle(ms);
    }

    private static List<String> column(Activity screen, int id) {
        return rows(screen.findViewById(R.id.recycler_view_app_usage), id);
    }

    @Test
    public void showsTheLast24HoursOrTheLast7DaysSortedAsChosen() {
        Activity screen = open(AppOpsManager.MODE_ALLOWED);
        // The default order is screen time, highest first: Beta's 2 h ahead of Alpha's 1 h.
        assertEquals(List.of("Beta", "Alpha"), column(screen, R.id.tv_name_name));
        assertEquals("Screen time: 2h 00m 00s", column(screen, R.id.tv_usage_info).get(0));
        // Alpha was last visible one hour ago and Beta three hours ago, so sorting by last use
        // puts Alpha first.
        tap(screen, R.id.btn_sort_by_last_used, 100);
        assertEquals(List.of("Alpha", "Beta"), column(screen, R.id.tv_name_name));
        tap(screen, R.id.btn_sort_by_name, 100);
        // After sorting by name, btn_sort reverses the order to descending names, Beta then Alpha.
        // That reversed direction carries into the later sorts.
        tap(screen, R.id.btn_sort, 100);
        assertEquals(List.of("Beta", "Alpha"), column(screen, R.id.tv_name_name));

        tap(screen, R.id.btn_last_7day, 1200);
        // The reversed name order now covers Gamma, Beta and Alpha.
        assertEquals(List.of("Gamma", "Beta", "Alpha"), column(screen, R.id.tv_name_name));
        // Screen time comes out ascending (2 h, 2 h 30 m, 3 h) because the reversed direction is
        // still in effect.
        tap(screen, R.id.btn_sort_by_screen_time, 100);
        assertEquals(List.of("Screen time: 2h 00m 00s", "Screen time: 2h 30m 00s", "Screen time: 3h 00m 00s"),
                column(screen, R.id.tv_usage_info));

        // findViewById returns the top row's info button, Beta's, so the details intent names
        // com.example.beta.
        tap(screen, R.id.btn_info, 100);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.beta", settings.getDataString());
    }

    @Test
    public void aDeniedUsageAccessOffersARenewedScan() {
        Activity screen = open(AppOpsManager.MODE_IGNORED);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancelling the denied-access dialog leaves the renew-scan button visible as the way back
        // in.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_renew_scan).getVisibility());

        tap(screen, R.id.btn_renew_scan, 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant_now).performClick();
        ShadowActivity.IntentForResult access = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, access.intent.getAction());
        // Access is granted before the settings result arrives, so the rescan after it lists Beta
        // and Alpha again.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(access.intent, Activity.RESULT_OK, null);
        driver.idle(1000);
        assertEquals(List.of("Beta", "Alpha"), column(screen, R.id.tv_name_name));
    }
}
