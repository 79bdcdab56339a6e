package app.battery.rate;

/**
 * The last per-percent time that TimeRemainingEstimator fell back on, in ms.
 */
public class BatteryEstimates {
    public static long lastTimePerPercent;
}
