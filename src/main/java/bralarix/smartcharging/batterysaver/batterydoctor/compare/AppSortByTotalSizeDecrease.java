/*
 * Orders apps by totalSize, largest first; Long.compare with swapped arguments gives descending
 * order without subtraction overflow.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByTotalSizeDecrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app2.totalSize, app1.totalSize);
    }
}
