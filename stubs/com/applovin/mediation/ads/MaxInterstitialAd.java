// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAdListener target = listener;
        if (target != null) AppLovinSdk.post(() -> target.onAdLoadFailed(adUnitId, MaxError.NO_FILL));
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(String placement, Activity activity) {
        MaxAdListener target = listener;
        if (target != null) AppLovinSdk.post(() -> target.onAdDisplayFailed(null, MaxError.NO_FILL));
    }

    public void destroy() {
        listener = null;
    }
}
