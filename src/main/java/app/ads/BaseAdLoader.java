/*
 * Shared base for the ad loaders, generic in the ad type it stores. load builds an AdRequest from
 * the config's request data through the factory, registers the callback on the event handler and
 * passes both to the subclass's loadAd. setLoadedAd is how an event handler stores the finished
 * ad.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.d_2;

import app.adcore.AdConfig;
import app.adcore.AdLoadListener;
import app.adrequest.AdRequestFactory;

public abstract class BaseAdLoader<T> {
    protected Context context;
    protected AdConfig adConfig;
    protected AdRequestFactory requestFactory;
    protected d_2 errorHandler;
    protected T loadedAd;
    protected AdEventHandler eventHandler;

    public BaseAdLoader(Context context, AdConfig adConfig, AdRequestFactory requestFactory, d_2 errorHandler) {
        this.context = context;
        this.adConfig = adConfig;
        this.requestFactory = requestFactory;
        this.errorHandler = errorHandler;
    }

    /**
     * eventHandler is assigned in each subclass constructor shown and must be non-null here. A
     * null callback skips registration but is still passed on to loadAd.
     */
    public void load(AdLoadListener onAdLoadedCallback) {
        AdRequest adRequest = requestFactory.buildAdRequest(adConfig.getRequestData());
        if (onAdLoadedCallback != null) {
            eventHandler.setAdLoadListener(onAdLoadedCallback);
        }
        loadAd(adRequest, onAdLoadedCallback);
    }

    protected abstract void loadAd(AdRequest adRequest, AdLoadListener callback);
    public void setLoadedAd(T ad) { this.loadedAd = ad; }
}
