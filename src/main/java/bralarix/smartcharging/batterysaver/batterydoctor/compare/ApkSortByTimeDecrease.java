/*
 * Orders APK entries by timeModified, largest value first; Long.compare avoids the overflow that
 * subtracting two longs could cause.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortByTimeDecrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return Long.compare(apk2.timeModified, apk1.timeModified);
    }
}
