/*
 * Feeds the service memory figures and one battery broadcast, then creates one widget of each
 * provider kind. It checks the value and info each widget shows once its provider has run its
 * update. Both looper idles matter: the first lets the service take in the broadcast, the second
 * runs main-thread work started by the new widgets before the texts are read.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.service.BatteryMaxService;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void eachWidgetKindShowsItsValueOnceItsProviderAsksForAnUpdate() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        // 2 of 8 billion bytes free gives 75% in use and, counted in units of 10^9 bytes, "6 GB /
        // 8 GB".
        memory.availMem = 2_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Only created, not started; the broadcast below is still expected to reach it.
        Robolectric.buildService(BatteryMaxService.class, new Intent(app, BatteryMaxService.class)).create();
        // Level 64 of scale 100 is what the battery widget shows as 64%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 64).putExtra("scale", 100)
                .putExtra("plugged", 0).putExtra("temperature", 300).putExtra("voltage", 4000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // createWidget binds a new id to the provider and calls its onUpdate with that id.
        int battery = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_battery);
        int ram = widgets.createWidget(RamWidgetProvider.class, R.layout.widget_ram);
        int storage = widgets.createWidget(StorageWidgetProvider.class, R.layout.widget_storage);
        int[] devices = {widgets.createWidget(CPUWidgetProvider.class, R.layout.widget_device),
                widgets.createWidget(DeviceWidgetProvider.class, R.layout.widget_device),
                widgets.createWidget(Device2WidgetProvider.class, R.layout.widget_device)};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("64%", text(battery, R.id.tv_widget_value));
        assertEquals("75%", text(ram, R.id.tv_widget_value));
        assertEquals("6 GB / 8 GB", text(ram, R.id.tv_widget_info));
        // Storage depends on the host file system, so only the percent form is checked.
        assertTrue(text(storage, R.id.tv_widget_value).matches("\\d+%"));
        for (int device : devices) {
            // All three device kinds share one layout and show the same release line and
            // core-count text.
            assertEquals("Android " + Build.VERSION.RELEASE, text(device, R.id.tv_widget_value));
            assertTrue(text(device, R.id.tv_widget_info).contains(" cores, "));
        }
    }
}
