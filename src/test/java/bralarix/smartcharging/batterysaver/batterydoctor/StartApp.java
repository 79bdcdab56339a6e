package bralarix.smartcharging.batterysaver.batterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;

/**
 * The start command (README.md): gives the device a battery state, as a phone has one, starts the
 * app from its launcher entry and lets the start run as a user sees it, then prints the screen it
 * reached, that screen's texts and the notifications the app posted. On the first run the language
 * screen waits for the user, who keeps the default language and taps Done.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 298)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3950).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.settle(3000);
        if (screen instanceof LanguageActivity) {
            print(driver);
            screen.findViewById(R.id.btn_done).performClick();
            driver.settle(3000);
        }
        driver.settle(5000);
        print(driver);
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + texts(app, notification));
        }
    }

    private static void print(AppDriver driver) {
        System.out.println("Screen: " + driver.current().getClass().getSimpleName());
        for (String text : driver.visibleTexts()) System.out.println("  " + text.replace('\n', ' '));
    }

    /** The title and text of a notification, or the texts of its own layout when it has one. */
    private static String texts(Application app, Notification notification) {
        RemoteViews views = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        if (views == null) {
            return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        return String.join(" | ", AppDriver.texts(views.apply(app, new FrameLayout(app))));
    }
}
