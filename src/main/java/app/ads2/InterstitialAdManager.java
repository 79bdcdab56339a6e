/*
 * Loads and shows full-screen interstitial ads from AdMob, AppLovin MAX, Meta Audience Network and
 * Unity Ads for one activity. The constructor starts an AdMob load only when isAdmobFirst is set,
 * the network is up and ads are allowed; initAds and preloadAds fill the other slots, with
 * per-network counters limiting retries and each MAX failure falling back to Meta.
 * showIfCooldownPassed checks the time since the last open ad and the last full ad, both stored in
 * the "ads_config" preferences, slides in a loading view and then lets showFullAd pick the first
 * network with an ad ready. Every network's show and dismiss callbacks go through
 * handleInterstitialAdShowed and handleInterstitialAdClosed, which notify the display listener and
 * toggle the app-wide open-ad flag.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;

import java.util.Collections;
import java.util.List;

/**
 * Holds at most one ad reference per network; a null reference marks a slot that preloadAds may
 * refill, subject to the counters below.
 */
public class InterstitialAdManager {
    /**
     * When false, AdMob is never loaded, because both startLoadFullAds and preloadAds require it,
     * and showFullAd skips AdMob entirely.
     */
    private final boolean isAdmobFirst;
    private String TAG = "LOAD_AD_Full";
    /**
     * These counters are never reset, so the retry limits in preloadAds apply for the life of
     * this object.
     */
    private long countErrorAdmob = 0;
    /**
     * Counts every AdMob load attempt, including the one from the constructor; with MAX_ADMOB at 3
     * that allows the constructor's load plus two more from preloadAds.
     */
    private long countLoadAdmob = 0;
    /**
     * Raised by doMaxFail; preloadAds keeps loading MAX while this is below 4 and starts its Meta
     * branch once it exceeds 3.
     */
    private long countErrorMax = 0;
    /**
     * preloadAds stops loading Meta after three Meta errors, but doMaxFail calls
     * loadMetaInterstitialAds without checking this count.
     */
    private long countErrorMeta = 0;
    private final Activity mActivity;
    private final SharedPreferences mSharedPreferences;
    private InterstitialAd mAdmobInterstitialAd;
    private MaxInterstitialAd mMaxInterstitialAd;
    private com.facebook.ads.InterstitialAd mMetaInterstitialAd;
    private final AdsConfig mAdsUtils;

    /**
     * Set by the Unity load listener and cleared when a Unity show completes or fails; isAdReady
     * checks it before any other network.
     */
    private boolean IS_UNITY_LOADED = false;
    /**
     * Optional overlay from the activity layout; when it is absent, both show paths call the ad
     * directly without the slide-in animation.
     */
    private final View viewLoadingFull;
    private InterstitialDisplayListener mInterstitialAdViewCallback;

    /**
     * Upper bound on AdMob load attempts compared with countLoadAdmob, and can be changed through
     * setMaxLoadCount.
     */
    private long MAX_ADMOB = 3;

    /**
     * Only AdMob can start loading here. MAX and Unity wait for initAds or preloadAds.
     */
    public InterstitialAdManager(Activity activity, AdsConfig adsUtils, boolean isAdmobFirst, String tag) {
        TAG += " " + tag;
        this.mActivity = activity;
        this.mAdsUtils = adsUtils;
        // The same preferences file holds LAST_TIME_SHOW_OPEN, which this class only reads in
        // showIfCooldownPassed.
        this.mSharedPreferences = activity.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        // The completion callback is empty, so loads do not wait for AdMob initialization to
        // finish.
        MobileAds.initialize(mActivity, initializationStatus -> {
        });
        AudienceNetworkAds.initialize(mActivity);
        this.isAdmobFirst = isAdmobFirst;
        // findViewById returns null if the activity's content view is not set yet, and then the
        // overlay is skipped for the life of this object.
        viewLoadingFull = activity.findViewById(R.id.view_loading_full_ad);
        if (viewLoadingFull != null) {
            // Kept hidden so the overlay appears only during showIfCooldownPassed or showAnimated.
            viewLoadingFull.setVisibility(View.GONE);
        }
        startLoadFullAds();
    }

    /**
     * Used for both load errors and an uninitialized SDK; loadMetaInterstitialAds returns at once
     * if a Meta ad already exists, so a Meta load in flight is not replaced.
     */
    private void doMaxFail() {
        mMaxInterstitialAd = null;
        countErrorMax++;
        loadMetaInterstitialAds();
    }


    /**
     * hasError is true only when the ad failed to show, so the listener receives true for a normal
     * dismissal and false for a show failure; open ads are re-enabled in both cases.
     */
    private void handleInterstitialAdClosed(boolean hasError) {
        if (mInterstitialAdViewCallback != null) {
            mInterstitialAdViewCallback.onDismissed(!hasError);
        }
        setCanShowAdForeground(true);
    }

    /**
     * Clears the app's canShowOpenAd flag while an interstitial is on screen.
     * handleInterstitialAdClosed restores it.
     */
    private void handleInterstitialAdShowed() {
        if (mInterstitialAdViewCallback != null) {
            mInterstitialAdViewCallback.onAdShowed();
        }
        setCanShowAdForeground(false);
    }

    private void loadAdmobInterstitialAds() {
        countLoadAdmob++;
        // The test device id comes from a string resource and is set globally on MobileAds before
        // each load request.
        List<String> testDeviceIds = Collections.singletonList(mActivity.getString(R.string.device_test_id));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        InterstitialAd.load(mActivity, mAdsUtils.getAdMobFullId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(TAG, "loadAdmobInterstitialAds onAdLoaded: " + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                mAdmobInterstitialAd = interstitialAd;
                // Dismissal and show failure both drop the reference, so isAdReady and
                // showIfCooldownPassed stop treating it as available.
                mAdmobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        mAdmobInterstitialAd = null;
                        handleInterstitialAdClosed(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        mAdmobInterstitialAd = null;
                        handleInterstitialAdClosed(true);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        handleInterstitialAdShowed();
                    }

                    @Override
                    public void onAdClicked() {
                    }

                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, "loadAdmobInterstitialAds onAdFailedToLoad: " + loadAdError.getMessage());
                mAdmobInterstitialAd = null;
                // A single failure stops preloadAds from retrying AdMob, because it requires
                // countErrorAdmob to be 0.
                countErrorAdmob++;
            }
        });
    }

    private void loadMAXInterstitialAd() {
        // The reference is set before loading and stays non-null while the load runs, so
        // preloadAds does not start a second MAX load; isReady tells a loaded ad from a pending
        // one.
        mMaxInterstitialAd = new MaxInterstitialAd("YOUR_MAX_AD_UNIT_ID", mActivity);
        MaxAdListener maxAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Only logs; showFullAd, showGiftAd and isAdReady query isReady instead of
                // tracking a loaded flag.
                Log.i(TAG, "loadMAXInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                handleInterstitialAdShowed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Clearing the reference lets preloadAds create and load a fresh MAX ad.
                mMaxInterstitialAd = null;
                handleInterstitialAdClosed(false);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.i(TAG, "loadMAXInterstitialAd onAdLoadFailed: " + error.getMessage());
                // Each load failure raises countErrorMax and starts a Meta load as a fallback.
                doMaxFail();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Dropping the reference lets preloadAds create a new MAX ad, and closing with an
                // error tells the listener the show failed.
                mMaxInterstitialAd = null;
                handleInterstitialAdClosed(true);
            }
        };
        mMaxInterstitialAd.setListener(maxAdListener);
        mMaxInterstitialAd.loadAd();
    }

    /**
     * Checks SDK initialization first; an uninitialized SDK or any exception counts as a MAX
     * failure, so Meta is tried instead, whereas preloadAds calls loadMAXInterstitialAd directly.
     */
    private void loadMaxAds() {
        try {
            if (AppLovinSdk.getInstance(mActivity).isInitialized()) {
                loadMAXInterstitialAd();
            } else {
                doMaxFail();
            }
        } catch (Exception e) {
            doMaxFail();
        }
    }

    private void loadMetaInterstitialAds() {
        // Guards against replacing a Meta ad that is loading or already loaded.
        if (mMetaInterstitialAd != null) {
            return;
        }
        mMetaInterstitialAd = new com.facebook.ads.InterstitialAd(mActivity, mAdsUtils.getFanFullId());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.i(TAG, "loadMetaInterstitialAds onError = " + adError.getErrorMessage());
                // Clearing the reference lets a later preloadAds or doMaxFail start a fresh Meta
                // load.
                mMetaInterstitialAd = null;
                countErrorMeta++;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "loadMetaInterstitialAds onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                handleInterstitialAdShowed();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                handleInterstitialAdShowed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dropping the reference on dismissal frees the slot for preloadAds to reload.
                mMetaInterstitialAd = null;
                handleInterstitialAdClosed(false);
            }
        };
        mMetaInterstitialAd.loadAd(mMetaInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Initializes Unity on first use and loads the "HomeFullAds" placement once initialization
     * completes; if it fails, only a log is written and IS_UNITY_LOADED stays false, so the next
     * preloadAds tries again.
     */
    private void loadUnityInterstitialAds() {
        try {
            IUnityAdsLoadListener mIUnityAdsLoadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String s) {
                    Log.i(TAG, "UnityAds onUnityAdsAdLoaded:  s = " + s);
                    IS_UNITY_LOADED = true;
                }

                @Override
                public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    IS_UNITY_LOADED = false;
                }
            };
            if (UnityAds.isInitialized()) {
                UnityAds.load("HomeFullAds", mIUnityAdsLoadListener);
            } else {
                UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        UnityAds.load("HomeFullAds", mIUnityAdsLoadListener);
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                        Log.i(TAG, "UnityAds onInitializationFailed = " + s);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * One listener shared by every UnityAds.show call in this class, so all Unity show outcomes
     * reach the same close and show handlers.
     */
    private final IUnityAdsShowListener mIUnityAdsShowListener = new IUnityAdsShowListener() {

        // Show failure and completion both reset the loaded flag, so the next preloadAds loads
        // Unity again.
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            IS_UNITY_LOADED = false;
            handleInterstitialAdClosed(true);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            handleInterstitialAdShowed();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            IS_UNITY_LOADED = false;
            handleInterstitialAdClosed(false);
        }
    };

    /**
     * Writes canShowOpenAd on the application object; if the application is not a BatteryMAXApp
     * the cast throws, the exception is swallowed and nothing changes.
     */
    private void setCanShowAdForeground(boolean isCanShowAdForeground) {
        try{
            Application application = (Application) mActivity.getApplicationContext();
            BatteryMAXApp application1 = (BatteryMAXApp) application;
            application1.canShowOpenAd = isCanShowAdForeground;
        }catch (Exception e){
        }
    }

    /**
     * Priority is AdMob (only when isAdmobFirst), then MAX, then Meta; Unity is the final branch,
     * taken whenever no earlier network has an ad ready.
     */
    private void showFullAd() {
        if (isAdmobFirst) {
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd.show(mActivity);
            } else if (mMaxInterstitialAd != null && mMaxInterstitialAd.isReady()) {
                mMaxInterstitialAd.showAd("YOUR_MAX_AD_UNIT_ID", mActivity);
            } else if (mMetaInterstitialAd != null && mMetaInterstitialAd.isAdLoaded()) {
                mMetaInterstitialAd.show();
            } else {
                UnityAds.show(mActivity, "HomeFullAds", mIUnityAdsShowListener);
            }
        } else {
            if (mMaxInterstitialAd != null && mMaxInterstitialAd.isReady()) {
                mMaxInterstitialAd.showAd("YOUR_MAX_AD_UNIT_ID", mActivity);
            } else if (mMetaInterstitialAd != null && mMetaInterstitialAd.isAdLoaded()) {
                mMetaInterstitialAd.show();
            } else {
                UnityAds.show(mActivity, "HomeFullAds", mIUnityAdsShowListener);
            }
        }
        // The overlay is hidden 500 ms after the show call; Handler() binds to the calling
        // thread's looper, so this must run on a looper thread such as the main thread.
        new Handler().postDelayed(() -> {
            if (viewLoadingFull != null) {
                viewLoadingFull.setVisibility(View.GONE);
                viewLoadingFull.clearAnimation();
            }
        }, 500);
    }

    /**
     * Loads nothing unless the network is connected, ads are allowed and isAdmobFirst is set;
     * exceptions from any of these checks are swallowed.
     */
    private void startLoadFullAds() {
        try {
            if (SystemUtils.isNetworkConnected(mActivity)) {
                if (mAdsUtils.isAdsAllowed()) {
                    if (isAdmobFirst) {
                        loadAdmobInterstitialAds();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An AdMob reference counts as ready because it is only assigned in onAdLoaded and cleared
     * after dismissal or show failure; Meta and MAX also need their own loaded checks.
     */
    public boolean isAdReady() {
        if (IS_UNITY_LOADED) {
            return true;
        }
        if (mAdmobInterstitialAd != null) {
            return true;
        }
        if (mMetaInterstitialAd != null && mMetaInterstitialAd.isAdLoaded()) {
            return true;
        }
        return mMaxInterstitialAd != null && mMaxInterstitialAd.isReady();
    }

    /**
     * MAX and Meta ads are destroyed and all three references cleared; the Unity flag and the
     * retry counters are left unchanged.
     */
    public void destroyAll() {
        if (mMaxInterstitialAd != null) {
            mMaxInterstitialAd.destroy();
        }
        mMaxInterstitialAd = null;
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd = null;
        }
        if (mMetaInterstitialAd != null) {
            mMetaInterstitialAd.destroy();
        }
        mMetaInterstitialAd = null;
    }


    /**
     * Example: MAX is reloaded on each call while countErrorMax is 0 to 3; after the fourth
     * failure it reaches 4, MAX stops and the Meta branch begins, running until countErrorMeta
     * reaches 3.
     */
    public void preloadAds() {
        if (mAdmobInterstitialAd == null) {
            if (isAdmobFirst && countErrorAdmob == 0 && countLoadAdmob < MAX_ADMOB) {
                loadAdmobInterstitialAds();
            }
        }

        if (mMaxInterstitialAd == null) {
            if (countErrorMax < 4) {
                loadMAXInterstitialAd();
            }
        }

        if (countErrorMax > 3) {
            if (countErrorMeta < 3) {
                if (mMetaInterstitialAd == null) {
                    loadMetaInterstitialAds();
                }
            }
        }

        if (!IS_UNITY_LOADED) {
            loadUnityInterstitialAds();
        }
    }

    public void resetFullShowTime() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Storing 0 makes the elapsed time equal to the current epoch millis, so the next
        // showIfCooldownPassed passes the full-ad interval. The open-ad interval is still checked.
        editor.putLong("LAST_TIME_SHOW_FULL", 0);
        editor.apply();
    }

    public void setDisplayListener(@Nullable InterstitialDisplayListener interstitialAdViewCallback) {
        this.mInterstitialAdViewCallback = interstitialAdViewCallback;
    }

    public void setMaxLoadCount(long maxReloadAdmob) {
        this.MAX_ADMOB = maxReloadAdmob;
    }

    /**
     * Both limits are in seconds, hence the factor of 1000; for example, a 30 s full-ad limit and
     * a last full show 20,000 ms ago gives 20000 < 30000, so it returns false. A true result means
     * a show was attempted, not that an ad was ready.
     */
    public boolean showIfCooldownPassed() {
        long limitOpenTimeDistance = mAdsUtils.getOpenAdTimeDistance();
        long limitTimeDistance = mAdsUtils.getAdTimeDistance();
        long timeShowOpen = System.currentTimeMillis() - mSharedPreferences.getLong("LAST_TIME_SHOW_OPEN", 0);
        long timeShowFull = System.currentTimeMillis() - mSharedPreferences.getLong("LAST_TIME_SHOW_FULL", 0);
        if (timeShowOpen < limitOpenTimeDistance * 1000L || timeShowFull < limitTimeDistance * 1000L) {
            return false;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The timestamp is written before any ad is shown, so the cooldown starts even if no
        // network manages to display one.
        editor.putLong("LAST_TIME_SHOW_FULL", System.currentTimeMillis());
        editor.apply();
        if (viewLoadingFull != null) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The ad is requested 500 ms after the slide-in animation ends, and showFullAd
                    // hides the overlay 500 ms after that.
                    new Handler().postDelayed(() -> showAd(), 500);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                private void showAd() {
                    showFullAd();
                }
            });
            viewLoadingFull.setVisibility(View.VISIBLE);
            viewLoadingFull.startAnimation(animation);
        } else {
            showFullAd();
        }
        return true;
    }

    /**
     * Uses the same MAX, Meta, Unity order as showFullAd's non-AdMob branch, whatever isAdmobFirst
     * says, and neither checks nor records any cooldown time.
     */
    public void showGiftAd() {
        if (mMaxInterstitialAd != null && mMaxInterstitialAd.isReady()) {
            mMaxInterstitialAd.showAd("YOUR_MAX_AD_UNIT_ID", mActivity);
        } else if (mMetaInterstitialAd != null && mMetaInterstitialAd.isAdLoaded()) {
            mMetaInterstitialAd.show();
        } else {
            UnityAds.show(mActivity, "HomeFullAds", mIUnityAdsShowListener);
        }
        new Handler().postDelayed(() -> {
            if (viewLoadingFull != null) {
                viewLoadingFull.setVisibility(View.GONE);
                viewLoadingFull.clearAnimation();
            }
        }, 500);
    }

    /**
     * Runs the same slide-in sequence as showIfCooldownPassed but ends in showGiftAd, skips every
     * cooldown check and always returns true.
     */
    public boolean showAnimated() {
        if (viewLoadingFull != null) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(() -> showAd(), 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                private void showAd() {
                    showGiftAd();
                }
            });
            viewLoadingFull.setVisibility(View.VISIBLE);
            viewLoadingFull.startAnimation(animation);
        } else {
            showGiftAd();
        }
        return true;
    }

    /**
     * Starts MAX through loadMaxAds, with its SDK check, and Unity, but only when the network is
     * connected; exceptions are swallowed.
     */
    public void initAds() {
        try {
            if (SystemUtils.isNetworkConnected(mActivity)) {
                loadMaxAds();
                loadUnityInterstitialAds();
            }
        } catch (Exception e) {
        }
    }
}
