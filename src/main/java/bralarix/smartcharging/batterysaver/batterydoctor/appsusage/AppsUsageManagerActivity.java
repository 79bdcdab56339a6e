/*
 * Shows per-app usage statistics for either the last 24 hours or the last 7 days in a sortable
 * list, and may show a full-screen ad when the user switches between the two periods. onCreate
 * binds the views and then either starts loading or asks for usage access; two inner loader
 * classes each read one period on a background executor and post their result back to the main
 * looper, where they set the shared loaded flags. Clicks on the period toggles, the sort button
 * and the drawer's sort options change isLast24hSelected, isSortAscending and sortType, then
 * rebuild displayedUsage through applyFilter and sortUsageList. An ad counter received through the
 * launching intent is advanced here and handed back to the caller in finish.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.adapter.AppsUsageAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.material.navigation.NavigationView;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model.UsageInfoItem;

import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.scan.ScanAppUsageStatsInfo;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads2.InterstitialDisplayListener;
import app.ads2.InterstitialAdManager;

import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class AppsUsageManagerActivity extends AppCompatActivity {

    private final String logTag = "BM_AppUsage";
    private ArrayList<UsageInfoItem> last24hUsage = new ArrayList<>();
    private ArrayList<UsageInfoItem> last7DayUsage = new ArrayList<>();
    /**
     * This is the same list instance the adapter receives in bindViews, so it is always cleared
     * and refilled in place and never reassigned while the activity is alive.
     */
    private ArrayList<UsageInfoItem> displayedUsage = new ArrayList<>();

    private AppsUsageAdapter usageAdapter;
    private InterstitialAdManager fullScreenAdManager;
    private Last24hLoader last24hLoader;
    private Last7DayLoader last7DayLoader;
    private AppDialogs usageAccessHelper;

    private TextView last24hText;
    private TextView last7DayText;

    private FrameLayout last24hButton;
    private FrameLayout last7DayButton;

    private View sortButton;
    private ImageView sortIcon;

    private TextView filtersTitleText;
    private TextView filtersTypeText;
    private TextView filtersNameText;
    private TextView filtersLastUsedText;
    private TextView filtersScreenTimeText;
    private TextView sortByText;

    private FrameLayout renewScanButton;

    private View filtersButtonView;
    private View sortByNameButton;
    private View sortByLastUsedButton;
    private View sortByScreenTimeButton;

    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private LottieAnimationView loadingAnimation;

    /**
     * Chooses which period's list applyFilter copies into displayedUsage; the screen starts on the
     * 24-hour period.
     */
    private boolean isLast24hSelected = true;
    private boolean isSortAscending = true;
    /**
     * These two flags gate every sort and period click; the period switch clears both, and only
     * applyFilter or the loaders set them back to true.
     */
    private boolean isLast24hLoaded;
    private boolean isLast7DayLoaded;

    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            this::onSdkInitialized;

    private final ActivityResultLauncher<Intent> usageSettingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onSettingsResult
            );

    public final ActivityResultLauncher<Intent> usageAccessLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onUsageAccessResult
            );

    /**
     * Default number of period switches between ad attempts; updateFullAdThreshold replaces it
     * with a value from AdsConfig when ads are enabled.
     */
    private long fullAdThreshold = 3;
    /**
     * Counts period switches since the last ad attempt; it is seeded from the launching intent and
     * returned to the caller in finish.
     */
    private long fullAdCounter = 0;

    private FontManager typefaceHelper;
    private AdsConfig adConfig;

    // 0 = name, 1 = last used, 2 = screen time
    private int sortType = 2;

    /**
     * Incremented only when a full-screen ad was actually displayed; once it exceeds 1,
     * showResultsAfterDelay stops trying to show ads in this activity.
     */
    private int fullAdShownCount = 0;

    /**
     * An open end drawer takes priority, so back closes the filter drawer first and finishes the
     * activity only on a second press.
     */
    private void handleBackPress() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            finish();
        }
    }

    /**
     * Moves the screen into the "no access" state: the rescan button becomes visible and the
     * loading animation is hidden.
     */
    public void showNoUsageAccess(){
        renewScanButton.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.INVISIBLE);
        setAppOpenAdSkipped(true);
    }

    public void registerBackCallback(){
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBackPress();
                    }
                });
    }

    /**
     * The drawer header views may never have been found in bindViews, so the calls on them sit in
     * their own try block and a failure there does not undo the fonts already applied.
     */
    public void applyFonts() {
        typefaceHelper.applyBold(
                (TextView) findViewById(R.id.title_actionbar)
        );
        typefaceHelper.applyRegular(
                (TextView) findViewById(R.id.tv_last_24h)
        );
        typefaceHelper.applyRegular(
                (TextView) findViewById(R.id.tv_last_7day)
        );
        typefaceHelper.applyRegular(
                (TextView) findViewById(R.id.tv_filters_type)
        );
        typefaceHelper.applyRegular(
                (TextView) findViewById(R.id.tv_ad_loading)
        );

        try{
            typefaceHelper.applyBold(filtersTitleText);
            typefaceHelper.applyBold(sortByText);
            typefaceHelper.applyRegular(filtersNameText);
            typefaceHelper.applyRegular(filtersLastUsedText);
            typefaceHelper.applyRegular(filtersScreenTimeText);
        }
        catch (Exception exception){

        }
    }

    /**
     * Must run after typefaceHelper is created, because the adapter takes it, and before
     * applyFonts, which uses the header fields assigned here.
     */
    public void bindViews(){
        findViewById(R.id.btn_back).setOnClickListener(clickListener);

        filtersButtonView = findViewById(R.id.view_btn_filters);
        // The filters button and the sort button stay hidden until Last24hLoader.onLoadFinished
        // fades them in, so no sort can be requested before any data exists.
        filtersButtonView.setVisibility(View.GONE);

        loadingAnimation = (LottieAnimationView) findViewById(R.id.lottie_loading);

        last24hText = (TextView) findViewById(R.id.tv_last_24h);
        last7DayText = (TextView) findViewById(R.id.tv_last_7day);

        last24hButton = (FrameLayout) findViewById(R.id.btn_last_24h);
        last7DayButton = (FrameLayout) findViewById(R.id.btn_last_7day);

        sortButton = (View) findViewById(R.id.btn_sort);
        sortIcon = (ImageView) findViewById(R.id.img_btn_sort);

        sortButton.setOnClickListener(clickListener);
        sortButton.setVisibility(View.INVISIBLE);

        renewScanButton = (FrameLayout) findViewById(R.id.btn_renew_scan);
        
        last24hButton.setOnClickListener(clickListener);
        last7DayButton.setOnClickListener(clickListener);

        renewScanButton.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recycler_view_app_usage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The adapter shares displayedUsage, so sortUsageList only needs to reorder that list and
        // then notify the adapter.
        usageAdapter = new AppsUsageAdapter(
                this,
                typefaceHelper,
                displayedUsage
        );

        // The position the adapter reports indexes into displayedUsage, so it refers to the row in
        // the current sort order.
        usageAdapter.setAdapterPosClickCallback(
                (pos) -> openAppSettings(pos)
        );

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(usageAdapter);

        filtersTypeText = (TextView) findViewById(R.id.tv_filters_type);
        findViewById(R.id.btn_filter_menu).setOnClickListener(clickListener);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        NavigationView navigationView = findViewById(R.id.navigationView);

        if(navigationView.getHeaderCount() > 0) {
            try{
                filtersTitleText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                sortByText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                filtersNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                filtersLastUsedText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_last_used);
                filtersScreenTimeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_screen_time);

                sortByNameButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                sortByLastUsedButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_last_used);
                sortByScreenTimeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_screen_time);

                // Preselects the screen-time option to match the default sortType of 2.
                sortByScreenTimeButton.setSelected(true);

                sortByNameButton.setOnClickListener(clickListener);
                sortByLastUsedButton.setOnClickListener(clickListener);
                sortByScreenTimeButton.setOnClickListener(clickListener);
            }
            catch (Exception exception){

            }
        }
    }

    /**
     * Writes the application's canShowOpenAd flag directly; if the application is not a
     * BatteryMAXApp, the cast exception is swallowed and nothing changes.
     */
    public void setAppOpenAdSkipped(boolean skip){
        try{
            ((BatteryMAXApp) getApplication()).canShowOpenAd = skip;
        }
        catch (Exception exception){

        }
    }

    public void applyStatusBarColors(){
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Ad frequency depends on whether AdsConfig reports limited frequency; either value becomes
     * the threshold compared against fullAdCounter.
     */
    public void updateFullAdThreshold(){
        if(adConfig.isLimitAdFrequency()){
            fullAdThreshold = adConfig.getMainFrequencyLimit();
        }
        else{
            fullAdThreshold = adConfig.getMainNormalFrequencyLimit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);

        adConfig = new AdsConfig(this);
        typefaceHelper = new FontManager(getApplicationContext());
        usageAccessHelper = new AppDialogs(this, typefaceHelper);

        Bundle extras = getIntent().getExtras();

        // A positive incoming counter is advanced by one to count this screen's opening, while a
        // counter of 0 stays at 0, so the first period switch here is an ad attempt.
        if(extras != null){
            fullAdCounter = extras.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);

            if(fullAdCounter > 0){
                fullAdCounter += 1;
            }
        }

        bindViews();
        applyFonts();
        applyStatusBarColors();
        registerBackCallback();

        // Without usage access the loaders would return nothing useful, so the permission dialog
        // is shown instead, and its result resumes loading in onUsageAccessResult.
        if (SystemUtils.isUsageAccessGranted(this)) {
            startUsageLoading();
        }
        else{
            requestUsageAccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each list is cleared and then nulled; the loaders' executors are only shut down, so a
        // scan already running is not interrupted.
        if(last24hUsage != null){
            last24hUsage.clear();
        }
        last24hUsage = null;

        if(last7DayUsage != null){
            last7DayUsage.clear();
        }
        last7DayUsage = null;

        if(displayedUsage != null){
            displayedUsage.clear();
        }
        displayedUsage = null;

        if(fullScreenAdManager != null){
            fullScreenAdManager.destroyAll();
        }
        fullScreenAdManager = null;

        if(last7DayLoader != null){
            last7DayLoader.shutdownExecutor();
        }
        last7DayLoader = null;

        if(last24hLoader != null){
            last24hLoader.shutdownExecutor();
        }

        last24hLoader = null;

        System.gc();
    }

    /**
     * Reports the current ad counter to the caller as an OK result before finishing, so the count
     * carries over to the next screen.
     */
    @Override
    public void finish(){
        try{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCounter);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        catch (Exception exception){

        }

        super.finish();
    }

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = (v) -> onFilterClick(v);

    private void onFilterClick(View v){
        switch (v.getId()) {
            case R.id.btn_back:
                handleBackPress();
                break;

            case R.id.btn_filter_menu:
                drawerLayout.openDrawer(GravityCompat.END);
                break;

            case R.id.btn_sort_by_name:
                // Sort changes are ignored while either loaded flag is false, which covers both
                // the initial load and the pending delay after a period switch.
                if (isLast24hLoaded && isLast7DayLoaded) {
                    sortType = 0;
                    sortUsageList();
                }
                break;

            case R.id.btn_sort_by_last_used:
                if (isLast24hLoaded && isLast7DayLoaded) {
                    sortType = 1;
                    sortUsageList();
                }
                break;

            case R.id.btn_sort_by_screen_time:
                if (isLast24hLoaded && isLast7DayLoaded) {
                    sortType = 2;
                    sortUsageList();
                }
                break;

            case R.id.btn_sort:
                if (isLast24hLoaded && isLast7DayLoaded) {
                    // Toggling the direction also flips the sort icon vertically (rotationX 0 or
                    // 180), then sorts the current list again.
                    isSortAscending = !isSortAscending;

                    if(isSortAscending){
                        sortIcon.setRotationX(0);
                    }
                    else{
                        sortIcon.setRotationX(180);
                    }

                    sortUsageList();
                }
                break;

            case R.id.btn_last_24h:
                // Ignored while a switch is still pending or when this period is already shown;
                // both checks keep repeated taps from scheduling extra delayed refreshes.
                if (!isLast24hLoaded) {
                    break;
                }

                if (isLast24hSelected) {
                    break;
                }

                isLast24hSelected = true;

                last24hButton.setBackgroundResource(R.drawable.bg_button_round_blue);
                last7DayButton.setBackgroundResource(R.drawable.bg_btn_filters);

                last24hButton.requestLayout();
                last7DayButton.requestLayout();

                last24hText.setTextColor(getResources().getColor(R.color.color_white));
                last7DayText.setTextColor(getResources().getColor(R.color.color_text_item_sub));

                // Clearing both flags locks out further sort and period clicks until applyFilter
                // runs, either after the delay or after an ad is dismissed.
                isLast24hLoaded = false;
                isLast7DayLoaded = false;

                loadingAnimation.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                // The no-argument Handler binds to the calling thread's looper, which here is the
                // main thread, so showResultsAfterDelay runs on the UI thread one second later.
                new Handler()
                        .postDelayed(
                                this::showResultsAfterDelay,
                                1000
                        );
                break;

            case R.id.btn_last_7day:
                if (!isLast7DayLoaded) {
                    break;
                }

                if (!isLast24hSelected) {
                    break;
                }

                isLast24hSelected = false;

                last24hButton.setBackgroundResource(R.drawable.bg_btn_filters);
                last7DayButton.setBackgroundResource(R.drawable.bg_button_round_blue);

                last24hText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
                last7DayText.setTextColor(getResources().getColor(R.color.color_white));

                last24hButton.requestLayout();
                last7DayButton.requestLayout();

                isLast24hLoaded = false;
                isLast7DayLoaded = false;

                loadingAnimation.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                new Handler()
                        .postDelayed(
                                this::showResultsAfterDelay,
                                1000
                        );
                break;

            // Hides the rescan button and shows the loading animation before asking for access
            // again; onUsageAccessResult decides what happens next.
            case R.id.btn_renew_scan:
                renewScanButton.setVisibility(View.GONE);
                loadingAnimation.setVisibility(View.VISIBLE);

                requestUsageAccess();
                break;
        }
    }

    /**
     * Names are compared ignoring case, so "app" and "App" sort together.
     */
    private static int compareNameAsc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return a.appName.compareToIgnoreCase(b.appName);
    }

    private static int compareNameDesc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return b.appName.compareToIgnoreCase(a.appName);
    }

    /**
     * Long.compare is used instead of subtracting the values, which avoids int overflow on large
     * timestamps and durations.
     */
    private static int compareLastUsedDesc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return Long.compare(b.lastTimeUsed, a.lastTimeUsed);
    }

    private static int compareLastUsedAsc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return Long.compare(a.lastTimeUsed, b.lastTimeUsed);
    }

    private static int compareScreenTimeDesc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return Long.compare(b.totalTimeUsed, a.totalTimeUsed);
    }

    private static int compareScreenTimeAsc(
            UsageInfoItem a,
            UsageInfoItem b
    ) {
        return Long.compare(a.totalTimeUsed, b.totalTimeUsed);
    }

    /**
     * A manager is created only when ShowAdsPrefs allows ads; if construction throws,
     * fullScreenAdManager stays null, and showResultsAfterDelay then applies the filter without an
     * ad attempt.
     */
    private void loadFullScreenAd(){
        if(BillingDataSource.ShowAdsPrefs.shouldShowAds(this)){
            try{
                fullScreenAdManager = new InterstitialAdManager(
                        this,
                        adConfig,
                        false,
                        logTag
                );

                fullScreenAdManager.setDisplayListener(new InterstitialDisplayListener() {
                    @Override
                    public void onAdShowed() {

                    }

                    // showResultsAfterDelay returns without applying the filter when it shows an
                    // ad, so the list is rebuilt here whether or not the ad was actually
                    // displayed.
                    @Override
                    public void onDismissed(boolean isDisplayed) {
                        if(isDisplayed){
                            if(fullScreenAdManager != null){
                                fullScreenAdManager.resetFullShowTime();
                            }

                            fullAdShownCount += 1;

                            // Setting the counter to 5 means that, with a threshold of 5 or less,
                            // the next switch resets it to 0 and attempts an ad again, subject to
                            // the manager's cooldown and the fullAdShownCount cap.
                            fullAdCounter = 5;
                        }

                        applyFilter();
                    }
                });
            }
            catch (Exception exception){

            }
        }
    }

    /**
     * Calls initAds on the manager when one exists; the ad-init callbacks below route here.
     */
    private void releaseFullScreenAd(){
        if(fullScreenAdManager != null){
            fullScreenAdManager.initAds();
        }
    }

    /**
     * Existing loader instances are reused; both periods are read at startup, so a later period
     * switch only copies the list that is already loaded.
     */
    private void startUsageLoading(){
        initAppLovin();

        if(last24hLoader == null){
            last24hLoader = new Last24hLoader();
        }
        last24hLoader.startLoading();

        if(last7DayLoader == null){
            last7DayLoader = new Last7DayLoader();
        }
        last7DayLoader.startLoading();
    }

    /**
     * Rebuilds displayedUsage from the selected period, sorts it, scrolls to the top, and reopens
     * sorting and period clicks by setting both loaded flags to true; an exception leaves them
     * false.
     */
    private void applyFilter(){
        try{
            displayedUsage.clear();

            if(isLast24hSelected){
                displayedUsage.addAll(last24hUsage);
            }
            else{
                displayedUsage.addAll(last7DayUsage);
            }

            sortUsageList();

            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(0);

            isLast24hLoaded = true;
            isLast7DayLoaded = true;
        }
        catch (Exception exception){

        }
    }

    /**
     * With a threshold of 3 and counter 1, the list is shown and the counter becomes 2, then 3; on
     * the next switch 3 reaches the threshold, is reset to 0, and an ad is tried. If the ad is
     * ready and passes its cooldown, the counter becomes 1 and the list waits for onDismissed.
     * Otherwise the list is shown at once and the counter stays 0, so the next switch tries again.
     * When no manager exists, the counter just keeps counting.
     */
    private void showResultsAfterDelay() {
        // The delayed post can fire after the user has left, so no views are touched once the
        // activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try{
            loadingAnimation.setVisibility(View.GONE);

            if(fullAdShownCount > 1) {
                applyFilter();

                return;
            }

            if(fullAdCounter >= fullAdThreshold){
                fullAdCounter = 0;
            }

            if(fullAdCounter == 0){
                if(fullScreenAdManager != null){
                    if(fullScreenAdManager.isAdReady() && fullScreenAdManager.showIfCooldownPassed()){
                        fullAdCounter += 1;

                        return;
                    }

                    applyFilter();

                    return;
                }
            }

            applyFilter();
            fullAdCounter += 1;
        }
        catch (Exception exception){

        }
    }

    /**
     * The result of the dialog's settings request arrives in onUsageAccessResult through
     * usageAccessLauncher.
     */
    private void requestUsageAccess() {
        setAppOpenAdSkipped(false);

        usageAccessHelper.showRequestPermissionApp(
                null,
                null,
                true,
                usageAccessLauncher,
                false
        );
    }

    /**
     * For last used and screen time, isSortAscending true selects the Desc comparator, so the
     * default state lists the largest values first; for name, true sorts from A to Z.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void sortUsageList(){
        if(sortType == 0){
            filtersTypeText.setText(R.string.filter_sort_type_name);

            sortByNameButton.setSelected(true);
            sortByLastUsedButton.setSelected(false);
            sortByScreenTimeButton.setSelected(false);

            if(isSortAscending){
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareNameAsc(a, b)
                );
            }
            else{
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareNameDesc(a, b)
                );
            }
        }
        else if(sortType == 1){
            filtersTypeText.setText(R.string.filter_sort_type_last_used);

            sortByNameButton.setSelected(false);
            sortByLastUsedButton.setSelected(true);
            sortByScreenTimeButton.setSelected(false);

            if(isSortAscending){
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareLastUsedDesc(a, b)
                );
            }
            else{
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareLastUsedAsc(a, b)
                );
            }
        }
        else if(sortType == 2){
            filtersTypeText.setText(R.string.filter_sort_type_screen_time);

            sortByNameButton.setSelected(false);
            sortByLastUsedButton.setSelected(false);
            sortByScreenTimeButton.setSelected(true);

            if(isSortAscending){
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareScreenTimeDesc(a, b)
                );
            }
            else{
                Collections.sort(
                        displayedUsage,
                        (a, b) -> compareScreenTimeAsc(a, b)
                );
            }
        }

        // The adapter is told the sort type and then fully refreshed, because the whole list was
        // reordered in place.
        usageAdapter.setSortType(sortType);
        usageAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early without ads, which leaves fullScreenAdManager null; otherwise the threshold is
     * set and a manager is created before the SDK's mediation provider is set.
     */
    private void initAppLovin(){
        if(!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)){
            return;
        }

        updateFullAdThreshold();
        loadFullScreenAd();

        try{
            AppLovinSdk.getInstance(this);

            if(false) {
                onAdInitFailed();
            }
            else{
                AppLovinSdk.getInstance(this)
                        .setMediationProvider(
                                AppLovinMediationProvider.MAX
                        );
            }
        }
        catch (Exception exception){
            // Any exception from the SDK calls falls back to releaseFullScreenAd.
            onAdInitFailed();
        }
    }

    private void onAdInitFailed(){
        releaseFullScreenAd();
    }

    /**
     * Takes the same path as an init failure, so it only calls releaseFullScreenAd.
     */
    private void onSdkInitialized(
            AppLovinSdkConfiguration configuration
    ){
        onAdInitFailed();
    }

    /**
     * Returning from the app details screen sets the application's canShowOpenAd flag back to
     * true.
     */
    private void onSettingsResult(
            ActivityResult result
    ){
        setAppOpenAdSkipped(true);
    }

    /**
     * The flag is set to false before leaving for system settings; a position outside
     * displayedUsage throws and is swallowed, so no settings screen opens.
     */
    private void openAppSettings(int position){
        try{
            setAppOpenAdSkipped(false);

            Uri uri = Uri.parse("package:" + displayedUsage.get(
                    position
            ).packageName);

            Intent intent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            );

            intent.setData(uri);
            usageSettingsLauncher.launch(intent);
        }
        catch (Exception ignored){

        }
    }

    /**
     * If access is still denied, the rescan button is shown again so the user can retry; in both
     * cases canShowOpenAd is set back to true afterwards.
     */
    private void onUsageAccessResult(
            ActivityResult result
    ){
        if (SystemUtils.isUsageAccessGranted(this)) {
            startUsageLoading();
        }
        else{
            renewScanButton.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.INVISIBLE);
        }

        setAppOpenAdSkipped(true);
    }

    /**
     * Reads 24-hour usage on a background executor into last24hUsage, then finishes on the main
     * looper, where it fills displayedUsage and shows the list for the first time.
     */
    public class Last24hLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void shutdownExecutor(){
            executor.shutdown();
        }

        public void startLoading() {
            onLoadStart();

            executor.execute(() -> {
                loadUsage();
            });
        }

        /**
         * Runs on the executor thread; the list is cleared first, so a repeated load does not
         * append to earlier results.
         */
        private void loadUsage(){
            ScanAppUsageStatsInfo loader = null;

            try {
                isLast24hLoaded = false;
                last24hUsage.clear();

                loader = new ScanAppUsageStatsInfo(
                        getApplicationContext(),
                        false
                );

                last24hUsage.addAll(loader.getAppUsageStatsInfo(ScanAppUsageStatsInfo.TIME_24H));
            }
            catch (Exception exception){

            }
            finally {
                // Released in finally, so the loader is freed even when getAppUsageStatsInfo throws.
                if(loader != null){
                    loader.onDestroy();
                }
            }

            // Posted even when the scan throws, so the UI always leaves the loading state,
            // possibly with an empty list.
            mainHandler.post(this::onLoadFinished);
        }

        @SuppressLint("NotifyDataSetChanged")
        protected void onLoadFinished(){
            // The result can arrive after the activity has closed; the check skips view updates on
            // a finishing or destroyed activity.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            try{
                // Only this period's flag is set here; sorting stays locked until Last7DayLoader
                // has also finished.
                isLast24hLoaded = true;

                displayedUsage.clear();
                displayedUsage.addAll(last24hUsage);

                sortUsageList();

                loadingAnimation.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                usageAdapter.notifyDataSetChanged();

                // One animation instance is started on both the filters button and the sort
                // button, so they fade in together.
                Animation animFadeInSecond = AnimationUtils.loadAnimation(
                        getApplicationContext(),
                        R.anim.anim_fade_in
                );

                filtersButtonView.setVisibility(View.VISIBLE);
                filtersButtonView.startAnimation(animFadeInSecond);
                sortButton.setVisibility(View.VISIBLE);
                sortButton.startAnimation(animFadeInSecond);
            }
            catch (Exception exception){

            }
        }

        protected void onLoadStart(){

        }
    }

    /**
     * Reads 7-day usage into last7DayUsage in the same way as Last24hLoader, but its completion
     * only marks the data as loaded; the list appears when the user selects the 7-day period.
     */
    public class Last7DayLoader {
        private final ExecutorService executor = Executors.newFixedThreadPool(5);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void shutdownExecutor(){
            executor.shutdown();
        }

        public void startLoading() {
            onLoadStart();

            executor.execute(() -> {
                loadUsage();
            });
        }

        private void loadUsage(){
            ScanAppUsageStatsInfo loader = null;

            try {
                isLast7DayLoaded = false;
                last7DayUsage.clear();

                loader = new ScanAppUsageStatsInfo(
                        getApplicationContext(),
                        false
                );

                last7DayUsage.addAll(loader.getAppUsageStatsInfo(ScanAppUsageStatsInfo.TIME_7DAY));
            }
            catch (Exception exception){

            }
            finally {
                if(loader != null){
                    loader.onDestroy();
                }
            }

            mainHandler.post(this::onLoadFinished);
        }

        protected void onLoadFinished(){
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Setting this flag, together with the 24-hour one, is what enables the sort options
            // and the 7-day button.
            isLast7DayLoaded = true;
        }

        protected void onLoadStart(){

        }
    }
}
