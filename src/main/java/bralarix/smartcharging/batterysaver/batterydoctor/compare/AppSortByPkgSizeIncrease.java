/*
 * Orders apps by codeSize, smallest first; for example, 50 and 80 compare as negative, so 50 comes
 * first.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByPkgSizeIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app1.codeSize, app2.codeSize);
    }
}
