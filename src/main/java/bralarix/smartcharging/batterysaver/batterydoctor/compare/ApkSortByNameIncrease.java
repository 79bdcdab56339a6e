/*
 * Orders APK entries by apkName from Z to A, ignoring case, by swapping the arguments to
 * compareToIgnoreCase.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortByNameIncrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return (apk2.apkName).compareToIgnoreCase(apk1.apkName);
    }
}
