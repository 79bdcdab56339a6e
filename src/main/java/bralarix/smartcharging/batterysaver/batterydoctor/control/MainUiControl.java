/*
 * Wires the main screen's tool buttons to their feature screens and paces full-screen ads between
 * those launches. The click listener either opens a screen directly or goes through doClickItem,
 * which stores the target in CURRENT_MODE_CLICK and then shows an interstitial or posts
 * startActivity after 200 ms. When an ad closes, its callback calls doStartNewActivity, which
 * opens the stored target. COUNT_SHOW_FULL_AD is a pacing counter that clicks, launches,
 * child-screen results, the gift flow and updateMaxCountFull all change. The host must be a
 * BatteryMaxActivity with its layout already set, because the constructor looks up views and casts
 * the activity. loadFullAds must run before any interstitial can appear.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.control;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;
import com.unity3d.services.core.properties.ClientProperties;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.DeviceInformationActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.InterstitialAdViewCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.InterstitialAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.AppsUsageManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.ActivityBatteryHistory;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.SubViewInfoDetail;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

public class MainUiControl {
    /**
     * Passed as the label to InterstitialAdsView and to native ad loading.
     */
    private final String TAG = "MainUiControl";
    /**
     * Source of the frequency limits read by updateMaxCountFull. It is also handed to each new
     * InterstitialAdsView.
     */
    private final AdsUtils mAdsUtils;
    /**
     * Cast to BatteryMaxActivity in several places, so it must always be one.
     */
    private AppCompatActivity mActivity;
    /**
     * Looked up when the gift animation starts, and nulled again after a gift ad closes.
     */
    private LottieAnimationView animGiftMain;

    /**
     * Used by child screens that take the ad counter as an extra. Their result may return a new
     * value under the same key.
     */
    private ActivityResultLauncher<Intent> intentBatteryResult;
    /**
     * Used only for system battery settings screens. Any return re-enables foreground ads.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    private View viewGiftMain;

    /**
     * Set when an ad closes after a feature click. onResume consumes it so the ad refresh waits
     * until the user comes back.
     */
    private boolean needReloadFullAds = false;

    //ads
    private InterstitialAdsView mInterstitialAdsView;
    /**
     * Null when the layout has no card_native_ad view.
     */
    private NativeAdsView mNativeAdsView;

    /**
     * Ad pacing counter. doClickItem tries an ad only at 0 and wraps to 0 once it reaches
     * MAX_COUNT_FULL_ADS. With MAX 3, clicks go 0 (ad), 1, 2, then 3 wraps to 0 (ad), giving at
     * most one ad per three clicks.
     */
    private long COUNT_SHOW_FULL_AD = 0;
    /**
     * The default 3 is replaced by updateMaxCountFull in the constructor.
     */
    private long MAX_COUNT_FULL_ADS = 3;
    /**
     * These constants are values for CURRENT_MODE_CLICK. startActivity and the ad-close callback
     * read them, and -1 means no target.
     */
    private final int MODE_CLICK_HISTORY = 0;
    private final int MODE_CLICK_GIFT = 1;
    private final int MODE_CLICK_EXIT_NEW_FEATURE = 2;
    private final int MODE_CLICK_APP_MANAGE = 3;
    private final int MODE_CLICK_APP_USAGE = 4;
    private final int MODE_CLICK_ANTI_THEFT = 5;
    private final int MODE_CLICK_FULL_REMINDER = 6;
    private final int MODE_CLICK_DEVICE_INFO = 7;
    private final int MODE_CLICK_TIME_REMAINING = 8;
    private int CURRENT_MODE_CLICK = -1;

    /**
     * Time of the last accepted click, used by the 500 ms debounce.
     */
    private long timeClicked;

    /**
     * True from a successful showFullAds until onAdClosed runs.
     */
    private boolean isAdShowing;

    /**
     * Guards that keep each stage of the gift flow from running twice. showGiftAds resets them.
     */
    boolean isShowedGiftMain, isShowedGiftAnim;

    /**
     * Inputs to updateMaxCountFull, changed only by the two setCant... methods.
     */
    private boolean canShowPermissionAndGuide = true, canShowAdPermissionAndGuide = false;

    /**
     * Panel for the time remaining detail. It is also asked first on back presses.
     */
    private SubViewInfoDetail mSubViewInfoDetail;

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener mOnClickListener = view -> {
        try {
            // Clicks within 500 ms of the last accepted one are dropped. Only accepted clicks move
            // the timestamp.
            if (System.currentTimeMillis() - timeClicked < 500L)
                return;
            timeClicked = System.currentTimeMillis();
            // Holds isShowAds' result, so doClickItem tries an interstitial only when ads are
            // enabled.
            boolean isBilling = BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity);
            switch (view.getId()) {
                case R.id.btn_battery_monitor_1:
                    // A plugged type above 0 opens the charging monitor instead of the battery
                    // monitor.
                    if (((BatteryMaxActivity) mActivity).getBatteryPluggedType() > 0) {
                        startActivityChargingMonitor();
                    } else {
                        startActivityBatteryMonitor();
                    }
                    break;
                // These ids always open the battery monitor, whatever the charging state.
                case R.id.btn_battery_monitor:
                case R.id.btn_battery_monitor_2:
                case R.id.btn_battery_monitor_3:
                case R.id.btn_battery_monitor_4:
                case R.id.btn_charge_type:
                    startActivityBatteryMonitor();
                    break;
                // Feature items go through doClickItem and may show an ad first. Monitor screens
                // skip ads and instead raise the counter in their launch methods.
                case R.id.btn_battery_remaining:
                    doClickItem(isBilling, MODE_CLICK_TIME_REMAINING);
                    break;
                case R.id.btn_cpu_monitor:
                    startActivityCpuMonitor();
                    break;
                case R.id.btn_running_apps:
                case R.id.btn_running_apps_1:
                    startActivityRunningApps();
                    break;
                case R.id.btn_apps_usage:
                    doClickItem(isBilling, MODE_CLICK_APP_USAGE);
                    break;
                case R.id.btn_app_manage:
                case R.id.btn_app_manage_1:
                    doClickItem(isBilling, MODE_CLICK_APP_MANAGE);
                    break;
                case R.id.btn_charge_history:
                    doClickItem(isBilling, MODE_CLICK_HISTORY);
                    break;
                case R.id.btn_battery_case:
                    openBatterySetting();
                    break;
                case R.id.btn_anti_theft:
                    doClickItem(isBilling, MODE_CLICK_ANTI_THEFT);
                    break;
                case R.id.btn_battery_full_alerts:
                    doClickItem(isBilling, MODE_CLICK_FULL_REMINDER);
                    break;
                case R.id.btn_device_info:
                    doClickItem(isBilling, MODE_CLICK_DEVICE_INFO);
                    break;
            }
        } catch (Exception ignored) {
        }
    };

    private Handler handlerStartActivityDelay;
    /**
     * A single instance is kept so onDestroy can remove the exact callback that doStartNewActivity
     * posted.
     */
    Runnable runnableStartActivity = () -> startActivity();

    private void doClickItem(boolean isBilling, int modeClick) {
        // Wraps the counter at the limit, so this click is the one that may show an ad.
        if (COUNT_SHOW_FULL_AD >= MAX_COUNT_FULL_ADS)
            COUNT_SHOW_FULL_AD = 0;
        // Stored before any ad is shown, so the ad-close callback knows which screen to open.
        CURRENT_MODE_CLICK = modeClick;
        if (isBilling && COUNT_SHOW_FULL_AD == 0) {
            if (mInterstitialAdsView != null) {
                // If an ad is shown, the launch is left to onAdClosed and the counter moves past
                // 0.
                if (mInterstitialAdsView.hasAdReady() && mInterstitialAdsView.showFullAds()) {
                    COUNT_SHOW_FULL_AD++;
                    isAdShowing = true;
                    return;
                }
                // No ad was ready or showing it failed. The screen opens and the counter stays 0,
                // so the next click tries an ad again.
                doStartNewActivity(true);
                return;
            }
        }
        // Reached when ads are disabled, when no ad view exists, or when the counter is not 0.
        doStartNewActivity(true);
        COUNT_SHOW_FULL_AD++;
    }

    private void doStartNewActivity(boolean canDelay) {
        // doClickItem passes true and gets a 200 ms delay. The ad-close path passes false and
        // opens at once, except the time remaining panel, which is always delayed.
        if (canDelay || CURRENT_MODE_CLICK == MODE_CLICK_TIME_REMAINING) {
            if (handlerStartActivityDelay == null) {
                // Created lazily on the calling thread's looper. onDestroy nulls it, and the next
                // call here makes a new one.
                handlerStartActivityDelay = new Handler();
            }
            handlerStartActivityDelay.postDelayed(runnableStartActivity, 200);
        } else {
            startActivity();
        }
    }

    /**
     * Both launchers are registered from the constructor. The Activity Result API needs
     * registration before the activity is started.
     */
    private void initCallbackIntent() {
        intentBatteryResult = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A result without data leaves the counter unchanged.
                    if (result.getData() != null) {
                        Bundle bundle = result.getData().getExtras();
                        if (bundle != null) {
                            // An extras bundle without the key sets the counter to 0, because 0 is
                            // the default.
                            long count = bundle.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);
                            COUNT_SHOW_FULL_AD = count;
                        }
                    }
                }
        );
        resultLauncher = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> ((BatteryMaxActivity) mActivity).setCanShowAdForeground(true)
        );
    }

    public MainUiControl(AppCompatActivity activity, AdsUtils adsUtils, FontsUtils fontUtils) {
        mActivity = activity;
        // initView and initFonts only touch views, so they can run before mAdsUtils is set.
        initView();
        initFonts(fontUtils);

        mAdsUtils = adsUtils;
        // Must follow the mAdsUtils assignment, since it reads from it.
        updateMaxCountFull();
        mSubViewInfoDetail = new SubViewInfoDetail(mActivity, fontUtils);
        initCallbackIntent();
    }

    /**
     * Reloads the nine labels from resources, for example after a locale change. These are the
     * same labels initFonts styles.
     */
    public void changeLanguage() {
        ((TextView) mActivity.findViewById(R.id.tv_apps_usage)).setText((R.string.app_usage));
        ((TextView) mActivity.findViewById(R.id.tv_cpu_monitor)).setText((R.string.cpu_monitor));
        ((TextView) mActivity.findViewById(R.id.tv_running_apps)).setText((R.string.booster_check_running_apps));
        ((TextView) mActivity.findViewById(R.id.tv_battery_monitor)).setText((R.string.battery_monitoring));
        ((TextView) mActivity.findViewById(R.id.tv_charge_history)).setText((R.string.charge_history));
        ((TextView) mActivity.findViewById(R.id.tv_anti_theft)).setText((R.string.anti_theft));
        ((TextView) mActivity.findViewById(R.id.tv_battery_full_alerts)).setText((R.string.battery_alarm));
        ((TextView) mActivity.findViewById(R.id.tv_device_info)).setText((R.string.device_information));
        ((TextView) mActivity.findViewById(R.id.tv_app_manage)).setText((R.string.app_manager));
    }

    public void doClickExitNewFeature(boolean isExit) {
        if (isExit) {
            // The mode is set first so that, if a gift ad shows, closing it reaches
            // startActivity's case that hides the guide.
            CURRENT_MODE_CLICK = MODE_CLICK_EXIT_NEW_FEATURE;
            if (mInterstitialAdsView == null || !mInterstitialAdsView.showGiftAds()) {
                ((BatteryMaxActivity) mActivity).hideNewFeatureGuide();
            }
            // With MAX 3 this sets 2. The next doClickItem opens without an ad and moves to 3, and
            // the click after that wraps to 0 and tries one.
            COUNT_SHOW_FULL_AD = MAX_COUNT_FULL_ADS - 1;
        } else {
            ((BatteryMaxActivity) mActivity).hideNewFeatureGuide();
        }
    }

    public boolean handleOnBackPressed() {
        // Returns true only when the detail panel consumed the back press.
        return mSubViewInfoDetail != null && mSubViewInfoDetail.doBackPressed();
    }

    public void hideNativeAds(boolean isHideAds) {
        if (mNativeAdsView != null)
            mNativeAdsView.setVisibility(isHideAds ? View.GONE : View.VISIBLE);
    }

    private void initView() {
        viewGiftMain = mActivity.findViewById(R.id.view_gift_main);
        mNativeAdsView = mActivity.findViewById(R.id.card_native_ad);
        if (mNativeAdsView != null) {
            // The card is hidden up front when ads are disabled. startLoadNativeMaxAds then skips
            // loading too.
            if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                mNativeAdsView.setVisibility(View.GONE);
            }
        }

        // Every button id below must exist in the layout, because each lookup is dereferenced
        // without a null check.
        View btn_battery_monitor_1 = mActivity.findViewById(R.id.btn_battery_monitor_1);
        View btn_battery_monitor_2 = mActivity.findViewById(R.id.btn_battery_monitor_2);
        View btn_battery_monitor_3 = mActivity.findViewById(R.id.btn_battery_monitor_3);
        View btn_battery_monitor_4 = mActivity.findViewById(R.id.btn_battery_monitor_4);
        View btn_battery_type = mActivity.findViewById(R.id.btn_charge_type);
        btn_battery_monitor_1.setOnClickListener(mOnClickListener);
        btn_battery_monitor_2.setOnClickListener(mOnClickListener);
        btn_battery_monitor_3.setOnClickListener(mOnClickListener);
        btn_battery_monitor_4.setOnClickListener(mOnClickListener);
        btn_battery_type.setOnClickListener(mOnClickListener);

        mActivity.findViewById(R.id.btn_battery_case).setOnClickListener(mOnClickListener);
        mActivity.findViewById(R.id.btn_battery_remaining).setOnClickListener(mOnClickListener);

        mActivity.findViewById(R.id.btn_cpu_monitor).setOnClickListener(mOnClickListener);

        View btnRunningApps = mActivity.findViewById(R.id.btn_running_apps);
        View btnRunningApps1 = mActivity.findViewById(R.id.btn_running_apps_1);
        btnRunningApps.setOnClickListener(mOnClickListener);
        btnRunningApps1.setOnClickListener(mOnClickListener);

        mActivity.findViewById(R.id.btn_apps_usage).setOnClickListener(mOnClickListener);
        View btnAppManage = mActivity.findViewById(R.id.btn_app_manage);
        View btnAppManage1 = mActivity.findViewById(R.id.btn_app_manage_1);
        btnAppManage.setOnClickListener(mOnClickListener);
        btnAppManage1.setOnClickListener(mOnClickListener);

        mActivity.findViewById(R.id.btn_battery_monitor).setOnClickListener(mOnClickListener);
        mActivity.findViewById(R.id.btn_device_info).setOnClickListener(mOnClickListener);
        mActivity.findViewById(R.id.btn_anti_theft).setOnClickListener(mOnClickListener);
        mActivity.findViewById(R.id.btn_battery_full_alerts).setOnClickListener(mOnClickListener);
        mActivity.findViewById(R.id.btn_charge_history).setOnClickListener(mOnClickListener);
    }

    public void initFonts(FontsUtils fontUtils) {
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_apps_usage)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_cpu_monitor)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_running_apps)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_battery_monitor)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_charge_history)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_anti_theft)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_battery_full_alerts)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_device_info)));
        fontUtils.setProductSansBold(((TextView) mActivity.findViewById(R.id.tv_app_manage)));

        // Selecting a TextView is what starts marquee scrolling when it uses marquee ellipsizing.
        mActivity.findViewById(R.id.tv_apps_usage).setSelected(true);
        mActivity.findViewById(R.id.tv_cpu_monitor).setSelected(true);
        mActivity.findViewById(R.id.tv_running_apps).setSelected(true);
        mActivity.findViewById(R.id.tv_battery_monitor).setSelected(true);
        mActivity.findViewById(R.id.tv_charge_history).setSelected(true);
        mActivity.findViewById(R.id.tv_anti_theft).setSelected(true);
        mActivity.findViewById(R.id.tv_battery_full_alerts).setSelected(true);
        mActivity.findViewById(R.id.tv_device_info).setSelected(true);
        mActivity.findViewById(R.id.tv_app_manage).setSelected(true);
    }

    public boolean isAdShowing() {
        return isAdShowing;
    }

    public void loadFullAds() {
        try {
            // When offline or with ads disabled, no ad view is created. mInterstitialAdsView keeps
            // its previous value, possibly null, and doClickItem then opens screens directly.
            if (!Utils.isNetworkAvailable(mActivity))
                return;
            if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity))
                return;
            // Each call builds a new ad view and replaces the field.
            mInterstitialAdsView = new InterstitialAdsView(mActivity, mAdsUtils, false, TAG);
            mInterstitialAdsView.setMaxReloadAdmob(mAdsUtils.getLimitReloadAdmobMain());
            mInterstitialAdsView.setInterstitialAdViewCallback(new InterstitialAdViewCallback() {
                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdClosed(boolean isRewarded) {
                    // A rewarded close sets the counter to the limit, so the next doClickItem
                    // wraps it to 0 and tries an ad again.
                    if (isRewarded) {
                        COUNT_SHOW_FULL_AD = MAX_COUNT_FULL_ADS;
                        if (mInterstitialAdsView != null)
                            mInterstitialAdsView.resetTimeShowFull();
                    }
                    if (mInterstitialAdsView != null) {
                        // In gift mode the ad is refreshed at once and the gift overlay is
                        // removed. animGiftMain is nulled so the next gift flow looks it up again.
                        if (CURRENT_MODE_CLICK == MODE_CLICK_GIFT) {
                            mInterstitialAdsView.refreshFullAds();
                            //hide gift view
                            if (viewGiftMain != null)
                                viewGiftMain.setVisibility(View.GONE);
                            if (animGiftMain != null) {
                                animGiftMain.setVisibility(View.INVISIBLE);
                                animGiftMain.clearAnimation();
                            }
                            animGiftMain = null;
                        } else if (CURRENT_MODE_CLICK != MODE_CLICK_TIME_REMAINING && CURRENT_MODE_CLICK != MODE_CLICK_EXIT_NEW_FEATURE) {
                            //reload ads on next resume
                            needReloadFullAds = true;
                        } else {
                            // The time remaining and exit-guide modes stay on this screen, so the
                            // refresh happens now.
                            mInterstitialAdsView.refreshFullAds();
                        }
                    }
                    // Opens the stored target. Gift mode and -1 match no case in startActivity, so
                    // nothing opens for them.
                    doStartNewActivity(false);
                    isAdShowing = false;
                }
            });

        } catch (Exception | NoClassDefFoundError | VerifyError exception) {
        }
    }

    public void onDestroy() {
        if (mInterstitialAdsView != null)
            mInterstitialAdsView.onDestroy();
        mInterstitialAdsView = null;

        if (mNativeAdsView != null)
            mNativeAdsView.onDestroy();
        mNativeAdsView = null;

        // Cancels a launch still waiting in its 200 ms delay, so no screen opens after
        // destruction.
        if (handlerStartActivityDelay != null)
            handlerStartActivityDelay.removeCallbacks(runnableStartActivity);
        handlerStartActivityDelay = null;
    }

    public void onResume() {
        // The flag is cleared before the refresh, so each ad close causes at most one refresh.
        if (needReloadFullAds) {
            needReloadFullAds = false;
            if (mInterstitialAdsView != null) {
                mInterstitialAdsView.refreshFullAds();
            }
        }
    }

    public void openBatterySetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            // Foreground ads are turned off only after a launch succeeds. resultLauncher's
            // callback turns them back on.
            resultLauncher.launch(intent);
            ((BatteryMaxActivity) mActivity).setCanShowAdForeground(false);
        } catch (Exception e) {
            // Reached when the battery saver settings screen cannot be launched, for example when
            // no activity handles the action.
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // The fallback is resolved before launching. If it can't be resolved, the user
                // gets a notice instead.
                if (mActivity.getPackageManager().resolveActivity(intent, 0) != null) {
                    resultLauncher.launch(intent);
                    ((BatteryMaxActivity) mActivity).setCanShowAdForeground(false);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e1) {
                Toast.makeText(mActivity, mActivity.getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setCantShowAdPermissionAndGuide() {
        // Recomputing the counter discards any pacing progress made so far.
        canShowAdPermissionAndGuide = true;
        updateMaxCountFull();
    }

    public void setCantShowPermissionAndGuide() {
        canShowPermissionAndGuide = false;
        updateMaxCountFull();
    }

    public void showGiftAds() {
        // Set first so onAdClosed takes the gift branch and hides the overlay.
        CURRENT_MODE_CLICK = MODE_CLICK_GIFT;
        // Resetting both guards lets each call run the whole flow once more.
        isShowedGiftMain = false;
        isShowedGiftAnim = false;
        Animation fadeInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_gift_fade_in);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShowedGiftMain)
                    return;
                isShowedGiftMain = true;
                // Detaching the listener and the isShowedGiftMain guard both stop a repeated end
                // callback from restarting the gift animation.
                animation.setAnimationListener(null);
                viewGiftMain.clearAnimation();
                //play gift animation, then show the gift ad when it ends
                animGiftMain = mActivity.findViewById(R.id.lottie_anim_gift_main);
                animGiftMain.setVisibility(View.VISIBLE);
                animGiftMain.playAnimation();
                animGiftMain.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isShowedGiftAnim)
                            return;
                        isShowedGiftAnim = true;
                        // The gift ad is asked for only when an interstitial view exists.
                        if (mInterstitialAdsView != null)
                            mInterstitialAdsView.showGiftAds();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before the fade-in starts, so the animation is seen from its first frame.
        viewGiftMain.setVisibility(View.VISIBLE);
        viewGiftMain.startAnimation(fadeInAnim);
    }

    public void showNativeAdView(boolean showNative) {
        if (mNativeAdsView != null)
            mNativeAdsView.showNativeAdView(showNative);
    }

    private void startActivityAntiTheft() {
        // ANTI_THEFT_MODE is passed as 1. It is started without a result launcher, so no counter
        // comes back.
        Intent intent = new Intent(ClientProperties.getApplicationContext(), AntiTheftActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ANTI_THEFT_MODE", 1);
        startActivitySafely(mActivity, intent);
    }

    private void startActivity() {
        // Runs after the delay or the ad close, using the mode stored by doClickItem,
        // doClickExitNewFeature or showGiftAds.
        switch (CURRENT_MODE_CLICK) {
            case MODE_CLICK_HISTORY:
                startActivityHistoryCharge();
                break;
            case MODE_CLICK_APP_MANAGE:
                startActivityAppManage();
                break;
            case MODE_CLICK_ANTI_THEFT:
                startActivityAntiTheft();
                break;
            case MODE_CLICK_FULL_REMINDER:
                startActivityChargeNotify();
                break;
            case MODE_CLICK_DEVICE_INFO:
                startActivityDeviceInfo();
                break;
            case MODE_CLICK_TIME_REMAINING:
                showTimeRemainingInfoDetail();
                break;
            case MODE_CLICK_APP_USAGE:
                startActivityAppUsage();
                break;
            case MODE_CLICK_EXIT_NEW_FEATURE:
                ((BatteryMaxActivity) mActivity).hideNewFeatureGuide();
                break;
        }
    }

    private void showTimeRemainingInfoDetail() {
        mSubViewInfoDetail.showTimeRemainingInfoDetail(R.drawable.ic_timer, R.string.time_remaining_description);
    }

    private void startActivityAppManage() {
        // The counter is sent along. Any value the screen returns replaces it through
        // intentBatteryResult.
        Intent intent = new Intent(mActivity, AppsManagerActivity.class);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    private void startActivityBatteryMonitor() {
        // The counter is raised only when it is already above 0. With MAX 3, 1 becomes 3 and the
        // next doClickItem wraps and tries an ad, while 0 stays 0.
        if (COUNT_SHOW_FULL_AD > 0)
            COUNT_SHOW_FULL_AD += 2;
        Intent intent = new Intent(mActivity, BatteryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    private void startActivityChargeNotify() {
        Intent intent = new Intent(mActivity, AlarmSettingActivity.class);
        startActivitySafely(mActivity, intent);
    }

    private void startActivityChargingMonitor() {
        // Raised by 1 rather than 2. The counter is not put in the intent, but a result can still
        // set it through intentBatteryResult.
        if (COUNT_SHOW_FULL_AD > 0)
            COUNT_SHOW_FULL_AD += 1;
        Intent intent = new Intent(mActivity, ChargingMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentBatteryResult.launch(intent);
    }

    private void startActivityCpuMonitor() {
        // Same +2 rule as the battery monitor, and the raised value is sent to the child screen.
        if (COUNT_SHOW_FULL_AD > 0)
            COUNT_SHOW_FULL_AD += 2;
        Intent intent = new Intent(mActivity, CPUMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    private void startActivityDeviceInfo() {
        Intent intent = new Intent(mActivity, DeviceInformationActivity.class);
        startActivitySafely(mActivity, intent);
    }

    private void startActivityHistoryCharge() {
        // No counter change here, because this launch comes through doClickItem, which has already
        // counted it.
        Intent intent = new Intent(mActivity, ActivityBatteryHistory.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    private void startActivityRunningApps() {
        // Same +2 rule as the battery monitor.
        if (COUNT_SHOW_FULL_AD > 0)
            COUNT_SHOW_FULL_AD += 2;
        Intent intent = new Intent(mActivity, MemoryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    public void startActivitySettings() {
        // Raised unconditionally, so 0 becomes 1 and the next doClickItem skips its ad.
        COUNT_SHOW_FULL_AD++;
        Intent intent = new Intent(mActivity, SettingActivity.class);
        startActivitySafely(mActivity, intent);
    }

    private void startActivityAppUsage() {
        Intent intent = new Intent(mActivity, AppsUsageManagerActivity.class);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", COUNT_SHOW_FULL_AD);
        intentBatteryResult.launch(intent);
    }

    public void startLoadFullMaxAds() {
        // Does nothing until loadFullAds has created the ad view.
        if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity))
            return;
        if (mInterstitialAdsView != null) {
            mInterstitialAdsView.startLoadMaxAds();
        }
    }

    public void startLoadNativeMaxAds() {
        if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity))
            return;
        if (mNativeAdsView != null) {
            // Loads under this class's TAG. Nothing loads when the layout has no native card.
            mNativeAdsView.loadNativeAds(TAG, false, false);
        }
    }

    public void updateFonts(FontsUtils fontUtils) {
        initFonts(fontUtils);
        // Restyles the labels here and in the detail panel.
        mSubViewInfoDetail.initFonts();
    }

    public void updateMaxCountFull() {
        // Two regimes, each setting the limit and a starting counter. With limited frequency and
        // the guide off, MAX 4 and a delay of 2 give a counter of 2. Two clicks then open without
        // ads (2→3, 3→4), and the third wraps to 0 and tries one.
        if (mAdsUtils.isLimitFrequency()) {
            MAX_COUNT_FULL_ADS = mAdsUtils.getLimitFrequencyMain();
            if (canShowPermissionAndGuide)
                COUNT_SHOW_FULL_AD = canShowAdPermissionAndGuide && mAdsUtils.isCanShowAdGUI() ? 1 : 0;
            else
                COUNT_SHOW_FULL_AD = MAX_COUNT_FULL_ADS - mAdsUtils.getFrequencyMainDelay();
        } else {
            // In normal mode, when the guide and GUI ads are both allowed and the ad flag is set,
            // the counter starts at MAX−1. With MAX 3 that is 2, so the second click tries an ad.
            // Every other case starts at 0, so the first click tries one.
            MAX_COUNT_FULL_ADS = mAdsUtils.getLimitFrequencyMainNormal();
            if (canShowPermissionAndGuide && mAdsUtils.isCanShowAdGUI())
                COUNT_SHOW_FULL_AD = canShowAdPermissionAndGuide ? MAX_COUNT_FULL_ADS - 1 : 0;
            else
                COUNT_SHOW_FULL_AD = 0;
        }
    }

    public static void startActivitySafely(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored. Any exception from startActivity passes to the caller.
        if (intent == null) {
            return;
        }
        
        context.startActivity(intent);
    }
}
