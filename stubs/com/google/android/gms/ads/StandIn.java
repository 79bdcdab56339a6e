// Stand-in for Google AdMob (com.google.android.gms.ads, not served here): no ad ever loads; every load
// reports failure to its callback on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** The stand-in's own helper, not part of the SDK: callbacks run later on the main thread, as the SDK's do. */
public final class StandIn {
    private StandIn() {
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: ads are not served here");
    }
}
