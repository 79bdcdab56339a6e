/*
 * Starts the settings screen through AppDriver and taps its rows one at a time, letting 100 ms of
 * app time pass after each tap so dialogs and new screens appear before the next check. The first
 * test reads back each row's stored flag, its on-screen state and the feature notice it raises.
 * The second follows rows into other screens and back, and checks the intents handed to other
 * apps. A language change moves the JVM default locale, so the locale captured when the test
 * object was built is put back after every test.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSettingActivity;

/** The settings screen as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BatteryDatabase prefs = new BatteryDatabase(app);
    private final AppDriver driver = new AppDriver();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns whichever screen is in front once the driver has settled, so callers can check with
     * instanceof that a tap opened or closed a screen.
     */
    private Activity tap(int id) {
        driver.current().findViewById(id).performClick();
        return driver.settle(100);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsStoreTheirSettingsAndShowTheFeatureNotices() {
        SettingActivity settings = (SettingActivity) driver.start(new Intent(app, SettingActivity.class));
        // The Celsius row sets the flag and turns its own label white; the temperature button then
        // switches back, clearing the flag and whitening the Fahrenheit label instead.
        tap(R.id.view_temperature_unit_c);
        assertTrue(prefs.getStaticBoolean("KEY_TEMP_UNIT_C"));
        assertEquals(settings.getColor(R.color.color_white), ((TextView) settings.findViewById(R.id.tv_temperature_unit_c)).getCurrentTextColor());
        tap(R.id.btn_setting_temperature);
        assertFalse(prefs.getStaticBoolean("KEY_TEMP_UNIT_C"));
        assertEquals(settings.getColor(R.color.color_white), ((TextView) settings.findViewById(R.id.tv_temperature_unit_f)).getCurrentTextColor());

        tap(R.id.btn_monitor_charging);
        assertTrue(prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        assertTrue(settings.<SwitchButton>findViewById(R.id.sw_monitor_charging).isChecked());
        // The notice's title is the feature's name. It is dismissed so that the next
        // getLatestDialog call finds the next notice rather than this one.
        assertEquals(settings.getString(R.string.smart_charging), text(ShadowDialog.getLatestDialog(), R.id.tv_title_feature));
        ShadowDialog.getLatestDialog().dismiss();

        // Charging history pops up over other apps: its notice leads on to the overlay permission.
        tap(R.id.btn_charging_history);
        assertTrue(prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));
        assertTrue(settings.<SwitchButton>findViewById(R.id.sw_charging_history).isChecked());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.charge_history), text(notice, R.id.tv_title_feature));
        notice.findViewById(R.id.btn_ok).performClick();
        assertFalse(notice.isShowing());
        // Confirming the notice raises a second dialog. Its grant button sends the overlay
        // permission request out of the app, and that request becomes the first entry in
        // driver.otherApps.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant_now).performClick();
        driver.settle(100);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, driver.otherApps.get(0).getAction());
        tap(R.id.btn_charging_history);
        assertFalse(prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));

        TextView title = settings.findViewById(R.id.title_actionbar);
        tap(R.id.btn_font);
        assertTrue(prefs.getStaticBoolean("KEY_SYSTEM_FONT"));
        assertEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
    }

    @Test
    public void rowsOpenTheirScreensAndShareFeedbackInOtherApps() {
        driver.start(new Intent(app, SettingActivity.class));
        assertTrue(tap(R.id.btn_setting_language) instanceof LanguageActivity);
        tap(R.id.btn_en);
        tap(R.id.btn_done);
        assertEquals("en", prefs.getStaticString("KEY_LANGUAGE_LOCATION"));
        // After a non-first-run Done the language screen stays open, so its own back button is
        // what returns to settings.
        assertTrue(tap(R.id.btn_back) instanceof SettingActivity);
        assertTrue(tap(R.id.btn_battery_alarm) instanceof AlarmSettingActivity);
        // The alarm settings screen is closed directly rather than through its own controls.
        driver.current().finish();
        driver.settle(100);
        assertTrue(tap(R.id.btn_privacy_policy) instanceof PolicyViewActivity);
        assertTrue(tap(R.id.btn_back) instanceof SettingActivity);

        tap(R.id.btn_share_app);
        tap(R.id.btn_card_feed_back);
        // driver.otherApps keeps outgoing intents in the order they were sent, so the share intent
        // is at index 0 and the feedback intent at index 1.
        Intent share = driver.otherApps.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        Intent feedback = driver.otherApps.get(1);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(feedback.getDataString().startsWith("mailto:"));
    }
}
