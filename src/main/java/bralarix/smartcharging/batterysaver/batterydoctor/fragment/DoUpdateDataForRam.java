/*
 * Callback that passes a usage range and three days of history lists, today, yesterday and the day
 * before, to the view that draws them.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fragment;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

import java.util.ArrayList;

public interface DoUpdateDataForRam {
    void doUpdateDataForRam(float mMinUsage, float mMaxUsage,
                            ArrayList<BatteryHistoryItem> mTodayHistory,
                            ArrayList<BatteryHistoryItem> mYesterdayHistory,
                            ArrayList<BatteryHistoryItem> mBeforeYesterdayHistory);
}
