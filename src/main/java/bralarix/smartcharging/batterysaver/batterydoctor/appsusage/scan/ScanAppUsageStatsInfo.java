/*
 * Queries the system usage-stats service over a window that ends now and reaches back a given
 * number of days. It merges the returned records into one item per package. The list and map are
 * fields reused across calls, so each call clears and refills the same list it returns, and an
 * earlier result changes with it. The app's own package is skipped unless scanOwner is set.
 * onDestroy nulls both fields, so getAppUsageStatsInfo must not be called after it.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage.scan;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model.UsageInfoItem;
import app.battery.rate.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ScanAppUsageStatsInfo {
    /**
     * The values are negative day counts added to the current date to find the start of the
     * window.
     */
    public static final int TIME_24H = -1;
    public static final int TIME_7DAY = -7;
    Context mContext;
    ArrayList<UsageInfoItem> appUsageStatsList = new ArrayList<>();
    HashMap<String, UsageInfoItem> appUsageInfoMap = new HashMap<>();
    private boolean isScanOwner;

    public ScanAppUsageStatsInfo(Context context, boolean scanOwner) {
        mContext = context;
        isScanOwner = scanOwner;
    }

    public ArrayList<UsageInfoItem> getAppUsageStatsInfo(int type) {
        appUsageStatsList.clear();
        appUsageInfoMap.clear();
        UsageStatsManager usage = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);

        long endTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // With TIME_7DAY the start moves back seven days from now; with TIME_24H it moves back one
        // day.
        calendar.add(Calendar.DAY_OF_MONTH, type);
        @SuppressLint("WrongConstant")
        List<UsageStats> usageStatsList = usage.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                calendar.getTimeInMillis(), endTime);
        // With INTERVAL_BEST the service can return several records for one package, which is why
        // the map merges them below.
        for (UsageStats usageStats : usageStatsList) {
            String package_name = usageStats.getPackageName();
            if (!isScanOwner && package_name.equalsIgnoreCase(mContext.getPackageName())) {
                continue;
            }
            long last_time_used;
            long total_time_visible;
            // From Android Q onward, visible time is used; older versions fall back to the
            // last-used and foreground times.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                last_time_used = usageStats.getLastTimeVisible();
                total_time_visible = usageStats.getTotalTimeVisible();
            } else {
                last_time_used = usageStats.getLastTimeUsed();
                total_time_visible = usageStats.getTotalTimeInForeground();
            }
            String app_name = SystemUtils.getAppName(package_name, mContext);
            UsageInfoItem item = appUsageInfoMap.get(package_name);
            if (item == null) {
                Drawable icon = SystemUtils.loadAppIcon(package_name, mContext);
                UsageInfoItem infoItem = new UsageInfoItem();
                infoItem.appName = app_name;
                infoItem.packageName = package_name;
                infoItem.iconApp = icon;
                infoItem.totalTimeUsed = total_time_visible;
                infoItem.lastTimeUsed = last_time_used;
                infoItem.isUserApp = isUserApp(package_name);
                infoItem.is24h = (type == TIME_24H);
                // A record without a name or icon, or with zero total time and zero last-used
                // time, is dropped and never put in the map. A later record for the same package
                // is then judged afresh as a new item.
                if (!app_name.isEmpty() && icon != null) {
                    if (total_time_visible > 0 || last_time_used > 0) {
                        appUsageInfoMap.put(package_name, infoItem);
                        appUsageStatsList.add(infoItem);
                    }
                }
            } else {
                // Records for the same package add up, so 10 and 5 minutes of visible time give
                // 15. The last-used time keeps the largest value seen.
                item.totalTimeUsed += total_time_visible;
                if (last_time_used > item.lastTimeUsed) {
                    item.lastTimeUsed = last_time_used;
                }
            }
        }
        return appUsageStatsList;
    }

    /**
     * Only the system bit of the package flags is tested. Updated system apps still carry that
     * bit, so they count as system apps.
     */
    public boolean isUserApp(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Not a system app
                return true;
            } else {
                // This is a system app
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 'packageName' is not installed; treat it as a user app.
            return true;
        }
    }

    /**
     * Clears and drops both collections; any list returned earlier is emptied as well, because it
     * is the same object.
     */
    public void onDestroy() {
        if (appUsageStatsList != null) appUsageStatsList.clear();
        appUsageStatsList = null;
        if (appUsageInfoMap != null) appUsageInfoMap.clear();
        appUsageInfoMap = null;
    }
}
