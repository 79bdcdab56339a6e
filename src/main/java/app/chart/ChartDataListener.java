/*
 * Callback that pushes new battery history to a chart in one call: a temperature unit flag, the
 * temperature, voltage and current bounds, and the today, yesterday and before-yesterday item
 * lists.
 */
package app.chart;

import java.util.ArrayList;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

public interface ChartDataListener {
    void onDataUpdated(
        boolean isCelsius,
        float minTemp,
        float maxTemp,
        float minVolt,
        float maxVolt,
        float minCurrent,
        float maxCurrent,
        ArrayList<BatteryHistoryItem> todayData,
        ArrayList<BatteryHistoryItem> yesterdayData,
        ArrayList<BatteryHistoryItem> beforeYesterdayData
    );
}
