/*
 * Orders apps by dataSize, smallest first; for example, sizes 300 and 120 compare as positive,
 * which puts 120 ahead.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.compare;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import java.util.Comparator;

public class AppSortByDataIncrease implements Comparator<ItemAppInfo> {

    @Override
    public int compare(ItemAppInfo app1, ItemAppInfo app2) {
        return Long.compare(app1.dataSize, app2.dataSize);
    }
}
