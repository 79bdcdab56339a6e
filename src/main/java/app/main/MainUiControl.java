/*
 * Drives the main screen of a battery utility: it wires the dashboard buttons to one click
 * handler, opens feature screens and paces full-screen interstitial ads between those openings.
 * Ad-gated actions go through requestAction, which stores the action in pendingAction and either
 * shows an interstitial, whose dismissal callback then runs the action, or posts the action after
 * a short delay. fullAdCount counts actions within a cycle of fullAdLimit. computeCounters seeds
 * both from the ad configuration, and child screens launched for a result receive the counter and
 * hand back an updated one. The constructor registers result launchers and looks up layout views,
 * so it must run while the activity is being created; release frees the ads and cancels any queued
 * action.
 */
package app.main;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import app.history.info.HistoryInfoPanel;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.DeviceInformationActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.AppsUsageManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.ActivityBatteryHistory;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSettingActivity;

public class MainUiControl {

    /**
     * Identifier handed to the interstitial manager and the native ad loader for this screen.
     */
    private final String tag = "MainUiControl";


    /**
     * Created on the first delayed dispatch, on the thread that calls continueAction, and set back
     * to null by release.
     */
    private Handler handler;
    /**
     * Set when an interstitial closes for an ordinary action, so showPendingAd preloads the next
     * ad later instead of right away.
     */
    private boolean pendingAdShow = false;
    /**
     * Position within the current ad cycle. Zero means the next requestAction may try an
     * interstitial, and reaching fullAdLimit makes the next one restart at zero.
     */
    private long fullAdCount = 0;
    /**
     * Cycle length, replaced by computeCounters from the ad configuration.
     */
    private long fullAdLimit = 3;

    /**
     * Final and constant-initialized, which lets dispatchPendingAction use them as case labels.
     * actionGift has no case there, so dispatching it does nothing.
     */
    private final int actionHistory = 0;
    private final int actionGift = 1;
    private final int actionBatteryMonitor = 2;
    private final int actionAppsManage = 3;
    private final int actionAppsUsage = 4;
    private final int actionAntiTheft = 5;
    private final int actionAlerts = 6;
    private final int actionDeviceInfo = 7;
    private final int actionRemaining = 8;
    /**
     * Action to run once an ad closes or the delay passes; it is -1 before any request.
     */
    private int pendingAction = -1;
    /**
     * True only while an interstitial started by requestAction is on screen; the dismissal
     * callback clears it.
     */
    private boolean adShown;



    private AppCompatActivity activity;
    private NativeAdsView nativeAdView;
    private InterstitialAdManager fullAd;

    /**
     * Guards against handling the end of the gift animations more than once per playGiftAnimation
     * call.
     */
    boolean lottieAnimDone;
    private LottieAnimationView lottieView;
    boolean giftAnimDone;
    private View giftView;

    /**
     * Launches feature screens whose result carries the ad counter back, read by
     * onActivityResultData.
     */
    private ActivityResultLauncher<Intent> activityLauncher;


    private final AdsConfig adConfig;
    private final HistoryInfoPanel remainingTimeView;

    /**
     * Together with resumedFlag, picks the starting counter in computeCounters; both change only
     * through setStartupDone and setResumed.
     */
    private boolean startupPhase = true;
    private boolean resumedFlag = false;


    /**
     * Order matters: activity must be set before bindViews and setupTextViews look up views, and
     * adConfig before computeCounters reads it. registerLaunchers must run before the activity
     * reaches STARTED, as AndroidX requires for registerForActivityResult. clickListener is
     * already set here because field initializers run before the constructor body.
     */
    public MainUiControl(AppCompatActivity activity, AdsConfig adsConfig, FontManager fontManager) {
        this.activity = activity;
        bindViews();
        setupTextViews(fontManager);
        adConfig = adsConfig;
        computeCounters();
        remainingTimeView = new HistoryInfoPanel(activity, fontManager);
        registerLaunchers();
    }

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = this::onMainButtonClick;

    /**
     * Ignores a second click within 500 ms of the last one, then routes by view id; any exception
     * thrown while handling is swallowed. noAd holds the shouldShowAds preference and is passed on
     * as requestAction's first argument.
     */
    private void onMainButtonClick(View v) {
        try {
            final long now = System.currentTimeMillis();
            if (now - lastClickTime < 500) return;
            lastClickTime = now;
            boolean noAd = BillingDataSource.ShowAdsPrefs.shouldShowAds(activity);

            switch (v.getId()) {

                case R.id.btn_anti_theft:
                    requestAction(noAd, actionAntiTheft);
                    break;

                case R.id.btn_app_manage:
                case R.id.btn_app_manage_1:
                    requestAction(noAd, actionAppsManage);
                    break;

                case R.id.btn_apps_usage:
                    requestAction(noAd, actionAppsUsage);
                    break;

                // Opens directly, without going through the ad cycle.
                case R.id.btn_battery_case:
                    openBatterySaverSettings();
                    break;

                case R.id.btn_battery_full_alerts:
                    requestAction(noAd, actionAlerts);
                    break;

                // These buttons bypass requestAction, so they never show an interstitial
                // themselves; the screens they open only raise the counter.
                case R.id.btn_battery_monitor:
                case R.id.btn_battery_monitor_2:
                case R.id.btn_battery_monitor_3:
                case R.id.btn_battery_monitor_4:
                case R.id.btn_charge_type:
                    openBatteryMonitor();
                    break;

                case R.id.btn_battery_monitor_1:
                    // A plugged charger chooses the charging monitor, and otherwise the battery
                    // monitor opens.
                    int plugged = ((BatteryMaxActivity) activity).getPlugged();
                    if (plugged > 0) openChargingMonitor();
                    else openBatteryMonitor();
                    break;

                case R.id.btn_battery_remaining:
                    requestAction(noAd, actionRemaining);
                    break;

                case R.id.btn_charge_history:
                    requestAction(noAd, actionHistory);
                    break;

                case R.id.btn_cpu_monitor:
                    openCpuMonitor();
                    break;

                case R.id.btn_device_info:
                    requestAction(noAd, actionDeviceInfo);
                    break;

                case R.id.btn_running_apps:
                case R.id.btn_running_apps_1:
                    openMemoryMonitor();
                    break;

            }
        } catch (Exception ignored) {
        }
    }

    private long lastClickTime;

    /**
     * Shown in the panel rather than on a new screen, so it needs no launcher.
     */
    private void showRemainingTime() {
        remainingTimeView.showIconAndDescription(R.drawable.ic_timer, R.string.time_remaining_description);
    }

    /**
     * Kept in a field so release can remove this same instance from the handler.
     */
    Runnable delayedShow = this::dispatchPendingAction;

    /**
     * Runs the stored action. It is called straight from the ad dismissal callback, or later
     * through delayedShow.
     */
    private void dispatchPendingAction() {
        switch (pendingAction) {
            case actionHistory:
                openBatteryHistory();
                break;
            // The battery action hands control back to the hosting activity instead of opening a
            // screen here.
            case actionBatteryMonitor:
                ((BatteryMaxActivity) activity).onPermissionsChanged();
                break;
            case actionAppsManage:
                openAppsManager();
                break;
            case actionAppsUsage:
                openAppsUsage();
                break;
            case actionAntiTheft:
                openAntiTheft();
                break;
            case actionAlerts:
                openAlarmSettings();
                break;
            case actionDeviceInfo:
                openDeviceInfo();
                break;
            case actionRemaining:
                showRemainingTime();
                break;
        }
    }

    /**
     * Started as a plain activity with no result, so the ad counter is left as it is.
     */
    private void openAntiTheft() {
        Intent i = new Intent(activity, AntiTheftActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("ANTI_THEFT_MODE", 1);
        startActivitySafely(activity, i);
    }

    /**
     * The child screen gets the counter and can return an updated value as a result extra.
     */
    private void openAppsManager() {
        Intent intent = new Intent(activity, AppsManagerActivity.class);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    private void openAppsUsage() {
        Intent intent = new Intent(activity, AppsUsageManagerActivity.class);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    /**
     * Adds 2 only when a cycle is under way. With limit 3, a counter of 1 becomes 3, so the next
     * requestAction resets it and tries an ad. A counter of 0 stays 0, so a due ad attempt is not
     * skipped.
     */
    private void openBatteryMonitor() {
        if (fullAdCount > 0) fullAdCount += 2L;
        Intent intent = new Intent(activity, BatteryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    private void openAlarmSettings() {
        Intent alarmSettingIntent = new Intent(activity, AlarmSettingActivity.class);
        startActivitySafely(activity, alarmSettingIntent);
    }

    /**
     * Adds 1 instead of 2 and sends no counter extra; a counter in the returned result still
     * replaces fullAdCount.
     */
    private void openChargingMonitor() {
        if (fullAdCount > 0) fullAdCount += 1L;
        Intent chargingMonitorIntent = new Intent(activity, ChargingMonitorActivity.class);
        chargingMonitorIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        chargingMonitorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityLauncher.launch(chargingMonitorIntent);
    }

    private void openCpuMonitor() {
        if (fullAdCount > 0) fullAdCount += 2L;
        Intent intent = new Intent(activity, CPUMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    private void openDeviceInfo() {
        startActivitySafely(activity, new Intent(activity, DeviceInformationActivity.class));

    }

    /**
     * Unlike the monitor screens, this passes the counter unchanged.
     */
    private void openBatteryHistory() {
        Intent intent = new Intent(activity, ActivityBatteryHistory.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    private void openMemoryMonitor() {
        if (fullAdCount > 0) fullAdCount += 2L;
        Intent intent = new Intent(activity, MemoryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCount);
        activityLauncher.launch(intent);
    }

    // Shows the interstitial at the start of each ad cycle; the action then runs when the ad is dismissed.
    private void requestAction(boolean noAd, int action) {
        // Worked cycle with limit 3 and a ready ad: at counter 0 the ad shows and the counter
        // becomes 1. The next two clicks raise it to 2 and 3, and the fourth click resets it to 0
        // and tries again.
        if (fullAdCount >= fullAdLimit) fullAdCount = 0;
        pendingAction = action;
        // When the ad is not ready or its cooldown has not passed, the action runs after the delay
        // and the counter stays 0, so the next request tries again.
        if (noAd && fullAdCount == 0 && fullAd != null) {
            if (fullAd.isAdReady() && fullAd.showIfCooldownPassed()) {
                adShown = true;
                fullAdCount += 1;
                return;
            }
            continueAction(true);
            return;
        }
        // No ad attempt is made here: ads are off, the manager was never built, or the cycle is
        // midway.
        continueAction(true);
        fullAdCount += 1;
    }

    /**
     * The dismissal callback passes delay=false to run the action at once. The remaining-time
     * panel is the exception and is always posted 200 ms later.
     */
    private void continueAction(boolean delay) {
        if (delay || pendingAction == actionRemaining) {
            if (handler == null) handler = new Handler();
            handler.postDelayed(delayedShow, 200);
        } else dispatchPendingAction();
    }

    /**
     * Does nothing for a null intent. Otherwise it logs through the imported Logger and then calls
     * startActivity normally.
     */
    public static void startActivitySafely(Context ctx, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        ctx.startActivity(intent);
    }

    /**
     * The settings launcher exists only to restore the app flag when the settings screen returns.
     */
    private void registerLaunchers() {
        activityLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResultData
        );
        settingsLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSettingsResult
        );
    }

    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Hides the native ad card up front when ads are off. The button lookups are used without null
     * checks, so each listed id must exist in the layout.
     */
    private void bindViews() {
        giftView = activity.findViewById(R.id.view_gift_main);
        nativeAdView = activity.findViewById(R.id.card_native_ad);
        if (nativeAdView != null && !BillingDataSource.ShowAdsPrefs.shouldShowAds(activity))
            nativeAdView.setVisibility(View.GONE);

        View bm1 = activity.findViewById(R.id.btn_battery_monitor_1);
        View bm2 = activity.findViewById(R.id.btn_battery_monitor_2);
        View bm3 = activity.findViewById(R.id.btn_battery_monitor_3);
        View bm4 = activity.findViewById(R.id.btn_battery_monitor_4);
        View chargeType = activity.findViewById(R.id.btn_charge_type);

        bm1.setOnClickListener(clickListener);
        bm2.setOnClickListener(clickListener);
        bm3.setOnClickListener(clickListener);
        bm4.setOnClickListener(clickListener);
        chargeType.setOnClickListener(clickListener);

        activity.findViewById(R.id.btn_battery_case).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_battery_remaining).setOnClickListener(clickListener);

        activity.findViewById(R.id.btn_cpu_monitor).setOnClickListener(clickListener);

        View cardRam1 = activity.findViewById(R.id.btn_running_apps);
        View cardRam2 = activity.findViewById(R.id.btn_running_apps_1);
        cardRam1.setOnClickListener(clickListener);
        cardRam2.setOnClickListener(clickListener);

        activity.findViewById(R.id.btn_apps_usage).setOnClickListener(clickListener);

        View btnAppMgr = activity.findViewById(R.id.btn_app_manage);
        View btnAppMgr1 = activity.findViewById(R.id.btn_app_manage_1);
        btnAppMgr.setOnClickListener(clickListener);
        btnAppMgr1.setOnClickListener(clickListener);

        activity.findViewById(R.id.btn_battery_monitor).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_device_info).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_anti_theft).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_battery_full_alerts).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_charge_history).setOnClickListener(clickListener);
    }

    /**
     * Replaces the counter with the child's value. Returned extras that lack the key reset it to
     * 0, while a result with no intent or no extras leaves it unchanged.
     */
    private void onActivityResultData(ActivityResult result) {
        if (result.getData() != null) {
            BaseBundle extras = result.getData().getExtras();
            if (extras != null) {
                fullAdCount = extras.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);
            }
        }
    }

    /**
     * Leaves fullAd null when offline or when ads are off, which sends every requestAction down
     * the plain path. Linkage errors from the ad library are swallowed along with exceptions.
     */
    public void loadFullAd() {
        try {
            if (!SystemUtils.isNetworkConnected(activity) || !BillingDataSource.ShowAdsPrefs.shouldShowAds(activity))
                return;
            fullAd = new InterstitialAdManager(activity, adConfig, false, tag);
            fullAd.setMaxLoadCount(adConfig.getAdMobMainReloadLimit());
            fullAd.setDisplayListener(new InterstitialDisplayListener() {
                @Override
                public void onAdShowed() {
                }

                @Override
                public void onDismissed(boolean success) {
                    // A completed show ends the cycle: the counter sits at the limit, so the next
                    // requestAction restarts at zero.
                    if (success) {
                        fullAdCount = fullAdLimit;
                        if (fullAd != null) fullAd.resetFullShowTime();
                    }
                    if (fullAd != null) {
                        // After the gift animation, the gift and Lottie views are hidden and the
                        // view reference is dropped. Battery and remaining-time actions preload
                        // right away, and other actions defer preloading to showPendingAd.
                        if (pendingAction == actionGift) {
                            fullAd.preloadAds();
                            if (giftView != null) giftView.setVisibility(View.GONE);
                            if (lottieView != null) {
                                lottieView.setVisibility(View.INVISIBLE);
                                lottieView.clearAnimation();
                            }
                            lottieView = null;
                        } else if (pendingAction == actionRemaining || pendingAction == actionBatteryMonitor) {
                            fullAd.preloadAds();
                        } else {
                            pendingAdShow = true;
                        }
                    }
                    // Runs the stored action now; adShown is cleared only after that.
                    continueAction(false);
                    adShown = false;
                }
            });
        } catch (Exception | NoClassDefFoundError | VerifyError ignored) {
        }
    }

    /**
     * Removing delayedShow keeps a posted action from running after release. fullAd and
     * nativeAdView become null, so later calls on them are skipped.
     */
    public void release() {
        if (fullAd != null) fullAd.destroyAll();
        fullAd = null;
        if (nativeAdView != null) nativeAdView.destroyAd();
        nativeAdView = null;
        if (handler != null) handler.removeCallbacks(delayedShow);
        handler = null;
    }

    public void showPendingAd() {
        if (pendingAdShow) {
            pendingAdShow = false;
            if (fullAd != null) fullAd.preloadAds();
        }
    }

    /**
     * Sets the app flag to false before leaving for system settings, and onSettingsResult sets it
     * back. If launching throws, for instance when no screen handles the battery saver action, it
     * falls back to the power usage summary when that resolves. Otherwise it shows a toast.
     */
    public void openBatterySaverSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            settingsLauncher.launch(intent);
            ((BatteryMaxActivity) activity).setAppFlag(false);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                    settingsLauncher.launch(intent);
                    ((BatteryMaxActivity) activity).setAppFlag(false);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                Toast.makeText(activity, activity.getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onSettingsResult(ActivityResult result) {
        ((BatteryMaxActivity) activity).setAppFlag(true);
    }

    public void setResumed() {
        this.resumedFlag = true;
        computeCounters();
    }

    public void setStartupDone() {
        this.startupPhase = false;
        computeCounters();
    }

    /**
     * Fades the gift view in, then plays the Lottie animation, then shows an interstitial if one
     * is ready. The dismissal callback sees actionGift and hides both views; if no ad is ready,
     * the gift stays on screen.
     */
    public void playGiftAnimation() {
        pendingAction = actionGift;
        giftAnimDone = false;
        lottieAnimDone = false;
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.anim_gift_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Guard so a repeated end callback does not start the Lottie animation twice.
                if (giftAnimDone) return;
                giftAnimDone = true;
                animation.setAnimationListener(null);
                giftView.clearAnimation();
                lottieView = activity.findViewById(R.id.lottie_anim_gift_main);
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        if (lottieAnimDone) return;
                        lottieAnimDone = true;
                        if (fullAd != null && fullAd.isAdReady()) fullAd.showAnimated();
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }
                });

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        giftView.setVisibility(View.VISIBLE);
        giftView.startAnimation(fadeIn);
    }

    public void setNativeAdActive(boolean active) {
        if (nativeAdView != null) nativeAdView.setAdActive(active);
    }

    /**
     * Adds 1 even from zero, so a counter at 0 moves to 1 and the next requestAction skips its ad
     * attempt.
     */
    public void openSettings() {
        fullAdCount += 1;
        Intent i = new Intent(activity, SettingActivity.class);
        startActivitySafely(activity, i);
    }

    /**
     * Returns early when ads are off; otherwise it calls initAds on the manager if one exists.
     */
    public void pauseFullAd() {

        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) return;
        if (fullAd != null) fullAd.initAds();
    }

    public void loadNativeAd() {
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) return;
        if (nativeAdView != null) nativeAdView.loadAd(tag, false, false);
    }

    public void refreshLabels(FontManager fontManager) {
        setupTextViews(fontManager);
        remainingTimeView.styleTextViews();
    }

    /**
     * Always overwrites the current counter. In limited mode, during startup the counter is 1 only
     * when resumed and the GUI ad flag is on, and 0 otherwise. After startup it is limit minus
     * delay: limit 3 and delay 1 give 2, so one click runs plainly and the next tries an ad. In
     * normal mode, during startup with the GUI ad flag, a resumed screen starts at limit minus 1
     * and otherwise at 0; outside startup it is 0.
     */
    public void computeCounters() {
        if (adConfig.isLimitAdFrequency()) {

            fullAdLimit = adConfig.getMainFrequencyLimit();
            if (startupPhase) {
                fullAdCount = resumedFlag && adConfig.isShowGuiAd() ? 1 : 0;
            } else {
                fullAdCount = fullAdLimit - adConfig.getMainFrequencyDelay();
            }

        } else {
            fullAdLimit = adConfig.getMainNormalFrequencyLimit();
            if (startupPhase && adConfig.isShowGuiAd()) {
                fullAdCount = resumedFlag ? fullAdLimit - 1 : 0;
            } else {
                fullAdCount = 0;
            }
        }
    }

    /**
     * Resets each label's text from its string resource; font and selection are left to
     * setupTextViews.
     */
    public void setLabels() {
        ((TextView) activity.findViewById(R.id.tv_apps_usage)).setText(R.string.app_usage);
        ((TextView) activity.findViewById(R.id.tv_cpu_monitor)).setText(R.string.cpu_monitor);
        ((TextView) activity.findViewById(R.id.tv_running_apps)).setText(R.string.booster_check_running_apps);
        ((TextView) activity.findViewById(R.id.tv_battery_monitor)).setText(R.string.battery_monitoring);
        ((TextView) activity.findViewById(R.id.tv_charge_history)).setText(R.string.charge_history);
        ((TextView) activity.findViewById(R.id.tv_anti_theft)).setText(R.string.anti_theft);
        ((TextView) activity.findViewById(R.id.tv_battery_full_alerts)).setText(R.string.battery_alarm);
        ((TextView) activity.findViewById(R.id.tv_device_info)).setText(R.string.device_information);
        ((TextView) activity.findViewById(R.id.tv_app_manage)).setText(R.string.app_manager);
    }

    /**
     * With ads on and a manager present, the battery action waits for the animated interstitial:
     * the counter is set one below the limit while it shows, and dismissal dispatches
     * actionBatteryMonitor. If no ad shows, the counter drops to 0 and the activity is notified at
     * once, just as when ads are off.
     */
    public void performBatteryAction(boolean noAd) {
        if (noAd && fullAd != null) {
            pendingAction = actionBatteryMonitor;
            if (fullAd.isAdReady() && fullAd.showAnimated()) {
                fullAdCount = fullAdLimit - 1;
            } else {
                fullAdCount = 0;
                ((BatteryMaxActivity) activity).onPermissionsChanged();
            }
        } else {
            ((BatteryMaxActivity) activity).onPermissionsChanged();
        }
    }

    /**
     * False when there is no panel; otherwise it returns what hidePanel reports.
     */
    public boolean isRemainingShown() {
        return remainingTimeView != null && remainingTimeView.hidePanel();
    }

    public void setNativeAdHidden(boolean hide) {
        if (nativeAdView != null) nativeAdView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes each feature label bold and marks it selected, which is what lets a TextView with
     * marquee ellipsizing scroll.
     */
    public void setupTextViews(FontManager fontManager) {
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_apps_usage));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_cpu_monitor));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_running_apps));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_battery_monitor));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_charge_history));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_anti_theft));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_battery_full_alerts));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_device_info));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_app_manage));
        activity.findViewById(R.id.tv_apps_usage).setSelected(true);
        activity.findViewById(R.id.tv_cpu_monitor).setSelected(true);
        activity.findViewById(R.id.tv_running_apps).setSelected(true);
        activity.findViewById(R.id.tv_battery_monitor).setSelected(true);
        activity.findViewById(R.id.tv_charge_history).setSelected(true);
        activity.findViewById(R.id.tv_anti_theft).setSelected(true);
        activity.findViewById(R.id.tv_battery_full_alerts).setSelected(true);
        activity.findViewById(R.id.tv_device_info).setSelected(true);
        activity.findViewById(R.id.tv_app_manage).setSelected(true);
    }

    /**
     * Reports only interstitials started by requestAction; the gift and battery shows do not set
     * it.
     */
    public boolean isAdShown() {
        return adShown;
    }
}
