// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Tells the launch screen, once, that the ad layer is ready: right after onCreate. */
public abstract class LaunchBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing()) onAdsReady();
        });
    }

    public void onAdsReady() {
    }
}
