// Stand-in for Google AdMob (com.google.android.gms.ads, not served here): no ad ever loads; every load
// reports failure to its callback on the main thread.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
