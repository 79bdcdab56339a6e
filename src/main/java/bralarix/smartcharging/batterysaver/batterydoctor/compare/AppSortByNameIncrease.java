/*
 * Orders apps by appName from Z to A, ignoring case, because the second app's name is the receiver
 * of compareToIgnoreCase.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByNameIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return app2.appName.compareToIgnoreCase(app1.appName);
    }
}
