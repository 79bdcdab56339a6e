/*
 * Orders apps by appName from A to Z, ignoring letter case, so "apple" and "Apple" compare equal;
 * a null name throws.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByNameDecrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return app1.appName.compareToIgnoreCase(app2.appName);
    }
}
