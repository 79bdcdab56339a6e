/*
 * Drives the language picker in its two modes, chosen by whether the starting intent carries the
 * first-run extra, and reads the saved results back through a BatteryDatabase on the same test
 * application. Outside first run, Done stores and applies the pick but leaves the screen open. On
 * first run the back paths are closed, and Done stores the choice and finishes the screen.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    /**
     * Built on the same application the activity runs in, so getStaticString and getStaticBoolean
     * see what the screen saved.
     */
    private final BatteryDatabase prefs = new BatteryDatabase(RuntimeEnvironment.getApplication());

    private static Intent intent(boolean firstRun) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class);
        if (firstRun) intent.putExtra("EXTRA_SETTING_FIRST_LANGUAGE", true);
        return intent;
    }

    @Test
    public void doneStoresAndAppliesTheChosenLanguage() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, intent(false)).setup().get();
        View done = activity.findViewById(R.id.btn_done);
        // On opening, the default entry is selected and Done stays hidden; it only appears once
        // the selection differs from the one in force.
        assertTrue(activity.findViewById(R.id.btn_default).isSelected());
        assertEquals(View.GONE, done.getVisibility());

        activity.findViewById(R.id.btn_zh_tw).performClick();
        assertTrue(activity.findViewById(R.id.btn_zh_tw).isSelected());
        assertFalse(activity.findViewById(R.id.btn_default).isSelected());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();

        // The stored form is language and country joined by a space, so the zh_TW button is saved
        // as "zh TW" and also becomes the JVM default locale.
        assertEquals("zh TW", prefs.getStaticString("KEY_LANGUAGE_LOCATION"));
        assertEquals(new Locale("zh", "TW"), Locale.getDefault());
        assertEquals(View.GONE, done.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstRunBlocksBackUntilDone() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, intent(true)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(prefs.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST"));
        // With the default entry left selected, the stored value is "NA" rather than a language
        // code.
        assertEquals("NA", prefs.getStaticString("KEY_LANGUAGE_LOCATION"));
        assertTrue(activity.isFinishing());
    }
}
