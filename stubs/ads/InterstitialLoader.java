// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package ads;

import android.os.Handler;
import android.os.Looper;

public class InterstitialLoader {
    public interface InterstitialCallback {
        void onSuccess();

        void onAdSkipped();

        void onAdClosed();
    }

    /** There is no ad to show, so the request succeeds at once without one. */
    public void loadAndShow(InterstitialCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }
}
