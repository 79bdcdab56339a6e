/*
 * Plain holder for a single battery reading (day, time, level, temperature, voltage, current,
 * memory, tag) with public mutable fields. The two filling constructors set different subsets, and
 * any field a constructor does not set keeps Java's default of 0. No constructor sets id.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model;

public class BatteryHistoryItem {
    public int id;
    public int historyDay;
    public float historyTime;
    public int historyPercent;
    public float historyTemp;
    public float historyVolt;
    public long historyCurrent;
    public long historyCurrentAvg;
    public long historyLiveTime;
    public long historyMemory;
    public int historyTag;

    /**
     * Leaves historyCurrentAvg, historyLiveTime and id at 0.
     */
    public BatteryHistoryItem(int day, float time, int level, float temp, float volt, long current, long memory, int tag) {
        this.historyDay = day;
        this.historyTime = time;
        this.historyPercent = level;
        this.historyTemp = temp;
        this.historyVolt = volt;
        this.historyCurrent = current;
        this.historyMemory = memory;
        this.historyTag = tag;
    }

    public BatteryHistoryItem() {
    }

    /**
     * Leaves day, time, percent, memory, tag and id at 0.
     */
    public BatteryHistoryItem(float temp, float volt, long current, long currentAvg, long liveTime) {
        this.historyTemp = temp;
        this.historyVolt = volt;
        this.historyCurrent = current;
        this.historyCurrentAvg = currentAvg;
        this.historyLiveTime = liveTime;
    }
}
