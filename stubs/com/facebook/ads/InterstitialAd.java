// Stand-in for Meta Audience Network (com.facebook.ads, not served here): no ad ever loads; every load
// reports an error to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig.Builder buildLoadAdConfig() {
        return new InterstitialLoadAdConfig.Builder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        InterstitialAdListener listener = config.listener;
        if (listener != null) {
            // The error carries only a message, whereas Audience Network's AdError also has a
            // code.
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError("No fill: ads are not served here")));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Nothing is ever loaded, so show always fails.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }

        public static class Builder {
            private InterstitialAdListener listener;

            public Builder withAdListener(InterstitialAdListener listener) {
                this.listener = listener;
                return this;
            }

            public InterstitialLoadAdConfig build() {
                return new InterstitialLoadAdConfig(listener);
            }
        }
    }
}
