/*
 * Callback that hands a chart fragment current, voltage and power bounds plus three days of
 * battery history.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fragment;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

import java.util.ArrayList;

/**
 * Interface handle update data
 */
public interface DoUpdateData {
    /**
     * FragmentChargingSpeedBeforeYesterday reads only the current and voltage bounds and the
     * before-yesterday list from these arguments.
     */
    void doUpdateData(boolean isDrawLine,
                      float minCurrent, float maxCurrent,
                      float minVolt, float maxVolt,
                      float minPower, float maxPower,
                      ArrayList<BatteryHistoryItem> mTodayHistory,
                      ArrayList<BatteryHistoryItem> mYesterdayHistory,
                      ArrayList<BatteryHistoryItem> mBeforeYesterdayHistory);
}
