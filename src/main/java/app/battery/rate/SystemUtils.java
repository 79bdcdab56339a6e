/*
 * Collects helpers for a battery and device monitor: device identity strings read from Build, a
 * reflection-based battery capacity, storage and memory figures, permission checks, statistics
 * over battery history and usage samples, and date and duration formatting. Each method of the
 * outer class is static and the class declares no fields, so calls need no set order and share no
 * state beyond what the platform services return. The statistics helpers take lists built
 * elsewhere and return arrays with a fixed slot order that callers read by position. Identity
 * strings go through capitalizeFirst, and SoC names first try normalizeSocName, falling back to
 * the capitalized raw value when no known prefix matches.
 */
package app.battery.rate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holder for stateless static helpers plus two comparators used to sort history and usage lists.
 */
public class SystemUtils {

    /**
     * Resolves the label the package manager shows for a package, returning an empty string when
     * the package is unknown or any lookup fails.
     */
    public static String getAppName(String packageName, Context context) {
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName += packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ignored) {
        }
        return appName;
    }

    /**
     * Reads the battery design capacity through the platform's internal power profile class by
     * reflection, returning 0 when the class, constructor or method cannot be reached.
     */
    @SuppressLint("PrivateApi")
    public static double getBatteryCapacity(Context context) {
        // Stays null if construction fails; invoking the instance method on null then throws and
        // lands in the second catch.
        Object mPowerProfile = null;
        double mBatteryCapacity;
        try {
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast unboxes the returned Object as a Double; a result of any other type throws
        // ClassCastException, which is caught and gives 0.
        try {
            mBatteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            mBatteryCapacity = 0;
            e.printStackTrace();
        }

        return mBatteryCapacity;
    }

    /**
     * Maps the raw Build.HARDWARE string to a vendor label by case-sensitive substring tests; the
     * first branch that matches wins, so branch order decides the result.
     */
    public static String getCpuVendor() {
        String hardware = Build.HARDWARE;
        // Short tokens such as "sm", "mt", "ti" and "hi" match inside many longer strings, so a
        // hardware value can land in an earlier branch than its full name suggests; reorder with
        // care.
        if (hardware.contains("qcom") || hardware.contains("qualcomm") || hardware.contains("lahaina") ||
                hardware.contains("kona") || hardware.contains("msm") || hardware.contains("sm") ||
                hardware.contains("apq") || hardware.contains("ipq") || hardware.contains("wcn") ||
                hardware.contains("sdm") || hardware.contains("sda")) {
            return "Qualcomm";
        } else if (hardware.contains("exynos") || hardware.contains("smdk") || hardware.contains("universa")) {
            return "Samsung";
        } else if (hardware.contains("mt") || hardware.contains("mediatek")) {
            return "MediaTek";
        } else if (hardware.contains("kirin") || hardware.contains("k3v")) {
            return "Huawei";
        } else if (hardware.contains("brcm") || hardware.contains("bcm")) {
            return "Broadcom";
        } else if (hardware.contains("intel") || hardware.contains("gmin")) {
            return "Intel";
        } else if (hardware.contains("marvell") || hardware.contains("mrvl")) {
            return "Marvell";
        } else if (hardware.contains("nvidia")) {
            return "Nvidia";
        } else if (hardware.contains("omap")) {
            return "Texas Instruments";
        } else if (hardware.contains("samsung")) {
            return "Samsung";
        } else if (hardware.contains("sony")) {
            return "Sony";
        } else if (hardware.contains("spreadtrum")) {
            return "Spreadtrum";
        } else if (hardware.contains("st-ericsson")) {
            return "ST-Ericsson";
        } else if (hardware.contains("ti")) {
            return "Texas Instruments";
        } else if (hardware.contains("tcl")) {
            return "TCL";
        } else if (hardware.contains("unisoc")) {
            return "Unisoc";
        } else if (hardware.contains("vivo")) {
            return "Vivo";
        } else if (hardware.contains("zte")) {
            return "ZTE";
        }
        // Other manufacturers
        else if (hardware.contains("google") || hardware.contains("g985") || hardware.contains("gs")) {
            return "Google";
        } else if (hardware.contains("sun")) {
            return "Allwinner";
        } else if (hardware.contains("hi")) {
            return "HiSilicon";
        } else if (hardware.contains("lenovo")) {
            return "Lenovo";
        } else if (hardware.contains("lge")) {
            return "LG";
        } else if (hardware.contains("motorola")) {
            return "Motorola";
        } else if (hardware.contains("nokia")) {
            return "Nokia";
        } else if (hardware.contains("oneplus")) {
            return "OnePlus";
        } else if (hardware.contains("oppo")) {
            return "Oppo";
        } else if (hardware.contains("panasonic")) {
            return "Panasonic";
        } else if (hardware.contains("realme")) {
            return "Realme";
        } else if (hardware.contains("sharp")) {
            return "Sharp";
        } else if (hardware.contains("xiaomi")) {
            return "Xiaomi";
        } else if (hardware.contains("zte")) {
            return "ZTE";
        } else if (hardware.contains("sm") || hardware.contains("sprd") || hardware.contains("shark")) {
            return "Spreadtrum";
        } else if (hardware.contains("rkpx3")) {
            return "Fuzhou Rockchip";
        } else if (hardware.contains("rda")) {
            return "RDA Microelectronics";
        } else if (hardware.contains("ingenic")) {
            return "Ingenic Semiconductor";
        } else if (hardware.contains("actions")) {
            return "Actions Semiconductor";
        } else if (hardware.contains("amlogic")) {
            return "Amlogic";
        } else if (hardware.contains("rockchip")) {
            return "Rockchip";
        }
        // Reached only when no substring test matched.
        return "N/A";
    }

    /**
     * Prefers the readable form from normalizeSocName and falls back to the capitalized raw
     * hardware string.
     */
    public static String getHardwareName() {
        String hardware = Build.HARDWARE;
        String normalized = normalizeSocName(hardware);
        // normalizeSocName signals "no known prefix" with an empty string, which is why emptiness
        // picks the fallback.
        return normalized.isEmpty() ? capitalizeFirst(hardware) : normalized;
    }

    /**
     * Returns the primary ABI from Build.CPU_ABI with its first letter upper-cased.
     */
    public static String getCpuAbi() {
        return capitalizeFirst(Build.CPU_ABI);
    }

    public static String getManufacturer() {
        return capitalizeFirst(Build.MANUFACTURER);
    }

    public static String getModel() {
        return capitalizeFirst(Build.MODEL);
    }

    /**
     * Returns the package's icon, or the app's own launcher drawable when the package cannot be
     * found, or null when even that resource fails to load.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            // Uses the application context so the lookup does not hold a reference to a
            // short-lived caller context.
            return context.getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            try {
                return context.getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
            } catch (RuntimeException ignore) {
                return null;
            }
        }
    }

    /**
     * Unlike getAppIcon there is no fallback drawable: any failure yields null, so callers must
     * handle null.
     */
    public static Drawable loadAppIcon(String packageName, Context context) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ignored) {
        }

        return icon;
    }

    /**
     * Formats a millisecond timestamp with the day, short month and year pattern, prefixed with ":
     * " so it can follow a label directly.
     */
    public static String formatDateLabel(long currentTime) {
        String startDateStr;
        try {
            // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one
            // across threads; it uses the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            startDateStr = sdf.format(calendar.getTime());
        } catch (Exception e) {
            // On failure the text of the epoch Date is used instead, so the method always returns
            // a non-null string.
            startDateStr = (new Date(0L)).toString();
        }
        return ": " + startDateStr;
    }

    /**
     * Rounds a value up to the next fixed tier, for example 250 becomes 300 and 1000 becomes 1200;
     * above 9000 the result is at least 12000, so 9500 gives 12000 while 15000 stays 15000.
     */
    public static float roundToTier(float value) {
        // Bounds are inclusive, so exactly 100 stays 100, and any value at or below 100, including
        // zero and negatives, becomes 100.
        if (value <= 100) return 100;
        else if (value <= 200) return 200;
        else if (value <= 300) return 300;
        else if (value <= 400) return 400;
        else if (value <= 600) return 600;
        else if (value <= 900) return 900;
        else if (value <= 1200) return 1200;
        else if (value <= 1500) return 1500;
        else if (value <= 1800) return 1800;
        else if (value <= 2400) return 2400;
        else if (value <= 3000) return 3000;
        else if (value <= 4500) return 4500;
        else if (value <= 6000) return 6000;
        else if (value <= 7500) return 7500;
        else if (value <= 9000) return 9000;
        else return Math.max(value, 12000);
    }

    /**
     * The time one percent takes, in ms, by plug type and battery capacity in mAh. plugged is
     * compared with the BatteryManager plug-type constants, and 0 means unplugged. batteryFull
     * forces the unplugged table whatever the plug type. The capacity bounds are inclusive, e.g.
     * AC at 3650 -> 95000. An unrecognised plug type gets the flat 600000.
     */
    public static int estimateTimePerPercentMs(int plugged, double capacityMah, boolean batteryFull) {
        // Checked first, so a full battery takes the unplugged table even while a charger is
        // attached.
        if (plugged == 0 || batteryFull) {
            if (capacityMah <= 3100) return 660000;
            else if (capacityMah <= 3300) return 720000;
            else if (capacityMah <= 3500) return 780000;
            else if (capacityMah <= 3700) return 840000;
            else if (capacityMah <= 3900) return 900000;
            else return 960000;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            if (capacityMah <= 3100) return 80000;
            else if (capacityMah <= 3300) return 85000;
            else if (capacityMah <= 3500) return 90000;
            else if (capacityMah <= 3700) return 95000;
            else if (capacityMah <= 3900) return 100000;
            else return 105000;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            if (capacityMah <= 3100) return 160000;
            else if (capacityMah <= 3300) return 165000;
            else if (capacityMah <= 3500) return 170000;
            else if (capacityMah <= 3700) return 175000;
            else if (capacityMah <= 3900) return 180000;
            else return 185000;
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            if (capacityMah <= 3100) return 120000;
            else if (capacityMah <= 3300) return 125000;
            else if (capacityMah <= 3500) return 130000;
            else if (capacityMah <= 3700) return 135000;
            else if (capacityMah <= 3900) return 140000;
            else return 145000;
        } else {
            return 600000;
        }
    }

    /**
     * Concatenates the numbers with no separator, for example {1, 23, 4} gives "1234"; an empty
     * array gives "".
     */
    public static String joinInts(int[] values) {
        String joined = "";
        for (int value : values) {
            // String += inside the loop builds a new String on each pass, which is fine for short
            // arrays.
            joined += value;
        }
        return joined;
    }

    public static String getDeviceName() {
        String device = Build.DEVICE;

        return capitalizeFirst(device);
    }

    /**
     * Estimates the physical screen diagonal in inches from pixel size and dots per inch; for 1080
     * by 1920 pixels at 400 dpi, 2.7 and 4.8 inches give about 5.5.
     */
    public static double getScreenDiagonalInches(Activity activity) {
        // Get screen dimensions
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // These metrics give the usable area without system bars; they are kept only as a fallback
        // when getRealSize cannot be called.
        display.getMetrics(metrics);

        int widthPixels, heightPixels;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;

        // Use reflection to get the real size including system bars
        try {
            Point point = new Point();
            // Reflection calls getRealSize so the full panel size including system bars is used;
            // on success it replaces the fallback width and height.
            display.getClass().getMethod("getRealSize", Point.class).invoke(display, point);
            widthPixels = point.x;
            heightPixels = point.y;
        } catch (Exception e) {
            // Ignore—getRealSize is not available or reflection failed

        }

        // Fresh metrics are read only for xdpi and ydpi, the physical densities along each axis.
        DisplayMetrics metrics2 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics2);

        // An int divided by a float is float division, so the inches keep their fraction.
        double widthInches = widthPixels / metrics2.xdpi;
        double heightInches = heightPixels / metrics2.ydpi;

        // Calculate diagonal size
        return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
    }

    /**
     * Build.SOC_MANUFACTURER exists only from API 31, so older devices return an empty string
     * after capitalizeFirst.
     */
    public static String getSocManufacturer() {
        String socManuf = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12 (API level 31)
            socManuf = Build.SOC_MANUFACTURER;
        }

        return capitalizeFirst(socManuf);
    }

    /**
     * On API 31 and above reads Build.SOC_MODEL, otherwise starts from an empty string, which
     * normalizes and capitalizes to "".
     */
    public static String getSocModel() {
        String socModel = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12 (API level 31)
            socModel = Build.SOC_MODEL;
        }

        // The same normalize-then-fallback rule as getHardwareName, applied to the SoC model
        // string.
        String normalized = normalizeSocName(socModel);
        return normalized.isEmpty() ? capitalizeFirst(socModel) : normalized;
    }

    /**
     * Standard conversion: 212 F gives (212 - 32) / 1.8 = 100 C.
     */
    public static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32) / 1.8f;
    }

    public static float celsiusToFahrenheit(float celsius) {
        return (celsius * 1.8f) + 32;
    }

    /**
     * Returns the text after the last slash, for example "a/b/c" gives "c"; a path with no slash
     * is returned whole.
     */
    public static String getLastPathSegment(String path) {
        // String.split drops trailing empty strings, so "a/b/" gives "b" rather than an empty
        // segment.
        String[] parts = path.split("/");

        return parts[parts.length - 1];
    }

    /**
     * Sums free bytes of the data partition and, only when external storage is a separate physical
     * volume, of that volume too; any failure returns 0.
     */
    public static long getAvailableStorageBytes() {
        long availableSpace = 0L;
        try {
            // Internal storage (data directory)
            File dataDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(dataDir.getAbsolutePath());
            // Available blocks count only those usable by apps, multiplied by block size to get
            // bytes.
            availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

            // Emulated external storage lives on the data partition, so adding it would count the
            // same space twice; the early return avoids that.
            boolean mainSsdEmulated = Environment.isExternalStorageEmulated();
            if (mainSsdEmulated) {
                return availableSpace;
            }

            // Add external storage space when it is not emulated
            File extDir = Environment.getExternalStorageDirectory();
            stat = new StatFs(extDir.getAbsolutePath());
            availableSpace += stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

        } catch (Exception e) {
            // Errors from StatFs or Environment collapse to 0 instead of a partial sum.
            return 0;
        }

        return availableSpace;
    }

    /**
     * Same two-volume rule as getAvailableStorageBytes, but counts all blocks to get total
     * capacity in bytes.
     */
    public static long getTotalStorageBytes() {
        long totalSpace = 0L;
        try {
            // Internal storage (data directory)
            File dataDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(dataDir.getAbsolutePath());
            totalSpace = stat.getBlockCountLong() * stat.getBlockSizeLong();

            // As above, emulated external storage is skipped so the data partition is not counted
            // twice.
            boolean mainSsdEmulated = Environment.isExternalStorageEmulated();
            if (mainSsdEmulated) {
                return totalSpace;
            }

            // Add external storage space when it is not emulated
            File extDir = Environment.getExternalStorageDirectory();
            stat = new StatFs(extDir.getAbsolutePath());
            totalSpace += stat.getBlockCountLong() * stat.getBlockSizeLong();

        } catch (Exception e) {
            return 0;
        }

        return totalSpace;
    }

    /**
     * The context must be an Activity; any other Context throws ClassCastException at the cast.
     * The width excludes system bars.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * Reports whether a service with the same fully qualified class name as serviceClass appears
     * in the activity manager's running-service list.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Below API 26 the check reports true; from API 26 it asks AppOpsManager whether the app may
     * read usage stats.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true; // Treated as granted before API 26
        }

        // Check if the app has usage stats permission
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.getPackageName());

        boolean isAllow;
        // MODE_DEFAULT means the app op defers to the manifest permission, so the grant state of
        // PACKAGE_USAGE_STATS decides; any other mode decides on its own.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            isAllow = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            isAllow = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return isAllow;
    }

    /**
     * The same app-op check as hasUsageStatsPermission but with no API-level shortcut, so it
     * always queries AppOpsManager.
     */
    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    /**
     * Any installed package resolves through getApplicationInfo; only NameNotFoundException is
     * turned into false.
     */
    public static boolean isPackageInstalled(String packageName, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Averages the last ten entries, or all of them when there are fewer; an empty list gives 0.
     */
    public static long averageOfLast10(ArrayList<Long> values) {
        long sum = 0;

        int count;
        count = Math.min(values.size(), 10);

        int i;

        if (count == 0) {
            return 0;
        }

        // Starts count entries before the end, so with 15 values it reads indexes 5 through 14.
        for (i = values.size() - count; i < values.size(); ++i) {
            sum += values.get(i);
        }

        // Long division truncates, so {1, 2} gives 3 / 2 = 1 and negative means move toward zero.
        return sum / count;
    }

    /**
     * From API 29 asks Settings whether overlay drawing is allowed; below that it reports true
     * without checking.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Settings.canDrawOverlays(context);
        } else {
            // Below Android 10 overlays are treated as allowed
            return true;
        }
    }

    /**
     * Returns the means in the order temperature, voltage, current, level, power, RAM use %.
     * Records of kind kindNone are left out of both the sums and the count.
     */
    public static float[] computeAverages(ArrayList<BatteryHistoryItem> battRecords) {
        // Sums are kept per metric; current is a long sum and is converted to float only when
        // divided.
        float sLevel = 0;
        float sVoltage = 0;
        float sTemperature = 0;
        float sPower = 0;
        long sCurrent = 0;
        float sMemory = 0;
        int sCount = 0;

        // Starts at the full list size and is decremented for each skipped record, so the divisor
        // counts only the records that were summed.
        sCount = battRecords.size();

        if (sCount == 0) {
            return new float[]{
                    sLevel, sVoltage, sCurrent,
                    sTemperature, sPower, sMemory
            };
        }

        for (BatteryHistoryItem battRecord : battRecords) {
            // Skip records of kind kindNone
            if (battRecord.historyTag == AppConstants.kindNone) {
                // Keeps the divisor in step with the sums: three records with one of kind kindNone
                // divide by 2.
                --sCount;
                continue;
            }

            // Compute average
            sLevel += battRecord.historyPercent;
            sVoltage += battRecord.historyVolt;
            sCurrent += battRecord.historyCurrent;
            sTemperature += battRecord.historyTemp;
            // Power per record is current times voltage divided by 1000, summed and then averaged
            // like the other metrics.
            sPower += (battRecord.historyCurrent) * (battRecord.historyVolt) / 1000.0f;
            sMemory += battRecord.historyMemory;
        }

        // Reached when every record was of kind kindNone, which avoids dividing by zero.
        if (sCount == 0) {
            return new float[]{0, 0, 0, 0, 0, 0};
        }

        // Find average values
        sLevel /= sCount;
        sVoltage /= sCount;
        sTemperature /= sCount;
        sPower /= sCount;
        sMemory /= sCount;

        // Slot order is temperature, voltage, current, level, power, memory, the same order
        // computeRanges uses for its pairs.
        return new float[]{sTemperature, sVoltage, sCurrent / (float) sCount, sLevel, sPower, sMemory};
    }

    /**
     * Treats any active network as connected; only whether the active network info is null decides
     * the result.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null);
    }

    /**
     * Same scheme as averageOfLast10 with a window of the last sixty entries and truncating long
     * division.
     */
    public static long averageOfLast60(ArrayList<Long> values) {
        long sum = 0;

        int count;
        count = Math.min(60, values.size());
        int i;

        if (count == 0) {
            return 0;
        }

        for (i = values.size() - count; i < values.size(); ++i) {
            sum += values.get(i);
        }

        return sum / count;
    }

    /**
     * From API 33 checks the POST_NOTIFICATIONS runtime grant; older versions report true, and any
     * exception reports false.
     */
    public static boolean hasNotificationPermission(Context context) {
        try {
            // Android 13+ có runtime permission cho POST_NOTIFICATIONS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
            }
            // <= 12: không cần runtime permission
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns an amount over a duration into a per-hour rate, for example 50 over 1,800,000 ms (half
     * an hour) gives 100; zero or negative duration gives 0.
     */
    public static double ratePerHour(double amount, long durationMs) {
        // Converts the duration from milliseconds to hours
        double hours = durationMs / 3.6E06;
        // Guards the division so a zero duration cannot produce infinity or NaN.
        if (hours > 0.0) {
            return amount / hours;
        }
        return 0.0;
    }

    /**
     * Adding 9 before the truncating division moves any value that is not already a multiple of 10
     * to the next one; exact multiples stay unchanged.
     */
    public static long roundUpTo10(long value) {
        // Round up to the nearest 10
        return ((value + 9) / 10) * 10; // 1234 -> 1240, 1231 -> 1240, 1239 -> 1240
    }

    /**
     * Long division truncates toward zero, so negatives round toward zero as well: -15 becomes
     * -10.
     */
    public static long roundDownTo10(long value) {
        // Round down to the nearest 10
        return (value / 10) * 10; // 1239 -> 1230
    }

    /**
     * Minutes elapsed since a millisecond timestamp as a fraction, for example 90,000 ms ago gives
     * 1.5; a future timestamp gives a negative value.
     */
    public static float minutesSince(long time) {
        return (System.currentTimeMillis() - time) / 60000.0f;
    }

    /**
     * Sets the status bar colour for the given window.
     */
    public static void setStatusBarColor(Window window, int color) {
        // The window must draw its own system bar backgrounds for setStatusBarColor to take
        // effect, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Total RAM in bytes as reported by ActivityManager.MemoryInfo.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Returns {most negative, most positive} among the last sixty entries; zero entries are
     * ignored and 0 in a slot means no value of that sign was seen.
     */
    public static long[] minMaxLast60(ArrayList<Long> values) {
        int count = Math.min(values.size(), 60); // Take the last 60 iterations or all if less than 60
        long minDischarge = 0; // To store the most negative value
        long maxCharge = 0; // To store the most positive value

        // Same tail window as averageOfLast60; an empty list skips the loop and returns {0, 0}.
        for (int i = values.size() - count; i < values.size(); ++i) {
            long value = values.get(i);

            if (value < 0) {
                // 0 doubles as "not set yet", so the first negative value is always taken: for
                // [-5, 3, -2, 0, 7] the result is {-5, 7}.
                if ((minDischarge == 0) || value < minDischarge) {
                    minDischarge = value;
                }
            } else if (value > 0) {
                if (value > maxCharge) {
                    maxCharge = value;
                }
            }
        }

        return new long[]{minDischarge, maxCharge};
    }

    /**
     * Currently available RAM in bytes from the same MemoryInfo query as getTotalMemory.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Converts density-independent pixels to pixels using the display density.
     */
    public static float dpToPx(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel once the caller casts to int; as a float it
        // stays in the value, so 10 dp at density 2.0 returns 20.5.
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font-size setting, so the same sp value grows when the
     * user enlarges text.
     */
    public static float spToPx(Resources resources, float sp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return sp * displayMetrics.scaledDensity;
    }

    /**
     * Returns {smallest non-zero value, largest value}; zeros are skipped only for the minimum.
     */
    public static float[] getMinMaxNonZero(ArrayList<Float> list) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        if (list == null || list.isEmpty()) {
            return new float[]{0, 0};
        }

        for (float value : list) {
            // Negative values still count toward the minimum, so [0, 3, -1] gives {-1, 3}.
            if (value != 0 && value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }

        // An untouched minimum means every entry was zero, so 0 is reported instead of
        // Float.MAX_VALUE; all zeros give {0, 0}.
        return new float[]{(min == Float.MAX_VALUE) ? 0 : min, max};
    }

    /**
     * Percentage of RAM in use, truncated to an int; -1 marks that the total could not be read.
     */
    public static int getMemoryUsagePercent(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        long availMem = memoryInfo.availMem;
        long totalMem = memoryInfo.totalMem;

        int percentUsed;

        if (totalMem == 0) {
            percentUsed = -1;
        } else {
            // The share in use, e.g. total 8000 and available 2000 -> 75. A total of 0 gives -1.
            percentUsed = (int) (((totalMem - availMem) * 100) / totalMem);
        }

        return percentUsed;
    }

    /**
     * Returns {smallest non-zero cpuPercent, largest cpuPercent, mean cpuPercent}; a null or empty
     * list gives three zeros.
     */
    public static float[] computeStats(ArrayList<UsageItem> records) {
        if (records == null || records.isEmpty()) {
            return new float[]{0, 0, 0};
        }
        float smallest = Float.MAX_VALUE;
        float biggest = -Float.MAX_VALUE;
        float sum = 0;

        for (UsageItem value : records) {
            float currentValue = value.cpuPercent;

            sum += currentValue;

            // Zeros are left out of the minimum but kept in the sum and count, so [0, 4, 2] gives
            // {2, 4, 2}.
            if (currentValue != 0 && currentValue < smallest) {
                smallest = currentValue;
            }

            if (currentValue > biggest) {
                biggest = currentValue;
            }
        }

        // Calculate the average
        return new float[]{(smallest == Float.MAX_VALUE) ? 0 : smallest, biggest, sum / (float) records.size()};
    }

    /**
     * Returns min and max pairs over the history records, skipping kind kindNone; a null or empty
     * list gives twelve zeros.
     */
    public static float[] computeRanges(ArrayList<BatteryHistoryItem> records) {
        if (records == null || records.isEmpty()) {
            return new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }

        float sLevelMin;
        float sLevelMax;
        float sVoltageMin;
        float sVoltageMax;
        float sTempMin;
        float sTempMax;
        float sPowerMin;
        float sPowerMax;
        float sCurrentMin;
        float sCurrentMax;

        float sMemoryMin;
        float sMemoryMax;

        int start = 0;

        // Seeds from the second record when the first is of kind kindNone, so the starting min and
        // max come from a counted record; a single kindNone record is still used as the seed.
        if (records.get(0).historyTag == AppConstants.kindNone && records.size() > 1) {
            start = 1;
        }

        // Each metric's min and max both start at the seed value, so later records only need to
        // widen the range.
        sLevelMin = sLevelMax = records.get(start).historyPercent;
        sVoltageMin = sVoltageMax = records.get(start).historyVolt;
        sCurrentMin = sCurrentMax = records.get(start).historyCurrent;
        sTempMin = sTempMax = records.get(start).historyTemp;
        sPowerMin = sPowerMax = (records.get(start).historyCurrent) * (records.get(start).historyVolt) / 1000.0f;
        sMemoryMin = sMemoryMax = records.get(start).historyMemory;

        for (BatteryHistoryItem record : records) {
            // Skip records of kind kindNone
            if (record.historyTag == AppConstants.kindNone) {
                continue;
            }

            // The else-if is enough because, once min and max come from a real value, one value
            // cannot be both below the minimum and above the maximum.
            if (record.historyPercent < sLevelMin) {
                sLevelMin = record.historyPercent;
            } else if (record.historyPercent > sLevelMax) {
                sLevelMax = record.historyPercent;
            }

            if (record.historyVolt < sVoltageMin) {
                sVoltageMin = record.historyVolt;
            } else if (record.historyVolt > sVoltageMax) {
                sVoltageMax = record.historyVolt;
            }

            if (record.historyCurrent < sCurrentMin) {
                sCurrentMin = record.historyCurrent;
            } else if (record.historyCurrent > sCurrentMax) {
                sCurrentMax = record.historyCurrent;
            }

            if (record.historyTemp < sTempMin) {
                sTempMin = record.historyTemp;
            } else if (record.historyTemp > sTempMax) {
                sTempMax = record.historyTemp;
            }

            float power = (record.historyCurrent) * (record.historyVolt) / 1000.0f;
            if (power < sPowerMin) {
                sPowerMin = power;
            } else if (power > sPowerMax) {
                sPowerMax = power;
            }

            if (record.historyMemory < sMemoryMin) {
                sMemoryMin = record.historyMemory;
            } else if (record.historyMemory > sMemoryMax) {
                sMemoryMax = record.historyMemory;
            }
        }

        // Fixed layout of pairs: temperature, voltage, current, level, power, RAM use %. Callers
        // index into this array by position.
        return new float[]{sTempMin, sTempMax,
                sVoltageMin, sVoltageMax,
                sCurrentMin, sCurrentMax,
                sLevelMin, sLevelMax,
                sPowerMin, sPowerMax,
                sMemoryMin, sMemoryMax};
    }

    /**
     * Largest of three floats; starting from -Float.MAX_VALUE means any finite input replaces it.
     */
    public static float max3(float a, float b, float c) {
        float max = -Float.MAX_VALUE;

        for (float value : new float[]{a, b, c}) {
            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    /**
     * Same {most negative, most positive} rule as minMaxLast60, applied to the whole list with no
     * window; zeros are ignored.
     */
    public static long[] minAndMaxSigned(ArrayList<Long> values) {
        long minDischarge = 0;
        long maxCharge = 0;

        for (long value : values) {
            if (value < 0) {
                if (minDischarge == 0 || value < minDischarge) {
                    minDischarge = value;
                }
            } else if (value > 0) {
                if (value > maxCharge) {
                    maxCharge = value;
                }
            }
        }

        return new long[]{minDischarge, maxCharge};
    }

    /**
     * Same rule as minMaxLast60 but over the last thirty entries, or all of them when there are
     * fewer.
     */
    public static long[] minMaxLast30(ArrayList<Long> values) {
        int count = Math.min(values.size(), 30);
        long minDischarge = 0;
        long maxCharge = 0;

        for (int i = values.size() - count; i < values.size(); ++i) {
            long value = values.get(i);

            if (value < 0) {
                if (minDischarge == 0 || value < minDischarge) {
                    minDischarge = value;
                }
            } else if (value > 0) {
                if (value > maxCharge) {
                    maxCharge = value;
                }
            }
        }

        return new long[]{minDischarge, maxCharge};
    }

    /**
     * getMinMaxNonZero over the last 30 entries: {min without zeros, max}.
     */
    public static float[] minMaxLast30(java.util.List<Float> values) {
        return getMinMaxNonZero(new ArrayList<>(values.subList(Math.max(0, values.size() - 30), values.size())));
    }

    /**
     * Smallest of the non-zero arguments, for example (0, 5, 3) gives 3; when all three are zero
     * the result is 0.
     */
    public static float minNonZero(float a, float b, float c) {
        float min = Float.MAX_VALUE;

        if (a != 0 && a < min) {
            min = a;
        }

        if (b != 0 && b < min) {
            min = b;
        }

        if (c != 0 && c < min) {
            min = c;
        }

        return (min == Float.MAX_VALUE ? 0 : min);
    }

    /**
     * Asks Settings directly with no API-level branch, unlike canDrawOverlays.
     */
    public static boolean canDrawOverlaysNow(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Reports whether the app may change Do Not Disturb policy; a missing NotificationManager
     * counts as granted and any exception as not granted.
     */
    public static boolean isNotificationPolicyGranted(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only an existing manager that answers "not granted" returns false here.
            if (nm != null && !nm.isNotificationPolicyAccessGranted()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Time of day in 24-hour hours, minutes and seconds, in the default time zone.
     */
    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        return sdf.format(new Date(time));
    }

    public static String formatWeekdayTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss");

        return sdf.format(new Date(time));
    }

    /**
     * True only when now, start and end all fall on the same calendar day in the default time
     * zone.
     */
    public static boolean isSameDay(long now, long start, long end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String nowDate = sdf.format(new Date(now));
        String startDate = sdf.format(new Date(start));
        String endDate = sdf.format(new Date(end));

        // Comparing formatted year-month-day strings avoids raw millisecond arithmetic, which
        // would break at midnight boundaries and time-zone offsets.
        return nowDate.equals(startDate) && startDate.equals(endDate);
    }

    /**
     * True when the timestamp is no more than minutes plus a fixed 10-minute allowance in the
     * past.
     */
    public static boolean isWithinMinutes(long time, long minutes) {
        // With minutes = 15 the limit is (15 + 10) * 60 * 1000 = 1,500,000 ms, so a timestamp 25
        // minutes old still passes; a future timestamp gives a negative difference and also
        // passes.
        return (System.currentTimeMillis() - time) <= ((minutes + 10) * 60 * 1000);
    }

    /**
     * Case-insensitive comparison of the whole manufacturer string, not a substring test.
     */
    public static boolean isOppoDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("oppo");
    }

    /**
     * Sends an implicit broadcast that carries only the action, so any receiver registered for
     * that action gets it.
     */
    public static void sendHideFullDialogBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("BM_HIDE_FULL_DIALOG");

        context.sendBroadcast(intent);
    }

    /**
     * Whole hours and leftover minutes; 3,723,000 ms is 62 minutes, giving "1h 2m", and hours are
     * not capped at 24.
     */
    public static String formatHoursMinutes(long totalMillis) {
        return String.format(Locale.getDefault(),
                "%dh %dm",
                (TimeUnit.MILLISECONDS.toHours(totalMillis)), // Hours
                ((TimeUnit.MILLISECONDS.toMinutes(totalMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalMillis))))); // Minutes
    }

    /**
     * Builds weekday name, month name, day and 24-hour time from Calendar fields and the default
     * locale's name tables.
     */
    public static String formatWeekdayMonthDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        // getWeekdays is indexed from 1 like Calendar.DAY_OF_WEEK, while getMonths is indexed from
        // 0 like Calendar.MONTH, so both fields index their tables directly.
        String dayOfWeekName = new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayOfWeek];
        String monthName = new DateFormatSymbols(Locale.getDefault()).getMonths()[month];

        return String.format(Locale.getDefault(), "%s, %s %02d, %02d:%02d", dayOfWeekName, monthName, day, hours, minutes);
    }

    /**
     * Full weekday name with 24-hour time, in the default locale and time zone.
     */
    public static String formatWeekdayHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long can
        // be passed without wrapping it in a Date.
        return sdf.format(time);
    }

    /**
     * Time first, then full weekday, year, short month and day, separated by a vertical bar.
     */
    public static String formatWeekdayDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss | EEEE, yyyy MMM dd");

        return sdf.format(new Date(time));
    }

    /**
     * Same layout as formatWeekdayDateTime without the weekday.
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss | yyyy MMM dd");

        return sdf.format(new Date(time));
    }

    /**
     * Reports whether the app may change system settings; callers must check this before writing
     * them.
     */
    public static boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Splits elapsed milliseconds into hours, minutes and seconds; 3,725,000 ms gives "1h 02m
     * 05s".
     */
    public static String formatDuration(long elapsedTime) {
        long sec = (elapsedTime / 1000) % 60;
        long min = (elapsedTime / (60 * 1000)) % 60;
        // Hours take no modulo, so long spans show 25h or more rather than wrapping.
        long h = (elapsedTime / (60 * 60 * 1000));

        return String.format(Locale.getDefault(), "%dh %02dm %02ds", h, min, sec);
    }

    /**
     * Full weekday with year, short month and day, in the default locale and time zone.
     */
    public static String formatFullDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, yyyy MMM dd");

        return sdf.format(new Date(time));
    }

    /**
     * Upper-cases only the first character; null or empty gives "", and text that already starts
     * in upper case is returned as is, for example "pixel" becomes "Pixel".
     */
    private static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        char first = text.charAt(0);
        // Non-letters are not upper case, so they fall through and are returned unchanged by
        // toUpperCase.
        if (Character.isUpperCase(first)) {
            return text;
        }
        return Character.toUpperCase(first) + text.substring(1);
    }

    // Maps known SoC name prefixes to readable names; empty when none matches
    private static String normalizeSocName(String name) {
        // Tests are case-sensitive prefix checks in order, and String.replace swaps every
        // occurrence of the prefix, not only the leading one; "mt6765" becomes "MT 6765". A null
        // name throws.
        if (name.startsWith("samsungexynos")) return name.replace("samsungexynos", "Exynos ");
        else if (name.startsWith("exynos")) return name.replace("exynos", "Exynos ");
        else if (name.startsWith("qcom")) return name.replace("qcom", "Snapdragon ");
        else if (name.startsWith("intel")) return name.replace("intel", "Intel ");
        else if (name.startsWith("mt")) return name.replace("mt", "MT ");
        else if (name.startsWith("MT")) return name.replace("MT", "MT ");
        else if (name.startsWith("sp")) return name.replace("sp", "Spreadtrum ");
        else if (name.startsWith("kirin")) return name.replace("kirin", "Kirin ");
        return "";
    }

    /**
     * Ascending by historyTime. Float.compare puts NaN last and -0.0 before 0.0.
     */
    public static class ValueComparator implements Comparator<BatteryHistoryItem> {
        @Override
        public int compare(BatteryHistoryItem record1, BatteryHistoryItem record2) {
            return Float.compare(record1.historyTime, record2.historyTime);
        }
    }

    /**
     * Sorts usage samples in ascending timeUsage order.
     */
    public static class TimeComparator implements Comparator<UsageItem> {
        @Override
        public int compare(UsageItem sample1, UsageItem sample2) {
            // Long.compare avoids the overflow that subtracting two large timestamps could cause.
            return Long.compare(sample1.timeUsage, sample2.timeUsage);
        }
    }
}
