/*
 * Loads and shows app-open ads from three networks: AdMob, Pangle and AppLovin MAX. loadAd resets
 * the per-round flags and starts an AdMob load. When the call has a listener, it also initialises
 * Pangle, which loads its own ad once the SDK init succeeds. MAX loads only through a separate
 * loadMaxOpenAds call, and only while canLoadMax allows it. showAdIfAvailable prefers a fresh
 * AdMob ad, then Pangle, then MAX, and each show stores its time in SharedPreferences for
 * checkLimitTimeAdForeground. Dismiss callbacks clear the shown ad, reset isShowingAd and notify
 * the show listener; an AdMob dismissal also starts a reload when consent allows it.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads2.AppOpenLoadListener;
import app.ads2.ConsentManager;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Loads an AdMob app-open ad first, with Pangle and MAX as fallbacks. The per-network failure
 * flags let the load listener hear onLoadFailed only once all three have failed.
 */
public class AppOpenAdManager {
    private final String TAG = "LOAD_AD_OpenAds";
    /**
     * Each network's failure callback sets its flag, and loadAd clears all three. A failure
     * reports onLoadFailed only when the other two flags are already set.
     */
    public boolean isAdmobFailedToLoad = false;
    public boolean isMaxFailedToLoad = false;
    public boolean isPangleFailedToLoad = false;
    public AppOpenAd appOpenAd = null;
    /**
     * Set while an AdMob load is pending, so a second loadAd call returns early instead of
     * starting a parallel request.
     */
    private boolean isLoadingAdAdmob = false;
    /**
     * Set before an AdMob or MAX show and cleared by their dismiss or show-failure callbacks and
     * by Pangle's dismiss. showAdIfAvailable does nothing while it is true.
     */
    public boolean isShowingAd = false;
    /**
     * isAdAvailable clears this when it hands a fresh AdMob ad to a listener, so loadMaxOpenAds
     * then skips MAX. Any other isAdAvailable result sets it back to true.
     */
    private boolean canLoadMax = true;
    /**
     * Epoch milliseconds of the last AdMob load success, used for the four-hour freshness check.
     */
    private long loadTime = 0;
    private final SharedPreferences mSharedPreferences;
    private MaxAppOpenAd mMaxAppOpenAd;
    private PAGAppOpenAd mPangAppOpenAd;
    private final Context mContext;
    private OnShowAdCompleteListener mOnShowAdCompleteListener;
    private final ConsentManager googleMobileAdsConsentManager;
    private AppOpenLoadListener mOnAppOpenAdLoadListener;
    private final AdsConfig mAdsUtils;
    /**
     * Limits onAdLoaded to one delivery per loadAd round, since the AdMob, Pangle and MAX success
     * paths can all reach handleAdLoaded.
     */
    private boolean isCallAdLoaded;
    PAGAppOpenAdInteractionListener pagAppOpenAdInteractionListener = new PAGAppOpenAdInteractionListener() {
        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdShowed() {
            Log.i(TAG, "Pangle onAdShowed");
        }

        @Override
        public void onAdDismissed() {
            // Clearing the reference makes showPangleOpenAds return false until Pangle loads
            // another ad.
            mPangAppOpenAd = null;
            isShowingAd = false;
            mOnShowAdCompleteListener.onShowAdComplete();
        }
    };
    MaxAdListener mMaxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.i(TAG, "Max onAdLoaded(): " + ad.getNetworkName());
            // A MAX success notifies only after AdMob has failed this round. If MAX is ready
            // first, AdMob's failure callback finds it through isReady.
            if (isAdmobFailedToLoad) {
                handleAdLoaded();
            }
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {

        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Dropping the ad makes showMaxOpenAds return false until loadMaxOpenAds creates and
            // loads a new one.
            mMaxAppOpenAd = null;
            isShowingAd = false;
            mOnShowAdCompleteListener.onShowAdComplete();
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, MaxError error) {
            Log.i(TAG, "Max onAdLoadFailed(): " + error.getMessage());
            isMaxFailedToLoad = true;
            if (isAdmobFailedToLoad && isPangleFailedToLoad) {
                handleAdFailedToLoad();
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, MaxError error) {
            mMaxAppOpenAd = null;
            isShowingAd = false;
            mOnShowAdCompleteListener.onShowAdComplete();
        }
    };

    public AppOpenAdManager(Context context) {
        this.mContext = context;
        googleMobileAdsConsentManager = ConsentManager.getInstance(context);
        mAdsUtils = new AdsConfig(context);
        this.mSharedPreferences = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
    }

    /**
     * Builds the Pangle init settings, including consent values and the app icon drawable shown by
     * Pangle.
     */
    private static PAGConfig buildNewConfig() {
        return new PAGConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .setChildDirected(0)
                .setGDPRConsent(1)
                .setDoNotSell(1)
                .appIcon(R.drawable.icon_app)
                .debugLog(true)
                .supportMultiProcess(true)
                .build();
    }

    private void handleAdFailedToLoad() {
        if (mOnAppOpenAdLoadListener != null) {
            mOnAppOpenAdLoadListener.onLoadFailed();
        }
    }

    private void handleAdLoaded() {
        if (mOnAppOpenAdLoadListener != null && !isCallAdLoaded) {
            isCallAdLoaded = true;
            mOnAppOpenAdLoadListener.onAdLoaded();
        }
    }

    /**
     * The Pangle load runs only from the successful init callback. A failed init sets no failure
     * flag.
     */
    private void initPangleSdk() {
        PAGConfig config = buildNewConfig();
        PAGSdk.init(mContext, config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                loadPangleOpenAds();
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    private void loadPangleOpenAds() {
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        // Gives up on the Pangle request after 4000 ms, which then arrives through onError.
        request.setTimeout(4000);
        PAGAppOpenAd.loadAd("YOUR_PANGLE_OPEN_AD_PLACEMENT_ID", request, new PAGAppOpenAdLoadListener() {
            @Override
            public void onAdLoaded(PAGAppOpenAd ad) {
                Log.i(TAG, "Pangle loadOpenAds onAdLoaded");
                mPangAppOpenAd = ad;
                ad.setAdInteractionListener(pagAppOpenAdInteractionListener);
                // Pangle is a fallback: its success is reported only once AdMob has failed.
                // Otherwise the ad is kept for showPangleOpenAds.
                if (isAdmobFailedToLoad) {
                    handleAdLoaded();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "Pangle loadOpenAds onError: code = " + code
                        + " /message = " + message);
                isPangleFailedToLoad = true;
                if (isAdmobFailedToLoad && isMaxFailedToLoad) {
                    handleAdFailedToLoad();
                }
            }
        });
    }


    /**
     * Returns true once the show is requested and its time stored, so the caller stops trying MAX.
     * It does not set isShowingAd.
     */
    private boolean showPangleOpenAds(Activity activity) {
        if (mPangAppOpenAd != null) {
            mPangAppOpenAd.show(activity);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong("LAST_TIME_SHOW_OPEN", System.currentTimeMillis());
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * With numHours = 4 the window is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 3 h 59 m ago
     * passes, and one loaded exactly 4 h ago fails because the comparison is strict.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * True when more than 60,000 ms have passed since the last recorded show. Example: a show 45 s
     * ago gives 45,000 > 60,000, which is false. With nothing stored, the default 0 makes the gap
     * the whole current epoch time, so the result is true.
     */
    public boolean checkLimitTimeAdForeground() {
        long lastTimeTriggerAd = mSharedPreferences.getLong("LAST_TIME_SHOW_OPEN", 0);
        boolean isTimeLimit = (System.currentTimeMillis() - lastTimeTriggerAd) > 60 * 1000;
        Log.i(TAG, "isTimeLimit = " + isTimeLimit);
        return isTimeLimit;
    }

    /**
     * Has side effects besides the check. A fresh AdMob ad with a non-null listener notifies that
     * listener at once and blocks MAX loading.
     */
    public boolean isAdAvailable(AppOpenLoadListener listener) {
        boolean isAdAvailable = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        if (isAdAvailable && listener != null) {
            canLoadMax = false;
            listener.onAdLoaded();
        } else {
            canLoadMax = true;
        }
        return isAdAvailable;
    }

    public boolean isShowingAd() {
        return isShowingAd;
    }

    /**
     * Starts one load round. The listener is kept only when non-null, so null-listener reloads
     * still report to the previously stored one.
     */
    public void loadAd(Activity activity, AppOpenLoadListener listener) {
        isAdmobFailedToLoad = false;
        isMaxFailedToLoad = false;
        isPangleFailedToLoad = false;
        isShowingAd = false;
        isCallAdLoaded = false;
        if (listener != null) {
            mOnAppOpenAdLoadListener = listener;
        }
        // Returns after the flags are reset. In the fresh-ad case, isAdAvailable has already
        // called the listener.
        if (isLoadingAdAdmob || isAdAvailable(listener)) {
            return;
        }
        isLoadingAdAdmob = true;
        // Registers the test device id from resources on every load, before the request is built.
        List<String> testDeviceIds = Collections.singletonList(mContext.getString(R.string.device_test_id));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                activity,
                mAdsUtils.getAdMobOpenId(),
                request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        Log.i(TAG, "Admob onAdLoaded.");
                        appOpenAd = ad;
                        isLoadingAdAdmob = false;
                        loadTime = (new Date()).getTime();
                        // Only calls made with a listener notify. Background reloads after a
                        // dismissal pass null and stay silent.
                        if (listener != null) {
                            handleAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "Admob onAdFailedToLoad: " + loadAdError.getMessage());
                        isLoadingAdAdmob = false;
                        isAdmobFailedToLoad = true;
                        if (listener != null) {
                            // If the other two networks already failed, the round fails. Otherwise
                            // an ad that Pangle or MAX already holds is reported as loaded.
                            if (isMaxFailedToLoad && isPangleFailedToLoad) {
                                handleAdFailedToLoad();
                            } else {
                                if (mPangAppOpenAd != null) {
                                    handleAdLoaded();
                                } else if (mMaxAppOpenAd != null && mMaxAppOpenAd.isReady()) {
                                    handleAdLoaded();
                                }
                            }
                        }
                    }
                }
        );
        // Pangle is initialised only for loads that have a listener, so reloads after an AdMob
        // dismissal fetch AdMob alone.
        if (listener != null) {
            initPangleSdk();
        }
    }

    /**
     * Each call creates a new MaxAppOpenAd and replaces any earlier one.
     */
    public void loadMaxOpenAds() {
        if (canLoadMax) {
            mMaxAppOpenAd = new MaxAppOpenAd("YOUR_MAX_OPEN_AD_UNIT_ID", mContext);
            mMaxAppOpenAd.setListener(mMaxAdListener);
            mMaxAppOpenAd.loadAd();
        }
    }

    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final OnShowAdCompleteListener onShowAdCompleteListener,
            boolean showOpenAds) {
        // Stored before the early returns so every later dismiss callback notifies the latest
        // caller.
        mOnShowAdCompleteListener = onShowAdCompleteListener;
        if (isShowingAd) {
            return;
        }
        else if (!isAdAvailable(null)) {
            // When showOpenAds is false and no fresh AdMob ad exists, the method returns without
            // calling onShowAdComplete.
            if (showOpenAds) {
                if (!showPangleOpenAds(activity)) {
                    if (!showMaxOpenAds()) {
                        mOnShowAdCompleteListener.onShowAdComplete();
                    }
                }
            }
            return;
        }
        // The callback must be attached before show so the dismiss and failure events are caught.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowingAd = false;
                        mOnShowAdCompleteListener.onShowAdComplete();
                        // The reload passes a null listener, so it neither re-notifies the stored
                        // listener nor starts Pangle.
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            loadAd(activity, null);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        mOnShowAdCompleteListener.onShowAdComplete();
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            loadAd(activity, null);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "Admob onAdShowedFullScreenContent.");
                    }
                });
        // Set before show so that a re-entrant call during presentation returns early.
        isShowingAd = true;
        appOpenAd.show(activity);
        // Records the show time that checkLimitTimeAdForeground compares against.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("LAST_TIME_SHOW_OPEN", System.currentTimeMillis());
        editor.apply();
    }

    public boolean showMaxOpenAds() {
        // isReady is checked because the MAX object exists as soon as loadMaxOpenAds runs, before
        // its load has finished.
        if (mMaxAppOpenAd != null && mMaxAppOpenAd.isReady()) {
            isShowingAd = true;
            mMaxAppOpenAd.showAd("YOUR_MAX_OPEN_AD_UNIT_ID");
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong("LAST_TIME_SHOW_OPEN", System.currentTimeMillis());
            editor.apply();
            return true;
        }
        return false;
    }
}
