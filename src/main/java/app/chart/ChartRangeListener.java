/*
 * Callback that carries a single min and max pair together with the today, yesterday and
 * before-yesterday lists of history items.
 */
package app.chart;

import java.util.ArrayList;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

public interface ChartRangeListener {
    void onRangeUpdated(
        float min,
        float max,
        ArrayList<BatteryHistoryItem> todayData,
        ArrayList<BatteryHistoryItem> yesterdayData,
        ArrayList<BatteryHistoryItem> beforeYesterdayData
    );
}
