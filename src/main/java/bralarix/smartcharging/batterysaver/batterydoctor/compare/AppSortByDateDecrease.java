/*
 * Orders apps by dateInstall, largest value first, by comparing the second app's value against the
 * first with Long.compare.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByDateDecrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app2.dateInstall, app1.dateInstall);
    }
}
