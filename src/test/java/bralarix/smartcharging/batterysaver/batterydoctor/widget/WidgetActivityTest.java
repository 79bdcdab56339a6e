/*
 * Checks the add-widget screen. Without pin support a button shows a toast and pins nothing. With
 * it, three buttons each pin one widget, one per provider, leaving the RAM provider untouched.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    private int pinned(Class<?> provider) {
        // Counts the widget ids bound to the provider, which is how many of its widgets are
        // pinned.
        return widgets.getAppWidgetIds(new ComponentName(app, provider)).length;
    }

    @Test
    public void eachButtonAsksTheLauncherToPinItsWidget() {
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, new Intent(app, WidgetActivity.class)).setup().get();
        activity.findViewById(R.id.btnAddStorage2).performClick();
        // The first press, before support is turned on, gets this toast and no widget.
        assertEquals("The device does not support adding widgets automatically!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pinned(BatteryWidgetProvider.class));

        // From here the shadow manager grants pin requests, so each press binds one widget.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        activity.findViewById(R.id.btnAddStorage2).performClick();
        activity.findViewById(R.id.btnAddToHomeBluetooth2).performClick();
        activity.findViewById(R.id.btnAddToHomeCpu1).performClick();
        assertEquals(1, pinned(BatteryWidgetProvider.class));
        assertEquals(1, pinned(StorageWidgetProvider.class));
        assertEquals(1, pinned(Device2WidgetProvider.class));
        // None of the three buttons pressed here pins a RAM widget.
        assertEquals(0, pinned(RamWidgetProvider.class));
    }
}
