/*
 * Flat record of a charge session with public fields. Here chargingMode is a String, while
 * BatteryUseHistoryItem stores it as an int.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model;

public class ChargingHistoryItem {
    public int id;
    public long timeEndCharged;
    public long chargingDuration;
    public long chargingDurationFull;
    public long chargingDurationOver;
    public int chargingStatus;
    public int chargingLevelStart;
    public int chargingLevelEnd;
    public String chargingMode;
}
