package bralarix.smartcharging.batterysaver.batterydoctor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

/**
 * A card that shows a native ad from AppLovin MAX. It stays hidden until an ad loads, and for
 * users who bought the app or are offline it never asks for one.
 */
public class NativeAdsView extends FrameLayout {
    private static final String MAX_NATIVE_ID = "YOUR_MAX_NATIVE_ID";
    private MaxNativeAdLoader loader;
    private boolean adActive = true;

    public NativeAdsView(Context context) {
        this(context, null);
    }

    public NativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** tag names the screen in the log; the two flags ask for a fresh ad and mark the first load. */
    public void loadAd(String tag, boolean reload, boolean firstLoad) {
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(getContext()) || !SystemUtils.isNetworkConnected(getContext())) {
            setVisibility(View.GONE);
            return;
        }
        if (loader == null) {
            loader = new MaxNativeAdLoader(MAX_NATIVE_ID, getContext());
            loader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    removeAllViews();
                    addView(nativeAdView);
                    setVisibility(adActive ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    setVisibility(View.GONE);
                }
            });
        } else if (!reload && getChildCount() > 0) {
            resumeAd();
            return;
        }
        loader.loadAd();
    }

    public void resumeAd() {
        setVisibility(adActive && getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setAdActive(boolean active) {
        adActive = active;
        resumeAd();
    }

    public void destroyAd() {
        if (loader != null) loader.destroy();
        loader = null;
        removeAllViews();
        setVisibility(View.GONE);
    }
}
