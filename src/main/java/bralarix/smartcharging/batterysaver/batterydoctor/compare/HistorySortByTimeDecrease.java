/*
 * Orders battery-use history items by timeStartRecord, largest value first, by passing the second
 * item's value first to Long.compare; equal start values compare as zero.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

import java.util.Comparator;

public class HistorySortByTimeDecrease implements Comparator<BatteryUseHistoryItem> {
    @Override
    public int compare(BatteryUseHistoryItem app1, BatteryUseHistoryItem app2) {
        return Long.compare(app2.timeStartRecord, app1.timeStartRecord);
    }
}
