/*
 * Orders apps by dataSize, largest first, through Long.compare with the arguments swapped, so no
 * subtraction overflow can occur.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByDataDecrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app2.dataSize, app1.dataSize);
    }
}
