/*
 * The main battery screen. onCreate builds the splash (adLoader), starts ad consent or goes
 * straight to ad loading, fetches Firebase Remote Config, builds the panel controllers and starts
 * BatteryMaxService. Two flags are set by separate asynchronous paths: remoteConfigReady once the
 * fetch is applied, and appReady once the splash hands over through onFadeOut, refreshPremiumState
 * and onInitComplete. checkAppUpdate runs its body only when both are true, so whichever path
 * finishes second triggers the update checks. Most of onResume, back handling and the drawer stay
 * inert until appReady; ad loads deferred during startup are flushed later by resumePendingAds.
 */
package bralarix.smartcharging.batterysaver.batterydoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.FormError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import bralarix.smartcharging.batterysaver.batterydoctor.activity.AppInfoActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.PolicyViewActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.service.BatteryMaxService;

import app.ads2.ConsentManager;
import app.battery.BatteryDatabase;
import app.battery.rate.AppConstants;
import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.RateAppDialog;
import app.battery.rate.SystemUtils;
import app.battery.rate.VipUpgradeView;
import app.nortatix.ExitScreen;
import app.nortatix.NewFeatureGuide;
import app.nortatix.SplashScreen;
import app.main.BatteryInfoPanel;
import app.main.MainUiControl;
import app.main.QuickSettingsPanel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SplashScreen created in onCreate calls back into this activity through onFadeOut,
 * onReadyToExit and onWelcomeShown.
 */
public class BatteryMaxActivity extends AppCompatActivity implements SplashScreen.SplashListener {
    private final String logTag = "BM_BatteryMax";
    private FontManager fontManager;
    /**
     * Set in checkFirstLaunch from KEY_SHOWED_LANGUAGE_FIRST, cleared by updateAdFlags when the
     * GUI ad is active, and read by the back handler before the rate dialog.
     */
    private boolean languageShown;
    /**
     * True when the installed versionCode equals the remote key_update_version_code. It picks
     * which GUI-ad flag applies, allows frequency limiting, and blocks the one-time feature
     * auto-enable in checkAppUpdate.
     */
    private boolean isNewVersion;
    private ExitScreen menuController;
    private View newFeatureView1, newFeatureView2;
    /**
     * Last font choice pushed to fontManager, so applyFontSetting re-applies fonts only when the
     * stored preference differs.
     */
    private boolean useSystemFont;
    /**
     * The two dismiss flags live only in memory, so a recreated activity shows a card again while
     * its preference is still false.
     */
    private boolean newFeature1Dismissed;
    private boolean newFeature2Dismissed;
    private NestedScrollView mainScrollView;
    private View cornerImageOne;
    private View cornerImageTwo;

    /**
     * Skipped when SystemUtils reports the service already running, so repeated onCreate calls do
     * not start it twice.
     */
    private void startBatteryService() {
        if (!SystemUtils.isServiceRunning(getApplicationContext(), BatteryMaxService.class)) {
            // From API 26 on, the service is started with startForegroundService; older releases
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(new Intent(getApplicationContext(), BatteryMaxService.class));
            else
                startService(new Intent(getApplicationContext(), BatteryMaxService.class));
        }
    }

    /**
     * Runs from onResume once appReady is set, so a font change made in SettingActivity shows up
     * on return.
     */
    private void applyFontSetting() {
        boolean fontSetting = prefs.getStaticBoolean("KEY_SYSTEM_FONT");
        if (useSystemFont != fontSetting) {
            useSystemFont = fontSetting;
            fontManager.setSystemFont(fontSetting);
            applyFonts();
            // These controllers are created only in onFadeOut, so each is null-checked before its
            // fonts are refreshed.
            if (permissionManager != null) {
                permissionManager.applyFonts(fontManager);
            }
            if (purchaseManager != null) {
                purchaseManager.applyFonts();
            }
            if (menuController != null) {
                menuController.applyFonts();
            }
            if (rateManager != null) {
                rateManager.bindTextViews(fontManager);
            }
        }
    }

    /**
     * When every permission is granted, the permission bar is hidden and the scroll view and both
     * corner images drop ScrollingViewBehavior, so they are no longer laid out under the app bar.
     * Otherwise they get the behavior and sit below the bar.
     */
    private void updateLayoutBehavior() {
        boolean allPermissionsGranted = permissionManager.isAllPermissionsGranted();
        permissionBar.setVisibility(allPermissionsGranted ? View.GONE : View.VISIBLE);
        CoordinatorLayout.LayoutParams scrollParams = (CoordinatorLayout.LayoutParams) mainScrollView.getLayoutParams();
        scrollParams.setBehavior(allPermissionsGranted ? null : new AppBarLayout.ScrollingViewBehavior());
        mainScrollView.setLayoutParams(scrollParams);
        CoordinatorLayout.LayoutParams cornerParamsOne = (CoordinatorLayout.LayoutParams) cornerImageOne.getLayoutParams();
        cornerParamsOne.setBehavior(allPermissionsGranted ? null : new AppBarLayout.ScrollingViewBehavior());
        cornerImageOne.setLayoutParams(cornerParamsOne);
        CoordinatorLayout.LayoutParams cornerParamsTwo = (CoordinatorLayout.LayoutParams) cornerImageTwo.getLayoutParams();
        // The condition is written the other way round from the two lines above, but it yields the
        // same choice.
        cornerParamsTwo.setBehavior(!allPermissionsGranted ? new AppBarLayout.ScrollingViewBehavior() : null);
        cornerImageTwo.setLayoutParams(cornerParamsTwo);
    }

    /**
     * Both onRemoteConfigFetched and onInitComplete call this, so it proceeds only on the call
     * that finds both flags set, and on any later call.
     */
    private void checkAppUpdate() {
        if (!remoteConfigReady || !appReady)
            return;
        Log.i(logTag, "CheckAppUpdate Start");
        updatePremiumViews();
        // One-time auto-enable of the two charging features. It needs a build that does not match
        // the remote version, a feature check that has not yet been stored, and an install that
        // adManager reports as coming from a trusted store.
        if (prefs != null && !isNewVersion && !prefs.getStaticBoolean("KEY_CHECK_NEW_FEATURE")) {
            if (adManager != null && adManager.isFromTrustedStore()) {
                prefs.saveStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
                prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                prefs.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
            }
        }
        updateNewFeatureVisibility();
        if (homeController != null) {
            homeController.computeCounters();
        }
        // An installed package from the remote old-app list takes priority over the update prompt.
        // oldAppPackages stays null when the remote list is empty.
        if (oldAppPackages != null && findInstalledPackage(oldAppPackages)) {
            updateDialog.showUninstallOldVersion(foundPackage);
        } else if (updateRequired && appVersionCode < updateVersionCode && updatePromptPending) {
            if (!forceUpdate)
                updatePromptPending = false;
            scheduleUpdateDialog();
        }
    }

    /**
     * Checks the packages in array order and stores the first installed one in foundPackage for
     * the uninstall dialog. An empty array returns false.
     */
    private boolean findInstalledPackage(String[] strings) {
        for (String pkg : strings) {
            if (SystemUtils.isPackageInstalled(pkg, this)) {
                foundPackage = pkg;
                return true;
            }
        }
        return false;
    }

    /**
     * Needs cardController, widgetController and homeController to exist, which onCreate ensures
     * before its first call.
     */
    private void applyFonts() {
        fontManager.applyBold((TextView) findViewById(R.id.action_bar_title_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_ad_loading));
        cardController.applyTypefaces(fontManager);
        widgetController.applyTextFonts();
        homeController.refreshLabels(fontManager);
        fontManager.applyBold((TextView) findViewById(R.id.tv_vip));
        // The header text fields stay null if the header lookup in initViews failed. The catch
        // keeps that from stopping the body fonts below.
        if (navigationView.getHeaderCount() > 0) {
            try {
                fontManager.applyBold(premiumText);
                fontManager.applyBold(premiumVersionText);
                fontManager.applyBold(appNameText);
                fontManager.applyRegular(premiumDesText);
                fontManager.applyBold(getPremiumText);
                fontManager.applyBold(settingsText);
                fontManager.applyBold(moreAppText);
                fontManager.applyBold(privacyPolicyText);
                fontManager.applyBold(aboutText);
            } catch (Exception ignored) {
            }
        }
        fontManager.applyBold((TextView) findViewById(R.id.tv_battery_tools));
        fontManager.applyBold((TextView) findViewById(R.id.tv_utility_tools));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_missing_permission));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_grant_now_notify));
        fontManager.applyBold((TextView) findViewById(R.id.tv_title_new_feature_1));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_new_feature_tip_1));
        fontManager.applyBold((TextView) findViewById(R.id.tv_enable_main_1));
        fontManager.applyBold((TextView) findViewById(R.id.tv_title_new_feature_2));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_new_feature_tip_2));
        fontManager.applyBold((TextView) findViewById(R.id.tv_enable_main_2));
    }

    private ConsentManager consentInfo;

    /**
     * requestConsent reports back asynchronously through onConsentUpdated. The immediate
     * canRequestAds check lets ads start at once when consent was already obtained earlier, and
     * the guard in loadAds drops the second call.
     */
    private void initConsent() {
        consentInfo = ConsentManager.getInstance(getApplicationContext());
        consentInfo.requestConsent(this, this::onConsentUpdated);
        if (consentInfo.canRequestAds()) {
            loadAds(true);
        }
    }

    /**
     * Returns at once when billing prefs say ads should not show.
     */
    private void initAppLovinSdk() {
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this))
            return;
        try {
            // Fades the splash only while startup is still running.
            if (adLoader != null && !appReady)
                adLoader.fadeOut();
            // Loads the full-screen ad 3000 ms later, whether or not SDK initialization has
            // finished.
            new Handler().postDelayed(this::onAdDelayElapsed, 3000L);
            AppLovinSdk.getInstance(this);
            // The SDK is never treated as ready here, so the mediation provider is always set.
            boolean sdkReady = false;
            if (sdkReady) {
                scheduleAdResume();
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener listener = this.sdkInitListener;
                AppLovinSdk.getInstance(this).initializeSdk(listener);
            }
        } catch (Exception ignored) {
            scheduleAdResume();
        }
    }

    /**
     * Called from onFadeOut, so these four controllers are null until the splash fades.
     * initAppOpenAds comes last because it needs rateManager.
     */
    private void initControllers() {
        menuController = new ExitScreen(this, fontManager);
        purchaseManager = new VipUpgradeView(this, fontManager);
        updateDialog = new AppDialogs(this, fontManager);
        rateManager = new RateAppDialog(this);
        rateManager.initDialog(true, prefs, fontManager);
        initAppOpenAds();
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        // Native ads on the home panel are paused while the drawer is open and resumed when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (homeController != null) {
                    homeController.setNativeAdActive(false);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (homeController != null) {
                    homeController.setNativeAdActive(true);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // The drawer is locked closed from the start and is unlocked only in onInitComplete, so it
        // cannot be swiped open during the splash.
        lockDrawer();
        navigationView = findViewById(R.id.navigationView);
        // Every header lookup targets header 0. If any lookup throws, the fields after it stay
        // null and the catch hides the failure.
        if (navigationView.getHeaderCount() > 0) {
            try {
                getPremiumView = navigationView.getHeaderView(0).findViewById(R.id.view_btn_get_premium);

                appNameText = navigationView.getHeaderView(0).findViewById(R.id.tv_app_name);
                premiumVersionText = navigationView.getHeaderView(0).findViewById(R.id.tv_premium_version);
                premiumText = navigationView.getHeaderView(0).findViewById(R.id.tv_premium);
                premiumDesText = navigationView.getHeaderView(0).findViewById(R.id.tv_premium_des);

                getPremiumText = navigationView.getHeaderView(0).findViewById(R.id.tv_get_premium);
                settingsText = navigationView.getHeaderView(0).findViewById(R.id.tv_settings);
                moreAppText = navigationView.getHeaderView(0).findViewById(R.id.tv_more_app);
                privacyPolicyText = navigationView.getHeaderView(0).findViewById(R.id.tv_privacy_policy);
                aboutText = navigationView.getHeaderView(0).findViewById(R.id.tv_about);

                View btnPremium = navigationView.getHeaderView(0).findViewById(R.id.btn_get_premium);
                View btnSettings = navigationView.getHeaderView(0).findViewById(R.id.btn_settings);
                View btnMoreApp = navigationView.getHeaderView(0).findViewById(R.id.btn_more_app);
                View btnPrivacy = navigationView.getHeaderView(0).findViewById(R.id.btn_privacy_policy);
                View btnAbout = navigationView.getHeaderView(0).findViewById(R.id.btn_about);

                btnPremium.setOnClickListener(menuClickListener);
                btnSettings.setOnClickListener(menuClickListener);
                btnMoreApp.setOnClickListener(menuClickListener);
                btnPrivacy.setOnClickListener(menuClickListener);
                btnAbout.setOnClickListener(menuClickListener);
            } catch (Exception ignored) {
            }
        }

        // The menu, VIP, gift and permission buttons, along with the drawer buttons above, all
        // route to menuClickListener, which dispatches on the view id.
        findViewById(R.id.btn_menu).setOnClickListener(menuClickListener);
        vipButton = findViewById(R.id.btn_vip);
        vipButton.setOnClickListener(menuClickListener);
        giftButton = findViewById(R.id.btn_gift);
        giftButton.setOnClickListener(menuClickListener);

        permissionBar = findViewById(R.id.permission_bar);
        mainScrollView = findViewById(R.id.view_main_scroll);
        cornerImageOne = findViewById(R.id.img_conner_1);
        cornerImageTwo = findViewById(R.id.img_conner_2);

        findViewById(R.id.view_missing_permission).setOnClickListener(menuClickListener);
        findViewById(R.id.btn_grant_now_notify).setOnClickListener(menuClickListener);

        initNewFeatureViews();
    }

    /**
     * The two enable buttons and the two close buttons share one listener, which tells them apart
     * by id in onNewFeatureClick.
     */
    private void initNewFeatureViews() {
        newFeatureView1 = findViewById(R.id.view_new_feature_1);
        newFeatureView2 = findViewById(R.id.view_new_feature_2);
        View closeFeature1 = findViewById(R.id.btn_enable_feature_1);
        View closeFeature2 = findViewById(R.id.btn_enable_feature_2);
        View closeNewFeature1 = findViewById(R.id.btn_close_new_feature_1);
        View closeNewFeature2 = findViewById(R.id.btn_close_new_feature_2);

        closeFeature1.setOnClickListener(newFeatureClickListener);
        closeFeature2.setOnClickListener(newFeatureClickListener);
        closeNewFeature1.setOnClickListener(newFeatureClickListener);
        closeNewFeature2.setOnClickListener(newFeatureClickListener);
    }

    /**
     * The consent callback and the direct call in initConsent can both land here. adInitStarted
     * lets only the first consent-driven call through. The offline path passes false and is not
     * guarded, but onCreate reaches it only once. The splash animations start before the SDK does.
     */
    private void loadAds(boolean fromConsent) {
        if (fromConsent && adInitStarted.getAndSet(true))
            return;
        adLoader.startAnimations();
        runOnUiThread(this::initAppLovinSdk);
    }

    /**
     * The form error is ignored here; only canRequestAds decides whether loading starts.
     */
    private void onConsentUpdated(FormError formError) {
        if (consentInfo.canRequestAds())
            loadAds(true);
    }

    private void onAdDelayElapsed() {
        if (this.homeController != null)
            this.homeController.loadFullAd();
    }

    /**
     * Runs on the main thread through the activity-scoped listener. On a failed task nothing is
     * stored and remoteConfigReady stays false, so checkAppUpdate keeps returning early for this
     * activity.
     */
    private void onRemoteConfigFetched(Task task) {
        try {
            if (task.isSuccessful()) {
                updateRequired = remoteConfig.getBoolean("key_update_required");
                boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
                boolean guiAdEnabled = remoteConfig.getBoolean("SHOW_GUI_AD");
                boolean guiAdNormalEnabled = remoteConfig.getBoolean("SHOW_GUI_AD_NORMAL");

                updateVersionCode = remoteConfig.getLong("key_update_version_code");
                String updateBannerUriString = remoteConfig.getString("key_update_banner_uri");
                String oldAppPackagesString = remoteConfig.getString("key_list_old_app");
                forceUpdate = remoteConfig.getBoolean("key_update_force");
                updateStoreUrl = remoteConfig.getString("key_update_store_url");
                updateContent = remoteConfig.getString("key_update_content");

                boolean limitAdFrequency = remoteConfig.getBoolean("LIMIT_AD_FREQUENCY");
                long adFrequencyMain = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN");
                long adFrequencyMainNormal = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN_NORMAL");
                long adFrequencyMainDelay = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN_DELAY");
                long adOpenDistance = remoteConfig.getLong("LIMIT_AD_OPEN_TIME_DISTANCE");
                long adDistance = remoteConfig.getLong("LIMIT_AD_TIME_DISTANCE");
                long adMobMainLimit = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_MAIN");
                long adMobSubLimit = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_SUB");
                boolean adMobNoLimit = remoteConfig.getBoolean("ENABLE_ADMOB_NO_LIMIT");
                boolean giftAdsEnabled = remoteConfig.getBoolean("ENABLE_GIFT_ADS");
                String adMobOpenAdId = remoteConfig.getString("ADMOB_OPEN_ID");
                String fullAmId = remoteConfig.getString("ads_utils_full_am_id");
                String nativeAmId = remoteConfig.getString("ads_utils_native_am_id");
                String fullFanId = remoteConfig.getString("ads_utils_full_fan_id");
                String nativeFanId = remoteConfig.getString("ads_utils_native_fan_id");
                // Computed before the version check below. A missing long key reads as 0 in Remote
                // Config, which the next check then rejects.
                isNewVersion = appVersionCode == updateVersionCode;
                Log.i(logTag, "checkAppUpdate updateVersionCode = " + updateVersionCode + " / isShowAdGUI = " + guiAdEnabled + " / isShowAdGUINormal = " + guiAdNormalEnabled + " / isLimitAdFrequency = " + limitAdFrequency + " / limitAdFrequencyMain = " + adFrequencyMain + " / limitAdFrequencyMainNormal = " + adFrequencyMainNormal + " / limitAdOpenTimeDistance = " + adOpenDistance + " / isAdmobNoLimit = " + adMobNoLimit + " / isNewVersion = " + isNewVersion);

                // Leaves remoteConfigReady false, so a non-positive remote version code disables
                // the whole update and feature flow for this activity, not just the ad settings.
                if (updateVersionCode <= 0)
                    return;
                if (adManager != null) {
                    adManager.setAdIds(adMobOpenAdId, fullAmId, nativeAmId, fullFanId, nativeFanId);
                    adManager.setUpdateVersionCode(updateVersionCode);
                    // Frequency limiting applies only to the build whose version code matches the
                    // remote one.
                    adManager.setLimitAdFrequency(isNewVersion && limitAdFrequency);
                    adManager.setMainFrequencyLimit(adFrequencyMain);
                    adManager.setMainNormalFrequencyLimit(adFrequencyMainNormal);
                    // Builds that don't match the remote version always show smart charging. Only
                    // the matching build follows show_smart_charging.
                    adManager.setShowSmartCharging((showSmartCharging || !isNewVersion));
                    if (isNewVersion) {
                        adManager.setShowGuiAd(guiAdEnabled);
                    } else {
                        adManager.setShowGuiAd(guiAdNormalEnabled);
                    }
                    adManager.setUpdateStoreUrl(updateStoreUrl);
                    adManager.setMainFrequencyDelay(adFrequencyMainDelay);
                    adManager.setOpenAdTimeDistance(adOpenDistance);
                    adManager.setAdTimeDistance(adDistance);
                    // Non-positive reload limits are raised to 1. Example: 0 gives 1, and 3 stays
                    // 3.
                    adManager.setAdMobMainReloadLimit(adMobMainLimit > 0 ? adMobMainLimit : 1);
                    adManager.setAdMobSubReloadLimit(adMobSubLimit > 0 ? adMobSubLimit : 1);
                    adManager.setAdMobNoLimit(adMobNoLimit);
                    adManager.setGiftAdsEnabled(giftAdsEnabled);
                }
                if (!oldAppPackagesString.isEmpty()) {
                    this.oldAppPackages = oldAppPackagesString.split("@");
                }
                if (!updateBannerUriString.isEmpty()) {
                    this.updateBannerUri = Uri.parse(updateBannerUriString);
                }
                remoteConfigReady = true;
                checkAppUpdate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores canShowOpenAd on the application object. It is cleared before leaving for the browser
     * or the rate dialog and set again when the browser result returns. A failed cast is
     * swallowed.
     */
    public void setAppFlag(boolean flag) {
        try {
            ((BatteryMAXApp) getApplication()).canShowOpenAd = flag;
        } catch (Exception ignored) {
        }
    }

    private String updateContent;
    /**
     * Called when the browser launched through resultLauncher returns, whatever its result code.
     * It restores the open-ad flag cleared before launch.
     */
    private void onSettingsResult(ActivityResult activityResult) {
        setAppFlag(true);
    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        scheduleAdResume();
    }

    /**
     * The enable buttons store their preference as true and open SettingActivity with highlight
     * index 0 or 1. From then on updateNewFeatureVisibility keeps that card hidden. The close
     * buttons hide a card only for this activity instance.
     */
    private void onNewFeatureClick(View view) {
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        switch (view.getId()) {
            case R.id.btn_enable_feature_1:
                prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
                startActivity(intent);
                newFeatureView1.setVisibility(View.GONE);
                break;
            case R.id.btn_enable_feature_2:
                prefs.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
                startActivity(intent);
                newFeatureView2.setVisibility(View.GONE);
                break;
            case R.id.btn_close_new_feature_1:
                newFeatureView1.setVisibility(View.GONE);
                newFeature1Dismissed = true;
                break;
            case R.id.btn_close_new_feature_2:
                newFeatureView2.setVisibility(View.GONE);
                newFeature2Dismissed = true;
                break;
        }
    }

    /**
     * Runs on a background executor and writes the static AppConstants.batteryCapacity.
     */
    private void loadDeviceInfo() {
        AppConstants.batteryCapacity = (SystemUtils.getBatteryCapacity(getApplicationContext()));
    }

    private void showUpdateDialog() {
        updateDialog.showNewVersionUpdate(updateStoreUrl, updateContent, updateBannerUri, forceUpdate);
    }

    /**
     * A null error means the form completed, so nothing is shown; otherwise only its message is
     * toasted.
     */
    private void showConsentError(FormError error) {
        if (error != null)
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pauses the full-screen ad, then performs loads that were deferred: native ads held back by
     * onReadyToExit, and the app-open ad held back by initAppOpenAds. Neither flag is reset here,
     * so each later call loads again.
     */
    private void resumePendingAds() {
        if (homeController != null) {
            homeController.pauseFullAd();
        }

        if (pendingAdLoad) {
            if (permissionManager != null)
                permissionManager.loadNativeAd();

            if (homeController != null)
                homeController.loadNativeAd();
        }

        if (pendingAppOpenAd) {
            if (rateManager != null)
                rateManager.loadAd();
        }
    }

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Drawer items close the drawer first and post their action 200 ms later. Exceptions are
     * swallowed, so a tap that needs a controller not yet built by onFadeOut does nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        private void openVipUpgrade() {
            purchaseManager.showWithPrice(billingDataSource.getFormattedPrice());
        }

        private void openSettingsPage() {
            homeController.openSettings();
        }

        private void openMoreApps() {
            // Launched through resultLauncher so that returning from the browser runs
            // onSettingsResult.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            resultLauncher.launch(browserIntent);
        }

        private void openPolicyPage() {
            openPolicy();
        }

        private void openAboutPage() {
            Intent intent = new Intent(getApplicationContext(), AppInfoActivity.class);
            startActivity(intent);
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Only accepted clicks update lastClickTime. Example: clicks at 1000, 1300 and 1600
            // ms; the second is dropped (300 ms) and the third accepted (600 ms).
            if (System.currentTimeMillis() - lastClickTime < 500)
                return;
            lastClickTime = System.currentTimeMillis();
            try {
                switch (view.getId()) {
                    case R.id.btn_vip:
                        purchaseManager.showWithPrice(billingDataSource.getFormattedPrice());
                        break;

                    case R.id.btn_gift:
                        homeController.playGiftAnimation();
                        break;

                    case R.id.btn_menu:
                        drawerLayout.openDrawer(GravityCompat.START);
                        break;

                    case R.id.btn_get_premium:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        new Handler().postDelayed(this::openVipUpgrade, 200);

                        break;

                    case R.id.btn_settings:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        new Handler().postDelayed(this::openSettingsPage, 200);

                        break;

                    case R.id.btn_more_app:
                        // The open-ad flag is cleared before the store page opens and is restored
                        // in onSettingsResult.
                        setAppFlag(false);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        new Handler().postDelayed(this::openMoreApps, 200);
                        break;


                    case R.id.btn_privacy_policy:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        new Handler().postDelayed(this::openPolicyPage, 200);
                        break;


                    case R.id.btn_about:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        new Handler().postDelayed(this::openAboutPage, 200);
                        break;

                    // Both permission prompts pass true to the guide, while refreshPremiumState
                    // passes false.
                    case R.id.view_missing_permission:
                    case R.id.btn_grant_now_notify:
                        permissionManager.onActivityVisibilityChanged(true);
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Offline launches skip the fetch entirely, so remoteConfigReady stays false and the update
     * checks never run for this activity.
     */
    private void loadRemoteConfig() {
        if (!SystemUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        Log.i(logTag, "LoadFireBaseAppUpdate Start");
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            // The installed versionCode is compared with key_update_version_code. If the lookup
            // fails it stays 0.
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // An activity-scoped listener is removed when the activity stops, so a fetch that finishes
        // after that is never applied.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    /**
     * When frequency limiting is on, both cards are hidden. Otherwise each card shows only while
     * its preference is false and it has not been dismissed. Example: KEY_CHARGING_MONITOR_ENABLE
     * false with no dismiss shows card 1; the same preference with a dismiss hides it.
     */
    public void updateNewFeatureVisibility() {
        boolean showFeature1 = prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE");
        boolean showFeature2 = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE");
        if (adManager != null && adManager.isLimitAdFrequency()) {
            newFeatureView1.setVisibility(View.GONE);
            newFeatureView2.setVisibility(View.GONE);
        } else {
            if (!showFeature1 && !newFeature1Dismissed) {
                newFeatureView1.setVisibility(View.VISIBLE);
            } else {
                newFeatureView1.setVisibility(View.GONE);
            }
            if (!showFeature2 && !newFeature2Dismissed) {
                newFeatureView2.setVisibility(View.VISIBLE);
            } else {
                newFeatureView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "NA" means follow the language that initLanguage stored as the default. A value with a space
     * splits into language and country: "pt BR" becomes Locale("pt", "BR"), while "en" becomes
     * Locale("en").
     */
    public void applyLanguage() {
        try {
            String language = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
            String defaultLanguage = prefs.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
            if (language.equalsIgnoreCase("NA")) {
                language = defaultLanguage;
            }

            String[] splitLanguage = language.split(" ");
            Locale locale;
            if (splitLanguage.length > 1) {
                locale = new Locale(splitLanguage[0], splitLanguage[1]);
            } else {
                locale = new Locale(splitLanguage[0]);
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // This changes only the resources used for later lookups. Views already on screen keep
            // their old text, which is why every label is set again below.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // Header fields may be null, so this inner catch lets the panel and body labels still
            // update.
            try {
                appNameText.setText(R.string.app_name);
                premiumVersionText.setText(R.string.variant_premium);
                premiumText.setText(R.string.variant_premium);
                premiumDesText.setText(R.string.vip_upgrade_promotion);
                getPremiumText.setText(R.string.upgrade_to_premium);

                settingsText.setText(R.string.menu_setting);
                moreAppText.setText(R.string.more_apps);
                privacyPolicyText.setText(R.string.about_privacy);
                aboutText.setText(R.string.title_about);
            } catch (Exception ignored) {
            }
            if (permissionManager != null) {
                permissionManager.setTextContent();
            }
            if (cardController != null) {
                cardController.refreshLabels();
                cardController.refresh(true);
            }
            if (widgetController != null) {
                widgetController.applyLabels();
            }
            if (homeController != null) {
                homeController.setLabels();
            }
            if (purchaseManager != null) {
                purchaseManager.bindText();
            }
            ((TextView) findViewById(R.id.tv_battery_tools)).setText(R.string.battery);
            ((TextView) findViewById(R.id.tv_utility_tools)).setText(R.string.utility_tools);
            ((TextView) findViewById(R.id.tv_ad_loading)).setText(R.string.ad_is_loading);
            ((TextView) findViewById(R.id.tv_goodbye_content)).setText(R.string.we_will_continue_to_protect_your_phone);
            ((TextView) findViewById(R.id.tv_goodbye)).setText(R.string.goodbye);
            ((TextView) findViewById(R.id.tv_missing_permission)).setText(R.string.missing_permission);
            ((TextView) findViewById(R.id.tv_grant_now_notify)).setText(R.string.grant_now);
        } catch (Exception ignored) {
        }
    }

    private View getPremiumView;
    private TextView appNameText;
    private TextView premiumVersionText;
    private TextView premiumText;
    private TextView premiumDesText;
    private TextView getPremiumText;
    private TextView settingsText;
    private TextView moreAppText;
    private TextView privacyPolicyText;
    private TextView aboutText;

    private void initAppOpenAds() {
        if (rateManager != null) {
            AppLovinSdk.getInstance(this);
            // The SDK is never treated as ready here, so loading is deferred.
            boolean sdkReady = false;
            if (sdkReady) {
                rateManager.loadAd();
            } else {
                pendingAppOpenAd = true;
            }
        }
    }

    /**
     * Ad-supported users see the VIP button, the get-premium header entry and, only when remote
     * config enables gift ads, the gift button. Premium users instead see the premium version
     * label, and the controllers receive the opposite ad flags. Requires initViews and adManager.
     */
    public void updatePremiumViews() {
        if (BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            vipButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(adManager.isGiftAdsEnabled() ? View.VISIBLE : View.GONE);
            getPremiumView.setVisibility(View.VISIBLE);
            premiumVersionText.setVisibility(View.INVISIBLE);
            if (homeController != null)
                homeController.setNativeAdHidden(false);
            if (rateManager != null)
                rateManager.setAdVisible(false);
            if (permissionManager != null)
                permissionManager.setAdHidden(false);
        } else {
            vipButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
            getPremiumView.setVisibility(View.GONE);
            premiumVersionText.setVisibility(View.VISIBLE);
            if (homeController != null)
                homeController.setNativeAdHidden(true);
            if (rateManager != null)
                rateManager.setAdVisible(true);
            if (permissionManager != null)
                permissionManager.setAdHidden(true);
        }
    }

    /**
     * A first launch is one where KEY_SHOWED_LANGUAGE_FIRST has not been stored. If a permission
     * is already granted at that point, both new-feature prompts are marked done and their
     * features enabled.
     */
    private void checkFirstLaunch() {
        boolean firstLaunch = !prefs.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST");
        languageShown = !firstLaunch;
        if (firstLaunch && permissionManager.hasAnyPermission()) {
            prefs.saveStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
            prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
            prefs.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
            prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_1", true);
            prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_2", true);
        }
        Intent intent = new Intent();
        intent.setAction("BM_HIDE_FULL_DIALOG");
        sendBroadcast(intent);
        // shutdown lets the single submitted task run to completion but accepts no more work, so
        // the thread ends once the capacity is read.
        ExecutorService deviceInfoExecutor = Executors.newSingleThreadExecutor();
        deviceInfoExecutor.execute(this::loadDeviceInfo);
        deviceInfoExecutor.shutdown();
    }

    /**
     * Set only in onInitComplete. Until then onPause, most of onResume, back presses and
     * checkAppUpdate do nothing, and scheduleAdResume waits 4000 ms.
     */
    public boolean appReady;
    private RateAppDialog rateManager;
    private BatteryDatabase prefs;
    private NewFeatureGuide permissionManager;
    private BillingDataSource billingDataSource;
    private String[] oldAppPackages;
    private AppBarLayout permissionBar;
    /**
     * Written by findInstalledPackage and passed to the uninstall dialog.
     */
    private String foundPackage;

    /**
     * Called both at the start of onCreate and in onDestroy. A failed cast to BatteryMAXApp is
     * swallowed.
     */
    private void releaseAppResources() {
        try {
            BatteryMAXApp app = (BatteryMAXApp) getApplication();
            app.releaseResources();
        } catch (Exception ignored) {
        }
    }

    /**
     * The flags are saved before the broadcast, so receivers that read preferences on it see them
     * as true.
     */
    private void setLiveUsageFlags() {
        prefs.saveStaticBoolean("KEY_CAN_UPDATE_CPU_INFO", true);
        prefs.saveStaticBoolean("KEY_CAN_UPDATE_RAM_INFO", true);
        broadcastLiveUsage();
    }

    private void broadcastLiveUsage() {
        Intent intent = new Intent();
        intent.setAction("BM_BROADCAST_UPDATE_LIVE_USAGE");
        sendBroadcast(intent);
    }

    private VipUpgradeView purchaseManager;
    private View vipButton;
    private View giftButton;
    private MainUiControl homeController;
    private BatteryInfoPanel cardController;
    private QuickSettingsPanel widgetController;
    private boolean updateRequired;
    /**
     * Set by onReadyToExit and initAppOpenAds and read by resumePendingAds.
     */
    private boolean pendingAdLoad;
    private boolean pendingAppOpenAd;
    private AppDialogs updateDialog;
    private long updateVersionCode;
    private Uri updateBannerUri;

    private SplashScreen adLoader;
    /**
     * Guards only the consent-driven path into loadAds.
     */
    private final AtomicBoolean adInitStarted = new AtomicBoolean(false);

    private String updateStoreUrl;
    private AdsConfig adManager;

    private boolean remoteConfigReady;
    private int appVersionCode;
    private boolean forceUpdate = false;
    /**
     * registerForActivityResult has to run before the activity is started; as a field initializer
     * it runs during construction.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Cleared after the first unforced update prompt so the dialog is not scheduled again.
     */
    private boolean updatePromptPending = true;

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener newFeatureClickListener = this::onNewFeatureClick;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each dialog controller recalculates its layout for the new configuration. Each is
     * null-checked because they may not exist yet.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (updateDialog != null)
            updateDialog.adjustLayoutSize();

        if (permissionManager != null) {
            permissionManager.updateAdLayoutParams();
        }
        if (rateManager != null)
            rateManager.updateLayoutParams();
    }

    /**
     * Order matters here. prefs must exist before anything reads preferences. adLoader must exist
     * before loadAds calls startAnimations. adManager must exist before homeController. The four
     * controllers must exist before initViews and applyFonts use them. menuController,
     * purchaseManager, updateDialog and rateManager stay null until onFadeOut.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_master);
        // Application resources are released before this screen sets up its own.
        releaseAppResources();
        applyStatusBarColor();
        prefs = new BatteryDatabase(getApplicationContext());
        setLiveUsageFlags();
        adManager = new AdsConfig(this);
        fontManager = new FontManager(getApplicationContext());
        useSystemFont = prefs.getStaticBoolean("KEY_SYSTEM_FONT");
        adLoader = new SplashScreen(this, fontManager, prefs);
        adLoader.setListener(this);
        // Online launches go through consent first. Offline launches load ads directly through the
        // unguarded path.
        if (SystemUtils.isNetworkConnected(this)) {
            initConsent();
        } else {
            loadAds(false);
        }
        loadRemoteConfig();
        cardController = new BatteryInfoPanel(this, prefs);
        widgetController = new QuickSettingsPanel(this, fontManager);
        homeController = new MainUiControl(this, adManager, fontManager);
        permissionManager = new NewFeatureGuide(this, prefs, fontManager);
        // The service is started on every creation; startBatteryService skips it if it is already
        // running.
        startBatteryService();
        initBackPressHandler();
        initViews();
        initLanguage();
        applyFonts();
        initBilling();
        checkFirstLaunch();
    }

    @Override
    public void onDestroy() {
        // Controllers that hold ads or receivers are released, and a garbage collection is then
        // requested.
        super.onDestroy();
        if (permissionManager != null) {
            permissionManager.destroyAds();
        }
        if (homeController != null) {
            homeController.release();
        }
        if (cardController != null) {
            cardController.release();
        }
        if (rateManager != null) {
            rateManager.destroyAd();
        }
        releaseAppResources();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!appReady)
            return;
        // Pairs with registerBatteryReceiver in onResume.
        cardController.unregisterBatteryReceiver();
    }

    @Override
    public void onResume() {
        // The billing restore, premium views, battery receiver and guide callback run on every
        // resume, even during the splash. onInitComplete calls onResume directly so the steps
        // after the appReady check run once startup ends. Any exception finishes the activity.
        super.onResume();
        try {
            if (billingDataSource != null)
                billingDataSource.restorePurchases();
            updatePremiumViews();
            cardController.registerBatteryReceiver();
            permissionManager.onActivityResumed();
            if (!appReady)
                return;
            applyFontSetting();
            applyLanguage();
            homeController.showPendingAd();
            widgetController.refreshState();
            updateLayoutBehavior();
            updateNewFeatureVisibility();
        } catch (Exception ignored) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the system locale's language, lowercased, which applyLanguage falls back to when the
     * saved choice is "NA".
     */
    public void initLanguage() {
        prefs.saveStaticString("KEY_LANGUAGE_LOCATION_DEFAULT", getResources().getConfiguration().locale.getLanguage().toLowerCase());
        applyLanguage();
    }

    public void applyStatusBarColor() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    private boolean exiting = false;

    /**
     * exiting makes the back handler ignore further presses while the exit animation plays.
     * menuController must already exist from onFadeOut.
     */
    public void exitApp() {
        exiting = true;
        lockDrawer();
        this.menuController.playExitAnimation();
    }

    public void scheduleUpdateDialog() {
        Handler handler = new Handler();
        // The dialog appears 500 ms after the request.
        handler.postDelayed(this::showUpdateDialog, 500);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * languageShown survives only if ads are off or the GUI ad is disabled. Example: true,
     * adEnabled true, isShowGuiAd true gives false, and homeController receives true.
     */
    public void updateAdFlags(boolean adEnabled) {
        languageShown = languageShown && (!adEnabled || !adManager.isShowGuiAd());
        this.homeController.performBatteryAction(adEnabled && adManager.isShowGuiAd());
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private long lastClickTime = 0;

    /**
     * onPurchased hides the upgrade view and switches the screen to premium. onAlreadyOwned acts
     * only while billing prefs still say ads should show: it stores the state through
     * savePurchaseState(false), then hides the view and refreshes.
     */
    private void initBilling() {
        billingDataSource = BillingDataSource.getInstance(this);
        billingDataSource.setListener(new BillingDataSource.PurchaseListener() {
            @Override
            public void onPurchased(String orderId) {
                purchaseManager.hide();
                updatePremiumViews();
            }

            @Override
            public void onAlreadyOwned() {
                if (BillingDataSource.ShowAdsPrefs.shouldShowAds(getApplicationContext())) {
                    billingDataSource.savePurchaseState(false);
                    purchaseManager.hide();
                    updatePremiumViews();
                }
            }
        });
    }

    public void startPurchaseFlow() {
        billingDataSource.launchBillingFlow(this);
    }

    /**
     * Runs right after initControllers when the splash fades. A true result from the guide
     * completes startup. Otherwise, when the guide still needs showing, homeController is told to
     * resume while appReady stays false.
     */
    private void refreshPremiumState() {
        if (permissionManager != null && permissionManager.onActivityVisibilityChanged(false)) {
            onInitComplete();
            if (this.homeController != null)
                this.homeController.setStartupDone();
        } else if (permissionManager != null && permissionManager.getNeedsGuide()) {
            if (this.homeController != null)
                this.homeController.setResumed();
        }
    }

    @Override
    public void onWelcomeShown() {
        if (this.permissionManager != null)
            this.permissionManager.updateGuideState();
    }

    /**
     * When the consent SDK requires privacy options, its form replaces the policy page; errors
     * from that form are toasted.
     */
    private void openPolicy() {
        try {
            if (consentInfo != null && consentInfo.isPrivacyOptionsRequired()) {
                consentInfo.showPrivacyOptions(this, this::showConsentError);
            } else {
                startActivity(new Intent(getApplicationContext(), PolicyViewActivity.class));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReadyToExit() {
        AppLovinSdk.getInstance(this);
        // The SDK is never treated as ready here, so native ad loading is deferred.
        boolean sdkReady = false;
        if (sdkReady) {
            if (this.permissionManager != null)
                this.permissionManager.loadNativeAd();

            if (this.homeController != null)
                this.homeController.loadNativeAd();
        } else {
            pendingAdLoad = true;
        }
    }


    /**
     * Before appReady, the splash shows its ad and the deferred loads wait 4000 ms. Afterward they
     * are posted with no delay, so they still run after the current message.
     */
    private void scheduleAdResume() {
        if (!appReady)
            this.adLoader.showAd();

        Handler handler = new Handler();
        handler.postDelayed(this::resumePendingAds, appReady ? 0 : 4000);
    }

    /**
     * -1 means the battery panel does not exist yet.
     */
    public int getPlugged() {
        if (cardController == null) {
            return -1;
        }
        return cardController.getPlugged();
    }

    /**
     * Each overlay in turn can consume the press: the upgrade view (when hide returns true), a
     * visible new-feature guide, then the home panel's remaining screen or ad. Next an open drawer
     * is closed. Only after all of these does the press reach the exit logic.
     */
    public void initBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!appReady || exiting)
                    return;

                boolean drawerClosed = purchaseManager == null || !purchaseManager.hide();

                if (!drawerClosed)
                    return;

                boolean permissionHandled = permissionManager == null || !permissionManager.isNewFeatureVisible();

                if (!permissionHandled)
                    return;

                boolean adVisible = homeController == null || !homeController.isRemainingShown();

                if (!adVisible)
                    return;

                boolean adDialogShown = homeController == null || !homeController.isAdShown();

                if (!adDialogShown)
                    return;

                if (drawerLayout.isOpen()) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }

                // Online, the rate dialog is shown instead of exiting. Its native ad is paused and
                // the open-ad flag cleared.
                if (SystemUtils.isNetworkConnected(getApplicationContext()) && rateManager != null) {
                    // The stored rate-dialog flag is read, but the dialog always receives false.
                    boolean showRatePrompt = false;
                    if (languageShown) {
                        prefs.getStaticBoolean("KEY_SHOW_RATE_DIALOG");
                    }
                    rateManager.showDialog(showRatePrompt);
                    if (homeController != null)
                        homeController.setNativeAdActive(false);
                    setAppFlag(false);
                } else if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                    exitApp();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.press_once_again_to_exit, Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
            }
        });
    }

    private long lastBackPressTime = 0;

    /**
     * Dismisses the new-feature guide and allows app-open ads again.
     */
    public void onPermissionsChanged() {
        if (permissionManager != null)
            permissionManager.dismissNewFeature();
        setAppFlag(true);
    }

    public void notifyDrawerClosed() {
        if (this.homeController != null)
            this.homeController.setNativeAdActive(true);
    }

    /**
     * appReady is set first so that checkAppUpdate and the tail of onResume proceed. The drawer is
     * unlocked last, and any exception is swallowed.
     */
    public void onInitComplete() {
        try {
            appReady = true;
            checkAppUpdate();
            onResume();
            unlockDrawer();
        } catch (Exception ignored) {
        }
    }

    /**
     * Controllers are created before refreshPremiumState, which may call onInitComplete and then
     * onResume.
     */
    @Override
    public void onFadeOut() {
        initControllers();
        refreshPremiumState();
    }

    /**
     * Every finish, including the one in onResume's catch, also removes the task from the
     * recent-apps list.
     */
    @Override
    public void finish() {
        super.finishAndRemoveTask();
    }


    /**
     * Passes true to the guide, as the permission buttons in menuClickListener do.
     */
    public void enablePermissionGrant() {
        if (permissionManager != null)
            permissionManager.onActivityVisibilityChanged(true);
    }
}
