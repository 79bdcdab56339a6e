package app.battery.rate;

import android.graphics.Color;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class AppConstants {
    public static int colorPrimary = Color.parseColor("#33b87f");
    public static int colorAccent = Color.parseColor("#33b87f");
    public static int colorWarning = Color.parseColor("#ff9900");
    public static int colorDanger = Color.parseColor("#E95E57");

    public static int gradientGreen = R.drawable.gradient_green;

    public static double batteryCapacity;
    /**
     * 12 minutes: 12 * 60 * 1000 = 720000 ms. The L suffix makes the product a long.
     */
    public static long cacheDurationMs = 12 * 60 * 1000L;

    public static float scaleFactor = 2;
    public static int delayMs = 500;


    public static int kindNone = 0;
    public static int kindOne = 1;
    public static int kindTwo = 2;
    public static int kindThree = 3;
    /** The tag of the battery history row that is updated in place. */
    public static int currentHistoryTag = kindThree;
    /** The day of a battery history row (0 today, 1 yesterday, 2 the day before) and its tag. */
    public static int TYPE_TODAY = 0, TYPE_YESTERDAY = 1, TYPE_BEFORE_YESTERDAY = 2;
    public static int KIND_START = kindNone, KIND_FIRST = kindOne, KIND_POINT = kindTwo, KIND_CURRENT = kindThree;

    /**
     * Same numbering as getRingerMode2 and setRingerMode2 in SystemSettings, which match
     * AudioManager's silent, vibrate and normal modes.
     */
    public static int ringerSilent = 0;
    public static int ringerVibrate = 1;
    public static int ringerNormal = 2;
}
