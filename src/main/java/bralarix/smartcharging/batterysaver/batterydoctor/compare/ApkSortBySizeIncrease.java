/*
 * Orders APK entries by fileSize, smallest first, using Double.compare, so NaN sorts last and -0.0
 * comes before 0.0.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortBySizeIncrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return Double.compare(apk1.fileSize, apk2.fileSize);
    }
}
