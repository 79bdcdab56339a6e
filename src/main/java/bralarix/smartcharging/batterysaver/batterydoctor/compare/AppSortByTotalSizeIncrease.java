/*
 * Orders apps by totalSize, smallest first, returning Long.compare of the first app's value
 * against the second's.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByTotalSizeIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app1.totalSize, app2.totalSize);
    }
}
