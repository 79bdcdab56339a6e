/*
 * Orders apps by cacheSize, smallest first; equal sizes compare as zero, so a stable sort keeps
 * their prior order.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByCacheIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app1.cacheSize, app2.cacheSize);
    }
}
