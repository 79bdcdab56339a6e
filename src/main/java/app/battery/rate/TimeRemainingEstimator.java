package app.battery.rate;

import android.os.BatteryManager;
import java.util.ArrayList;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

public class TimeRemainingEstimator {
    private final ArrayList<BatteryUseHistoryItem> entries;
    private final BatteryDatabase history;
    private final String label = "TimeRemaining";

    public TimeRemainingEstimator(BatteryDatabase history) {
        this.entries = new ArrayList<>();
        this.history = history;
    }

    /**
     * This averages the rate over up to 50 stored sessions with the same plug type, plus the current
     * session since its stored start. When a measured time is positive, it is used in place of the
     * entry's time.
     */
    private long estimateChargeTimeMs(int level, int plugged) {
        double levelCharged = 0.0;
        long totalTimeMs = 0L;

        this.entries.clear();
        this.entries.addAll(this.history.getChargingHistory(50));

        for (BatteryUseHistoryItem item : this.entries) {
            if (plugged == item.chargingMode) {
                levelCharged = levelCharged + (item.chargingLevelEnd - item.chargingLevelStart);
                if (item.chargingDurationFull <= 0) {
                    totalTimeMs = totalTimeMs + item.chargingDuration;
                } else {
                    totalTimeMs = totalTimeMs + item.chargingDurationFull;
                }
            }
        }

        long chargingTimeStart = this.history.getStaticLong("KEY_HISTORY_CHARGING_TIME_START");
        levelCharged = levelCharged + (level - this.history.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE"));
        totalTimeMs = totalTimeMs + (System.currentTimeMillis() - chargingTimeStart);

        // A zero or negative rate returns 0, which makes getRemainingTimeMs use its fallback.
        double percentPerHour = SystemUtils.ratePerHour(levelCharged, totalTimeMs);
        if (percentPerHour <= 0.0) {
            return 0L;
        } else {
            // The count runs to 101, not 100. At level 60 and 20 %/h this gives 41/20 h, which is
            // 7,380,000 ms.
            int remainingLevel = 101 - level;
            long timeRemaining = (long) ((((double) remainingLevel) / percentPerHour) * 60.0 * 60.0 * 1000.0);
            return timeRemaining;
        }
    }

    /**
     * This averages over up to 20 discharge sessions, plus the drop since the last charge ended.
     * At level 50 and 10 %/h it gives 5 h, which is 18,000,000 ms.
     */
    private long estimateDischargeTimeMs(int level) {
        double levelLost = 0.0;
        long totalTimeMs = 0L;

        // Discharging history for the estimate
        this.entries.clear();
        this.entries.addAll(this.history.getDischargingHistory(20));

        for (BatteryUseHistoryItem item : this.entries) {
            levelLost = levelLost + (item.dischargingLevelStart - item.dischargingLevelEnd);
            totalTimeMs = totalTimeMs + item.dischargingDuration;
        }

        long dischargeTimeStart = this.history.getStaticLong("KEY_HISTORY_CHARGING_TIME_END");
        levelLost = levelLost + (this.history.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE") - level);
        totalTimeMs = totalTimeMs + (System.currentTimeMillis() - dischargeTimeStart);

        double percentPerHour = SystemUtils.ratePerHour(levelLost, totalTimeMs);
        if (percentPerHour <= 0.0) {
            return 0L;
        } else {
            long timeRemaining = (long) (((double) level / percentPerHour) * 60.0 * 60.0 * 1000.0);
            return timeRemaining;
        }
    }

    /**
     * A plug type of zero or below is treated as discharging. When charging, a non-negative
     * chargeTimeRemainingMs is returned as the remaining time itself.
     */
    public long getRemainingTimeMs(int level, double capacityMah, long chargeTimeRemainingMs, int plugged, int batteryStatus) {
        long timeRemaining;
        if (plugged <= 0) {
            timeRemaining = estimateDischargeTimeMs(level);
        } else {
            if (chargeTimeRemainingMs < 0) {
                timeRemaining = estimateChargeTimeMs(level, plugged);
            } else {
                timeRemaining = chargeTimeRemainingMs;
            }
        }
        // When the history gives nothing, the fallback multiplies a per-percent time by the
        // percent left. That per-percent time is also stored in
        // BatteryEstimates.lastTimePerPercent. Its flag argument is true only when the battery is
        // full.
        if (timeRemaining <= 0) {
            int percent = plugged > 0 ? 101 - level : level;
            long timePerPercentMs = BatteryEstimates.lastTimePerPercent = SystemUtils.estimateTimePerPercentMs(plugged, capacityMah, batteryStatus == BatteryManager.BATTERY_STATUS_FULL);
            timeRemaining = timePerPercentMs * percent;
        }
        return timeRemaining;
    }
}
