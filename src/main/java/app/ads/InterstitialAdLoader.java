/*
 * Interstitial loader that also acts as a ShowableAd. Its constructor installs an
 * InterstitialEventHandler tied to this loader, and that handler's load callback is what stores
 * the InterstitialAd in loadedAd for show to find.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.scar.adapter.common.b_2;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;

import app.adcore.AdConfig;
import app.adcore.AdLoadListener;
import app.adcore.ShowableAd;
import app.adrequest.AdRequestFactory;

public class InterstitialAdLoader extends BaseAdLoader<InterstitialAd> implements ShowableAd {
    public InterstitialAdLoader(Context context, AdRequestFactory adRequestFactory, AdConfig adConfig, d_2 adErrorHandler, h_2 listenerTarget) {
        super(context, adConfig, adRequestFactory, adErrorHandler);
        eventHandler = new InterstitialEventHandler(listenerTarget, this);
    }

    @Override
    public void show(Activity currentActivity) {
        // Until an ad has been stored, show goes to the error handler with a value built from
        // adConfig instead.
        if (loadedAd != null) {
            InterstitialAd interstitialAd = ((InterstitialAd) loadedAd);
        } else {
            errorHandler.handleError(b_2.a(adConfig));
        }
    }

    @Override
    protected void loadAd(AdRequest adRequest, AdLoadListener callback) {
        adConfig.getAdUnitId();
        ((InterstitialEventHandler) eventHandler).getLoadCallback();
    }
}
