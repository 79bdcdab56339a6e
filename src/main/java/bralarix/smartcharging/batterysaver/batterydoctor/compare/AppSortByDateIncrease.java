/*
 * Orders apps by dateInstall, smallest value first; equal values return zero, so their order
 * depends on whether the sort is stable.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByDateIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app1.dateInstall, app2.dateInstall);
    }
}
