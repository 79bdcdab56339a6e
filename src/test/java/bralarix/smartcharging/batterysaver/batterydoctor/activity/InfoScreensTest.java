/*
 * Opens the privacy policy and About screens directly with an explicit intent and checks each one
 * through views looked up by id. The policy test feeds a load failure to the page's web client
 * through its Robolectric shadow, then checks that the page and the no-connection message swap
 * visibility. Both tests end by tapping the on-screen back button, which must finish the screen.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

/** The privacy policy and About screens, opened as the main screen and the settings open them. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void policyLoadsItsPageAndShowsNoConnectionOnError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyViewActivity.class);
        PolicyViewActivity activity = Robolectric.buildActivity(PolicyViewActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.policy_view);
        assertEquals("https://privacy.example/privacy-policy", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_connection).getVisibility());

        // This is the client the activity set on the page, so the visibility swap checked next is
        // the activity's own handling of a failed load, not the shadow's.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "https://privacy.example/privacy-policy");
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_connection).getVisibility());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class);
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        assertEquals("Version 1.0.8", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
