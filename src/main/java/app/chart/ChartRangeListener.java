package app.chart;

import java.util.ArrayList;

import app.battery.data.BatteryRecord;

/**
 * Delivers the y-range bounds along with the records of three days.
 */
public interface ChartRangeListener {
    void onRangeUpdated(
        float min,
        float max,
        ArrayList<BatteryRecord> todayData,
        ArrayList<BatteryRecord> yesterdayData,
        ArrayList<BatteryRecord> beforeYesterdayData
    );
}
