/*
 * Plain holder for one APK file found on storage: install state, icon, package, display name, two
 * path forms, size, version and modification time; isChecked starts false and is set by whatever
 * selects the item.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model;

import android.graphics.drawable.Drawable;

public class ItemApkFile {
    public boolean isInstalled;
    public Drawable icon;
    public String pkg;
    public String apkName;
    public String filePath;
    public String fileAbsolutePath;
    public double fileSize;
    public String version;
    public long timeModified;
    public boolean isChecked = false;

    public ItemApkFile(boolean isInstalled, Drawable icon, String pkg, CharSequence name
                        , String filePath, String fileAbsolutePath, double fileSize, String version, long timeModified) {
        this.isInstalled = isInstalled;
        this.icon = icon;
        this.pkg = pkg;
        // The name arrives as a CharSequence and is kept as its String form, so a null name throws
        // here.
        this.apkName = name.toString();
        this.filePath = filePath;
        this.fileAbsolutePath = fileAbsolutePath;
        this.fileSize = fileSize;
        this.version = version;
        this.timeModified = timeModified;
    }
}
