/*
 * Rewarded-ad loader that also acts as a ShowableAd. Its constructor installs a
 * RewardedEventHandler tied to this loader, whose load callback stores the RewardedAd in loadedAd
 * for show to use.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.b_2;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.i_2;

import app.adcore.AdConfig;
import app.adcore.AdLoadListener;
import app.adcore.ShowableAd;
import app.adrequest.AdRequestFactory;

public class RewardedAdLoader extends BaseAdLoader<RewardedAd> implements ShowableAd {
    public RewardedAdLoader(Context context, AdRequestFactory adRequestFactory, AdConfig adConfig, d_2 adErrorHandler, i_2 listenerTarget) {
        super(context, adConfig, adRequestFactory, adErrorHandler);
        eventHandler = new RewardedEventHandler(listenerTarget, this);
    }

    @Override
    public void show(Activity currentActivity) {
        // show needs a stored ad. While loadedAd is null it reports to the error handler with a
        // value built from adConfig; otherwise it takes the handler's reward listener.
        if (loadedAd != null) {
            RewardedAd ad = ((RewardedAd) loadedAd);
            ((RewardedEventHandler) eventHandler).getRewardListener();
        } else {
            errorHandler.handleError(b_2.a(adConfig));
        }
    }

    @Override
    protected void loadAd(AdRequest adRequest, AdLoadListener callback) {
        adConfig.getAdUnitId();
        ((RewardedEventHandler) eventHandler).getLoadCallback();
    }
}
