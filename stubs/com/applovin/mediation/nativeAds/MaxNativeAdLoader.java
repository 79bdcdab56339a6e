// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxNativeAdListener target = listener;
        if (target != null) AppLovinSdk.post(() -> target.onNativeAdLoadFailed(adUnitId, MaxError.NO_FILL));
    }

    public void destroy() {
        listener = null;
    }
}
