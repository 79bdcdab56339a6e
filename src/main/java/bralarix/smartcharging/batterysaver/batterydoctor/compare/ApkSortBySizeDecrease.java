/*
 * Orders APK entries by fileSize, largest first; Double.compare also places NaN above every number
 * and -0.0 below 0.0.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortBySizeDecrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return Double.compare(apk2.fileSize, apk1.fileSize);
    }
}
