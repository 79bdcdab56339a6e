/*
 * Creates a banner AdView in the given context and a BannerEventHandler bound back to this loader.
 * On each load, reached through the inherited load method, it attaches that view to the container
 * and gives it the stored size and the config's ad unit id where those are not yet set.
 * removeAdView detaches the view again.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import app.adcore.AdConfig;
import app.adcore.AdLoadListener;
import app.adrequest.AdRequestFactory;

public class BannerAdLoader extends BaseAdLoader<AdView> {
    private int adWidth;
    private int adHeight;
    private RelativeLayout container;
    private AdView adView;

    public BannerAdLoader(
        Context context,
        RelativeLayout container,
        AdRequestFactory requestFactory,
        AdConfig adConfig,
        int adWidth,
        int adHeight,
        d_2 errorHandler,
        g_2 listenerTarget
    ) {
        super(context, adConfig, requestFactory, errorHandler);
        this.container = container;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adView = new AdView(this.context);
        this.eventHandler = new BannerEventHandler(listenerTarget, this);
    }

    @Override
    protected void loadAd(AdRequest adRequest, AdLoadListener callback) {
        // A null container or view ends the call before anything is attached to the layout.
        if (container == null || adView == null) {
            return;
        }

        container.addView(adView);
        // Size and unit id are applied only while unset, so a later load keeps the values from the
        // first one.
        if (adView.getAdSize() == null) {
            adView.setAdSize(new AdSize(adWidth, adHeight));
        }
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(adConfig.getAdUnitId());
        }
        ((BannerEventHandler) eventHandler).getAdListener();
    }

    /**
     * Removes the view from the same container that loadAd adds it to; a null container or view
     * makes this a no-op.
     */
    public void removeAdView() {
        if (container == null || adView == null) {
            return;
        }
        container.removeView(adView);
    }
}
