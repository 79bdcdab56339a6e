/*
 * Mutable holder for one app's display data: identity, version, storage sizes, install and update
 * times, usage over the last 24 hours and 7 days, icon, and list state flags.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model;

import android.graphics.drawable.Drawable;

public class ItemAppInfo {
    public String appPackage;
    public String appName;
    public boolean isUserApp;
    public String versionName;
    public long totalSize;
    public long cacheSize;
    public long dataSize;
    public long codeSize;
    public long dateInstall;
    public long dateUpdated;
    public long lastTimeUsed24H;
    public long totalTimeUsed24H;
    public long lastTimeUsed7D;
    public long totalTimeUsed7D;
    public Drawable iconApp;
    public boolean isChecked;
    public boolean isItemEnd;
    public boolean isFirstView;
}
