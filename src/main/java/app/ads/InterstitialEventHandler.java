/*
 * Owns the interstitial load callback and a full-screen content callback. When an ad arrives, the
 * load callback wires the full-screen callback onto it and hands the ad to the owning
 * InterstitialAdLoader through setLoadedAd.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.h_2;

public class InterstitialEventHandler extends AdEventHandler {
    private final h_2 listenerTarget;
    private final InterstitialAdLoader interstitialLoader;

    private final InterstitialAdLoadCallback loadCallback =
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    h_2 listener = listenerTarget;
                    // The callback is attached before setLoadedAd, so the ad already carries it by
                    // the time the loader's show can see it.
                    interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                    interstitialLoader.setLoadedAd(interstitialAd);

                    if (adLoadListener != null) {
                    }
                }
            };

    /**
     * Declared after loadCallback but read only inside onAdLoaded, which runs after construction,
     * so the field is already set by then.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {};

    public InterstitialEventHandler(h_2 listenerTarget, InterstitialAdLoader interstitialLoader) {
        this.listenerTarget = listenerTarget;
        this.interstitialLoader = interstitialLoader;
    }

    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallback;
    }
}
