/*
 * Holds one recorded session with separate charging and discharging measurements in public mutable
 * fields.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model;

public class BatteryUseHistoryItem {
    /**
     * ChargingHistoryAdapter reads timeStartRecord, both durations and the start and end levels.
     * It treats a positive chargingDuration as a charge session and otherwise uses the discharging
     * fields.
     */
    public int id;
    public long timeStartRecord;
    public long chargingDuration;
    public long chargingDurationFull;
    public long chargingDurationOver;
    public int chargingStatus;
    public int chargingLevelStart;
    public int chargingLevelEnd;
    public int chargingMode;
    public int chargingLevelScreenOff;
    public long chargingCapacityScreenOff;
    public long chargingCapacityTotal;
    public long chargingTimeScreenOff;
    public long dischargingDuration;
    public int dischargingLevelStart;
    public int dischargingLevelEnd;
    public int dischargingLevelUsedScreenOff;
    public long dischargingCapacityUsedScreenOff;
    public long dischargingCapacityTotal;
    public long dischargingTimeScreenOff;
    public int dischargingLevelIdleTotal;
    public long dischargingCapacityIdleTotal;
    public long dischargingTimeIdleTotal;
}
