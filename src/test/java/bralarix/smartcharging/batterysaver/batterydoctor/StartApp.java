package bralarix.smartcharging.batterysaver.batterydoctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;

/**
 * The start command (README.md): starts the app from its launcher entry and lets the start run as a
 * user sees it, then prints the screen it reached and that screen's texts. On the first run the
 * language screen waits for the user, who keeps the default language and taps Done.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.settle(3000);
        if (screen instanceof LanguageActivity) {
            print(driver);
            screen.findViewById(R.id.btn_done).performClick();
            screen = driver.settle(3000);
        }
        driver.settle(5000);
        print(driver);
    }

    private static void print(AppDriver driver) {
        System.out.println("Screen: " + driver.current().getClass().getSimpleName());
        for (String text : driver.visibleTexts()) System.out.println("  " + text.replace('\n', ' '));
    }
}
