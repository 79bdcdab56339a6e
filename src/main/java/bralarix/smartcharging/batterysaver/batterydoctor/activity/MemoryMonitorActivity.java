/*
 * Shows the device's live RAM usage with a line chart of recent samples and lists the user apps
 * with the most use over the last 24 hours, with interstitial and native ads between detail views.
 * onCreate builds the helpers, ads and views, then either plays the scan animation and loads apps
 * on a worker pool, or first asks for usage access. While the screen is started, a battery-changed
 * receiver restarts refreshRunnable, which samples memory, stores it in the RAM history, redraws
 * the chart and reposts itself every 10 seconds. Button clicks pass through switchMode, where
 * fullAdCounter and fullAdThreshold decide whether an interstitial comes first; currentMode then
 * picks the info panel to show. screenState tracks scanning (0), app list (1) and finished (2),
 * and it controls what back does.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.provider.Settings;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.adapter.AppsUsageAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.scan.ScanAppUsageStatsInfo;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model.UsageInfoItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.database.RAMUsageData;
import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.view.WheelProgressBar;

import battery.info.BatteryInfoPanel;

import app.battery.BatteryDatabase;
import app.battery.rate.AppConstants;
import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

import app.ads2.AdEventListener;
import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;

import app.chart.ChartRangeListener;

import app.nortatix.BatteryResultsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MemoryMonitorActivity extends AppCompatActivity {
    /**
     * Launched from startScan through the permission dialog. Its result goes to onSettingsResult,
     * which checks usage access again rather than trusting the result code.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsResult(result));
    /**
     * The same placement name is passed to the interstitial manager and to the native ad view.
     */
    private final String placementName = "BM_RunningApps";
    private AppDialogs dialogs;
    private AdsConfig adConfig;
    /**
     * Read from the EXTRA_IS_CAN_CALL_BACK_HOME extra. When it is false, goToBatteryMax only
     * finishes and opens no other screen.
     */
    private boolean canCallBackHome = true;
    private FontManager fontHelper;
    /**
     * Time of the last accepted click, used by clickListener for its 500 ms debounce.
     */
    private long lastClickTime;
    private BatteryDatabase prefs;
    private Handler chartLoadHandler;
    private Handler updateHandler;
    private Handler refreshHandler;
    /**
     * Used by openAppDetails to open an app's system details page. Its result only turns open ads
     * back on.
     */
    private final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPermissionResult(result));
    /**
     * Set to 0 in onCreate, to 1 by showResultsView and to 2 once the running-apps list is
     * dismissed. onSettingsResult and showRenewScan replay the scan animation only in state 0.
     */
    public int screenState = 0;

    /**
     * Back is ignored while an interstitial is pending, and also when the info panel consumes it
     * by hiding itself. In state 0 back does nothing at all; state 1 asks before cancelling, and
     * state 2 closes the screen.
     */
    private void handleBack() {
        if (adInProgress || (memoryReporter != null && memoryReporter.hideInfoPanel())) {
            return;
        }
        if (screenState == 2) {
            finish();
        } else if (screenState == 1) {
            dialogs.showCancelProgressNotice();
        }
    }

    /**
     * Example with a threshold of 3: a counter of 3 is reset to 0, so an ad is tried. If the ad is
     * not ready or its cooldown has not passed, the result shows at once and the counter stays 0,
     * so the next click tries again. When the ad does show, the counter becomes 1 and the result
     * waits for onDismissed. Counters 1 and 2 show the result directly and count up to 3. With no
     * interstitial manager the else branch runs on every click.
     */
    private void switchMode(int mode) {
        if (fullAdCounter >= fullAdThreshold) {
            fullAdCounter = 0;
        }
        currentMode = mode;

        if (fullAdCounter == 0 && interstitialAd != null) {
            if (!interstitialAd.isAdReady() || !interstitialAd.showIfCooldownPassed()) {
                proceedAfterAd(false);
            } else {
                adInProgress = true;
                fullAdCounter++;
            }
        } else {
            proceedAfterAd(false);
            fullAdCounter++;
        }
    }

    /**
     * Reads the history of today, yesterday and the day before. Yesterday's and the day before's
     * lists are emptied when they hold fewer than 2 records; today's list is passed on as is. Any
     * exception leaves the charts unchanged.
     */
    private void refreshData() {
        try {
            ArrayList<BatteryHistoryItem> today = prefs
                    .getBatteryHistoryByDay(AppConstants.TYPE_TODAY);

            ArrayList<BatteryHistoryItem> yesterday = prefs
                    .getBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            if (yesterday.size() < 2) {
                yesterday.clear();
            }
            ArrayList<BatteryHistoryItem> beforeYesterday = prefs
                    .getBatteryHistoryByDay(AppConstants.TYPE_BEFORE_YESTERDAY);
            if (beforeYesterday.size() < 2) {
                beforeYesterday.clear();
            }

            float[] todayStats = SystemUtils.computeRanges(today);
            float[] yesterdayStats = SystemUtils.computeRanges(yesterday);
            float[] beforeYesterdayStats = SystemUtils.computeRanges(beforeYesterday);
            // Index 10 of each stats array feeds the shared minimum, combined by minNonZero, and
            // index 11 feeds the shared maximum through max3. This gives all three days one common
            // scale.
            float minOfAll = SystemUtils.minNonZero(todayStats[10], yesterdayStats[10], beforeYesterdayStats[10]);
            float maxOfAll = SystemUtils.max3(todayStats[11], yesterdayStats[11], beforeYesterdayStats[11]);

            // Each attached fragment that implements ChartRangeListener gets the same range and
            // the three lists, so their charts agree.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Iterator<Fragment> it = fragments.iterator();
            while (it.hasNext()) {
                Fragment fragment =  it.next();
                if (fragment instanceof ChartRangeListener) {
                    ((ChartRangeListener) fragment).onRangeUpdated(minOfAll,maxOfAll,today,yesterday,beforeYesterday);
                }
            }
            float[] todayAverages = SystemUtils.computeAverages(today);
            float[] yesterdayAverages = SystemUtils.computeAverages(yesterday);
            float[] beforeYesterdayAverages = SystemUtils.computeAverages(beforeYesterday);
            // The fragments are still updated when the panel does not exist yet. Only the panel's
            // series are skipped.
            if (null == memoryReporter) {
                return;
            }
            memoryReporter.setSeries(todayStats, yesterdayStats, beforeYesterdayStats,
                    todayAverages, yesterdayAverages, beforeYesterdayAverages, false);
        } catch (Exception exception) {
        }
    }

    /**
     * Starts from the EXTRA_COUNT_SHOW_FULL_AD extra and is handed back in finish, so the ad count
     * carries across screens.
     */
    private long fullAdCounter = 0;
    /**
     * The default of 3 is replaced by loadAdConfig at the end of onCreate.
     */
    private long fullAdThreshold = 3;


    /**
     * After an interstitial closes, the result is shown 200 ms later through updateHandler. The
     * direct path shows it at once. onDestroy removes applyResultRunnable, so a pending result
     * never runs after destruction.
     */
    private void proceedAfterAd(boolean fromAd) {
        if (fromAd) {
            if (updateHandler == null) {
                updateHandler = new Handler();
            }
            updateHandler.postDelayed(applyResultRunnable, 200);
        } else {
            showResultForMode();
        }
    }

    /**
     * Any pending chart load is removed before a new one is posted, so calls made within the delay
     * collapse into one refreshData. Example: refreshRunnable asks for 500 ms, then
     * showRamDescriptionTwo asks for 300 ms; only the 300 ms post survives.
     */
    private void scheduleUpdate(long delayMs) {
        if (chartLoadHandler != null) {
            chartLoadHandler.removeCallbacks(loadChartRunnable);
        } else {
            chartLoadHandler = new Handler();
        }
        chartLoadHandler.postDelayed(loadChartRunnable, delayMs);
    }

    // 20: RAM percent, 21: RAM values, 22: live RAM, 23: scan result
    public int currentMode = -1;

    /**
     * Filled on a worker thread by AppLoader.loadApps and read on the main thread by publishApps.
     */
    private final ArrayList<UsageInfoItem> allApps = new ArrayList<>();
    /**
     * The backing list given to the adapter in initViews. It is rebuilt in place, so
     * notifyDataSetChanged shows the new contents.
     */
    private final ArrayList<UsageInfoItem> appsToShow = new ArrayList<>();
    private TextView ramMinView;
    private TextView ramMaxView;
    private LineChart ramChart;
    private YAxis yAxis;
    private XAxis xAxis;
    private boolean adInProgress;
    private RecyclerView appListView;
    private AppsUsageAdapter appListAdapter;
    private LineData chartData;
    private NativeAdsView nativeAdView;
    private String ramPercentText;
    private String usedMemoryText;
    private String freeMemoryText;
    private String totalMemoryText;
    private int ramColorRes;

    /**
     * Every stored sample plus the live ones appended by updateMemoryStats. buildChartEntries
     * expects the newest sample last.
     */
    private final ArrayList<UsageItem> ramSamples = new ArrayList<>();
    /**
     * The tail of ramSamples that falls inside the current window, oldest first. It is rebuilt on
     * each chart update and read by setupYAxis.
     */
    private final ArrayList<UsageItem> recentSamples = new ArrayList<>();
    /**
     * Width of the chart in minutes, which is also the x-axis maximum. The 15, 60 and 360 buttons
     * set it.
     */
    private long timeWindowMinutes = 15;

    private WheelProgressBar memoryProgressBar;
    private TextView memoryInfoView;
    private TextView totalMemoryValueView;
    private TextView freeMemoryValueView;
    private TextView usedMemoryValueView;
    private ImageView ramProgressBg;

    private BatteryResultsView scanController;

    private TextView scanningAppsText;
    private View renewScanButton;
    private AppLoader appLoader;

    private RAMUsageData ramHistory;
    private View scanningView;
    private LottieAnimationView scanAnimationView;
    private View runningAppsView;
    private TextView appCountView;
    private BatteryInfoPanel memoryReporter;
    private View threeDaysButton;
    private View sixHourButton;
    private View oneHourButton;
    private View fifteenMinButton;

    /**
     * Registered in onStart and unregistered in onStop. Each ACTION_BATTERY_CHANGED, including the
     * sticky one delivered at registration, restarts the refresh loop, so sampling runs only while
     * the screen is started.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            try {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                    refreshFromBattery();
                }
            } catch (Exception exception) {
            }
        }
    };

    /**
     * Once the permission flow returns, apps are loaded if usage access is now granted; otherwise
     * the renew button lets the user ask again. Open ads, turned off in startScan, are turned back
     * on here.
     */
    private void onSettingsResult(ActivityResult result) {
        if (SystemUtils.isUsageAccessGranted(MemoryMonitorActivity.this)) {
            startAppLoader();
        } else {
            renewScanButton.setVisibility(View.VISIBLE);
        }

        if (screenState == 0) {
            playScanAnimation();
        }

        setAdShowing(true);
    }

    /**
     * Does the same as the denied path of onSettingsResult: shows the renew button, plays the scan
     * only in state 0 and turns open ads back on.
     */
    public void showRenewScan() {
        renewScanButton.setVisibility(View.VISIBLE);
        if (screenState == 0) {
            playScanAnimation();
        }
        setAdShowing(true);
    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        showNativeAdFallback();
    }

    /**
     * Only turns open ads back on after returning from the system app details page.
     */
    private void onPermissionResult(ActivityResult result) {
        setAdShowing(true);
    }

    /**
     * Called through the results listener set in onCreate. finish always runs, so the ad counter
     * is returned even when no screen is opened.
     */
    private void goToBatteryMax() {
        if (canCallBackHome) {
            Intent intent = new Intent(MemoryMonitorActivity.this, BatteryMaxActivity.class);
            startActivitySafely(MemoryMonitorActivity.this, intent);
        }
        finish();
    }

    /**
     * The loop is reposted with no delay instead of being run inline, so any pending iteration is
     * replaced first and only one 10-second loop stays active.
     */
    private void refreshFromBattery() {
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler.postDelayed(refreshRunnable, 0);
    }

    /**
     * Choosing the current window again is a no-op. Otherwise the x-axis maximum and formatter are
     * rebuilt before the data, because entry x values depend on the window.
     */
    private void setTimeWindow(long window) {
        if (this.timeWindowMinutes == window) {
            return;
        }
        this.timeWindowMinutes = window;
        setupXAxis();
        updateChartData();
    }

    /**
     * Needs a network and ads turned on. If either check fails, interstitialAd stays null,
     * switchMode then always proceeds directly, and showNativeAd returns early. Class loading
     * errors are caught along with exceptions.
     */
    private void loadInterstitialAd() {
        try {
            if (!SystemUtils.isNetworkConnected(this)) {
                return;
            }
            if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
                return;
            }
            interstitialAd = new InterstitialAdManager(this, adConfig, true,placementName);
            interstitialAd.setDisplayListener(new InterstitialDisplayListener() {
                @Override
                public void onAdShowed() {
                }

                @Override
                public void onDismissed(boolean displayed) {
                    // Only a displayed ad sets the counter to 5 and resets the manager's show
                    // time. In both cases the result follows 200 ms later, and adInProgress is
                    // cleared so back works again.
                    if (displayed) {
                        fullAdCounter = 5;
                        if (interstitialAd != null) {
                            interstitialAd.resetFullShowTime();
                        }
                    }
                    proceedAfterAd(true);
                    adInProgress = false;
                }
            });
        } catch (Exception | NoClassDefFoundError | VerifyError exception) {
        }
    }

    /**
     * Returns early when there is no interstitial manager, so no native ad loads without a network
     * or with ads turned off. hasHandledAd limits the results view refresh to one time.
     */
    private void showNativeAd() {
        if (interstitialAd == null) {
            return;
        }
        try {
            interstitialAd.initAds();
            nativeAdView.loadAd(placementName, false, false);
            NativeAdsView adView = nativeAdView;
            // The listener is created but never attached to the view.
            new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    if (hasHandledAd) {
                        return;
                    }
                    hasHandledAd = true;
                    scanController.refreshNativeAds(false,false);
                }

                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdClosed() {
                }
            };
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs loadApps on a pool of 5 threads and posts the result back to the main looper.
     * startLoading cancels, with interrupt, a previous task that has not finished before it
     * submits a new one.
     */
    public class AppLoader {
        private final ExecutorService executor;
        private final Handler mainHandler;
        Future<?> loadTask;

        public AppLoader() {
            this.executor = Executors.newFixedThreadPool(5);
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.loadTask = null;
        }

        public void shutdown() {
            executor.shutdown();
        }

        public void startLoading() {
            if (loadTask != null && !loadTask.isDone()) {
                loadTask.cancel(true);
            }
            onPrepare();
            loadTask = executor.submit(this::loadApps);
        }

        /**
         * Runs off the main thread. allApps is cleared and refilled with usage over 24 hours; an
         * exception leaves it empty or partly filled. The loader is released in finally, and
         * publishApps is posted even after a failure, so the count still updates.
         */
        public void loadApps() {
            ScanAppUsageStatsInfo usageLoader = null;
            try {
                allApps.clear();
                usageLoader = new ScanAppUsageStatsInfo(MemoryMonitorActivity.this.getApplicationContext(), false);
                List<UsageInfoItem> loadedApps = usageLoader.getAppUsageStatsInfo(ScanAppUsageStatsInfo.TIME_24H);
                allApps.addAll(loadedApps);
            } catch (Exception exception) {

            } finally {
                if (usageLoader != null) {
                    usageLoader.onDestroy();
                }
            }
            mainHandler.post(this::publishApps);
        }

        @SuppressLint("NotifyDataSetChanged")
        protected void publishApps() {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            try {
                appsToShow.clear();
                Collections.sort(allApps, (first, second) ->
                        Long.compare(second.totalTimeUsed, first.totalTimeUsed));
                for (UsageInfoItem app : allApps) {
                    if (!app.isUserApp) {
                        continue;
                    }
                    appsToShow.add(app);
                }
                appListView.setVisibility(View.VISIBLE);
                appListAdapter.notifyDataSetChanged();
                appCountView.setText(String.format(Locale.getDefault(), "%d "
                        + MemoryMonitorActivity.this.getString(R.string.apps), appsToShow.size()));
            } catch (Exception exception) {
            }
        }

        protected void onPrepare() {
        }
    }

    /**
     * 20 and 22 show the percent panel with two different descriptions, 21 shows used/free/total
     * sizes, and 23 shows the completed results. Any other mode shows nothing.
     */
    private void showResultForMode() {
        switch (currentMode) {
            case 20:
                showRamDescriptionOne();
                break;
            case 22:
                showRamDescriptionTwo();
                break;
            case 21:
                showRamDonut();
                break;
            case 23:
                scanController.showResults(getString(R.string.completed));
                break;
        }
    }

    /**
     * Posted by proceedAfterAd when the result follows an interstitial.
     */
    Runnable applyResultRunnable = () -> showResultForMode();

    /**
     * Builds one filled bezier series with no circles or value labels. A new set is built on every
     * chart update.
     */
    public LineDataSet createDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Ram Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        int lineColor = AppConstants.colorPrimary;
        dataSet.setColor(lineColor);
        dataSet.setCircleColor(lineColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green));
        return dataSet;
    }

    /**
     * On each run it samples memory, which also redraws the chart, and asks for refreshData 500 ms
     * later. It then pushes the new text into the open panel: the colored percent for modes 20 and
     * 22, the three sizes for mode 21. Finally it reposts itself 10 seconds later.
     */
    private final Runnable refreshRunnable = () -> {
        updateMemoryStats();
        scheduleUpdate(500);
        switch (currentMode) {
            case 20:
            case 22:
                memoryReporter.setValueColored(ramPercentText, ramColorRes);
                break;
            case 21:
                memoryReporter.setValues(usedMemoryText, freeMemoryText, totalMemoryText);
                break;
        }
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(this.refreshRunnable);
        }
        refreshHandler.postDelayed(this.refreshRunnable, 10000L);
    };

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = view -> {
        try {
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_back:
                    handleBack();
                    break;
                case R.id.btn_ram_percent:
                    switchMode(20);
                    break;
                case R.id.btn_live_ram:
                case R.id.btn_3_days:
                    switchMode(22);
                    break;
                case R.id.btn_got_it:
                    dismissRunningApps();
                    break;
                case R.id.btn_ram_value:
                    switchMode(21);
                    break;
                case R.id.btn_15p:
                    setTimeWindow(15);
                    threeDaysButton.setSelected(false);
                    sixHourButton.setSelected(false);
                    oneHourButton.setSelected(false);
                    fifteenMinButton.setSelected(true);
                    break;
                case R.id.btn_1h:
                    setTimeWindow(60);
                    threeDaysButton.setSelected(false);
                    sixHourButton.setSelected(false);
                    oneHourButton.setSelected(true);
                    fifteenMinButton.setSelected(false);
                    break;
                case R.id.btn_6h:
                    setTimeWindow(360);
                    threeDaysButton.setSelected(false);
                    sixHourButton.setSelected(true);
                    oneHourButton.setSelected(false);
                    fifteenMinButton.setSelected(false);
                    break;
                case R.id.btn_renew_scan:
                    renewScanButton.setVisibility(View.GONE);
                    startScan();
                    break;
            }
        } catch (Exception exception) {
        }
    };

    /**
     * Kept in a field so the same listener instance goes to initializeSdk.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            configuration -> onSdkInitialized(configuration);

    /**
     * Runs before initViews and finds the native ad view itself. loadInterstitialAd must come
     * first, because showNativeAd returns early while interstitialAd is null.
     */
    private void setupNativeAd() {
        nativeAdView = findViewById(R.id.card_native_ad_main);
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            return;
        }
        loadInterstitialAd();

        // An initialized SDK loads the ad at once; otherwise the listener loads it after init.
        boolean isSdkReady = false;
        try {
            isSdkReady = AppLovinSdk.getInstance(this).isInitialized();
            if (isSdkReady) {
                showNativeAdFallback();
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener sdkInitializationListener = this.sdkInitListener;
                AppLovinSdk.getInstance(this).initializeSdk(sdkInitializationListener);
            }
        } catch (Exception exception) {
            showNativeAdFallback();
        }
    }

    /**
     * The index comes from the adapter and points into appsToShow. Open ads stay off while the
     * system page is shown and come back on in onPermissionResult. An index out of range is
     * swallowed.
     */
    private void openAppDetails(int index) {
        try {
            setAdShowing(false);
            Uri uri = Uri.parse("package:" + appsToShow.get(index).packageName);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(uri);
            permissionLauncher.launch(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks ramSamples from the newest backward and stops at the first sample outside the window,
     * then reverses them to oldest first. x is the window minus minutesSince: with a 15 minute
     * window, a value of 3 gives x = 12. If the history is older than the window but its oldest
     * recent sample lies inside, an extra point at x = 0 carries that sample's value.
     */
    private ArrayList<Entry> buildChartEntries() {
        recentSamples.clear();
        for (int i = ramSamples.size() - 1; i >= 0; i--) {
            if (SystemUtils.isWithinMinutes(ramSamples.get(i).timeUsage, this.timeWindowMinutes)) {
                recentSamples.add(ramSamples.get(i));
            } else {
                break;
            }
        }
        Collections.reverse(recentSamples);
        ArrayList<Entry> values = new ArrayList<>();
        try {
            // With no samples, or none inside the window, get(0) throws here before anything is
            // added, so an empty list is returned.
            long oldestTime = ramSamples.get(0).timeUsage;
            float i360 = SystemUtils.minutesSince(oldestTime);
            float time15m = SystemUtils.minutesSince(recentSamples.get(0).timeUsage);
            if (time15m < this.timeWindowMinutes && i360 >= this.timeWindowMinutes) {
                values.add(new Entry(0, recentSamples.get(0).cpuPercent));
            }
            for (int i = 0; i < recentSamples.size(); i++) {
                float x = SystemUtils.minutesSince(recentSamples.get(i).timeUsage);
                x = this.timeWindowMinutes - x;
                values.add(new Entry(x, recentSamples.get(i).cpuPercent));
            }
        } catch (Exception ignored) {
        }
        return values;
    }

    /**
     * Loads the stored history sorted by TimeComparator, which is the order buildChartEntries
     * relies on. Touch, legend, description and the right axis are turned off. It runs after
     * initViews, because setupYAxis writes to views found here and uses fontHelper.
     */
    private void setupChart() {
        ramSamples.clear();
        ramSamples.addAll(ramHistory.getAllUsage());
        Collections.sort(ramSamples, new SystemUtils.TimeComparator());
        Typeface typeface = fontHelper != null ? fontHelper.getRegularTypeface() : null;
        ramChart = findViewById(R.id.chart_live_time_ram);
        ramMinView = findViewById(R.id.tv_ram_min);
        ramMaxView = findViewById(R.id.tv_ram_max);
        ramChart.setDescription(null);
        ramChart.getLegend().setEnabled(false);
        ramChart.setDrawGridBackground(false);
        ramChart.setTouchEnabled(false);
        ramChart.setNoDataText(getString(R.string.no_chart_data_available));
        ramChart.setNoDataTextTypeface(typeface);
        ramChart.setNoDataTextTypeface(typeface);
        setupXAxis();
        setupYAxis();

        xAxis.setTypeface(typeface);
        yAxis.setTypeface(typeface);
        YAxis yAxisRight = ramChart.getAxisRight();
        yAxisRight.setEnabled(false);
    }

    /**
     * The formatter turns x back into an age, window minus x. Windows over 60 minutes show whole
     * hours by integer division: window 360 and x = 240 gives 120, shown as 2 plus the hour
     * suffix. Window 60 stays in minutes.
     */
    private void setupXAxis() {
        xAxis = ramChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int currentValue = (int) (timeWindowMinutes - value);
                boolean isHour = (timeWindowMinutes) > 60;
                return String.format(Locale.getDefault(), "%d%s",
                        isHour ? currentValue / 60 : currentValue,
                        isHour ? getString(R.string.time_hour) : getString(R.string.time_minute));
            }
        });
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(timeWindowMinutes);
        xAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
    }

    /**
     * Runs on every chart update, so the min/max labels and axis bounds follow recentSamples.
     * Indexes 0 and 1 of computeStats give the low and high values. Each bound is rounded to ten
     * by SystemUtils and widened by 2.
     */
    private void setupYAxis() {
        yAxis = ramChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            }
        });
        float[] ramRange = SystemUtils.computeStats(recentSamples);
        ramMinView.setText(String.format(Locale.getDefault(), "%d%%", (int) ramRange[0]));
        ramMaxView.setText(String.format(Locale.getDefault(), "%d%%", (int) ramRange[1]));
        yAxis.setAxisMaximum(SystemUtils.roundUpTo10((long) ramRange[1]) + 2);
        yAxis.setAxisMinimum(SystemUtils.roundDownTo10((long) ramRange[0]) - 2);
        yAxis.enableGridDashedLine(20f,0,0);
        yAxis.setGridLineWidth(0.7f);
        yAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
        yAxis.setGridColor(getResources().getColor(R.color.color_grid_chart));
        yAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        yAxis.setTypeface(fontHelper.getRegularTypeface());
    }

    /**
     * The percent is saved to the history after trimTable, and also appended to ramSamples so the
     * chart updates without a reload. Below 85 uses the accent color, 85 to 89 the warning color
     * (87, for example) and 90 or more the danger color. ramColorRes carries that choice to the
     * info panel. Used memory is total minus available.
     */
    private void updateMemoryStats() {
        long ramPercent = SystemUtils.getMemoryUsagePercent(this);
        ramHistory.trimTable();
        ramHistory.insertUsage((float) ramPercent, System.currentTimeMillis());
        long totalMemory = SystemUtils.getTotalMemory(this);
        long availableMemory = SystemUtils.getAvailableMemory(this);
        if (ramPercent < 85) {
            memoryProgressBar.setBarColor(AppConstants.colorAccent);
            memoryInfoView.setTextColor(AppConstants.colorAccent);
            ramProgressBg.setColorFilter(AppConstants.colorAccent);
            ramColorRes = R.color.color_green;
        } else if (ramPercent < 90) {
            memoryProgressBar.setBarColor(AppConstants.colorWarning);
            memoryInfoView.setTextColor(AppConstants.colorWarning);
            ramProgressBg.setColorFilter(AppConstants.colorWarning);
            ramColorRes = R.color.color_warning;
        } else {
            memoryProgressBar.setBarColor(AppConstants.colorDanger);
            memoryInfoView.setTextColor(AppConstants.colorDanger);
            ramProgressBg.setColorFilter(AppConstants.colorDanger);
            ramColorRes = R.color.color_battery_charge_over;
        }
        ramPercentText = String.format(Locale.getDefault(), "%d%%", ramPercent);
        setMemoryProgress((int) ramPercent);
        memoryInfoView.setText(ramPercentText);
        usedMemoryText = SizeFormatter.formatSizeWithUnit(totalMemory - availableMemory, getApplicationContext());
        freeMemoryText = SizeFormatter.formatSizeWithUnit(availableMemory, getApplicationContext());
        totalMemoryText = SizeFormatter.formatSizeWithUnit(totalMemory, getApplicationContext());
        freeMemoryValueView.setText(freeMemoryText);
        usedMemoryValueView.setText(usedMemoryText);
        totalMemoryValueView.setText(totalMemoryText);
        ramSamples.add(new UsageItem((float) ramPercent, System.currentTimeMillis()));
        updateChartData();
    }

    /**
     * Each call builds a new loader and submits a fresh load.
     */
    private void startAppLoader() {
        appLoader = new AppLoader();
        appLoader.startLoading();
    }

    /**
     * The scanning text fades in when the animation starts. 300 ms after it ends, showResultsView
     * switches the screen to the app list.
     */
    private void playScanAnimation() {
        scanAnimationView.setImageAssetsFolder("boost");
        scanAnimationView.setVisibility(View.VISIBLE);
        scanAnimationView.playAnimation();
        scanAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                Animation animation1 = AnimationUtils.loadAnimation(MemoryMonitorActivity.this.getApplicationContext(), R.anim.anim_fade_in);
                scanningAppsText.setVisibility(View.VISIBLE);
                scanningAppsText.startAnimation(animation1);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFadeFinished();
                    }
                }, 300);
            }

            private void onFadeFinished() {
                MemoryMonitorActivity.this.showResultsView();
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
    }

    /**
     * Moves to state 1, fades out the scanning overlay and scrolls to the top, so the list is seen
     * from its start.
     */
    private void showResultsView() {
        screenState = 1;
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scanningView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        scanningView.setVisibility(View.GONE);
        scanningView.startAnimation(animation);
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Open ads are turned off while the permission dialog and settings are shown. onSettingsResult
     * or showRenewScan turns them back on.
     */
    private void startScan() {
        setAdShowing(false);
        dialogs.showRequestPermissionApp(null, null, true, settingsLauncher, false);
    }

    /**
     * Uses the latest percent text and color set by updateMemoryStats.
     */
    private void showRamDescriptionOne() {
        memoryReporter.showBatteryInfo(currentMode,
                R.drawable.ic_memory_alt,
                R.string.memory, ramPercentText,
                ramColorRes,
                R.string.ram_description_1);
    }

    /**
     * Also asks for refreshData 300 ms later, so the chart fragments shown with this panel get
     * current history.
     */
    private void showRamDescriptionTwo() {
        memoryReporter.showBatteryInfo(currentMode,
                0,
                R.string.memory, ramPercentText,
                ramColorRes,
                R.string.ram_description_2);
        scheduleUpdate(300);
    }

    /**
     * Shows the used, free and total sizes formatted in updateMemoryStats.
     */
    private void showRamDonut() {
        memoryReporter.showRamInfo(currentMode, R.drawable.ic_donut_large, usedMemoryText, freeMemoryText, totalMemoryText);
    }

    /**
     * Announces that KEY_CAN_UPDATE_RAM_INFO changed. onStart sets it to false and onStop sets it
     * to true.
     */
    private void sendUpdateBroadcast() {
        Intent duration_intent = new Intent();
        final String action = "BM_BROADCAST_UPDATE_LIVE_USAGE";
        duration_intent.setAction(action);
        sendBroadcast(duration_intent);
    }

    /**
     * Scales 0–100 onto the wheel's 0–290 range with integer math: 87 gives 25230 / 100 = 252.
     */
    private void setMemoryProgress(int progress) {
        memoryProgressBar.setProgress(progress * 290 / 100);
    }

    /**
     * Set the first time onAdLoaded runs, so the results view refreshes its native ads just one
     * time.
     */
    boolean hasHandledAd = false;

    private void showNativeAdFallback() {
        showNativeAd();
    }

    /**
     * When the fade-out ends, the state becomes 2 and mode 23 passes through switchMode, so the
     * completed results can be preceded by an interstitial.
     */
    public void dismissRunningApps() {
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                screenState = 2;
                switchMode(23);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        runningAppsView.setVisibility(View.GONE);
        runningAppsView.startAnimation(animation);
    }

    /**
     * Posted only through scheduleUpdate, which keeps at most one pending load.
     */
    private final Runnable loadChartRunnable = () -> {
        refreshData();
    };

    /**
     * Tied to this activity's lifecycle, so system back goes through handleBack.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    public void applyFonts() {
        fontHelper.applyBold(findViewById(R.id.title_actionbar));
        fontHelper.applyRegular(findViewById(R.id.tv_ad_loading));
        fontHelper.applyRegular(findViewById(R.id.tv_apps_scanning));
        fontHelper.applyBold(findViewById(R.id.tv_got_it));
        fontHelper.applyBold(findViewById(R.id.tv_label_app_running));
        fontHelper.applyBold(appCountView);
        fontHelper.applyBold(findViewById(R.id.tv_memory_used_value));
        fontHelper.applyRegular(findViewById(R.id.tv_memory_used));
        fontHelper.applyBold(findViewById(R.id.tv_memory_info));
        fontHelper.applyBold(findViewById(R.id.tv_memory));
        fontHelper.applyBold(findViewById(R.id.tv_memory_free_value));
        fontHelper.applyRegular(findViewById(R.id.tv_memory_free));
        fontHelper.applyBold(findViewById(R.id.tv_memory_total_value));
        fontHelper.applyRegular(findViewById(R.id.tv_memory_total));
        fontHelper.applyRegular(findViewById(R.id.tv_ram_min));
        fontHelper.applyRegular(findViewById(R.id.tv_ram_max));
        fontHelper.applyRegular(findViewById(R.id.tv_6h));
        fontHelper.applyRegular(findViewById(R.id.tv_1h));
        fontHelper.applyRegular(findViewById(R.id.tv_15p));
        fontHelper.applyRegular(findViewById(R.id.tv_3_days));
    }

    /**
     * memoryReporter is created before refreshData so the panel gets its series on the first load.
     * The 15-minute button starts selected, matching the default timeWindowMinutes.
     */
    public void initViews() {
        scanningView = findViewById(R.id.sub_view_battery_scanning);
        scanAnimationView = findViewById(R.id.anim_apps_scanning);
        scanningAppsText = findViewById(R.id.tv_apps_scanning);
        runningAppsView = findViewById(R.id.sub_view_running_apps);
        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        findViewById(R.id.btn_ram_percent).setOnClickListener(clickListener);
        findViewById(R.id.btn_ram_value).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_ram).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        appListView = findViewById(R.id.recycler_view_app_usage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.appListAdapter = new AppsUsageAdapter(this, fontHelper, appsToShow);
        this.appListAdapter.setAdapterPosClickCallback(position -> {
            openAppDetails(position);
        });
        appListView.setLayoutManager(layoutManager);
        appListView.setAdapter(appListAdapter);
        usedMemoryValueView = findViewById(R.id.tv_memory_used_value);
        memoryInfoView = findViewById(R.id.tv_memory_info);
        freeMemoryValueView = findViewById(R.id.tv_memory_free_value);
        totalMemoryValueView = findViewById(R.id.tv_memory_total_value);
        appCountView = findViewById(R.id.tv_label_app_count);
        memoryProgressBar = findViewById(R.id.progress_bar_memory_info);
        memoryProgressBar.setPadding(0, 0, 0, 0);
        memoryProgressBar.setProgress(0);
        ramProgressBg = findViewById(R.id.view_bg_ram_progress);
        renewScanButton = findViewById(R.id.btn_renew_scan);
        renewScanButton.setOnClickListener(clickListener);
        memoryReporter = new BatteryInfoPanel(this, fontHelper);
        refreshData();
        threeDaysButton = findViewById(R.id.btn_3_days);
        sixHourButton = findViewById(R.id.btn_6h);
        oneHourButton = findViewById(R.id.btn_1h);
        fifteenMinButton = findViewById(R.id.btn_15p);

        threeDaysButton.setOnClickListener(clickListener);
        sixHourButton.setOnClickListener(clickListener);
        oneHourButton.setOnClickListener(clickListener);
        fifteenMinButton.setOnClickListener(clickListener);
        fifteenMinButton.setSelected(true);
    }

    /**
     * Sets the application-wide canShowOpenAd flag. Failures are ignored so a different Application
     * class cannot crash this screen.
     */
    public void setAdShowing(boolean value) {
        try {
            BatteryMAXApp app =  (BatteryMAXApp) getApplication();
            app.canShowOpenAd = value;
        } catch (Exception exception) {
        }
    }

    /**
     * Returns the current ad counter in the result, so the calling screen continues the same
     * count.
     */
    @Override
    public void finish() {
        try {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCounter);
            setResult(RESULT_OK, intent);
        } catch (Exception exception) {
        }

        super.finish();
    }

    public void applyStatusBarColor() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Extras are read before the helpers are built. setupNativeAd comes before initViews, and
     * setupChart after it, because the chart code uses views found there. loadAdConfig runs last
     * and replaces the default threshold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_apps);
        screenState = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            canCallBackHome = bundle.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
            fullAdCounter = bundle.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);
        }
        prefs = new BatteryDatabase(getApplicationContext());
        ramHistory = new RAMUsageData(getApplicationContext());
        adConfig = new AdsConfig(this);
        fontHelper = new FontManager(this);
        dialogs = new AppDialogs(this, fontHelper);
        scanController = new BatteryResultsView(this, prefs, fontHelper, 0);
        scanController.setResultsListener(() -> {
            goToBatteryMax();
        });
        setupNativeAd();
        initViews();
        applyFonts();
        applyStatusBarColor();

        if (SystemUtils.isUsageAccessGranted(this)) {
            playScanAnimation();
            startAppLoader();
        } else {
            startScan();
        }

        setupChart();
        registerBackCallback();
        loadAdConfig();
    }

    /**
     * Chooses between the limited and normal frequency from the ad config. The value becomes the
     * counter limit in switchMode.
     */
    public void loadAdConfig() {
        if (adConfig.isLimitAdFrequency()) {
            fullAdThreshold = adConfig.getMainFrequencyLimit();
        } else {
            fullAdThreshold = adConfig.getMainNormalFrequencyLimit();
        }
    }

    private InterstitialAdManager interstitialAd;

    /**
     * Every pending runnable is removed, and the handlers are nulled, so nothing touches views
     * after destruction. The pool is shut down; a task already running may still post, but
     * publishApps checks isDestroyed.
     */
    @Override
    public void onDestroy() {
        if (scanController != null) {
            scanController.resumeAds();
        }
        if (interstitialAd != null) {
            interstitialAd.destroyAll();
        }
        interstitialAd = null;
        if (chartLoadHandler != null) {
            chartLoadHandler.removeCallbacks(loadChartRunnable);
        }
        chartLoadHandler = null;
        if (updateHandler != null) {
            updateHandler.removeCallbacks(applyResultRunnable);
        }
        updateHandler = null;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = null;
        if (appLoader != null) {
            appLoader.shutdown();
        }
        appLoader = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * The flag is false while this screen is visible, and the change is broadcast. Registering the
     * receiver starts the sampling loop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (prefs != null) {
            prefs.saveStaticBoolean("KEY_CAN_UPDATE_RAM_INFO", false);
            sendUpdateBroadcast();
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The receiver is unregistered first, then the flag is set back to true and broadcast. The
     * already posted refreshRunnable keeps its 10-second repost.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(batteryReceiver);
        if (null != prefs) {
            prefs.saveStaticBoolean("KEY_CAN_UPDATE_RAM_INFO", true);
            sendUpdateBroadcast();
        }
    }

    /**
     * An existing LineData is reused: its sets are cleared and a new one is added.
     * buildChartEntries must run before setupYAxis, because the axis reads the recentSamples it
     * rebuilds. Exceptions are swallowed, including a null chart before setupChart.
     */
    public void updateChartData() {
        try {
            ChartData chartData = this.chartData;
            if (chartData != null) {
                chartData.clearValues();
                this.chartData.addDataSet(createDataSet(buildChartEntries()));
            } else {
                this.chartData = new LineData(createDataSet(buildChartEntries()));
            }

            setupYAxis();
            ramChart.setData(this.chartData);
            ramChart.notifyDataSetChanged();
            ramChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes a fixed line through Logger.d, then starts the activity. A null intent is ignored
     * after logging.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


}
