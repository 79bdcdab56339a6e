/*
 * Robolectric tests for the battery alarm settings screen and its sound picker. Each test builds
 * the activity and drives its views by click, by setProgress or by a synthetic finger drag. It
 * then reads the stored values back through a BatteryDatabase on the same application context. The
 * settings test also follows the intent the sound button starts, and the picker test is opened
 * with that same mode extra, so both ends of one hand-off are checked.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;

/** The battery alarm settings and their sound picker, opened as the main screen and the settings open them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    /**
     * Shares the application the activities use, so reads here see what the screens wrote;
     * Robolectric gives each test a fresh application, so every test starts from default settings.
     */
    private final BatteryDatabase prefs = new BatteryDatabase(RuntimeEnvironment.getApplication());

    private AlarmSettingActivity openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class);
        // setup() runs the activity through create, start and resume, so its views are inflated
        // and bound to the stored values before the test touches them.
        return Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup().get();
    }

    /** Drags the bar with the finger from its start to the given share of its width. */
    private static void drag(View bar, float share) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The target x is the left padding plus the share of the track between the paddings; for a
        // 440 px bar with 20 px paddings and share 0.3 this gives 20 + 0.3 × 400 = 140.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // All three events share down time t; the press starts at the track's left end and the
        // move and lift land on the target, so the value kept is the one at the lift point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void settingsChangedOnScreenAreStored() {
        AlarmSettingActivity activity = openSettings();
        SwitchButton lowSwitch = activity.findViewById(R.id.sw_low_reminder);
        assertTrue(lowSwitch.isChecked());
        // The click goes to the whole reminder row, not to the switch. It is expected both to flip
        // the switch and to store the new state at once, with no looper idle in between.
        activity.findViewById(R.id.btn_battery_low_reminder).performClick();
        assertFalse(lowSwitch.isChecked());
        assertFalse(prefs.getStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));

        // The low level stops at 50%.
        ((IndicatorSeekBar) activity.findViewById(R.id.seek_bar_battery_low)).setProgress(70f);
        assertEquals(50, prefs.getStaticInt("KEY_BATTERY_LOW_LEVEL"));
        // The label follows the clamped value too, so the screen never shows the requested 70.
        assertEquals("50%", ((TextView) activity.findViewById(R.id.tv_battery_low_level_value)).getText().toString());

        activity.findViewById(R.id.btn_setting_alarm_low_sound).performClick();
        // getNextStartedActivity returns the intent the click tried to launch without running the
        // picker.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmSoundPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Mode 2 is the value the picker test below passes to store a sound under the low-battery
        // keys.
        assertEquals(2, picker.getIntExtra("EXTRAS_PICK_SOUND_MODE", -1));
    }

    @Test
    public void temperatureShownInFahrenheitIsStoredInCelsius() {
        // Stored before opening so the screen already starts in Fahrenheit.
        prefs.saveStaticBoolean("KEY_TEMP_UNIT_C", false);
        AlarmSettingActivity activity = openSettings();
        TextView value = activity.findViewById(R.id.tv_battery_temp_level_value);
        // 104°F is 40°C converted as C × 9 / 5 + 32.
        assertEquals("104°F", value.getText().toString());

        ((IndicatorSeekBar) activity.findViewById(R.id.seek_bar_battery_temp)).setProgress(122f);
        // The bar works in the shown unit but the store keeps Celsius: 122°F becomes (122 − 32) ×
        // 5 / 9 = 50.
        assertEquals(50, prefs.getStaticInt("KEY_BATTERY_TEMP_LEVEL"));
        assertEquals("122°F", value.getText().toString());
    }

    @Test
    public void pickingASoundStoresItAndTheVolumeOfTheLastDrag() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 2);
        AlarmSoundPickerActivity activity = Robolectric.buildActivity(AlarmSoundPickerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_ringtone);
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so row 5 must
        // already be on screen after setup().
        RecyclerView.ViewHolder police = list.findViewHolderForAdapterPosition(5);
        assertEquals("Police", ((TextView) police.itemView.findViewById(R.id.tv_ringtone_name)).getText().toString());

        // One click stores both the shown name and the file path of the sound.
        police.itemView.performClick();
        assertEquals("Police", prefs.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND"));
        assertEquals("police.ogg", prefs.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND_PATH"));

        IndicatorSeekBar volume = activity.findViewById(R.id.seek_bar_volume);
        // 60 is the volume the picker starts at before any drag.
        assertEquals(60, volume.getProgress());
        drag(volume, 0.3f);
        // A drag to 30% of the track reads back as 30, which puts the bar's range at 0 to 100.
        assertEquals(30, volume.getProgress());
        assertEquals(30, prefs.getStaticInt("KEY_BATTERY_LOW_ALARM_VOLUME"));
    }
}
