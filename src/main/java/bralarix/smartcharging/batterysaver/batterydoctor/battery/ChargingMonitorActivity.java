/*
 * Runs a charging-optimization screen: a scan animation, then a done animation, then a results
 * panel, with an interstitial ad and a remote-config check alongside. onCreate reads the launch
 * extras, builds the helpers and starts the scan only once the phone counts as unlocked. The scan
 * controller's listener moves the static screenState from 0 to 1, playDoneAnimation sets 2, and 3
 * is set when results appear. The ad path waits for both an unlocked phone and a ready ad SDK
 * before loadRemoteConfig runs, which either shows the interstitial at once or fetches Firebase
 * Remote Config first. Results then appear when the interstitial is dismissed, or directly in
 * fadeOutPanels when no ad is shown.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.battery;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;
import app.battery.BatteryDatabase;
import app.battery.rate.AppConstants;
import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import app.nortatix.BatteryResultsView;
import app.nortatix.ChargingSettingsScreen;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ChargingMonitorActivity extends AppCompatActivity {
    /**
     * Passed to InterstitialAdManager as its label; it is not used for logging in this class.
     */
    private final String TAG = "BM_ChargingMonitor";
    private FrameLayout animationDoneView;
    private LinearLayout optimizeAnimationParent;
    private View animationParentView;
    private View infoBoostParentView;
    private RelativeLayout boostInfoView;
    private InterstitialAdManager interstitialAd;
    private ChargingSettingsScreen scanController;
    /**
     * Comes from the EXTRA_SHOW_BUTTON_SETTING extra, default false. It hides or shows the
     * settings button, and in loadRemoteConfig a false value skips the remote-config fetch.
     */
    private boolean showSettingButton = false;
    private BatteryResultsView scanResultPanel;
    private BatteryDatabase settingsStore;
    private AppDialogs dialogs;
    private FontManager fontHelper;
    private AdsConfig adManager;
    private TextView infoText;
    /**
     * Comes from the EXTRA_IS_CAN_CALL_BACK_HOME extra, default true. It picks result-panel mode 4
     * instead of 2 and decides whether leaving the results opens BatteryMaxActivity.
     */
    private boolean canGoHome = true;

    /**
     * Static, so every instance in the process shares it, and onCreate resets it to 0. The values
     * set here are 1 after the intro, 2 during the done animation and 3 once results show. The
     * back and settings handlers branch on it.
     */
    public static int screenState;

    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * Completion callback for fetchAndActivate. If the task failed, or any step throws, nothing is
     * applied and no ad is shown. It compares against appVersionCode, which loadRemoteConfig must
     * read before starting the fetch.
     */
    private void onRemoteConfigFetched(Task task) {
        try {
            if (task.isSuccessful()) {
                boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
                boolean isLimitAdFrequency = remoteConfig.getBoolean("LIMIT_AD_FREQUENCY");
                long mainAdFrequency = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN");
                long updateVersionCode = remoteConfig.getLong("key_update_version_code");
                long frequencyMainDelay = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN_DELAY");
                long openTimeDistance = remoteConfig.getLong("LIMIT_AD_OPEN_TIME_DISTANCE");
                long adTimeDistance = remoteConfig.getLong("LIMIT_AD_TIME_DISTANCE");

                long adMobMainReload = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_MAIN");
                long adMobSubReload = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_SUB");
                boolean isAdMobNoLimit = remoteConfig.getBoolean("ENABLE_ADMOB_NO_LIMIT");
                boolean isEnableGiftAds = remoteConfig.getBoolean("ENABLE_GIFT_ADS");

                boolean isCurrentVersion = false;
                // The current version means the installed version code equals
                // key_update_version_code, for example 120 and 120. If the version lookup failed, appVersionCode stays 0.
                if (appVersionCode == updateVersionCode) isCurrentVersion = true;

                if (adManager != null) {
                    // This is false only for the current version with show_smart_charging off. The
                    // frequency limit below applies only to the current version with the flag on.
                    adManager.setShowSmartCharging(showSmartCharging || !isCurrentVersion);
                    adManager.setLimitAdFrequency(isCurrentVersion && isLimitAdFrequency);

                    adManager.setMainFrequencyLimit(mainAdFrequency);
                    adManager.setMainFrequencyDelay(frequencyMainDelay);
                    adManager.setOpenAdTimeDistance(openTimeDistance);

                    adManager.setAdTimeDistance(adTimeDistance);
                    // Reload limits are kept at least 1: a fetched 0 or negative value becomes 1,
                    // while 3 stays 3.
                    adManager.setAdMobMainReloadLimit(adMobMainReload > 0 ? adMobMainReload : 1);
                    adManager.setAdMobSubReloadLimit(adMobSubReload > 0 ? adMobSubReload : 1);
                    adManager.setAdMobNoLimit(isAdMobNoLimit);
                    adManager.setGiftAdsEnabled(isEnableGiftAds);
                }

                // One-time switch for builds whose version code differs from
                // key_update_version_code. When the install is from a trusted store, it turns on
                // the monitor and history settings and sets KEY_CHECK_NEW_FEATURE so later fetches
                // skip this block.
                if (!isCurrentVersion && settingsStore != null && !settingsStore.getStaticBoolean("KEY_CHECK_NEW_FEATURE")) {
                    if (adManager != null && adManager.isFromTrustedStore()) {
                        settingsStore.saveStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
                        settingsStore.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                        settingsStore.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                    }
                }

                // This is the same condition passed to setShowSmartCharging. When it is false,
                // native ads are hidden instead of loading the interstitial.
                if (showSmartCharging || !isCurrentVersion) {
                    showInterstitialAd();
                } else {
                    if (scanResultPanel != null) scanResultPanel.hideNativeAds();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Set only by the AppLovin callback path; together with isPhoneUnlocked it gates
     * loadRemoteConfig in tryStartFlow.
     */
    private boolean sdkReady = false;
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkConfigured;

    /**
     * AppLovin initialization callback: it marks the SDK ready and retries the flow, which
     * continues only if the phone is also unlocked.
     */
    private void onSdkConfigured(final AppLovinSdkConfiguration configuration) {
        sdkReady = true;
        tryStartFlow();
    }

    /**
     * The SDK callback and the unlock path may finish in either order. Each one calls this method,
     * so the flow starts on whichever call finds both flags true.
     */
    private void tryStartFlow() {
        if (isPhoneUnlocked && sdkReady) loadRemoteConfig();
    }

    /**
     * The scan starts only when unlocked. Otherwise the ACTION_USER_PRESENT receiver from
     * readIntentExtras calls this again after the user unlocks.
     */
    private void startScanIfUnlocked() {
        if (isPhoneUnlocked) startScan();
    }

    @SuppressLint("NonConstantResourceId")
    private void onViewClicked(View v) {
        // Shared handler for the back and settings buttons, reached through clickListener.
        int id = v.getId();
        if (id == R.id.btn_back) {
            // From the results screen (state 3), when going home is allowed, back opens
            // BatteryMaxActivity and closes this one. Every other case goes through handleBack,
            // the same path as the system back gesture.
            if (canGoHome && screenState == 3) {
                startActivitySafely(this, new Intent(getApplicationContext(), BatteryMaxActivity.class));
                finish();
            } else {
                handleBack();
            }
        } else if (id == R.id.btn_setting) {
            // Settings is ignored while the done animation runs (state 2). In the other states it
            // opens SettingActivity with highlight index 0.
            if (screenState == 2) return;
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
            startActivitySafely(this, intent);
        }
    }

    /**
     * Defaults to true and may be lowered by the extra in readIntentExtras. It is also read by
     * startScanIfUnlocked and tryStartFlow.
     */
    private boolean isPhoneUnlocked = true;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the landscape or portrait split, since the activity handles this
        // configuration change itself rather than being recreated.
        adjustLayoutForOrientation();
    }

    /**
     * Results listener: it opens BatteryMaxActivity only when canGoHome is true, but always
     * finishes this activity.
     */
    private void finishToHome() {
        if (canGoHome) startActivitySafely(this, new Intent(this, BatteryMaxActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_monitor);
        // This must run first, because canGoHome feeds the result-panel constructor and
        // showSettingButton feeds bindViews below.
        readIntentExtras();

        // screenState is static, so it is reset here; a value left over from an earlier instance
        // could otherwise let back or settings act on a stale state.
        screenState = 0;
        adManager = new AdsConfig(this);
        fontHelper = new FontManager(this);
        settingsStore = new BatteryDatabase(getApplicationContext());
        dialogs = new AppDialogs(this, fontHelper);
        AppConstants.batteryCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());
        // Mode 4 is used when going home is allowed and 2 otherwise. finishToHome is called when
        // the panel reports it is done.
        scanResultPanel = new BatteryResultsView(this, settingsStore, fontHelper, canGoHome ? 4 : 2);
        scanResultPanel.setResultsListener(this::finishToHome);

        // bindViews must come before the layout and font calls, which use the views it looks up.
        bindViews();
        applyWindowColors();
        applyTextFonts();
        adjustLayoutForOrientation();
        // The controller is created before startScanIfUnlocked, since startScan sets a listener on
        // it.
        scanController = new ChargingSettingsScreen(this, fontHelper);

        startScanIfUnlocked();
        registerBackHandler();

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onDestroy() {
        // The store is closed and nulled so that initSettingsStore opens a fresh instance instead
        // of reusing a closed one.
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }

        if (scanResultPanel != null) scanResultPanel.resumeAds();
        if (scanController != null) {
            scanController.release();
        }

        super.onDestroy();
        Runtime.getRuntime().gc();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanResultPanel != null) {
            scanResultPanel.pauseAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (scanResultPanel != null) {
                scanResultPanel.destroyAds();
            }
        } catch (Exception ignore) {
        }
    }

    public void onScanDone() {
        playDoneAnimation();
    }

    /**
     * Landscape puts the animation and info side by side, each half the screen width; 1920 px
     * gives 960 each. Portrait stacks them vertically and wraps content.
     */
    private void adjustLayoutForOrientation() {
        // The orientation is read from the current resources, so the method gives the same result
        // whether called from onCreate or onConfigurationChanged.
        int newOrientation = getResources().getConfiguration().orientation;
        boolean isLandscape = newOrientation == Configuration.ORIENTATION_LANDSCAPE;

        int screenWidth = SystemUtils.getScreenWidth(this);

        // The cast requires this view's parent in the layout to be a FrameLayout; any other parent
        // type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optimizeAnimationParent.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        optimizeAnimationParent.setLayoutParams(params);

        if (isLandscape) {
            optimizeAnimationParent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeAnimationParent.setOrientation(LinearLayout.VERTICAL);
        }

        // Both child casts assume the children sit directly inside a LinearLayout.
        LinearLayout.LayoutParams holderParams = (LinearLayout.LayoutParams) animationParentView.getLayoutParams();

        if (isLandscape) {
            holderParams.width = screenWidth / 2;
        } else {
            holderParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        holderParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        animationParentView.setLayoutParams(holderParams);


        LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoBoostParentView.getLayoutParams();

        if (isLandscape) {
            infoParams.width = screenWidth / 2;
        } else {
            infoParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        infoParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        infoBoostParentView.setLayoutParams(infoParams);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras keep the defaults: unlocked, settings button hidden, going home
            // allowed.
            isPhoneUnlocked = extras.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = extras.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            canGoHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        }

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();

        // A caller's "locked" claim is checked against the keyguard: if no keyguard restricts
        // input, the phone is treated as unlocked anyway.
        if (!isPhoneUnlocked) {
            isPhoneUnlocked = !isPhoneLocked;
        }

        // Still locked, so it listens for ACTION_USER_PRESENT, which the system sends once the
        // user unlocks.
        if (!isPhoneUnlocked) {
            BroadcastReceiver phoneUnlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null && action.equals(Intent.ACTION_USER_PRESENT)) {
                            // The flag is set before the call, because startScanIfUnlocked checks
                            // it.
                            isPhoneUnlocked = true;
                            try {
                                startScanIfUnlocked();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(phoneUnlockReceiver, filter);
        }
    }

    private void loadRemoteConfig() {
        // When the ad config already allows smart charging, or the settings button is hidden, the
        // interstitial is loaded without fetching remote config.
        if ((adManager != null && adManager.isShowSmartCharging()) || !showSettingButton) {
            showInterstitialAd();
        } else {
            try {
                // If the package lookup fails, the version code keeps its previous value, which is
                // 0 on a first call.
                appVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // Values fetched within the last 3600 seconds (one hour) are served from cache, not
            // from a new request.
            final FirebaseRemoteConfigSettings cfgSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
            remoteConfig.setConfigSettingsAsync(cfgSettings);

            // Passing the activity registers the listener for this activity only, so the Tasks API
            // drops it when the activity stops.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, this::onRemoteConfigFetched);
        }
    }

    /**
     * Holds the installed version code for comparison in onRemoteConfigFetched; it is 0 until
     * loadRemoteConfig reads it.
     */
    private int appVersionCode;

    private void handleBack() {
        // While the charge-type panel is shown, back does nothing here. State 3 closes the
        // activity, state 1 shows a cancel notice, and states 0 and 2 ignore back.
        if (scanResultPanel != null && scanResultPanel.isChargeTypeShown()) return;
        if (screenState == 3) {
            finish();
        } else if (screenState == 1) {
            dialogs.showCancelProgressNotice();
        }
    }

    private String getCompletedText() {
        return getString(R.string.completed);
    }

    public void fadeOutPanels() {
        Animation optimizeSectionAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        optimizeSectionAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Results are shown here only when no interstitial is shown: ads are off, none was
                // created, or showIfCooldownPassed returns false. When the ad does show, its
                // onDismissed shows the results instead.
                if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(getApplicationContext()) || interstitialAd == null || !interstitialAd.showIfCooldownPassed()) {
                    screenState = 3;
                    scanResultPanel.showResults(getCompletedText());
                    scanController.applySettings();

                    initSettingsStore();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The done view is hidden while its fade-out runs.
        animationDoneView.setVisibility(View.GONE);
        animationDoneView.startAnimation(optimizeSectionAnim);

        Animation parentFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        // The panel container fades out in parallel with the done view; only the done view's fade
        // has a listener.
        optimizeAnimationParent.startAnimation(parentFadeOut);
    }

    private void showInterstitialAd() {
        try {
            // Any failure, including NoClassDefFoundError or VerifyError from the ad library
            // classes, is swallowed, so the screen carries on without an ad.
            if (BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
                // This local AdsConfig shadows the adManager field, so the interstitial gets a
                // fresh instance, not the one configured by remote config.
                AdsConfig adManager = new AdsConfig(this);
                interstitialAd = new InterstitialAdManager(this, adManager, false, TAG);
                interstitialAd.initAds();
                interstitialAd.setDisplayListener(new InterstitialDisplayListener() {

                    @Override
                    public void onAdShowed() {
                    }

                    @Override
                    public void onDismissed(boolean neverShowAgain) {
                        // A dismissal flagged neverShowAgain resets the manager's full-show time.
                        if (neverShowAgain && interstitialAd != null) {
                            interstitialAd.resetFullShowTime();
                        }
                        // This does the same result steps as the no-ad branch in fadeOutPanels, so
                        // both paths reach state 3 the same way.
                        screenState = 3;
                        scanResultPanel.showResults(getCompletedText());
                        scanController.applySettings();
                        initSettingsStore();
                    }

                });

                scanResultPanel.refreshNativeAds(false, false);
            }
        } catch (Exception | NoClassDefFoundError | VerifyError ignore) {
        }
    }

    /**
     * Applies bold or regular faces by view id; each id must resolve to a TextView in
     * activity_charging_monitor, or the cast fails.
     */
    public void applyTextFonts() {
        fontHelper.applyBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_settings));

        fontHelper.applyRegular((TextView) findViewById(R.id.tv_scan_percent));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_scan_title_info));

        fontHelper.applyRegular((TextView) findViewById(R.id.tv_tile_apply_setting));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_wifi_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_wifi_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_wifi));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_bluetooth_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_bluetooth_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_bluetooth));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_sync_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_sync_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_sync));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_brightness_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_brightness_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_brightness));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_lock_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_lock_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_lock));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_haptic_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_haptic_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_haptic));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_sound_state));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_sound_new_state));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_sound));

        fontHelper.applyBold((TextView) findViewById(R.id.tv_skip));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_confirm));

        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ad_loading));

    }

    private void startScan() {
        initAppLovinSdk();
        // The listener is set before the animation is scheduled, so the intro and finish callbacks
        // are not missed.
        scanController.setListener(new ChargingSettingsScreen.ScanListener() {
            @Override
            public void onIntroFinished() {
                // State 1 makes back show the cancel notice instead of doing nothing.
                screenState = 1;
            }

            @Override
            public void onFinished() {
                // The same done sequence that onScanDone triggers for outside callers.
                playDoneAnimation();
            }
        });
        scanController.scheduleScanAnimation();
    }

    public void initAppLovinSdk() {
        // When ads are off it returns at once and sdkReady stays false, so the remote-config and
        // interstitial path does not start.
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this))
            return;

        try {
            AppLovinSdk.getInstance(this);
            boolean alreadyInitialized = false;
            if (alreadyInitialized) {
                sdkReady = true;
                tryStartFlow();
            } else {
                sdkReady = false;
                // This selects MAX as AppLovin's mediation provider.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener listener = sdkInitListener;
            }
        } catch (Exception ignored) {
            // After an SDK error sdkReady is false, so this tryStartFlow call does not load remote
            // config.
            sdkReady = false;
            tryStartFlow();
        }
    }

    public void bindViews() {
        View backButton = findViewById(R.id.btn_back);
        View settingsButton = findViewById(R.id.btn_setting);

        // The settings button appears only when the launch extra asked for it; back is always
        // shown.
        settingsButton.setVisibility(showSettingButton ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);

        infoText = findViewById(R.id.tv_scan_title_info);
        boostInfoView = findViewById(R.id.view_charging_boost_info);
        animationDoneView = findViewById(R.id.view_animation_done);
        optimizeAnimationParent = findViewById(R.id.view_parent_optimize_animation);
        animationParentView = findViewById(R.id.view_parent_animation);
        infoBoostParentView = findViewById(R.id.view_parent_info_boost);
    }

    /**
     * This and setScreenTimeout pass values to the scan controller, so they need onCreate to have
     * built it.
     */
    public void setBrightness(int value) {
        scanController.setBrightness(value);
    }

    public void setScreenTimeout(int value) {
        scanController.setTimeout(value);
    }

    /**
     * The status and navigation bars both take the app background color, the first through
     * SystemUtils and the second directly on the window.
     */
    public void applyWindowColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Phase 2: the boost info fades out, the done Lottie view plays, and fadeOutPanels runs 150 ms
     * after the done animation's listener reports its end.
     */
    public void playDoneAnimation() {
        // State 2 blocks the settings button, and back ignores it until results show.
        screenState = 2;

        Animation fadeOut =
                AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation1) {
                        // This swaps the info view for the done view once the fade ends.
                        boostInfoView.setVisibility(View.GONE);
                        animationDoneView.setVisibility(View.VISIBLE);

                        infoText.clearAnimation();
                        // The Lottie view is looked up only after the done view has been made
                        // visible.
                        LottieAnimationView doneAnimation = findViewById(R.id.view_lottie_animation_done);

                        Animator.AnimatorListener animListener =
                                new Animator.AnimatorListener() {
                                    public void onAnimationCancel(
                                            @NonNull Animator animator) {
                                    }

                                    public void onAnimationEnd(
                                            @NonNull Animator animator) {
                                        // A Handler built with no arguments posts to the current
                                        // thread's looper, here the main thread. fadeOutPanels
                                        // runs 150 ms after the Lottie end.
                                        Handler scheMgrR = new Handler();
                                        scheMgrR.postDelayed(
                                                ChargingMonitorActivity.this::fadeOutPanels,
                                                150L);
                                    }

                                    public void onAnimationRepeat(
                                            @NonNull Animator animator) {
                                    }

                                    public void onAnimationStart(
                                            @NonNull Animator animator) {
                                    }
                                };
                        // The listener is added before the composition is set and played, so the
                        // end event is always observed.
                        doneAnimation.addAnimatorListener(animListener);
                        doneAnimation.setAnimation(R.raw.lottie_battery_optimize);
                        doneAnimation.setImageAssetsFolder("power_clean");
                        doneAnimation.playAnimation();

                        // The info line switches to the completed text and fades in while the done
                        // animation plays.
                        infoText.setText(getCompletedText());
                        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                        infoText.setVisibility(View.VISIBLE);
                        infoText.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

        boostInfoView.setVisibility(View.INVISIBLE);
        boostInfoView.startAnimation(fadeOut);
    }

    /**
     * A method reference to onViewClicked, built when the field is initialized; bindViews assigns
     * it to both buttons.
     */
    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = ChargingMonitorActivity.this::onViewClicked;

    /**
     * This reopens the store if onDestroy closed and nulled it. A failure is printed and ignored,
     * which leaves the field null.
     */
    public void initSettingsStore() {
        try {
            if (settingsStore == null) {
                settingsStore = new BatteryDatabase(getApplicationContext());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void registerBackHandler() {
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // The callback is tied to this activity's lifecycle and always enabled. Back therefore
        // never finishes the activity by default; handleBack decides what happens.
        dispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void startActivitySafely(
            Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        } else {
            // Callers here pass the activity itself as the context, so the intent needs no
            // new-task flag.
            context.startActivity(intent);
        }
    }

}
