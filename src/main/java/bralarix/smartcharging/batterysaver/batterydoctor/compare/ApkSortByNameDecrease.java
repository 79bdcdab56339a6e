/*
 * Orders APK entries by apkName from A to Z, ignoring letter case; a null name on either side
 * throws NullPointerException.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

import java.util.Comparator;

public class ApkSortByNameDecrease implements Comparator<ItemApkFile> {

    @Override
    public int compare(ItemApkFile apk1, ItemApkFile apk2) {
        return (apk1.apkName).compareToIgnoreCase(apk2.apkName);
    }
}
