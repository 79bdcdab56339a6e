// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package ads;

import android.app.Activity;
import android.view.View;

public class AdsHelper {
    private static AdsHelper instance;
    private long lastInterstitialTime;

    public static synchronized AdsHelper getInstance() {
        if (instance == null) instance = new AdsHelper();
        return instance;
    }

    public void setLastInterstitialTime(long time) {
        lastInterstitialTime = time;
    }

    /** No banner loads, so its container is hidden. */
    public void showBanner(Activity activity, String placement, View container, int type) {
        if (container != null) container.setVisibility(View.GONE);
    }
}
