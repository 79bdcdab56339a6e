// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

/** Never made: no native ad loads. */
public class MaxNativeAdView extends FrameLayout {
    private MaxNativeAdView(Context context) {
        super(context);
    }
}
