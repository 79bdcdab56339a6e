/*
 * Turns every widget lifecycle callback (enabled, disabled, update, options changed) into one
 * broadcast with the storage widget update action, and leaves the drawing to its receiver.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StorageWidgetProvider extends AppWidgetProvider{

    /**
     * Only the action is set; receivers get no widget ids or extras. Each callback below sends
     * this same intent.
     */
    private void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("BM_BROADCAST_UPDATE_WIDGET_STORAGE");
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
