/*
 * Forwards each widget lifecycle event as a broadcast with the device update action.
 * CPUWidgetProvider and Device2WidgetProvider use that action too, so one receiver handles all
 * three alike.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DeviceWidgetProvider extends AppWidgetProvider{

    /**
     * Only the action is set, with no component, extras or widget ids; every callback below sends
     * the same intent.
     */
    private void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("BM_BROADCAST_UPDATE_WIDGET_DEVICE");
        context.sendBroadcast(intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        sendUpdateBroadcast(context);
    }

    @Override
    public void onDisabled(Context context) {
        sendUpdateBroadcast(context);
    }

    @Override
    public void onEnabled(Context context) {
        sendUpdateBroadcast(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        sendUpdateBroadcast(context);
    }
}
