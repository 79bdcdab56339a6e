/*
 * Opens the charging monitor with the extras used on charger plug-in, and checks the proposed
 * power settings against the current ones. One test toggles the Wi-Fi proposal and confirms. It
 * then checks that Wi-Fi, Bluetooth, the ringer and the screen-off timeout all change, and that
 * back then finishes. The other test checks that back while settings are proposed shows a notice,
 * and that Continue keeps the proposal screen. screenState is a static field read straight from
 * the activity class.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/** The charging monitor, opened as the service opens it when the charger is plugged in. */
@RunWith(RobolectricTestRunner.class)
public class ChargingMonitorJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    private Activity openOnPlugIn() {
        Intent intent = new Intent(app, ChargingMonitorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("EXTRA_IS_PHONE_UNLOCKED", true).putExtra("EXTRA_SHOW_BUTTON_SETTING", true)
                .putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        Activity screen = driver.start(intent);
        driver.idle(5000);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void optimiserProposesSettingsAndAppliesTheAcceptedOnes() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The starting states (Wi-Fi on, Bluetooth on, normal ringer) give the screen something to
        // propose turning off.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        Activity screen = openOnPlugIn();
        // screenState is 1 while proposals are shown, and 3 once they are applied and results
        // appear.
        assertEquals(1, ChargingMonitorActivity.screenState);
        assertEquals("On", text(screen, R.id.tv_wifi_state));
        // Wi-Fi is proposed to stay On until btn_wifi flips it to Off. Bluetooth and sound are
        // proposed as Off and Silent from the start.
        assertEquals("On", text(screen, R.id.tv_wifi_new_state));
        assertEquals("On", text(screen, R.id.tv_bluetooth_state));
        assertEquals("Off", text(screen, R.id.tv_bluetooth_new_state));
        assertEquals("Silent", text(screen, R.id.tv_sound_new_state));

        screen.findViewById(R.id.btn_wifi).performClick();
        assertEquals("Off", text(screen, R.id.tv_wifi_new_state));
        screen.findViewById(R.id.btn_confirm).performClick();
        driver.idle(3000);
        assertEquals(3, ChargingMonitorActivity.screenState);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_view_results_information).getVisibility());
        assertEquals("Completed", text(screen, R.id.tv_clean_junk_done_info));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Confirming also sets the screen-off timeout to 15000 ms.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Once results are shown, back finishes the activity.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWhileSettingsAreProposedAsksAndContinueKeepsThem() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        Activity screen = openOnPlugIn();
        // Only the confirm button changes the system, so an unlisted timeout stays as it was.
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        // Back in state 1 opens a notice dialog instead of finishing.
        screen.onBackPressed();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_continue).performClick();
        driver.idle(1000);
        assertFalse(notice.isShowing());
        assertFalse(screen.isFinishing());
        // Continue dismisses the notice and leaves the screen in state 1 with the boost info still
        // visible.
        assertEquals(1, ChargingMonitorActivity.screenState);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_charging_boost_info).getVisibility());
    }
}
