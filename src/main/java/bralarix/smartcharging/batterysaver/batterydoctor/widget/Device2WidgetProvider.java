/*
 * Turns every widget lifecycle callback into one broadcast with the device update action.
 * CPUWidgetProvider and DeviceWidgetProvider send this same action, and nothing in the intent
 * tells them apart.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Device2WidgetProvider extends AppWidgetProvider{

    /**
     * The intent carries only its action; no widget ids or extras reach the receiver.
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
