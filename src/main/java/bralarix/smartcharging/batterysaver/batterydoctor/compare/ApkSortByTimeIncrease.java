/*
 * Orders APK entries by timeModified, smallest value first, via Long.compare, which cannot
 * overflow as subtracting the longs could.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortByTimeIncrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return Long.compare(apk1.timeModified, apk2.timeModified);
    }
}
