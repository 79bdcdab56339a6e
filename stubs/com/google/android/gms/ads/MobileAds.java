// Stand-in for Google AdMob (com.google.android.gms.ads, not served here): no ad ever loads; every load
// reports failure to its callback on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.post(() -> listener.onInitializationComplete(null));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
