/*
 * Mutable per-app usage record, filled in by the scan and read by the adapter when binding rows.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model;

import android.graphics.drawable.Drawable;

public class UsageInfoItem {
    public String packageName;
    public String appName;
    public Drawable iconApp;
    public long lastTimeUsed;
    public long totalTimeUsed;
    public boolean is24h;
    public boolean isUserApp;
}
