/*
 * Shows a storage dashboard of installed apps: how many user and system apps there are, their
 * combined size and cache, the top three apps by size and by cache, today's most-used apps and the
 * newest APK files. Two inner loaders scan packages on background executors and read sizes through
 * StorageStatsManager from API 26, or through a reflective size call before that. They post each
 * item and their progress to the main thread, and once both have set their loaded flag,
 * tryFinishLoading fills the summary and reveals the content. Two usage loaders fill the daily and
 * weekly usage lists that feed the preview rows and the detail panel. Every navigation goes
 * through showInterstitialThen, which stores an action id and runs it through runPendingAction,
 * either after a short delay or when a shown interstitial is dismissed. The ad counter enters and
 * leaves this screen through the EXTRA_COUNT_SHOW_FULL_AD extra, so the ad cadence carries across
 * screens.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

import app.info.AppInfoPanel;
import app.info.AppManageController;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByCacheDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByTotalSizeDecrease;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.AppsUsageManagerActivity;

import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model.UsageInfoItem;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.scan.ScanAppUsageStatsInfo;

import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

/**
 * State is shared between the main thread and the loader threads. Items, progress and completion
 * reach the main thread through Handler posts, while the loaded flags are cleared on the loader
 * thread when a scan begins.
 */
public class AppsManagerActivity extends AppCompatActivity {

    private final String logTag = "BM_AppsManager";
    private long lastClickTime;
    private PackageManager packageManager;
    private FontManager textStyler;
    private AppManageController manageController;
    private AppInfoPanel appDetailController;
    /**
     * Holds user and system apps together and is rebuilt in place by bindStorageSummary. The same
     * instance is handed to AppManageController in onCreate, so it is cleared and refilled rather
     * than reassigned, until onDestroy nulls it.
     */
    private ArrayList<ItemAppInfo> allApps = new ArrayList<>();

    private final ArrayList<ItemApkFile> apkFileList = new ArrayList<>();

    // View
    private TextView totalInstalledText;
    private TextView totalSystemText;
    private TextView totalSizeText;
    private TextView totalSizeUnitText;
    private TextView totalSizePercentText;
    private TextView totalCacheSizeText;
    private TextView totalCacheSizeUnitText;
    /**
     * Device storage size from SystemUtils. It is re-read on every summary bind and is the
     * denominator of the apps' percentage share.
     */
    private long totalStorageBytes = 0;
    /**
     * User apps, taken from the application object in reloadAppLists. UserAppsLoader appends items
     * to it on the main thread, and it is saved back to the application once a scan ends with
     * usage access granted.
     */
    private ArrayList<ItemAppInfo> installedApps;
    private ImageView spaceMoreIcon1;
    private TextView spaceMoreName1;
    private TextView spaceMoreSize1;
    private ImageView spaceMoreIcon2;
    private TextView spaceMoreName2;
    private TextView spaceMoreSize2;
    private ImageView spaceMoreIcon3;
    private TextView spaceMoreName3;
    private TextView spaceMoreSize3;
    private ImageView cacheMoreIcon1;
    private TextView cacheMoreName1;
    private TextView cacheMoreSize1;
    private ImageView cacheMoreIcon2;
    private TextView cacheMoreName2;
    private TextView cacheMoreSize2;
    private ImageView cacheMoreIcon3;
    private TextView cacheMoreName3;
    private TextView cacheMoreSize3;
    private ImageView usageMoreIcon1;
    private TextView usageMoreName1;
    private TextView usageMoreTime1;
    private ImageView usageMoreIcon2;
    private TextView usageMoreName2;
    private TextView usageMoreTime2;
    private ImageView usageMoreIcon3;
    private TextView usageMoreName3;
    private TextView usageMoreTime3;
    private ImageView apkMoreIcon1;
    private TextView apkNameMore1;
    private TextView apkSizeMore1;
    private TextView apkPathMore1;
    private ImageView apkMoreIcon2;
    private TextView apkNameMore2;
    private TextView apkSizeMore2;
    private TextView apkPathMore2;
    private ImageView apkMoreIcon3;
    private TextView apkNameMore3;
    private TextView apkSizeMore3;
    private TextView apkPathMore3;

    /**
     * Created on first need and reused for later reloads, so its executor and load token carry
     * over from one reload to the next.
     */
    private UserAppsLoader userAppsLoader;
    private SystemAppsLoader systemAppsLoader;
    /**
     * System apps, filled the same way as installedApps but by SystemAppsLoader.
     */
    private ArrayList<ItemAppInfo> systemApps;
    private RelativeLayout installedAppsButton, systemAppButton, totalSizeButton, cacheSizeButton;
    private View loadingView;
    private TextView loadingPercentText;
    /**
     * Per-loader progress from 0 to 100; updateLoadingPercent shows their average on the loading
     * screen.
     */
    private int userAppsProgress = 0;
    private int systemAppsProgress = 0;
    /**
     * Both flags must be true before tryFinishLoading binds anything. A loader clears its flag
     * when a scan starts and sets it in its completion callback; reloadAppLists sets it directly
     * when the cached list is not empty.
     */
    private boolean userAppsLoaded = false;
    private boolean systemAppsLoaded = false;
    View spaceMoreButton, spaceMoreView, cacheMoreButton, cacheMoreView, runningAppButton, usageMoreView, apkFilesButton, apkFilesMoreView,
            nativeAdCardView;
    private View apkMoreView1, apkMoreView2, apkMoreView3, emptyContentView, renewButton;
    /**
     * The data flags record whether the usage or APK preview has been filled. If
     * ContentRevealListener runs before the usage data arrives, it sets showUsageAfterAnim so that
     * onUsageLoaded animates the usage section in later.
     */
    boolean usageDataLoaded = false, apkDataLoaded = false, showUsageAfterAnim = false, showApkAfterAnim = false;
    private final ArrayList<UsageInfoItem> dailyUsageList = new ArrayList<>();
    private final ArrayList<UsageInfoItem> weeklyUsageList = new ArrayList<>();

    private DailyUsageLoader dailyUsageLoader;
    private WeeklyUsageLoader weeklyUsageLoader;
    /**
     * Byte totals over both app lists, recomputed from zero on each summary bind.
     */
    private long cacheBytes = 0;
    private long appsBytes = 0;
    private AdsConfig adConfig;
    private InterstitialAdManager interstitialAd;
    private NativeAdsView nativeAdsView;
    private ItemAppInfo selectedApp;
    private ActivityResultLauncher<Intent> detailLauncher1;
    private ActivityResultLauncher<Intent> detailLauncher2;
    private AppDialogs permissionHelper;
    /**
     * Counts interstitial dismissals; from the second one onward, fullAdInterval is forced to 5.
     */
    private int adShowCount = 0;
    /**
     * True while an interstitial is on screen. onBackRequested ignores back presses until
     * onDismissed clears it.
     */
    private boolean adPending;
    /**
     * Counts actions since the last interstitial attempt. At 0 an ad is tried, and once the
     * counter reaches fullAdInterval the next action resets it to 0. It is seeded from the
     * launching intent or the usage screen's result, and returned to the caller in finish.
     */
    private long fullAdCounter = 0;
    private long detailOpenCount = 0;
    /**
     * After every three detail openings, the next one calls resumeNativeAd on the detail panel
     * (see openAppDetail).
     */
    private final long refreshEveryCount = 3;
    /**
     * Starts at 4, but onCreate replaces it from AdsConfig through updateFullAdInterval before any
     * action can run.
     */
    private long fullAdInterval = refreshEveryCount + 1;
    /**
     * The value -1 matches no case, so runPendingAction does nothing until an action has been
     * stored.
     */
    private int pendingActionId = -1;
    /**
     * These ids are compile-time constants, which the switch in runPendingAction requires as case
     * labels.
     */
    private final int actionShowAppDetail = 0x0;
    private final int actionInstalledApps = 0x1;
    private final int actionCacheSize = 0x2;
    private final int actionTotalSize = 0x3;
    private final int actionSystemApps = 0x4;
    private final int actionAppsUsage = 0x5;
    private final int actionApkFiles = 0x6;
    private final int actionShowContent = 0x7;
    /**
     * Created lazily on the main thread. It is kept in a field so onDestroy can remove a pending
     * delayed action from it.
     */
    private Handler delayHandler;

    /**
     * AppLovin calls this once initializeSdk completes; it ends up in releaseInterstitialAd.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = configuration -> onSdkInitialized(configuration);

    /**
     * With usage access granted, it goes straight to reloadAppLists. Otherwise the permission
     * dialog receives three launchers, and whichever one returns triggers a reload through its
     * callback.
     */
    private void requestPermissionOrLoad() {
        boolean isPermissionGranted = SystemUtils.isUsageAccessGranted(this);
        if (isPermissionGranted) {
            reloadAppLists();
        } else {
            ((BatteryMAXApp) this.getApplicationContext()).onRequestUsagePermission();
            // Writes false to the application's canShowOpenAd before the user leaves for the
            // settings screen; onReloadResult writes true again on return.
            this.setSkipAdFlag(false);
            permissionHelper.showRequestPermissionApp(permissionLauncher, this.reloadLauncher, true, reloadAfterUsageLauncher, isPermissionGranted);
        }
    }

    /**
     * Builds the interstitial manager only when the billing preferences allow ads. Its dismiss
     * listener is where an action held back for an ad finally runs.
     */
    private void loadInterstitialAd() {
        try {
            boolean showAds = BillingDataSource.ShowAdsPrefs.shouldShowAds(this);
            if (showAds) {
                interstitialAd = new InterstitialAdManager(this, adConfig, true, "BM_AppsManager");
                interstitialAd.setMaxLoadCount(adConfig.getAdMobMainReloadLimit());
                interstitialAd.setDisplayListener(new InterstitialDisplayListener() {
                    @Override
                    public void onAdShowed() {
                    }

                    @Override
                    public void onDismissed(boolean isEarned) {
                        if (isEarned) {
                            // An earned ad sets the counter to the interval, so the next
                            // showInterstitialAt call resets it to 0 and tries an ad again;
                            // resetFullShowTime is also called on the manager.
                            fullAdCounter = fullAdInterval;
                            if (interstitialAd != null) {
                                interstitialAd.resetFullShowTime();
                            }
                        }
                        // Example: the first dismissal leaves the interval from AdsConfig in
                        // place, and the second sets it to 5 for the rest of this screen's life.
                        adShowCount++;
                        if (adShowCount > 1) {
                            fullAdInterval = 5;
                        }
                        if (interstitialAd != null) {
                            interstitialAd.preloadAds();
                        }
                        // Runs the stored action at once, with no 200 ms delay. adPending is
                        // cleared only after that, so a back press during the action's start is
                        // still ignored.
                        runActionAfterDelay(false);
                        adPending = false;
                    }
                });
            }
        } catch (Exception ignore) {
        } catch (NoClassDefFoundError ignore) {
        } catch (VerifyError ignore) {
        }
    }

    /**
     * Despite the name, this starts the ad pipeline: it calls initAds on the interstitial manager
     * and loads the native ad. When no interstitial was created, for example because ads are
     * disabled, it does nothing.
     */
    private void releaseInterstitialAd() {
        try {
            if (interstitialAd != null) {
                interstitialAd.initAds();
                nativeAdsView.loadAd("BM_AppsManager", false, false);
            }
        } catch (Exception ignore) {
        }
    }

    private void onAdsUnavailable() {
        this.releaseInterstitialAd();
    }

    /**
     * The SDK configuration is not used; initialisation finishing is the only signal needed.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        this.onAdsUnavailable();
    }

    /**
     * Kept as a single instance so that onDestroy can remove exactly this runnable from
     * delayHandler.
     */
    Runnable pendingActionRunnable = () -> runPendingAction();

    /**
     * The launchers are registered in field initialisers because AndroidX requires
     * registerForActivityResult before the activity is started. Each launcher's callback reloads
     * the app lists.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted)
    );

    private void onPermissionResult(Boolean isGranted) {
        this.reloadAppLists();
    }

    private final ActivityResultLauncher<Intent> reloadLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsResult(result)
    );

    /**
     * This one is public because the permission dialog launches it. Its result reloads the lists
     * and sets the open-ad flag back to true.
     */
    public final ActivityResultLauncher<Intent> reloadAfterUsageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onReloadResult(result)
    );

    /**
     * Set by the renew button. It makes reloadAppLists empty both cached lists and rescan them
     * instead of reusing them.
     */
    public boolean forceReload = false;
    /**
     * Set by finishWithAds and by both loaders' cancelLoading. It stops loader loops, makes late
     * completion posts return early, and lets onBackRequested actually finish.
     */
    private boolean closing = false;
    private void onReloadResult(ActivityResult result) {
        this.reloadAppLists();
        this.setSkipAdFlag(true);
    }

    private void onSettingsResult(ActivityResult result) {
        this.reloadAppLists();
    }

    /**
     * Reuses the application's cached lists when they are not empty, so a repeat visit skips the
     * package scan; empty lists start a background scan instead. Usage lists are reloaded on every
     * call.
     */
    private void reloadAppLists() {
        // Lấy danh sách từ cache global
        this.installedApps = ((BatteryMAXApp) this.getApplicationContext()).getInstalledApps();
        // Clearing the flag here keeps tryFinishLoading from binding again until the new scan
        // posts its completion.
        if (forceReload) {
            userAppsLoaded = false;
            installedApps.clear();
        }
        if (installedApps.isEmpty()) {
            if (this.userAppsLoader == null) this.userAppsLoader = new UserAppsLoader();
            this.userAppsLoader.startLoadingAsync(this);
        } else {
            userAppsLoaded = true;
        }
        this.systemApps = ((BatteryMAXApp) this.getApplicationContext()).getSystemApps();
        if (forceReload) {
            systemAppsLoaded = false;
            systemApps.clear();
        }
        if (systemApps.isEmpty()) {
            if (this.systemAppsLoader == null)
                this.systemAppsLoader = new SystemAppsLoader();
            this.systemAppsLoader.startLoadingAsync(this);
        } else {
            systemAppsLoaded = true;
        }
        // The usage loaders run alongside the package scans and do not affect the loaded flags.
        if (this.weeklyUsageLoader == null) this.weeklyUsageLoader = new WeeklyUsageLoader();
        this.weeklyUsageLoader.load();
        if (this.dailyUsageLoader == null) this.dailyUsageLoader = new DailyUsageLoader();
        this.dailyUsageLoader.load();
        // Passes false: when both lists came from the cache, the summary binds now and the content
        // appears without an interstitial. Scans that finish later call tryFinishLoading with true
        // instead.
        this.tryFinishLoading(false);
    }

    private void applyWindowColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        this.getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * The loading view is hidden before the fade starts. The button reveal begins from the
     * animation's end callback, not from this method.
     */
    private void animateLoadingOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateContentIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.loadingView.setVisibility(View.GONE);
        this.loadingView.startAnimation(fadeOut);
    }

    /**
     * Reveals the four summary buttons at 0, 400, 800 and 1200 ms. The last one carries
     * ContentRevealListener, which reveals the rest of the page when it ends.
     */
    private void animateContentIn() {
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_in_left);
        this.installedAppsButton.setVisibility(View.VISIBLE);
        this.installedAppsButton.startAnimation(animation);
        // Delayed animation for totalSizeButton
        new Handler().postDelayed(this::animateTotalSizeButtonIn, 400);

        // Delayed animation for cacheButton
        new Handler().postDelayed(this::animateCacheButtonIn, 800);

        // Delayed animation for systemButton
        new Handler().postDelayed(this::animateSystemButtonIn, 1200);

    }


    /**
     * Averages the two loaders with integer division, for example user 60 and system 25 gives 85 /
     * 2 = 42 shown as "42%".
     */
    private void updateLoadingPercent() {
        int total = (this.userAppsProgress + this.systemAppsProgress) / 2;
        this.loadingPercentText.setText(String.format(Locale.getDefault(), "%d%%", total));
    }

    /**
     * Rebuilds allApps from both lists and recomputes the totals and the top-three rows. It runs
     * after loading and after removeApp, so it resets every sum before adding.
     */
    private void bindStorageSummary() {
        try {
            this.appsBytes = 0;
            this.cacheBytes = 0;
            allApps.clear();
            allApps.addAll(installedApps);
            allApps.addAll(systemApps);
            // Sorting by total size puts the largest apps first, so indexes 0 to 2 are the top
            // three for the space rows.
            Collections.sort(allApps, new AppSortByTotalSizeDecrease());

            totalInstalledText.setText(String.format(Locale.getDefault(), "%d", installedApps.size()));
            totalSystemText.setText(String.format(Locale.getDefault(), "%d", systemApps.size()));
            // Example: apps of 300 MB and 1.2 GB total 1.5 GB; their caches of 20 MB and 80 MB
            // total 100 MB.
            for (ItemAppInfo appInfo : installedApps) {
                this.appsBytes = this.appsBytes + appInfo.totalSize;
                this.cacheBytes = this.cacheBytes + appInfo.cacheSize;
            }
            for (ItemAppInfo appInfo : systemApps) {
                this.appsBytes = this.appsBytes + appInfo.totalSize;
                this.cacheBytes = this.cacheBytes + appInfo.cacheSize;
            }

            totalSizeText.setText(SizeFormatter.formatSizeNumber(appsBytes));
            totalSizeUnitText.setText(SizeFormatter.getSizeUnit(appsBytes, getApplicationContext()));

            totalCacheSizeText.setText(SizeFormatter.formatSizeNumber(cacheBytes));
            totalCacheSizeUnitText.setText(SizeFormatter.getSizeUnit(cacheBytes, getApplicationContext()));
            this.totalStorageBytes = SystemUtils.getTotalStorageBytes();
            // Float arithmetic avoids long overflow in appsBytes * 100, and the int cast
            // truncates. Example: 16 GB used of 64 GB gives 25.0, shown as "25"; 25.9 would also
            // show "25".
            float percent = this.appsBytes * 100.0f / this.totalStorageBytes;
            totalSizePercentText.setText(String.format(Locale.getDefault(), "%d", (int) percent));

            // This inner try lets the cache rows still be filled when fewer than three apps exist.
            // Rows past the list's end keep their previous content.
            try {
                spaceMoreIcon1.setImageDrawable(allApps.get(0).iconApp);
                spaceMoreName1.setText(allApps.get(0).appName);
                spaceMoreSize1.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(allApps.get(0).totalSize, getApplicationContext())));
                spaceMoreIcon2.setImageDrawable(allApps.get(1).iconApp);
                spaceMoreName2.setText(allApps.get(1).appName);
                spaceMoreSize2.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(allApps.get(1).totalSize, getApplicationContext())));
                spaceMoreIcon3.setImageDrawable(allApps.get(2).iconApp);
                spaceMoreName3.setText(allApps.get(2).appName);
                spaceMoreSize3.setText(String.format("%s %s", getString(R.string.detail_total_size), SizeFormatter.formatSizeWithUnit(allApps.get(2).totalSize, getApplicationContext())));
            } catch (Exception ignored) {
            }

            // Re-sorts by cache size for the cache rows, so allApps ends this method in
            // cache-descending order. With fewer than three apps, the outer catch ends the method
            // at the first missing index.
            Collections.sort(allApps, new AppSortByCacheDecrease());

            cacheMoreIcon1.setImageDrawable(allApps.get(0).iconApp);
            cacheMoreName1.setText(allApps.get(0).appName);
            cacheMoreSize1.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(allApps.get(0).cacheSize, getApplicationContext())));
            cacheMoreIcon2.setImageDrawable(allApps.get(1).iconApp);
            cacheMoreName2.setText(allApps.get(1).appName);
            cacheMoreSize2.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(allApps.get(1).cacheSize, getApplicationContext())));
            cacheMoreIcon3.setImageDrawable(allApps.get(2).iconApp);
            cacheMoreName3.setText(allApps.get(2).appName);
            cacheMoreSize3.setText(String.format("%s %s", getString(R.string.detail_cache_size), SizeFormatter.formatSizeWithUnit(allApps.get(2).cacheSize, getApplicationContext())));
        } catch (Exception ignored) {
        }
    }

    /**
     * Arguments are reversed to sort in descending order, and Long.compare avoids the overflow a
     * subtraction could cause.
     */
    private static int compareUsageByTime(UsageInfoItem a, UsageInfoItem b) {
        return Long.compare(b.totalTimeUsed, a.totalTimeUsed);
    }

    /**
     * Shows the three apps with the most use in the last 24 hours. Each row starts invisible and
     * is revealed only after it is filled, so with two entries the second row's index error leaves
     * only two rows showing.
     */
    private void bindUsagePreview() {
        try {
            Collections.sort(this.dailyUsageList, (a, b) -> compareUsageByTime( a, b));
            findViewById(R.id.view_usage_more_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_usage_more_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_usage_more_3).setVisibility(View.INVISIBLE);
            // An empty list shows the renew button, which forces a full reload through
            // onViewClicked.
            if (dailyUsageList.isEmpty()) {
                renewButton.setVisibility(View.VISIBLE);
            } else {
                renewButton.setVisibility(View.GONE);
            }
            usageMoreIcon1.setImageDrawable(dailyUsageList.get(0).iconApp);
            usageMoreName1.setText(dailyUsageList.get(0).appName);
            usageMoreTime1.setText(SystemUtils.formatDuration(dailyUsageList.get(0).totalTimeUsed));
            findViewById(R.id.view_usage_more_1).setVisibility(View.VISIBLE);

            usageMoreIcon2.setImageDrawable(dailyUsageList.get(1).iconApp);
            usageMoreName2.setText(dailyUsageList.get(1).appName);
            usageMoreTime2.setText(SystemUtils.formatDuration(dailyUsageList.get(1).totalTimeUsed));
            findViewById(R.id.view_usage_more_2).setVisibility(View.VISIBLE);

            usageMoreIcon3.setImageDrawable(dailyUsageList.get(2).iconApp);
            usageMoreName3.setText(dailyUsageList.get(2).appName);
            usageMoreTime3.setText(SystemUtils.formatDuration(dailyUsageList.get(2).totalTimeUsed));
            findViewById(R.id.view_usage_more_3).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    private static int compareApkFilesByTime(ItemApkFile a, ItemApkFile b) {
        return Long.compare(b.timeModified, a.timeModified);
    }

    /**
     * Copies the application's APK list, sorts it newest first and fills up to three rows. Rows
     * are revealed one by one, so rows past the end of a short list stay invisible.
     */
    private void bindApkFilesPreview() {
        try {
            apkFileList.clear();
            apkFileList.addAll(((BatteryMAXApp) getApplicationContext()).getApkFileList());
            // Set before the rows are filled, so ContentRevealListener shows the APK section even
            // when the list is empty.
            apkDataLoaded = true;
            Collections.sort(this.apkFileList, (a, b) -> compareApkFilesByTime(a, b));
            findViewById(R.id.view_apk_more_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_apk_more_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_apk_more_3).setVisibility(View.INVISIBLE);
            apkMoreIcon1.setImageDrawable(apkFileList.get(0).icon);
            apkNameMore1.setText(apkFileList.get(0).apkName);
            apkSizeMore1.setText(SizeFormatter.formatSizeWithUnit(apkFileList.get(0).fileSize, getApplicationContext()));
            apkPathMore1.setText(SystemUtils.getLastPathSegment(apkFileList.get(0).filePath));
            findViewById(R.id.view_apk_more_1).setVisibility(View.VISIBLE);

            apkMoreIcon2.setImageDrawable(apkFileList.get(1).icon);
            apkNameMore2.setText(apkFileList.get(1).apkName);
            apkSizeMore2.setText(SizeFormatter.formatSizeWithUnit(apkFileList.get(1).fileSize, getApplicationContext()));
            apkPathMore2.setText(SystemUtils.getLastPathSegment(apkFileList.get(1).filePath));
            findViewById(R.id.view_apk_more_2).setVisibility(View.VISIBLE);

            apkMoreIcon3.setImageDrawable(apkFileList.get(2).icon);
            apkNameMore3.setText(apkFileList.get(2).apkName);
            apkSizeMore3.setText(SizeFormatter.formatSizeWithUnit(apkFileList.get(2).fileSize, getApplicationContext()));
            apkPathMore3.setText(SystemUtils.getLastPathSegment(apkFileList.get(2).filePath));
            findViewById(R.id.view_apk_more_3).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * The order of steps matters: manageController must exist before initViews calls its
     * bindViews, and initViews must come before the font, ad and loading steps that use the views
     * it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_manager);

        Bundle extras = getIntent().getExtras();

        // Continues the caller's ad count; without extras the counter stays at 0, so the first
        // action tries an interstitial.
        if(extras != null) {
            fullAdCounter = extras.getLong(EXTRA_COUNT_SHOW_FULL_AD, 0);
        }

        this.textStyler = new FontManager(this.getApplicationContext());

        this.adConfig = new AdsConfig(this);

        this.permissionHelper = new AppDialogs(AppsManagerActivity.this, this.textStyler);

        this.packageManager = getPackageManager();

        this.manageController = new AppManageController(this, allApps);

        this.appDetailController = new AppInfoPanel(this);

        this.initViews();
        this.applyWindowColors();
        this.bindTextFonts();
        this.registerBackCallback();
        this.initAds();
        // Must follow the creation of adConfig; it replaces the default interval of 4.
        this.updateFullAdInterval();
        // Comes last because loading writes into the views and ad state set up above.
        this.requestPermissionOrLoad();
    }


    private final ActivityResultLauncher<Intent> usageLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                this.onUsageResult(result);
            }
    );

    /**
     * The usage screen hands back its ad counter; a result without data or extras leaves the
     * current count unchanged.
     */
    private void onUsageResult(ActivityResult result) {
        if(result.getData() != null) {
            Bundle bundle = result.getData().getExtras();
            if(bundle != null) {
                fullAdCounter = bundle.getLong(EXTRA_COUNT_SHOW_FULL_AD, 0);
            }
        }
    }

    /**
     * Writes the given value directly into the application's canShowOpenAd field; any failure is
     * ignored.
     */
    public void setSkipAdFlag(boolean isSkip) {
        try {
            ((BatteryMAXApp) this.getApplication()).canShowOpenAd = isSkip;
        } catch (Exception ignore) {
        }
    }

    // Đăng ký back callback để xử lý khi nhấn nút "Back" trên hệ thống
    public void registerBackCallback() {
        // The callback is created enabled and bound to this activity's lifecycle, so every system
        // back press goes through onBackRequested.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested();
            }
        });
    }

    /**
     * Back is consumed in this order: an open detail panel closes first; then nothing happens
     * while an ad is pending; then the manage controller gets a chance to handle it. Only when
     * closing is set does the screen finish; otherwise a cancel notice is shown.
     */
    private void onBackRequested() {
        if (appDetailController != null && appDetailController.hideWithAnimation()) {
            return;
        }
        if (adPending) {
            return;
        }
        if (!manageController.handleBack()) {
            if (closing) {
                finish();
            } else {
                permissionHelper.showCancelProgressNotice();
            }
        }
    }

    /**
     * Example with fullAdInterval 4: the counter at 0 shows an ad and becomes 1; the next three
     * actions run directly (1→2, 2→3, 3→4); at 4 the counter resets to 0 and an ad is tried again.
     * An ad that is not ready leaves the counter at 0, so the next action tries again.
     */
    private void showInterstitialThen(int actionId) {
        if(fullAdCounter >= fullAdInterval) {
            fullAdCounter = 0;
        }
        pendingActionId = actionId;
        if(fullAdCounter == 0) {
            if (interstitialAd != null) {
                if (interstitialAd.isAdReady() && interstitialAd.showIfCooldownPassed()) {
                    // The action is held back; onDismissed runs it after the ad closes.
                    adPending = true;
                    fullAdCounter++;
                    return;
                } else {
                    this.runActionAfterDelay(true);
                    return;
                }
            }
        }
        // Also reached when interstitialAd is null, so without ads the counter simply climbs.
        this.runActionAfterDelay(true);
        fullAdCounter++;
    }


    /**
     * Binds the summary only when both lists are loaded. The loading view is visible only until
     * the first reveal, so later completions, such as a renew, just rebind the numbers.
     */
    private void tryFinishLoading(boolean showAd) {
        if (userAppsLoaded && systemAppsLoaded) {
            this.bindStorageSummary();
            if (loadingView.getVisibility() == View.VISIBLE) {
                if(showAd) {
                    // The content reveal itself becomes the pending action, so it runs after the
                    // ad is dismissed or after the usual 200 ms delay.
                    showInterstitialThen(actionShowContent);
                } else {
                    loadingView.setVisibility(View.GONE);
                    // Without an ad, the loading view is removed at once and the buttons animate
                    // in after 500 ms.
                    new Handler().postDelayed(() -> animateContentIn(), 500);
                }
            }
        }
    }

    /**
     * Either posts pendingActionRunnable with a 200 ms delay or runs it synchronously. The action
     * id is read when it runs, so a newer showInterstitialThen call before then changes what runs.
     */
    private void runActionAfterDelay(boolean showDelay) {
        if (showDelay) {
            if (this.delayHandler == null) {
                this.delayHandler = new Handler();
            }
            this.delayHandler.postDelayed(pendingActionRunnable, 200);
        } else {
            this.runPendingAction();
        }
    }


    /**
     * Each list action calls openManageWith with its own pair of arguments. The detail action uses
     * selectedApp and the two launchers stored by openAppDetail.
     */
    private void runPendingAction() {
        switch (pendingActionId) {
            case actionShowAppDetail:
                if(appDetailController != null) appDetailController.showApp(selectedApp, detailLauncher1, detailLauncher2);
                break;
            case actionInstalledApps:
                if(manageController != null) manageController.openManageWith(0, 0);
                break;
            case actionCacheSize:
                if(manageController != null) manageController.openManageWith(2, 1);
                break;
            case actionTotalSize:
                if(manageController != null) manageController.openManageWith(2, 0);
                break;
            case actionSystemApps:
                if(manageController != null) manageController.openManageWith(1, 0);
                break;
            case actionAppsUsage:
                this.openAppsUsage();
                break;
            case actionApkFiles:
                this.openApkManager();
                break;
            case actionShowContent:
                animateLoadingOut();
            default:
                break;
        }
    }

    private void openApkManager() {
        Intent intent = new Intent(this, ApkManagerActivity.class);
        startActivityWithLog(this, intent);
    }

    /**
     * Sends the current ad counter along; usageLauncher reads the updated count back in
     * onUsageResult.
     */
    private void openAppsUsage() {
        Intent intent = new Intent(this, AppsUsageManagerActivity.class);
        intent.putExtra(EXTRA_COUNT_SHOW_FULL_AD, fullAdCounter);
        usageLauncher.launch(intent);
    }

    /**
     * Scans apps without FLAG_SYSTEM on a background thread. Each run captures currentLoad as a
     * token, and items are added only while that token is still current, so a superseded run
     * cannot add items to the list.
     */
    public class UserAppsLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5); // 5 luồng song song
        /**
         * Volatile because it is written on the main thread and read on both the worker and the
         * main thread.
         */
        private volatile Object currentLoad = null;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Future<?> loadTask = null;

        private void startLoad(Context context) {
            this.loadUserApps(context);
        }

        private void updateUserProgress(int progress) {
            userAppsProgress = progress;
            updateLoadingPercent();
        }

        /**
         * Skipped once closing is set. The list is saved to the application only with usage
         * access, since without it the sizes were never filled.
         */
        private void onUserAppsLoaded(Context context) {
            if (closing) {
                return;
            }
            userAppsLoaded = true;
            if (SystemUtils.hasUsageStatsPermission(context)) {
                ((BatteryMAXApp) context.getApplicationContext()).saveInstalledApps(installedApps);
            }
            tryFinishLoading(true);
        }

        /**
         * shutdownNow interrupts the running scan, and closing stops its loop and its pending
         * callbacks. The executor takes no new work afterwards.
         */
        public void cancelLoading() {
            closing = true;
            executor.shutdownNow(); // huỷ toàn bộ tác vụ đang chạy
        }

        private void loadUserApps(Context context) {
            final Object loadToken = currentLoad;
            try {
                // Runs on the worker thread; this flag keeps tryFinishLoading from binding a
                // half-filled list.
                userAppsLoaded = false;
                PackageManager pkgManager = context.getPackageManager();
                List<PackageInfo> installedPackages = pkgManager.getInstalledPackages(PackageManager.GET_META_DATA);
                List<PackageInfo> filteredPackages = new ArrayList<>();
                for (PackageInfo pkgInfo : installedPackages) {
                    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        filteredPackages.add(pkgInfo);
                    }
                }

                for (int idx = 0; idx < filteredPackages.size(); idx++) {
                    // Checked once per package, so onDestroy stops the scan within one iteration.
                    if (closing) {
                        return;
                    }
                    final PackageInfo pkg = filteredPackages.get(idx);
                    final ItemAppInfo app = new ItemAppInfo();
                    app.appName = pkg.applicationInfo.loadLabel(pkgManager).toString();
                    app.appPackage = pkg.packageName;
                    app.versionName = pkg.versionName;
                    app.iconApp = SystemUtils.getAppIcon(context, app.appPackage);
                    app.isUserApp = true;

                    // Runs here on the worker thread; a failure leaves the install and update
                    // dates unset.
                    fillInstallTimes(app);

                    // Before API 26 completion is signalled when the size result for the last
                    // package arrives; from API 26 the sizes are read in the loop, so it ends there.
                    if (idx == filteredPackages.size() - 1) {
                        app.isItemEnd = true;
                    }
                    // A cancel from startLoadingAsync or shutdownNow interrupts this thread;
                    // returning here also skips the completion post.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Items reach the list in package order on the main thread. A stale token
                    // drops the item.
                    mainHandler.post(() -> {
                        if (loadToken == currentLoad) installedApps.add(app);
                    });

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
                        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                        UserHandle userHandle = Process.myUserHandle();
                        // Each successful query overwrites the sizes from the previous volume, so
                        // the stored figures come from the last volume queried.
                        for (StorageVolume vol : storageVolumes) {
                            String uuidStr = vol.getUuid();
                            // A UUID string that is not 36 characters long cannot be parsed by
                            // UUID.fromString, so the volume loop stops at the first such volume.
                            if (uuidStr != null && uuidStr.length() != 36) {
                                break;
                            }

                            try {
                                // A volume without a UUID string is queried as
                                // StorageManager.UUID_DEFAULT.
                                UUID volumeUuid = (uuidStr == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                // Progress uses integer math; example: the 3rd of 40 packages
                                // gives 300 / 40 = 7, and the last gives 100.
                                postUserProgress((filteredPackages.indexOf(pkg) + 1) * 100 / filteredPackages.size());
                                // Without usage access, queryStatsForPackage is not called and
                                // every size stays at its default.
                                if (SystemUtils.hasUsageStatsPermission(context)) {
                                    StorageStats stats = storageStatsManager.queryStatsForPackage(volumeUuid, pkg.packageName, userHandle);

                                    app.cacheSize = stats.getCacheBytes();
                                    app.dataSize = stats.getDataBytes();
                                    app.codeSize = stats.getAppBytes();
                                    // Example: 10 MB cache, 200 MB data and 50 MB code give a
                                    // total of 260 MB.
                                    app.totalSize = app.cacheSize + app.dataSize + app.codeSize;
                                }
                            } catch (Exception ignore) {
                                // lỗi queryStats
                            }
                        }
                    } else {
                        try {
                            Class<?> pm = pkgManager.getClass();
                            Class<?>[] paramTypes = new Class[2];
                            paramTypes[0] = String.class;
                            paramTypes[1] = IPackageStatsObserver.class;
                            // Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the
                            // PackageManager's runtime class. The sizes arrive asynchronously in
                            // the observer, not in this loop.
                            Method getPackageSizeInfo = pm.getMethod("getPackageSizeInfo", paramTypes);
                            Object[] params = new Object[2];
                            params[0] = pkg.packageName;
                            IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    try {
                                        // A callback arriving after onDestroy or finishWithAds
                                        // returns before touching progress or sizes.
                                        if (closing) {
                                            return;
                                        }
                                        postUserProgress( (filteredPackages.indexOf(pkg) + 1) * 100/ filteredPackages.size());
                                        app.cacheSize = pStats.cacheSize;
                                        app.dataSize = pStats.dataSize;
                                        app.codeSize = pStats.codeSize;
                                        app.totalSize = app.cacheSize + app.dataSize + app.codeSize;
                                        // Only the last package's callback posts completion, so
                                        // this path depends on that callback arriving.
                                        if (app.isItemEnd) {
                                            postUserAppsLoaded(context);
                                        }
                                    } catch (Exception ignore) {

                                    }
                                }
                            };
                            params[1] = observer;
                            getPackageSizeInfo.invoke(pkgManager, params);
                        } catch (Exception ignore) {
                        }
                    }
                }
                // From API 26 the sizes are filled synchronously, so completion is posted here; an
                // empty list also ends here, because no observer would ever fire.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || filteredPackages.isEmpty()) postUserAppsLoaded(context);
            } catch (Exception ignored) {
            }
        }

        private void postUserProgress(int progress) {
            mainHandler.post(() -> updateUserProgress(progress));
        }

        private void postUserAppsLoaded(Context context) {
            mainHandler.post(() -> onUserAppsLoaded(context));
        }
        /**
         * Interrupts an unfinished run before starting a new one. A fresh token makes the old
         * run's pending adds fail their check.
         */
        public void startLoadingAsync(Context context) {
            if (loadTask != null && !loadTask.isDone()) {
                loadTask.cancel(true);
            }
            currentLoad = new Object();
            loadTask = executor.submit(() -> startLoad(context));
        }
    }

    /**
     * Reads first-install and last-update times. The PackageManager is fetched lazily if it is not
     * set yet.
     */
    private void fillInstallTimes(ItemAppInfo appInfo) {
        if (packageManager == null) {
            packageManager = this.getPackageManager();
        }
        // lấy ngày cài và ngày cập nhật
        try {
            PackageInfo pkg = packageManager.getPackageInfo(appInfo.appPackage, 0);
            appInfo.dateInstall = pkg.firstInstallTime;
            appInfo.dateUpdated = pkg.lastUpdateTime;
        } catch (Exception ignore) {

        }
    }

    /**
     * Mirrors UserAppsLoader for apps with FLAG_SYSTEM set. It writes systemApps and
     * systemAppsProgress and saves the list through saveSystemApps.
     */
    public class SystemAppsLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5); // 5 luồng song song
        private volatile Object currentLoad = null;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Future<?> loadTask = null;

        private void startLoad(Context context) {
            this.loadSystemApps(context);
        }

        private void updateSystemProgress(int progress) {
            systemAppsProgress = progress;
            updateLoadingPercent();
        }

        private void onSystemAppsLoaded(Context context) {
            if (closing) {
                return;
            }
            systemAppsLoaded = true;
            if (SystemUtils.hasUsageStatsPermission(context)) {
                ((BatteryMAXApp) context.getApplicationContext()).saveSystemApps(systemApps);
            }
            tryFinishLoading(true);
        }

        public void cancelLoading() {
            closing = true;
            executor.shutdownNow(); // huỷ toàn bộ tác vụ đang chạy
        }

        private void loadSystemApps(Context context) {
            final Object loadToken = currentLoad;
            try {
                systemAppsLoaded = false;
                PackageManager pkgManager = context.getPackageManager();
                List<PackageInfo> installedPackages = pkgManager.getInstalledPackages(PackageManager.GET_META_DATA);
                List<PackageInfo> filteredPackages = new ArrayList<>();
                for (PackageInfo pkgInfo : installedPackages) {
                    // The inverse of the user filter, so every package lands in exactly one of the
                    // two loaders.
                    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        filteredPackages.add(pkgInfo);
                    }
                }

                for (int idx = 0; idx < filteredPackages.size(); idx++) {
                    if (closing) {
                        return;
                    }
                    final PackageInfo pkg = filteredPackages.get(idx);
                    final ItemAppInfo app = new ItemAppInfo();
                    app.appName = pkg.applicationInfo.loadLabel(pkgManager).toString();
                    app.appPackage = pkg.packageName;
                    app.versionName = pkg.versionName;
                    app.iconApp = SystemUtils.getAppIcon(context, app.appPackage);
                    app.isUserApp = false;
                    fillInstallTimes(app);
                    if (idx == filteredPackages.size() - 1) {
                        app.isItemEnd = true;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Same token check as the user loader, so a superseded run adds nothing.
                    mainHandler.post(() -> {
                        if (loadToken == currentLoad) systemApps.add(app);
                    });

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
                        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                        UserHandle userHandle = Process.myUserHandle();
                        for (StorageVolume vol : storageVolumes) {
                            String uuidStr = vol.getUuid();
                            if (uuidStr != null && uuidStr.length() != 36) {
                                break;
                            }

                            try {
                                UUID volumeUuid = (uuidStr == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                postSystemProgress((filteredPackages.indexOf(pkg) + 1) * 100 / filteredPackages.size());
                                if (SystemUtils.hasUsageStatsPermission(context)) {
                                    StorageStats stats = storageStatsManager.queryStatsForPackage(volumeUuid, pkg.packageName, userHandle);
                                    app.cacheSize = stats.getCacheBytes();
                                    app.dataSize = stats.getDataBytes();
                                    app.codeSize = stats.getAppBytes();
                                    app.totalSize = app.cacheSize + app.dataSize + app.codeSize;
                                }
                            } catch (Exception ignore) {

                            }
                        }
                    } else {
                        try {
                            Class<?> pm = pkgManager.getClass();
                            Class<?>[] paramTypes = new Class[2];
                            paramTypes[0] = String.class;
                            paramTypes[1] = IPackageStatsObserver.class;
                            Method getPackageSizeInfo = pm.getMethod("getPackageSizeInfo", paramTypes);
                            Object[] params = new Object[2];
                            params[0] = pkg.packageName;
                            IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    try {
                                        postSystemProgress((filteredPackages.indexOf(pkg) + 1) * 100 / filteredPackages.size());
                                        app.cacheSize = pStats.cacheSize;
                                        app.dataSize = pStats.dataSize;
                                        app.codeSize = pStats.codeSize;
                                        app.totalSize = app.cacheSize + app.dataSize + app.codeSize;
                                        if (app.isItemEnd) {
                                            postSystemAppsLoaded(context);
                                        }
                                    } catch (Exception ignore) {

                                    }
                                }
                            };
                            params[1] = observer;
                            getPackageSizeInfo.invoke(pkgManager, params);
                        } catch (Exception ignore) {

                        }
                    }
                }
                // Same completion rule as the user loader: posted after the loop from API 26, or
                // when there were no system packages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || filteredPackages.isEmpty()) postSystemAppsLoaded(context);
            } catch (Exception ignore) {
            }
        }

        private void postSystemProgress(int progress) {
            mainHandler.post(() -> updateSystemProgress(progress));
        }

        private void postSystemAppsLoaded(Context context) {
            mainHandler.post(() -> onSystemAppsLoaded(context));
        }

        /**
         * Cancels the previous run and issues a new token, as in UserAppsLoader.
         */
        public void startLoadingAsync(Context context) {
            if (loadTask != null && !loadTask.isDone()) {
                loadTask.cancel(true);
            }
            currentLoad = new Object();
            loadTask = executor.submit(() -> startLoad(context));
        }
    }


    /**
     * Logs a fixed debug line through the imported Logger, then starts the intent from the given
     * context. A null intent is only logged.
     */
    public static void startActivityWithLog(Context context, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);}

    /**
     * Routes every clickable view id to an action id passed to showInterstitialThen. The renew
     * button reloads directly, with no ad step.
     */
    private void onViewClicked(View view) {
        try {
            // Example: a click at 1000 ms then 1300 ms gives 300 ms, which is under 500, so the
            // second click is dropped and lastClickTime stays at 1000.
            long delayClick = System.currentTimeMillis() - lastClickTime;
            if (delayClick < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            int id = view.getId();
            if (id == R.id.btn_back) {
                onBackRequested();
            } else if (id == R.id.btn_app_installed) {
                showInterstitialThen(actionInstalledApps);
            } else if (id == R.id.btn_size_apps_total || id == R.id.btn_space_more || id == R.id.view_space_more_1 || id == R.id.view_space_more_2
                    || id == R.id.view_space_more_3 || id == R.id.btn_space_more_1 || id == R.id.btn_space_more_2 || id == R.id.btn_space_more_3) {
                showInterstitialThen(actionTotalSize);
            } else if (id == R.id.btn_size_cache || id == R.id.btn_cache_more || id == R.id.btn_cache_more_1
                    || id == R.id.btn_cache_more_2 || id == R.id.btn_cache_more_3 || id == R.id.view_cache_more_1
                    || id == R.id.view_cache_more_2 || id == R.id.view_cache_more_3) {
                showInterstitialThen(actionCacheSize);
            } else if (id == R.id.btn_system_app) {
                showInterstitialThen(actionSystemApps);
            } else if (id == R.id.btn_running_app || id == R.id.view_usage_more_1 || id == R.id.view_usage_more_2 || id == R.id.view_usage_more_3) {
                showInterstitialThen(actionAppsUsage);
            } else if (id == R.id.btn_apk_files || id == R.id.view_apk_files_more || id == R.id.view_apk_more_1 || id == R.id.view_apk_more_2
                    || id == R.id.view_apk_more_3) {
                showInterstitialThen(actionApkFiles);
            } else if (id == R.id.btn_renew) {
                forceReload = true;
                this.requestPermissionOrLoad();
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = view -> {
        this.onViewClicked(view);
    };

    /**
     * Finds every view and attaches the shared click listener. Summary buttons and preview
     * sections start hidden until the reveal animations run; the APK section starts GONE, so it
     * takes no space.
     */
    private void initViews() {
        // views
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingPercentText = findViewById(R.id.tv_loading_percent);
        View backButton = findViewById(R.id.btn_back);
        installedAppsButton = findViewById(R.id.btn_app_installed);
        totalSizeButton = findViewById(R.id.btn_size_apps_total);
        cacheSizeButton = findViewById(R.id.btn_size_cache);
        systemAppButton = findViewById(R.id.btn_system_app);
        installedAppsButton.setVisibility(View.INVISIBLE);
        totalSizeButton.setVisibility(View.INVISIBLE);
        cacheSizeButton.setVisibility(View.INVISIBLE);
        systemAppButton.setVisibility(View.INVISIBLE);

        // set onclick
        backButton.setOnClickListener(clickListener);
        installedAppsButton.setOnClickListener(clickListener);
        systemAppButton.setOnClickListener(clickListener);
        totalSizeButton.setOnClickListener(clickListener);
        cacheSizeButton.setOnClickListener(clickListener);

        // storage overview
        totalInstalledText = findViewById(R.id.tv_total_installed_app);
        totalSystemText = findViewById(R.id.tv_total_system_app);
        totalSizeText = findViewById(R.id.tv_total_size);
        totalSizeUnitText = findViewById(R.id.tv_total_size_unit);
        totalSizePercentText = findViewById(R.id.tv_total_size_percent);
        totalCacheSizeText = findViewById(R.id.tv_total_cache_percent);
        totalCacheSizeUnitText = findViewById(R.id.tv_total_cache_percent_unit);

        spaceMoreButton = findViewById(R.id.btn_space_more);
        spaceMoreButton.setVisibility(View.INVISIBLE);
        spaceMoreView = findViewById(R.id.view_space_more);
        spaceMoreView.setVisibility(View.INVISIBLE);
        spaceMoreIcon1 = findViewById(R.id.img_space_more_1);
        spaceMoreIcon2 = findViewById(R.id.img_space_more_2);
        spaceMoreIcon3 = findViewById(R.id.img_space_more_3);
        spaceMoreName1 = findViewById(R.id.tv_app_name_space_more_1);
        spaceMoreName2 = findViewById(R.id.tv_app_name_space_more_2);
        spaceMoreName3 = findViewById(R.id.tv_app_name_space_more_3);
        spaceMoreSize1 = findViewById(R.id.tv_app_space_more_1);
        spaceMoreSize2 = findViewById(R.id.tv_app_space_more_2);
        spaceMoreSize3 = findViewById(R.id.tv_app_space_more_3);

        cacheMoreButton = findViewById(R.id.btn_cache_more);
        cacheMoreButton.setVisibility(View.INVISIBLE);
        cacheMoreView = findViewById(R.id.view_cache_more);
        cacheMoreView.setVisibility(View.INVISIBLE);
        cacheMoreIcon1 = findViewById(R.id.img_cache_more_1);
        cacheMoreIcon2 = findViewById(R.id.img_cache_more_2);
        cacheMoreIcon3 = findViewById(R.id.img_cache_more_3);
        cacheMoreName1 = findViewById(R.id.tv_app_name_cache_more_1);
        cacheMoreName2 = findViewById(R.id.tv_app_name_cache_more_2);
        cacheMoreName3 = findViewById(R.id.tv_app_name_cache_more_3);
        cacheMoreSize1 = findViewById(R.id.tv_app_cache_more_1);
        cacheMoreSize2 = findViewById(R.id.tv_app_cache_more_2);
        cacheMoreSize3 = findViewById(R.id.tv_app_cache_more_3);

        runningAppButton = findViewById(R.id.btn_running_app);
        runningAppButton.setVisibility(View.INVISIBLE);
        usageMoreView = findViewById(R.id.view_app_usage_more);
        usageMoreView.setVisibility(View.INVISIBLE);
        usageMoreIcon1 = findViewById(R.id.img_usage_more_1);
        usageMoreIcon2 = findViewById(R.id.img_usage_more_2);
        usageMoreIcon3 = findViewById(R.id.img_usage_more_3);
        usageMoreName1 = findViewById(R.id.tv_app_name_usage_more_1);
        usageMoreName2 = findViewById(R.id.tv_app_name_usage_more_2);
        usageMoreName3 = findViewById(R.id.tv_app_name_usage_more_3);
        usageMoreTime1 = findViewById(R.id.tv_app_usage_time_more_1);
        usageMoreTime2 = findViewById(R.id.tv_app_usage_time_more_2);
        usageMoreTime3 = findViewById(R.id.tv_app_usage_time_more_3);

        runningAppButton.setOnClickListener(clickListener);
        View usage_more_1 = findViewById(R.id.view_usage_more_1);
        View usage_more_2 = findViewById(R.id.view_usage_more_2);
        View usage_more_3 = findViewById(R.id.view_usage_more_3);
        usage_more_1.setOnClickListener(clickListener);
        usage_more_2.setOnClickListener(clickListener);
        usage_more_3.setOnClickListener(clickListener);

        renewButton = findViewById(R.id.btn_renew);
        renewButton.setOnClickListener(clickListener);

        apkFilesButton = findViewById(R.id.btn_apk_files);
        apkFilesButton.setVisibility(View.GONE);
        apkFilesMoreView = findViewById(R.id.view_apk_files_more);
        apkMoreView1 = findViewById(R.id.view_apk_more_1);
        apkMoreView2 = findViewById(R.id.view_apk_more_2);
        apkMoreView3 = findViewById(R.id.view_apk_more_3);
        emptyContentView = findViewById(R.id.img_empty_content);
        apkFilesMoreView.setVisibility(View.GONE);
        apkMoreIcon1 = findViewById(R.id.img_apk_more_1);
        apkMoreIcon2 = findViewById(R.id.img_apk_more_2);
        apkMoreIcon3 = findViewById(R.id.img_apk_more_3);
        apkNameMore1 = findViewById(R.id.tv_apk_name_more_1);
        apkNameMore2 = findViewById(R.id.tv_apk_name_more_2);
        apkNameMore3 = findViewById(R.id.tv_apk_name_more_3);
        apkSizeMore1 = findViewById(R.id.tv_apk_size_more_1);
        apkSizeMore2 = findViewById(R.id.tv_apk_size_more_2);
        apkSizeMore3 = findViewById(R.id.tv_apk_size_more_3);
        apkPathMore1 = findViewById(R.id.tv_apk_path_more_1);
        apkPathMore2 = findViewById(R.id.tv_apk_path_more_2);
        apkPathMore3 = findViewById(R.id.tv_apk_path_more_3);

        apkFilesButton.setOnClickListener(clickListener);
        apkFilesMoreView.setOnClickListener(clickListener);
        apkMoreView1.setOnClickListener(clickListener);
        apkMoreView2.setOnClickListener(clickListener);
        apkMoreView3.setOnClickListener(clickListener);

        // Needs manageController already built, which onCreate does before calling initViews.
        this.manageController.bindViews();

        // These locals reuse the field names but hold the clickable row containers and buttons;
        // the ImageView and TextView fields are not changed here.
        View spaceMoreIcon1 = findViewById(R.id.view_space_more_1);
        View spaceMoreIcon2 = findViewById(R.id.view_space_more_2);
        View spaceMoreIcon3 = findViewById(R.id.view_space_more_3);

        View spaceMoreName1 = findViewById(R.id.btn_space_more_1);
        View spaceMoreName2 = findViewById(R.id.btn_space_more_2);
        View spaceMoreName3 = findViewById(R.id.btn_space_more_3);
        spaceMoreButton.setOnClickListener(clickListener);
        spaceMoreIcon1.setOnClickListener(clickListener);
        spaceMoreIcon2.setOnClickListener(clickListener);
        spaceMoreIcon3.setOnClickListener(clickListener);

        spaceMoreName1.setOnClickListener(clickListener);
        spaceMoreName2.setOnClickListener(clickListener);
        spaceMoreName3.setOnClickListener(clickListener);


        View cacheMoreIcon1 = findViewById(R.id.view_cache_more_1);
        View cacheMoreIcon2 = findViewById(R.id.view_cache_more_2);
        View cacheMoreIcon3 = findViewById(R.id.view_cache_more_3);

        View cacheMoreName1 = findViewById(R.id.btn_cache_more_1);
        View cacheMoreName2 = findViewById(R.id.btn_cache_more_2);
        View cacheMoreName3 = findViewById(R.id.btn_cache_more_3);

        cacheMoreButton.setOnClickListener(clickListener);
        cacheMoreIcon1.setOnClickListener(clickListener);
        cacheMoreIcon2.setOnClickListener(clickListener);
        cacheMoreIcon3.setOnClickListener(clickListener);

        cacheMoreName1.setOnClickListener(clickListener);
        cacheMoreName2.setOnClickListener(clickListener);
        cacheMoreName3.setOnClickListener(clickListener);


        // Kept invisible until ContentRevealListener animates it in with the other sections.
        nativeAdCardView = findViewById(R.id.view_card_native_ad);
        this.nativeAdCardView.setVisibility(View.INVISIBLE);
    }

    /**
     * When ads are disabled, the native view is hidden and no interstitial or SDK setup happens.
     * Otherwise the interstitial manager is built before SDK initialisation, whose callback then
     * starts it.
     */
    public void initAds() {
        this.nativeAdsView = findViewById(R.id.card_native_ad);
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if (this.nativeAdsView != null) {
                this.nativeAdsView.setVisibility(View.GONE);
            }
            return;
        }
        this.loadInterstitialAd();
        try {
            AppLovinSdk.getInstance(this);
            if (false) {
                this.onAdsUnavailable();
            } else {
                // Sets the mediation provider to "max" before initializeSdk.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener sdkInitializationListener = this.sdkInitListener;
                AppLovinSdk.getInstance(this).initializeSdk(sdkInitializationListener);
            }
        } catch (Exception ignore) {
            // Even if SDK setup fails, the interstitial manager and native ad are still started.
            this.onAdsUnavailable();
        }
    }

    private void animateCacheButtonIn() {
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_in_right);
        this.cacheSizeButton.setVisibility(View.VISIBLE);
        this.cacheSizeButton.startAnimation(animation);
    }

    private void animateSystemButtonIn() {
        // Slide-in animation here
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_from_bottom);
        // This button appears last, so its end callback reveals the remaining sections.
        animation.setAnimationListener(new ContentRevealListener(this));
        this.systemAppButton.setVisibility(View.VISIBLE);
        this.systemAppButton.startAnimation(animation);
    }

    private void animateTotalSizeButtonIn() {
        // Slide-in animation here
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slide_from_bottom);
        this.totalSizeButton.setVisibility(View.VISIBLE);
        totalSizeButton.startAnimation(animation);
    }


    private static final String EXTRA_COUNT_SHOW_FULL_AD = "EXTRA_COUNT_SHOW_FULL_AD";

    /**
     * Releases the lists, ads, pending delayed action and loaders. cancelLoading sets closing, so
     * any completion already posted to the main thread returns early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (allApps != null) {
            allApps.clear();
            allApps = null;
        }
        if (appDetailController != null) {
            appDetailController.releaseNativeAd();
        }
        if (interstitialAd != null) {
            interstitialAd.destroyAll();
        }
        interstitialAd = null;
        // Removing the runnable keeps a queued action from running on a destroyed activity.
        if(delayHandler != null) delayHandler.removeCallbacks(pendingActionRunnable);
        delayHandler = null;
        if (weeklyUsageLoader != null) {
            weeklyUsageLoader.release();
        }
        weeklyUsageLoader = null;
        if (dailyUsageLoader != null) {
            dailyUsageLoader.release();
        }
        dailyUsageLoader = null;
        if (userAppsLoader != null) {
            userAppsLoader.cancelLoading();
        }
        userAppsLoader = null;
        if (systemAppsLoader != null) {
            systemAppsLoader.cancelLoading();
        }
        systemAppsLoader = null;
        ((BatteryMAXApp) this.getApplicationContext()).onAppsManagerDestroyed();
    }

    /**
     * Runs on every return to this screen, so the APK preview picks up changes made in
     * ApkManagerActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.bindApkFilesPreview();
    }

    /**
     * Selects the limited or the normal frequency from AdsConfig as the number of actions between
     * interstitial attempts.
     */
    public void updateFullAdInterval() {
        if(this.adConfig.isLimitAdFrequency()) {
            fullAdInterval = this.adConfig.getMainFrequencyLimit();
        } else {
            fullAdInterval = this.adConfig.getMainNormalFrequencyLimit();
        }
    }



    /**
     * Returns the ad counter to whoever started this screen before the standard finish runs.
     */
    @Override
    public void finish() {
        try {
            Intent data = new Intent();
            data.putExtra(EXTRA_COUNT_SHOW_FULL_AD, fullAdCounter);
            setResult(RESULT_OK, data);
        } catch (Exception ignore) {
        }
        super.finish();
    }

    /**
     * Loads seven days of usage on a worker thread for openAppDetail. weeklyUsageList is cleared
     * and refilled directly on that thread, and onLoadFinished is then posted to the main thread
     * as an empty hook.
     */
    public class WeeklyUsageLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5); // 5 luồng song song
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Future<?> loadTask = null;

        /**
         * shutdown lets a running scan finish and rejects new ones.
         */
        public void release() {
            executor.shutdown();
        }

        /**
         * Cancels an unfinished earlier scan before submitting a new one.
         */
        public void load() {
            if (loadTask != null && !loadTask.isDone()) {
                loadTask.cancel(true);
            }
            loadTask = executor.submit(this::loadUsageStats); // chạy trên luồng nền
        }

        public void loadUsageStats() {
            onLoadStarted();
            ScanAppUsageStatsInfo usageLoader = null;
            try {
                weeklyUsageList.clear();
                usageLoader = new ScanAppUsageStatsInfo(getApplicationContext(), false); // load 7 ngày
                weeklyUsageList.addAll(usageLoader.getAppUsageStatsInfo(ScanAppUsageStatsInfo.TIME_7DAY));
            } catch (Exception ignored) {
            } finally {
                if (usageLoader != null) {
                    // The scanner is destroyed in finally, whether or not the query failed.
                    usageLoader.onDestroy();
                }
            }
            mainHandler.post(this::onLoadFinished);
        }

        protected void onLoadStarted() {
        }

        protected void onLoadFinished() {
        }
    }

    /**
     * Loads the last 24 hours of usage into a local list, then swaps it into dailyUsageList on the
     * main thread. That way bindUsagePreview and openAppDetail only ever see a complete list.
     */
    public class DailyUsageLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5); // 5 luồng song song
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Future<?> loadTask = null;

        public void release() {
            executor.shutdown();
        }

        public void load() {
            if (loadTask != null && !loadTask.isDone()) {
                loadTask.cancel(true);
            }
            loadTask = executor.submit(this::loadUsageStats); // chạy trên luồng nền
        }

        public void loadUsageStats() {
            onLoadStarted();
            ScanAppUsageStatsInfo usageStatsLoader = null;
            final ArrayList<UsageInfoItem> loadedUsage = new ArrayList<>();
            try {
                usageStatsLoader = new ScanAppUsageStatsInfo(getApplicationContext(), false);
                loadedUsage.addAll(usageStatsLoader.getAppUsageStatsInfo(ScanAppUsageStatsInfo.TIME_24H));
            } catch (Exception ignored) {
            } finally {
                if (usageStatsLoader != null) {
                    usageStatsLoader.onDestroy();
                }
            }
            mainHandler.post(() -> {
                dailyUsageList.clear();
                dailyUsageList.addAll(loadedUsage);
                onUsageLoaded();
            });
        }

        protected void onLoadStarted() {
        }

        /**
         * Skipped when the activity is finishing or destroyed, since the views may be gone.
         * Otherwise it fills the preview and marks the usage data as ready.
         */
        protected void onUsageLoaded() {
            if (AppsManagerActivity.this.isFinishing() || AppsManagerActivity.this.isDestroyed()) {
                return;
            }
            try {
                bindUsagePreview();
                usageDataLoaded = true;
                // The reveal listener already ran without usage data, so the usage section
                // animates in here instead.
                if (showUsageAfterAnim) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
                    runningAppButton.setVisibility(View.VISIBLE);
                    runningAppButton.startAnimation(animation);

                    usageMoreView.setVisibility(View.VISIBLE);
                    usageMoreView.startAnimation(animation);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Reloads the lists and then sets canShowOpenAd to true, as onReloadResult does.
     */
    public void refreshAfterReturn() {
        this.reloadAppLists();
        this.setSkipAdFlag(true);
    }

    /**
     * Copies the matching 24-hour and 7-day usage into the chosen app by case-insensitive package
     * name; an app with no match keeps its previous values. The launchers are stored because the
     * detail panel opens later, from runPendingAction.
     */
    public void openAppDetail(ItemAppInfo appClicked, ActivityResultLauncher<Intent> launcher1, ActivityResultLauncher<Intent> launcher2) {
        selectedApp = appClicked;
        detailLauncher1 = launcher1;
        detailLauncher2 = launcher2;
        for (UsageInfoItem dailyUsage : this.dailyUsageList) {
            if (dailyUsage.packageName.equalsIgnoreCase(selectedApp.appPackage)) {
                selectedApp.lastTimeUsed24H = dailyUsage.lastTimeUsed;
                selectedApp.totalTimeUsed24H = dailyUsage.totalTimeUsed;
                break;
            }
        }
        for (UsageInfoItem weeklyUsage : this.weeklyUsageList) {
            if (weeklyUsage.packageName.equalsIgnoreCase(selectedApp.appPackage)) {
                selectedApp.lastTimeUsed7D = weeklyUsage.lastTimeUsed;
                selectedApp.totalTimeUsed7D = weeklyUsage.totalTimeUsed;
                break;
            }
        }
        // Example: opens one to three only count up; the fourth finds the count at 3, resets it,
        // resumes the native ad and counts 1 again; the next resume comes on the seventh.
        if (detailOpenCount >= refreshEveryCount) {
            detailOpenCount = 0;
            if(appDetailController != null) appDetailController.resumeNativeAd();
        }
        detailOpenCount++;
        showInterstitialThen(actionShowAppDetail);
    }

    /**
     * Drops the first entry with the package from each list, then rebinds the summary.
     */
    public void removeApp(String packageName) {
        for (ItemAppInfo appInfo : installedApps) {
            if (appInfo.appPackage.equalsIgnoreCase(packageName)) {
                installedApps.remove(appInfo);
                // Breaking right after remove ends the for-each loop before the iterator could see
                // the changed list.
                break;
            }
        }
        for (ItemAppInfo appInfo : systemApps) {
            if (appInfo.appPackage.equalsIgnoreCase(packageName)) {
                systemApps.remove(appInfo);
                break;
            }
        }
        this.bindStorageSummary();
    }

    /**
     * Both methods delegate drawer locking to the manage controller, if it exists.
     */
    public void pauseAdsLayout() {
        if(manageController != null) manageController.lockDrawer();
    }

    public void resumeAdsLayout() {
        if(manageController != null) manageController.unlockDrawer();
    }

    /**
     * Setting closing first makes onBackRequested finish the screen instead of showing the cancel
     * notice. It also stops any scan still running.
     */
    public void finishWithAds() {
        closing = true;
        onBackRequested();
    }

    /**
     * Applies bold or regular fonts to each labelled view by id, including the detail-panel
     * labels, then passes the styler to the manage controller.
     */
    public void bindTextFonts() {
        this.textStyler.applyBold(findViewById(R.id.title_actionbar));
        this.textStyler.applyRegular(findViewById(R.id.tv_ad_loading));

        this.textStyler.applyBold(findViewById(R.id.tv_title));
        this.textStyler.applyRegular(findViewById(R.id.tv_version_name));
        this.textStyler.applyBold(findViewById(R.id.tv_storage));
        this.textStyler.applyRegular(findViewById(R.id.tv_info_total_size));
        this.textStyler.applyBold(findViewById(R.id.tv_total_size_values));
        this.textStyler.applyRegular(findViewById(R.id.tv_cache_size));
        this.textStyler.applyRegular(findViewById(R.id.tv_cache_size_values));
        this.textStyler.applyRegular(findViewById(R.id.tv_data_size));
        this.textStyler.applyRegular(findViewById(R.id.tv_data_size_values));
        this.textStyler.applyRegular(findViewById(R.id.tv_package_size));
        this.textStyler.applyRegular(findViewById(R.id.tv_package_size_values));
        // Selecting these labels lets a marquee ellipsize scroll, if the layout sets one.
        findViewById(R.id.tv_package_size).setSelected(true);
        findViewById(R.id.tv_data_size).setSelected(true);
        findViewById(R.id.tv_cache_size).setSelected(true);

        this.textStyler.applyRegular(findViewById(R.id.tv_app_type));
        this.textStyler.applyRegular(findViewById(R.id.tv_package_name));
        this.textStyler.applyRegular(findViewById(R.id.tv_date_values));
        this.textStyler.applyRegular(findViewById(R.id.tv_date_updated_values));

        this.textStyler.applyBold(findViewById(R.id.tv_app_detail));
        this.textStyler.applyBold(findViewById(R.id.tv_open_app));
        this.textStyler.applyBold(findViewById(R.id.tv_force_stop));
        this.textStyler.applyBold(findViewById(R.id.tv_share));
        this.textStyler.applyBold(findViewById(R.id.tv_uninstall_info));

        this.textStyler.applyBold(findViewById(R.id.tv_loading_percent));
        this.textStyler.applyBold(findViewById(R.id.tv_total_installed_app));
        this.textStyler.applyRegular(findViewById(R.id.tv_installed_app));

        this.textStyler.applyBold(findViewById(R.id.tv_total_system_app));
        this.textStyler.applyRegular(findViewById(R.id.tv_system_app));

        this.textStyler.applyRegular(findViewById(R.id.tv_size_used_by_apps));

        this.textStyler.applyBold(findViewById(R.id.tv_total_size_percent));
        this.textStyler.applyBold(findViewById(R.id.tv_total_size_percent_unit));
        this.textStyler.applyBold(findViewById(R.id.tv_total_size));
        this.textStyler.applyBold(findViewById(R.id.tv_total_size_unit));

        this.textStyler.applyBold(findViewById(R.id.tv_usage));
        this.textStyler.applyRegular(findViewById(R.id.tv_system_app));
        this.textStyler.applyRegular(findViewById(R.id.tv_last_open));
        this.textStyler.applyRegular(findViewById(R.id.tv_last_open_time));
        this.textStyler.applyRegular(findViewById(R.id.tv_time_spent));
        this.textStyler.applyRegular(findViewById(R.id.tv_time_spent_value));

        this.textStyler.applyRegular(findViewById(R.id.tv_system_cache));
        this.textStyler.applyBold(findViewById(R.id.tv_total_cache_percent));
        this.textStyler.applyBold(findViewById(R.id.tv_total_cache_percent_unit));

        this.textStyler.applyBold(findViewById(R.id.tv_apps_take_up_space));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_space_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_space_more_1));

        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_space_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_space_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_space_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_space_more_3));

        this.textStyler.applyBold(findViewById(R.id.tv_apps_take_up_cache));

        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_cache_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_cache_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_cache_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_cache_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_cache_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_cache_more_3));

        this.textStyler.applyBold(findViewById(R.id.tv_apps_usage));
        this.textStyler.applyRegular(findViewById(R.id.tv_apps_usage_24h));

        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_usage_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_usage_time_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_time_usage_more_1));

        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_usage_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_usage_time_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_time_usage_more_2));

        this.textStyler.applyRegular(findViewById(R.id.tv_app_name_usage_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_app_usage_time_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_time_usage_more_3));

        this.textStyler.applyBold(findViewById(R.id.tv_apk_files));

        this.textStyler.applyRegular(findViewById(R.id.tv_apk_name_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_name_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_name_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_size_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_size_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_size_more_3));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_path_more_1));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_path_more_2));
        this.textStyler.applyRegular(findViewById(R.id.tv_apk_path_more_3));

        this.manageController.applyTextStyles(textStyler);
    }

}
