/*
 * Static helpers shared across the app: statistics over sampled battery history, current readings
 * and CPU usage items, date, time and duration formatting, device and chip identification from
 * Build fields, storage and memory figures, permission checks, and package lookups. The class
 * keeps no fields, so every method works only from its arguments, Build constants or system
 * services it queries on each call. The history statistics skip rows tagged
 * Constants.BATTERY_BEGIN, and most statistics helpers return zero-filled arrays or 0 on empty
 * input instead of throwing. Two nested comparators sort history and usage items by their time
 * field before they are charted or listed.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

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
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, including both nested comparators, so callers use the class name and
 * never create an instance.
 */
public class Utils {

    /**
     * Returns six means in a fixed order: temperature, voltage, current, percent, power and RAM.
     * Power is computed per row as current times voltage divided by 1000 and then averaged, so a
     * row with current 1500 and voltage 4000 adds 6000 to the power total.
     */
    public static float[] calculateAverages(ArrayList<BatteryHistoryItem> avgArr) {
        int totalItems = avgArr.size();

        if (totalItems == 0) {
            return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        long totalCurrent = 0;
        float totalTemp = 0.0f, totalVoltage = 0.0f, totalPercent = 0.0f;
        float totalPower = 0.0f;
        float totalRAM = 0.0f;

        for (BatteryHistoryItem row : avgArr) {
            // Decrementing totalItems keeps the divisor equal to the number of rows that were
            // actually summed, so marker rows do not dilute the means.
            if (row.historyTag == Constants.BATTERY_BEGIN) {
                totalItems--;
                continue;
            }
            totalTemp += (float) row.historyTemp;
            totalVoltage += (float) row.historyVolt;
            // Current is summed into a long while the other fields go into floats, which keeps
            // integer precision for large current totals.
            totalCurrent += row.historyCurrent;
            totalPercent += (float) row.historyPercent;
            totalPower += (float) row.historyCurrent * row.historyVolt / 1000;
            totalRAM += (float) row.historyMemory;
        }

        // A list made only of BATTERY_BEGIN markers reaches here with totalItems 0; without this
        // check the float divisions would yield NaN for every slot.
        if (totalItems == 0) {
            return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        float avgTemp = totalTemp / (totalItems);
        float avgVoltage = totalVoltage / (totalItems);
        // Casting the divisor to float makes this a floating-point division, so a long total of 7
        // over 2 rows gives 3.5 instead of 3.
        float avgCurrent = totalCurrent / (float) (totalItems);
        float avgPercent = totalPercent / (totalItems);
        float avgPower = totalPower / (totalItems);
        float avgRAM = totalRAM / (totalItems);

        return new float[]{avgTemp, avgVoltage, avgCurrent, avgPercent, avgPower, avgRAM};
    }

    /**
     * Averages only the newest readings: at most the last 10 entries, and the final division is
     * integer division that truncates, so values 7 and 8 give 15 / 2 = 7.
     */
    public static long calculateAverage(ArrayList<Long> avgCurrent) {
        int totalItems = Math.min(10, avgCurrent.size());
        // With 12 entries totalItems is 10 and startIndex is 2, so indices 2 to 11 are summed;
        // with 4 entries startIndex is 0 and all of them are used.
        int startIndex = avgCurrent.size() - totalItems;
        long avgCurrentValue = 0;

        // An empty list returns 0 here instead of dividing by zero below.
        if (totalItems == 0) {
            return 0;
        }

        for (int i = startIndex; i < avgCurrent.size(); i++) {
            avgCurrentValue = (int) (avgCurrentValue + avgCurrent.get(i));
        }

        avgCurrentValue = avgCurrentValue / totalItems;

        return avgCurrentValue;
    }

    /**
     * Same sliding-window mean as calculateAverage but over the last 60 entries, summed as a full
     * long. With 100 entries indices 40 to 99 are used, and the integer division truncates the
     * result.
     */
    public static long calculateAveragesCurrent(ArrayList<Long> timerCunt) {
        int totalItems = Math.min(60, timerCunt.size());
        int startIndex = timerCunt.size() - totalItems;
        long totalCurrent = 0;

        if (totalItems == 0) {
            return 0;
        }

        for (int i = startIndex; i < timerCunt.size(); i++) {
            totalCurrent += timerCunt.get(i);
        }

        long avgCurrent = totalCurrent / totalItems;
        return avgCurrent;
    }

    /**
     * Converts the elapsed milliseconds to hours (3,600,000 ms each) and returns the amount
     * discharged per hour. For example discharge 10 over 1,800,000 ms is 0.5 hours and gives 20.0;
     * a zero or negative time returns 0.0 instead of dividing by it.
     */
    public static double calculateUseSpeed(double discharge, long dischargeTime) {
        double speedUse = dischargeTime / 3600000.0;
        if (speedUse > 0.0) {
            return discharge / speedUse;
        }
        return 0.0;
    }

    /**
     * Settings.canDrawOverlays exists only from API 23, so this helper assumes a device at that
     * level or above.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched, so "pixel 7a" becomes
     * "Pixel 7a"; null or empty input gives "". The Build-field getters below rely on this to
     * never return null.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Has a side effect: when policy access is missing it opens the system settings screen for it
     * and returns false at once, so the caller learns the outcome only by checking again later.
     * Any exception, including a null manager, also yields false.
     */
    public static boolean checkNotificationPolicyAccess(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivitySafely(context, intent);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends an implicit broadcast carrying only this action string; whatever receiver is
     * registered for that action decides what is hidden.
     */
    public static void closeNotification(Context context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("BM_HIDE_FULL_DIALOG");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * This and the next four formatters build a new SimpleDateFormat on each call, using the
     * default locale and time zone; the pattern uses a 24-hour clock, so 14:05:09 prints as
     * "14:05:09 | " followed by year, short month and day.
     */
    public static String convertLongToDateTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss | yyyy MMM dd");
        return dateFormat.format(new Date(time));
    }

    /**
     * Prints the full weekday name, then year, short month and day, with no time part.
     */
    public static String convertLongToDayDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, yyyy MMM dd");
        return dateFormat.format(new Date(time));
    }

    /**
     * Combines the 24-hour time of convertLongToDateTime with the full weekday name of
     * convertLongToDayDate.
     */
    public static String convertLongToDayDateTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss | EEEE, yyyy MMM dd");
        return dateFormat.format(new Date(time));
    }

    /**
     * Prints the abbreviated weekday with the 24-hour time, dropping the date entirely.
     */
    public static String convertLongToDayTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, HH:mm:ss");
        return dateFormat.format(new Date(time));
    }

    public static String convertLongToTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date(time));
    }

    /**
     * Maps a lowercase or uppercase hardware prefix to a display prefix; the first matching
     * startsWith test wins. String.replace substitutes every occurrence of the prefix text, not
     * just the leading one, so "mt6765" becomes "MT 6765". It returns "" when no prefix matches,
     * which callers treat as the signal to fall back to the capitalized raw value. A null chip
     * would throw on startsWith.
     */
    private static String convertNameCPU(String chip) {
        if (chip.startsWith("samsungexynos"))
            return chip.replace("samsungexynos", "Exynos ");
        if (chip.startsWith("exynos"))
            return chip.replace("exynos", "Exynos ");
        if (chip.startsWith("qcom"))
            return chip.replace("qcom", "Snapdragon ");
        if (chip.startsWith("intel"))
            return chip.replace("intel", "Intel ");
        if (chip.startsWith("mt"))
            return chip.replace("mt", "MT ");
        if (chip.startsWith("MT"))
            return chip.replace("MT", "MT ");
        if (chip.startsWith("sp"))
            return chip.replace("sp", "Spreadtrum ");
        if (chip.startsWith("kirin"))
            return chip.replace("kirin", "Kirin ");
        return "";
    }

    public static float convertTimeUsageToMinutes(long timeUsage) {
        // Minutes elapsed since timeUsage (milliseconds)
        float totalMillis = System.currentTimeMillis() - timeUsage;
        // The result is a float in minutes, so 90,000 ms ago gives 1.5; a timeUsage later than now
        // gives a negative value.
        return totalMillis / (1000 * 60);
    }

    /**
     * The added 0.5 makes a later int cast round to nearest rather than truncate: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5. The returned float still carries that offset.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Starting at -Float.MAX_VALUE lets any finite input replace it on the first comparison; NaN
     * never compares greater, so three NaN inputs return -Float.MAX_VALUE.
     */
    public static float findMax(float num1, float num2, float num3) {
        float[] arrFloat = {num1, num2, num3};
        float max = -Float.MAX_VALUE;
        for (float item : arrFloat) {
            if (item > max) {
                max = item;
            }
        }
        return max;
    }

    /**
     * Zeros are ignored when looking for the minimum but still count toward the maximum. For [0,
     * 3, 5] the result is {3, 5}; for [0, 0] the minimum stays at its sentinel and is reset to 0,
     * giving {0, 0}; for [-2, 0] it is {-2, 0}.
     */
    public static float[] findMinMax(ArrayList<Float> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return new float[]{0.0f, 0.0f};
        }

        float minValue = Float.MAX_VALUE;
        float maxValue = -Float.MAX_VALUE;

        // Each element is unboxed from Float, so a null entry in the list would throw here.
        for (float value : arrayList) {
            if (value != 0.0f && value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
        }

        if (minValue == Float.MAX_VALUE) {
            minValue = 0.0f; // Nếu không có giá trị không phải là 0, thì minValue là 0.0
        }

        return new float[]{minValue, maxValue};
    }

    /**
     * Applies the same zero-skipping minimum as findMinMax to cpuPercent, but the average divides
     * the sum by every item including zeros. For cpuPercent values 0, 10 and 20 the result is {10,
     * 20, 10}.
     */
    public static float[] findMinMaxAvgCpuUsage(ArrayList<UsageItem> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return new float[]{0.0f, 0.0f, 0.0f};
        }

        float minValue = Float.MAX_VALUE;
        float maxValue = -Float.MAX_VALUE;
        float sum = 0;

        for (UsageItem usageItem : arrayList) {
            float value = usageItem.cpuPercent;
            sum += value;
            if (value != 0.0f && value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }
        }

        if (minValue == Float.MAX_VALUE) {
            minValue = 0.0f; // Nếu không có giá trị không phải là 0, thì minValue là 0.0
        }

        float averageValue = sum / arrayList.size(); // Tính trung bình

        return new float[]{minValue, maxValue, averageValue};
    }

    /**
     * Returns twelve floats as min/max pairs in the order temperature, voltage, current, percent,
     * power and RAM. The pairs are seeded from the first real row, so min never exceeds max and
     * each field needs only one of the two comparisons per row.
     */
    public static float[] findMinMaxHistory(ArrayList<BatteryHistoryItem> history) {
        if (history == null || history.isEmpty()) {
            return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }

        int index = 0;

        // When the first row is a BATTERY_BEGIN marker the seed moves to the second row, but only
        // if one exists; a list holding only a single marker row is seeded from, and returns, that
        // marker's own values.
        if (history.get(0).historyTag == Constants.BATTERY_BEGIN && history.size() > 1) {
            index = 1;
        }

        float minTemper = history.get(index).historyTemp;
        float maxTemper = history.get(index).historyTemp;
        float minVoltage = history.get(index).historyVolt;
        float maxVoltage = history.get(index).historyVolt;
        float minCurrent = history.get(index).historyCurrent;
        float maxCurrent = history.get(index).historyCurrent;
        float minPercent = history.get(index).historyPercent;
        float maxPercent = history.get(index).historyPercent;
        // Power uses the same current times voltage over 1000 as calculateAverages, so the min and
        // max here stay comparable with the average power computed there.
        float minPower = (float) history.get(index).historyCurrent * history.get(index).historyVolt / 1000;
        float maxPower = (float) history.get(index).historyCurrent * history.get(index).historyVolt / 1000;

        float minRAM = history.get(index).historyMemory;
        float maxRAM = history.get(index).historyMemory;


        // Calculate min and max values for each recorded field
        for (BatteryHistoryItem item : history) {
            // Marker rows are skipped in the scan as well, so they never widen any range once
            // seeding has avoided them.
            if (item.historyTag == Constants.BATTERY_BEGIN) {
                continue;
            }

            if (item.historyTemp < minTemper) {
                minTemper = (float) item.historyTemp;
            } else if (item.historyTemp > maxTemper) {
                maxTemper = (float) item.historyTemp;
            }

            if (item.historyVolt < minVoltage) {
                minVoltage = (float) item.historyVolt;
            } else if (item.historyVolt > maxVoltage) {
                maxVoltage = (float) item.historyVolt;
            }

            if (item.historyCurrent < minCurrent) {
                minCurrent = (float) item.historyCurrent;
            } else if (item.historyCurrent > maxCurrent) {
                maxCurrent = (float) item.historyCurrent;
            }

            if (item.historyPercent < minPercent) {
                minPercent = (float) item.historyPercent;
            } else if (item.historyPercent > maxPercent) {
                maxPercent = (float) item.historyPercent;
            }

            if ((float) item.historyCurrent * item.historyVolt / 1000 < minPower) {
                minPower = (float) item.historyCurrent * item.historyVolt / 1000;
            } else if ((float) item.historyCurrent * item.historyVolt / 1000 > maxPower) {
                maxPower = (float) item.historyCurrent * item.historyVolt / 1000;
            }

            if ((float) item.historyMemory < minRAM) {
                minRAM = (float) item.historyMemory;
            } else if ((float) item.historyMemory > maxRAM) {
                maxRAM = (float) item.historyMemory;
            }

        }

        return new float[]{minTemper, maxTemper, minVoltage, maxVoltage, minCurrent, maxCurrent, minPercent, maxPercent, minPower, maxPower, minRAM, maxRAM};
    }

    /**
     * Collections.min and max each walk the list once; a null element would throw on unboxing.
     * Empty or null input gives {0, 0}.
     */
    public static long[] findMinMaxLong(ArrayList<Long> timeDischarge) {
        if (timeDischarge == null || timeDischarge.isEmpty()) {
            return new long[]{0, 0};
        }

        long minTime = Collections.min(timeDischarge);
        long maxTime = Collections.max(timeDischarge);

        return new long[]{minTime, maxTime};
    }

    /**
     * Returns the most negative and the largest positive value, with zeros ignored; a slot stays 0
     * when no value of that sign exists. For [-5, -2, 0, 3, 8] the result is {-5, 8}; for [1, 2]
     * it is {0, 2}.
     */
    public static long[] findMinNegativeAndMaxPositive(ArrayList<Long> values) {
        long minNegative = 0; // Giá trị âm nhỏ nhất (khác 0)
        long maxPositive = 0; // Giá trị dương lớn nhất (khác 0)

        for (Long value : values) {
            if (value < 0) {
                if (minNegative == 0 || value < minNegative) {
                    minNegative = value;
                }
            } else if (value > 0) {
                if (maxPositive == 0 || value > maxPositive) {
                    maxPositive = value;
                }
            }
        }
        return new long[]{ minNegative, maxPositive };
    }

    /**
     * Same rule as findMinNegativeAndMaxPositive but over only the newest 30 entries; with 45
     * entries indices 15 to 44 are scanned.
     */
    public static long[] findMinNegativeAndMaxPositive30(ArrayList<Long> values) {
        long minNegative = 0; // Giá trị âm nhỏ nhất (khác 0)
        long maxPositive = 0; // Giá trị dương lớn nhất (khác 0)

        int totalItems = Math.min(values.size(), 30);
        int startIndex = values.size() - totalItems;
        for (int i = startIndex; i < values.size(); i++) {
            long value = values.get(i);
            if (value < 0) {
                if (minNegative == 0 || value < minNegative) {
                    minNegative = value;
                }
            } else if (value > 0) {
                if (maxPositive == 0 || value > maxPositive) {
                    maxPositive = value;
                }
            }
        }
        return new long[]{ minNegative, maxPositive };
    }

    /**
     * Same rule again over the newest 60 entries; an empty list leaves both slots at 0 because the
     * loop never runs.
     */
    public static long[] findMinNegativeAndMaxPositive60(ArrayList<Long> values) {
        long minNegative = 0; // Giá trị âm nhỏ nhất (khác 0)
        long maxPositive = 0; // Giá trị dương lớn nhất (khác 0)

        int totalItems = Math.min(values.size(), 60);
        int startIndex = values.size() - totalItems;
        for (int i = startIndex; i < values.size(); i++) {
            long value = values.get(i);
            if (value < 0) {
                if (minNegative == 0 || value < minNegative) {
                    minNegative = value;
                }
            } else if (value > 0) {
                if (maxPositive == 0 || value > maxPositive) {
                    maxPositive = value;
                }
            }
        }
        return new long[]{ minNegative, maxPositive };
    }

    /**
     * Smallest of the three arguments that is not zero; (0, 4, 2) gives 2, and three zeros leave
     * the sentinel, which is reset to 0.0.
     */
    public static float findMinWithNonZeroMin(float num1, float num2, float num3) {
        float[] nums = {num1, num2, num3};
        float min = Float.MAX_VALUE;
        for (float num : nums) {
            if (num != 0 && num < min) {
                min = num;
            }
        }
        if (min == Float.MAX_VALUE) {
            min = 0.0f;
        }
        return min;
    }

    /**
     * Prints the full weekday name and 24-hour time in the default locale and zone; the long is
     * accepted because DateFormat.format(Object) treats a Number as epoch milliseconds.
     */
    public static String formatLastTimeUsed(long timeUsage) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        sdf.setTimeZone(timeZone);
        String dateString = sdf.format(timeUsage);
        return dateString;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and getWeekdays() leaves index 0 empty, so
     * dayOfWeek indexes it directly; Calendar.MONTH is zero-based, matching getMonths(). The
     * output is weekday, full month name, two-digit day and 24-hour time.
     */
    public static String formatLastTimeUsed7D(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] dayNames = symbols.getWeekdays();
        String[] monthNames = symbols.getMonths();

        String formattedTime = String.format(Locale.getDefault(), "%s, %s %02d, %02d:%02d", dayNames[dayOfWeek], monthNames[month], dayOfMonth, hourOfDay, minute);
        return formattedTime;
    }

    /**
     * Prints whole hours and the leftover minutes, dropping seconds, with no cap at 24 hours;
     * 5,430,000 ms is 90.5 minutes and prints "1h 30m".
     */
    public static String formatTime(long timeInMillis) {
        return String.format(Locale.getDefault(), "%dh %dm",
                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis)));
    }

    /**
     * Uses localized month names from DateFormatSymbols with a zero-based month index; the pattern
     * pads day, hour and minute to two digits and the year to four, with two spaces before the
     * time.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] monthNames = symbols.getMonths();

        String dateTimeFormat = "%s %02d, %04d  %02d:%02d";
        String formattedTime = String.format(Locale.getDefault(), dateTimeFormat, monthNames[month], dayOfMonth, year, hourOfDay, minute);
        return formattedTime;
    }

    /**
     * Any failure, including an unknown package, is swallowed and leaves the result as "";
     * concatenating onto "" turns the CharSequence label into a String.
     */
    public static String getAppNameFromPackage(String packageName, Context context) {
        String appName = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = appName + context.getPackageManager().getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Reads the battery.capacity value of the hidden PowerProfile class through reflection and
     * returns 0 when that is not possible. The two steps have separate try blocks so a
     * construction failure is logged on its own; the second step then invokes on a null instance,
     * fails, and leaves batteryCapacity at 0.
     */
    @SuppressLint("PrivateApi")
    public static double getBatteryCapacity(Context context) {
        Object mPowerProfile = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * Classifies Build.HARDWARE by case-sensitive substring tests run top to bottom, and the first
     * hit wins. Short keys such as "sm", "mt", "ti", "gs", "sun" or "hi" can match inside
     * unrelated hardware strings, so moving a branch changes results for other devices. Anything
     * unmatched yields "N/A".
     */
    public static String getChipManufacturer() {
        String hardware = Build.HARDWARE;
        String manufacturer = "";

        if (hardware.contains("qcom") || hardware.contains("qualcomm") || hardware.contains("lahaina") || hardware.contains("kona") || hardware.contains("msm") || hardware.contains("sm") || hardware.contains("apq") || hardware.contains("ipq") || hardware.contains("wcn") || hardware.contains("sdm") || hardware.contains("sda")) {
            manufacturer = "Qualcomm";
        } else if (hardware.contains("exynos") || hardware.contains("smdk") || hardware.contains("universa")) {
            manufacturer = "Samsung";
        } else if (hardware.contains("mt") || hardware.contains("mediatek")) {
            manufacturer = "MediaTek";
        } else if (hardware.contains("kirin") || hardware.contains("k3v")) {
            manufacturer = "Huawei";
        } else if (hardware.contains("brcm") || hardware.contains("bcm")) {
            manufacturer = "Broadcom";
        } else if (hardware.contains("intel") || hardware.contains("gmin")) {
            manufacturer = "Intel";
        } else if (hardware.contains("marvell") || hardware.contains("mrvl")) {
            manufacturer = "Marvell";
        } else if (hardware.contains("nvidia")) {
            manufacturer = "Nvidia";
        } else if (hardware.contains("omap")) {
            manufacturer = "Texas Instruments";
        } else if (hardware.contains("samsung")) {
            manufacturer = "Samsung";
        } else if (hardware.contains("sony")) {
            manufacturer = "Sony";
        } else if (hardware.contains("spreadtrum")) {
            manufacturer = "Spreadtrum";
        } else if (hardware.contains("st-ericsson")) {
            manufacturer = "ST-Ericsson";
        } else if (hardware.contains("ti")) {
            manufacturer = "Texas Instruments";
        } else if (hardware.contains("tcl")) {
            manufacturer = "TCL";
        } else if (hardware.contains("unisoc")) {
            manufacturer = "Unisoc";
        } else if (hardware.contains("vivo")) {
            manufacturer = "Vivo";
        } else if (hardware.contains("zte")) {
            manufacturer = "ZTE";
        } else if (hardware.contains("google") || hardware.contains("g985") || hardware.contains("gs")) {
            manufacturer = "Google";
        } else if (hardware.contains("sun")) {
            manufacturer = "Allwinner";
        } else if (hardware.contains("hi")) {
            manufacturer = "HiSilicon";
        } else if (hardware.contains("lenovo")) {
            manufacturer = "Lenovo";
        } else if (hardware.contains("lge")) {
            manufacturer = "LG";
        } else if (hardware.contains("motorola")) {
            manufacturer = "Motorola";
        } else if (hardware.contains("nokia")) {
            manufacturer = "Nokia";
        } else if (hardware.contains("oneplus")) {
            manufacturer = "OnePlus";
        } else if (hardware.contains("oppo")) {
            manufacturer = "Oppo";
        } else if (hardware.contains("panasonic")) {
            manufacturer = "Panasonic";
        } else if (hardware.contains("realme")) {
            manufacturer = "Realme";
        } else if (hardware.contains("sharp")) {
            manufacturer = "Sharp";
        } else if (hardware.contains("xiaomi")) {
            manufacturer = "Xiaomi";
        } else if (hardware.contains("zte")) {
            manufacturer = "ZTE";
        } else if (hardware.contains("sm") || hardware.contains("sprd") || hardware.contains("shark")) {
            manufacturer = "Spreadtrum";
        } else if (hardware.contains("rkpx3")) {
            manufacturer = "Fuzhou Rockchip";
        } else if (hardware.contains("rda")) {
            manufacturer = "RDA Microelectronics";
        } else if (hardware.contains("ingenic")) {
            manufacturer = "Ingenic Semiconductor";
        } else if (hardware.contains("actions")) {
            manufacturer = "Actions Semiconductor";
        } else if (hardware.contains("amlogic")) {
            manufacturer = "Amlogic";
        } else if (hardware.contains("rockchip")) {
            manufacturer = "Rockchip";
        } else {
            manufacturer = "N/A";
        }
        return manufacturer;
    }

    /**
     * Prefers the display prefix from convertNameCPU and otherwise capitalizes the raw hardware
     * string, so "mt6765" becomes "MT 6765" while an unmatched "abc" becomes "Abc".
     */
    public static String getChipNameFromHardware() {
        String chip1 = Build.HARDWARE;
        String chip2 = convertNameCPU(chip1);
        if (chip2.isEmpty()) {
            return capitalize(chip1);
        } else {
            return chip2;
        }
    }

    /**
     * Build.CPU_ABI reports only the primary ABI; the value is returned with just its first letter
     * upper-cased.
     */
    public static String getCpuABI() {
        String abi = Build.CPU_ABI;
        return capitalize(abi);
    }

    public static String getDeviceManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return capitalize(manufacturer);
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        return capitalize(model);
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it, compared
     * case-insensitively: with manufacturer "acme", model "Acme X1" returns "Acme X1", and model
     * "X1" returns "Acme X1" with only the manufacturer capitalized.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the path of the first removable storage volume found through the StorageManager's
     * volume list, or null when there is none or the lookup fails.
     */
    public static String getExternalStoragePath(Context context) {
        // Obtain the storage manager for the context.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        if (storageManager == null) {
            return null;
        }

        try {
            // Use reflection to access hidden methods and classes for SD card detection.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                // The cast unboxes the Boolean returned by reflection; a NullPointerException or
                // ClassCastException here is not among the caught types and would propagate to the
                // caller.
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);

                // Only removable volumes are returned and the first one wins; built-in volumes are
                // skipped even when they are listed first.
                if (removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // If we reach this point, the SD card was not detected, so we return null.
        return null;
    }

    /**
     * Has three outcomes: the package's own icon, the app's launcher drawable when the package
     * lookup fails, or null when even that resource cannot be loaded. The application context is
     * used so no Activity is retained.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getIcon(Context context, String pkg) {
        Drawable iconItem = null;
        try {
            iconItem = context.getApplicationContext().getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            // Fall back to the launcher icon
            try {
                iconItem = context.getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
            } catch (RuntimeException ee) {
                // No icon available
                return null;
            }
        }
        return iconItem;
    }

    /**
     * Unlike getIcon there is no fallback drawable: any lookup failure returns null, so callers
     * must handle a null icon.
     */
    public static Drawable getIconFromPackage(String packageName, Context context) {
        Drawable iconDrawable = null;
        try {
            iconDrawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
        }
        return iconDrawable;
    }

    /**
     * Formats the timestamp as two-digit day, short month and four-digit year, always prefixed
     * with ": ". On an exception it falls back to the epoch formatted by Date.toString() in the
     * default time zone.
     */
    public static String getInstallDate(long lastUseTime) {
        String date;
        try {
            DateFormat dateformat = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastUseTime);
            date = dateformat.format(calendar.getTime()).toString();

        } catch (Exception e) {
            Date dateObject = new Date(0);
            date = dateObject.toString();

        }
        return ": " + date;
    }

    /**
     * Rounds a value up to the next fixed chart ceiling, for example 250 gives 300 and 1300 gives
     * 1500. Zero and negative values give 100. Above 9000 the result is the larger of the value
     * and 12000, so 9500 gives 12000 while 15000 stays 15000.
     */
    public static float getMaxForCurrent(float value) {
        if (value <= 100.0f) {
            return 100.0f;
        }
        if (value <= 200.0f) {
            return 200.0f;
        }
        if (value <= 300.0f) {
            return 300.0f;
        }
        if (value <= 400.0f) {
            return 400.0f;
        }
        if (value <= 600.0f) {
            return 600.0f;
        }
        if (value <= 900.0f) {
            return 900.0f;
        }
        if (value <= 1200.0f) {
            return 1200.0f;
        }
        if (value <= 1500.0f) {
            return 1500.0f;
        }
        if (value <= 1800.0f) {
            return 1800.0f;
        }
        if (value <= 2400.0f) {
            return 2400.0f;
        }
        if (value <= 3000.0f) {
            return 3000.0f;
        }
        if (value <= 4500.0f) {
            return 4500.0f;
        }
        if (value <= 6000.0f) {
            return 6000.0f;
        }
        if (value <= 7500.0f) {
            return 7500.0f;
        }
        if (value <= 9000.0f) {
            return 9000.0f;
        }
        return Math.max(value, 12000.0f);
    }

    /**
     * Looks up a fixed per-percent figure from a table keyed first by techChargerStatus and then
     * by six voltage bands: up to 3100, 3300, 3500, 3700, 3900, and above. multipleChanges forces
     * the status-0 table whatever the status, and any status not handled below returns 600000. For
     * example status 2 at voltage 3600 returns 175000, and status 1 with multipleChanges true at
     * 3600 returns 840000.
     */
    public static int getMinPerPercent(int techChargerStatus, double voltage, boolean multipleChanges) {
        if (techChargerStatus == 0 || multipleChanges) {
            if (voltage <= 3100.0) {
                return 660000;
            } else if (voltage <= 3300.0) {
                return 720000;
            } else if (voltage <= 3500.0) {
                return 780000;
            } else if (voltage <= 3700.0) {
                return 840000;
            } else if (voltage <= 3900.0) {
                return 900000;
            } else {
                return 960000;
            }
        } else if (techChargerStatus == 2) {
            if (voltage <= 3100.0) {
                return 160000;
            } else if (voltage <= 3300.0) {
                return 165000;
            } else if (voltage <= 3500.0) {
                return 170000;
            } else if (voltage <= 3700.0) {
                return 175000;
            } else if (voltage <= 3900.0) {
                return 180000;
            } else {
                return 185000;
            }
        } else if (techChargerStatus == 4) {
            if (voltage <= 3100.0) {
                return 120000;
            } else if (voltage <= 3300.0) {
                return 125000;
            } else if (voltage <= 3500.0) {
                return 130000;
            } else if (voltage <= 3700.0) {
                return 135000;
            } else if (voltage <= 3900.0) {
                return 140000;
            } else {
                return 145000;
            }
        } else if (techChargerStatus == 1) {
            if (voltage <= 3100.0) {
                return 80000;
            } else if (voltage <= 3300.0) {
                return 85000;
            } else if (voltage <= 3500.0) {
                return 90000;
            } else if (voltage <= 3700.0) {
                return 95000;
            } else if (voltage <= 3900.0) {
                return 100000;
            } else {
                return 105000;
            }
        } else {
            return 600000;
        }
    }

    /**
     * Concatenates the decimal text of each int in order with no separator, so [1, 2, 3] gives
     * "123" and an empty array gives "". Different inputs can collide: [12, 3] and [1, 23] both
     * give "123".
     */
    public static String getPassword(int[] sequence) {
        String passStr = "";
        for (int b : sequence) {
            passStr = passStr + b;
        }
        return passStr;
    }

    public static String getProduct() {
        String product = Build.DEVICE;
        return capitalize(product);
    }

    /**
     * Starts from the display metrics size and tries getRealSize via reflection to get the full
     * panel resolution; if that call fails the metrics size is kept. The diagonal then follows
     * from Pythagoras in inches: 1080 by 2400 pixels at 400 dpi on both axes is 2.7 by 6.0 inches,
     * and sqrt(7.29 + 36) is about 6.58.
     */
    public static double getScreenSizeInches(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            width = realSize.x;
            height = realSize.y;
        } catch (Exception e) {
            // Keep the metrics size if the real size is unavailable
        }

        // Display metrics are fetched again here only for their xdpi and ydpi densities, which
        // convert pixels to inches along each axis.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Dividing the int pixel count by the float xdpi gives a floating-point result, so
        // fractional inches are kept.
        double wi = width / metrics.xdpi;
        double hi = height / metrics.ydpi;
        double screenSizeInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

        return screenSizeInches;
    }

    /**
     * Build.SOC_MANUFACTURER exists only from API 31; below that the empty string passes through
     * capitalize and "" is returned.
     */
    public static String getSocManufacturer() {
        String chip = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            chip = Build.SOC_MANUFACTURER;
        }
        return capitalize(chip);
    }

    /**
     * Below API 31 chip1 stays "", convertNameCPU returns "" for it, and capitalize turns that
     * into ""; from API 31 the SoC model goes through the same prefix mapping as
     * getChipNameFromHardware.
     */
    public static String getSocName() {
        String chip1 = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            chip1 = Build.SOC_MODEL;
        }
        String chip2 = convertNameCPU(chip1);
        if (chip2.isEmpty()) {
            return capitalize(chip1);
        } else {
            return chip2;
        }
    }

    /**
     * Fahrenheit to Celsius: 98.6 gives (98.6 - 32) / 1.8 = 37.
     */
    public static float getTempByC(float temp) {
        return (temp - 32) / 1.8f;
    }

    /**
     * Celsius to Fahrenheit, the inverse of getTempByC: 37 gives 37 * 1.8 + 32 = 98.6.
     */
    public static float getTempByF(float temp) {
        return temp * 1.8f + 32;
    }

    /**
     * Returns the last segment after splitting on "/": "a/b/c.txt" gives "c.txt", a name with no
     * slash is returned whole, and "a/b/" gives "b" because split drops trailing empty strings.
     */
    public static String getTitleName(String fileName) {
        String temp[] = fileName.split("/");
        return temp[temp.length - 1];
    }

    /**
     * Returns free bytes on the data partition, adding the free bytes of the external storage
     * directory only when that storage is not emulated; any exception is logged and yields 0.
     */
    public static long getTotalAvailable() {
        try {
            StatFs dataStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Free space is the number of available blocks times the block size, both as long so
            // large partitions do not overflow int.
            long totalAvailable = dataStatFs.getAvailableBlocksLong() * dataStatFs.getBlockSizeLong();
            // Emulated external storage shares the data partition
            if (Environment.isExternalStorageEmulated()) {
                return totalAvailable;
            } else {
                // External storage is available (probably an SD card), calculate its total available space
                StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalAvailable += externalStatFs.getAvailableBlocksLong() * externalStatFs.getBlockSizeLong();
                return totalAvailable;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same partition logic as getTotalAvailable but with the total block count, so it reports
     * capacity rather than free space; here an exception returns 0 without logging.
     */
    public static long getTotalStorage() {
        try {
            StatFs dataStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long totalStorage = dataStatFs.getBlockCountLong() * dataStatFs.getBlockSizeLong();
            // Emulated external storage shares the data partition
            if (Environment.isExternalStorageEmulated()) {
                return totalStorage;
            } else {
                // External storage is available (probably an SD card), calculate its total storage
                StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalStorage += externalStatFs.getBlockCountLong() * externalStatFs.getBlockSizeLong();
                return totalStorage;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException; the width is
     * in pixels from the default display's metrics.
     */
    public static int getWindowWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity a = (Activity) context;
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Returns true below API 26 without checking anything. When the app-op mode is MODE_DEFAULT
     * the decision falls back to the PACKAGE_USAGE_STATS permission check; any other mode counts
     * as granted only if it is MODE_ALLOWED.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return granted;
    }

    /**
     * Same app-op logic as hasUsageStatsPermission but without the version shortcut, so older
     * devices are checked too.
     */
    public static boolean hasUsageStatsPermissionAppUsage(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
    }

    /**
     * Only NameNotFoundException is caught, so any other failure from the package manager
     * propagates to the caller.
     */
    public static boolean isAppPresent(String packageName, Activity mactivity) {
        try {
            mactivity.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed versionName is compared ignoring case; a missing package or any other
     * exception returns false, and a null versionName also gives false.
     */
    public static boolean isAppVerPresent(String packageName, String version, Context context) {
        try {
            String getversion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return version.equalsIgnoreCase(getversion);
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Below API 29 this returns true without a check; from API 29 it requires the overlay
     * permission.
     */
    public static boolean isCanStartNewActivity(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    /**
     * Only checks that some active network exists, not that it can reach the internet; a null
     * ConnectivityManager would throw.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Below API 33 notification posting needs no runtime permission, so true is returned; an
     * exception leaves the result false.
     */
    public static boolean isNotificationPermissionGranted(Context context) {
        boolean granted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = true;
            }
        } catch (Exception e) {
        }
        return granted;
    }

    /**
     * A missing NotificationManager is treated as granted, while an exception from the check
     * leaves the result false.
     */
    public static boolean isNotificationPolicyAccess(Context context) {
        boolean granted = false;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                granted = notificationManager.isNotificationPolicyAccessGranted();
            } else {
                granted = true;
            }
        } catch (Exception e) {

        }
        return granted;
    }

    /**
     * Compares Build.MANUFACTURER with a fixed name ignoring case, so any capitalization of that
     * value matches.
     */
    public static boolean isOppoDevice() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.equalsIgnoreCase("oppo");
    }

    /**
     * Walks the whole installed-applications list and compares package names exactly; it returns
     * true on the first match.
     */
    public static boolean isPackageExisted(String targetPackage, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats all three times as year-month-day in the default time zone and returns true only if
     * all three strings match, i.e. the same calendar day locally.
     */
    public static boolean isSameDay(long time1, long time2, long time3) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = sdf.format(new Date(time1));
        String date2 = sdf.format(new Date(time2));
        String date3 = sdf.format(new Date(time3));
        return date1.equals(date2) && date2.equals(date3);
    }

    /**
     * Matches by the service's fully qualified class name; on newer Android versions
     * getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(final Context context, final Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * From API 30 this checks all-files access; below it checks the WRITE_EXTERNAL_STORAGE runtime
     * permission.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) //if Build is Android 11
            return Environment.isExternalStorageManager();
        else // if Build is below Android 11
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Widens the window by 10 minutes, so minutes 5 accepts timestamps up to 15 minutes, 900,000
     * ms, old. A timestamp in the future gives a negative difference and also counts as within.
     */
    public static boolean isWithinLastMinutes(long timestamp, long minutes) {
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - timestamp;
        minutes += 10; // allow an extra 10-minute margin
        return timeDifference <= minutes * 60 * 1000;
    }

    /**
     * True only when the app may modify system settings, which is granted on a separate settings
     * screen rather than at runtime.
     */
    public static boolean isWriteSettingPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Hours are not wrapped at 24, while minutes and seconds are padded to two digits: 3,725,000
     * ms prints "1h 02m 05s".
     */
    public static String millisToHoursMinutes(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = millis / (1000 * 60 * 60);
        return String.format(Locale.getDefault(),"%dh %02dm %02ds", hours, minutes, seconds);
    }

    /**
     * MemoryInfo.availMem is in bytes, so the returned value is bytes.
     */
    public static long readAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMem = mi.availMem;

        return availableMem;
    }

    /**
     * Returns the percentage of memory in use, total minus available, truncated to a whole number:
     * 8000 total and 2000 available give 75. Multiplying by 100 before dividing keeps precision,
     * and long arithmetic keeps bytes times 100 from overflowing.
     */
    public static long readPercentMemory(Context context ) {
        long availableMegs = 0;
        long totalMegs = 0;
        long percentFreeMemory;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        availableMegs = mi.availMem;
        totalMegs = mi.totalMem;

        percentFreeMemory = (totalMegs - availableMegs) * 100 / totalMegs;


        return percentFreeMemory;
    }

    /**
     * Same in-use percentage as readPercentMemory, cast to int once the long division is done so
     * the intermediate product cannot overflow.
     */
    public static int readPercentageMemory (Context context) {
        long availableMegs = 0;
        long totalMegs = 0;
        int percentFreeMemory;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        availableMegs = mi.availMem;
        totalMegs = mi.totalMem;

        percentFreeMemory = (int)((totalMegs - availableMegs) * 100 / totalMegs);


        return percentFreeMemory;
    }

    /**
     * MemoryInfo.totalMem is in bytes, so the value returned is bytes.
     */
    public static long readTotalMemory (Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalMemMegs = mi.totalMem;

        return totalMemMegs;
    }

    /**
     * Integer division truncates toward zero: 47 gives 40, and -47 gives -40.
     */
    public static long roundDownToNearestTen(long num) {
        return (num / 10) * 10;
    }

    /**
     * Adding 9 before the truncating division rounds positive values up: 41 gives 50 and 40 stays
     * 40.
     */
    public static long roundUpToNearestTen(long num) {
        return ((num + 9) / 10) * 10;
    }

    /**
     * The trace line is logged before the null check, so it appears even when nothing is started.
     * A non-null intent is started from the given context; starting from a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK on the intent or the framework throws.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void setStatusBarColor(Window window, int color) {
        // The window must draw system bar backgrounds for the status bar colour set next to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * scaledDensity includes the user's font scale; unlike dp2px no rounding offset is added.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Sorts history items by ascending historyTime, compared as floats.
     */
    public static class sortByTime implements Comparator<BatteryHistoryItem> {
        @Override
        public int compare(BatteryHistoryItem o1, BatteryHistoryItem o2) {
            return Float.compare(o1.historyTime, o2.historyTime);
        }
    }

    /**
     * Sorts usage items by ascending timeUsage; Long.compare avoids the overflow that subtracting
     * two longs could cause.
     */
    public static class sortByTimeCPU implements Comparator<UsageItem> {
        @Override
        public int compare(UsageItem o1, UsageItem o2) {
            return Long.compare(o1.timeUsage, o2.timeUsage);
        }
    }
}
