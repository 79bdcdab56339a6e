package app.chart;

import java.util.ArrayList;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

/**
 * Delivers summary figures together with the records of three days. Each chart fragment plots one
 * of the lists.
 */
public interface ChartDataListener {
    void onDataUpdated(
        boolean isUpdatingRange,
        float dischargeTime,
        float chargeTime,
        float avgDishargeW,
        float maxDishargeW,
        float avgChargeW,
        float maxChargeW,
        ArrayList<BatteryHistoryItem> todayData,
        ArrayList<BatteryHistoryItem> yesterdayData,
        ArrayList<BatteryHistoryItem> beforeYesterdayData
    );
}
