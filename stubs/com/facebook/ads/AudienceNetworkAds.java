// Stand-in for Meta Audience Network (com.facebook.ads, not served here): no ad ever loads; every load
// reports an error to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
