/*
 * Pairs a CPU usage percentage with a usage time, both set at construction.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.model;

public class UsageItem {
    public float cpuPercent;
    public long timeUsage;
    public UsageItem(float percent, long time){
        cpuPercent = percent;
        timeUsage=time;
    }
}
