/*
 * Shows a detail panel for one installed app inside AppsManagerActivity. The constructor finds the
 * views, wires one shared click listener and styles the storage ring chart; showAppInfoDetail then
 * fills the views from an ItemAppInfo, stores the two result launchers and slides the panel in.
 * The stored item and launchers are state that the click and spinner listeners read, so
 * showAppInfoDetail must run before any button or spinner callback. Buttons hand off to the system
 * settings, uninstall, share or launch screens, and hideSubViewAppDetail fades the panel out.
 * Native ad loading, reloading and teardown go through a NativeAdsView that is looked up on first
 * use.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.subview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;

import com.applovin.sdk.AppLovinSdk;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter.AdapterUsageTime;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubViewInfoAppDetail {
    private Activity mActivity;
    private View subViewDetailApp;
    private NestedScrollView viewScroll;
    private AppCompatSpinner mSpinnerQuestion;
    /**
     * Both launchers come from the caller of showAppInfoDetail; sharing uses mResultLauncherInfo,
     * while app details, force stop and uninstall all use mRequestUninstallApp.
     */
    private ActivityResultLauncher<Intent> mResultLauncherInfo;
    private ActivityResultLauncher<Intent> mRequestUninstallApp;
    /**
     * The app currently shown; null until showAppInfoDetail runs, and read by every button and
     * spinner callback.
     */
    private ItemAppInfo mApplicationInfoItem;
    private TextView tvAppName, tvAppVersionName, tvTotalSize, tvCacheSize, tvDataSize, tvPackageSize;
    private TextView tvAppType, tvPackageName, tvDateInstall, tvDateUpdated, tvLastOpen, tvTotalTimeSpent;
    private PieChart mChartStorageInfo;
    private ImageView iconApp;
    private NativeAdsView mNativeAdsView;
    /**
     * Identifier handed to NativeAdsView.loadNativeAds.
     */
    private final String TAG = "BM_InfoApp";

    /**
     * Field initializers, including mOnClickListener, run before this body, so initView can attach
     * the listener; initChartCount must follow initView because it styles the chart view that
     * initView looks up.
     */
    public SubViewInfoAppDetail(Activity mActivity) {
        this.mActivity = mActivity;
        //Init View
        initView();
        initChartCount();
    }

    /**
     * Used after opening the system app-details screen: after 500 ms it re-enables the drawer
     * swipe and hides the panel at once, with no fade, unlike hideSubViewAppDetail.
     */
    private void hideViewAppDetail() {
        new Handler().postDelayed(() -> {
            ((AppsManagerActivity)mActivity).enableDrawerSwipe();
            subViewDetailApp.setVisibility(View.GONE);
        }, 500);
    }

    /**
     * Looks up every child view from the activity layout, so the layout must already be set; the
     * panel starts hidden.
     */
    private void initView() {
        subViewDetailApp = mActivity.findViewById(R.id.sub_view_detail_app);
        subViewDetailApp.setVisibility(View.GONE);
        viewScroll = mActivity.findViewById(R.id.view_scroll);
        View mBtnBack = mActivity.findViewById(R.id.btn_back_more_info);
        View mBtnAppDetail = mActivity.findViewById(R.id.btn_app_detail);
        View mBtnOpenApp = mActivity.findViewById(R.id.btn_open_app);
        View mBtnForceStop = mActivity.findViewById(R.id.btn_force_stop);
        View mBtnShare = mActivity.findViewById(R.id.btn_share);
        View mBtnUninstall = mActivity.findViewById(R.id.btn_uninstall_info);
        View mViewSpinner = mActivity.findViewById(R.id.view_spinner_dropdown);

        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnAppDetail.setOnClickListener(mOnClickListener);
        mBtnOpenApp.setOnClickListener(mOnClickListener);
        mBtnForceStop.setOnClickListener(mOnClickListener);
        mBtnShare.setOnClickListener(mOnClickListener);
        mBtnUninstall.setOnClickListener(mOnClickListener);
        mViewSpinner.setOnClickListener(mOnClickListener);

        iconApp = mActivity.findViewById(R.id.icon_app);
        tvAppName = mActivity.findViewById(R.id.tv_title);
        tvAppVersionName = mActivity.findViewById(R.id.tv_version_name);
        tvTotalSize = mActivity.findViewById(R.id.tv_total_size_values);
        tvCacheSize = mActivity.findViewById(R.id.tv_cache_size_values);
        tvDataSize = mActivity.findViewById(R.id.tv_data_size_values);
        tvPackageSize = mActivity.findViewById(R.id.tv_package_size_values);
        tvAppType = mActivity.findViewById(R.id.tv_app_type);
        tvPackageName = mActivity.findViewById(R.id.tv_package_name);
        tvDateInstall = mActivity.findViewById(R.id.tv_date_values);
        tvDateUpdated = mActivity.findViewById(R.id.tv_date_updated_values);
        mSpinnerQuestion = mActivity.findViewById(R.id.spinner_usage_time);
        // Spinner rows in order: position 0 is the last 24 hours and position 1 the last 7 days;
        // onItemSelected relies on this order.
        List<String> arrayList = new ArrayList<>();
        arrayList.add(mActivity.getString(R.string.category_title_last_24_hrs));
        arrayList.add(mActivity.getString(R.string.category_title_last_7_days));
        tvLastOpen = mActivity.findViewById(R.id.tv_last_open_time);
        tvTotalTimeSpent = mActivity.findViewById(R.id.tv_time_spent_value);
        AdapterUsageTime mUsageTimeAdapter = new AdapterUsageTime(mActivity, arrayList);
        mSpinnerQuestion.setAdapter(mUsageTimeAdapter);
        mSpinnerQuestion.setSelection(0);
        mSpinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching period rewrites both usage fields from the matching pair of item
                // fields; a last-used time of 0 shows the never-used label instead of a formatted
                // time.
                if(position == 0) {
                    if(mApplicationInfoItem.lastTimeUsed24H == 0) {
                        tvLastOpen.setText(R.string.label_last_used_never);
                    } else {
                        tvLastOpen.setText(Utils.formatLastTimeUsed(mApplicationInfoItem.lastTimeUsed24H));
                    }
                    tvTotalTimeSpent.setText(Utils.millisToHoursMinutes(mApplicationInfoItem.totalTimeUsed24H));
                }else if(position == 1) {
                    if(mApplicationInfoItem.lastTimeUsed7D == 0) {
                        tvLastOpen.setText(R.string.label_last_used_never);
                    } else {
                        tvLastOpen.setText(Utils.formatLastTimeUsed7D(mApplicationInfoItem.lastTimeUsed7D));
                    }
                    tvTotalTimeSpent.setText(Utils.millisToHoursMinutes(mApplicationInfoItem.totalTimeUsed7D));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mChartStorageInfo = mActivity.findViewById(R.id.chart_space_info);
    }

    /**
     * Builds the three-slice ring in the order cache, data, package, matching the color list
     * below. Each value is truncated to int and raised to at least 2 so a tiny share still draws a
     * visible slice; slices are drawn in proportion to the sum of the three values, so raising one
     * slightly shrinks the others.
     */
    private void setDataChart(float mCachePercent, float mDatabasePercent, float mPackagePercent) {
        // For example 0.7 becomes 2, 1.9 (int 1) becomes 2, and 2.5 is left alone here but enters
        // its entry as 2.
        if((int) mDatabasePercent < 2) {//-> set Show 2% if percent < 2%
            mDatabasePercent = 2;
        }

        if((int) mCachePercent < 2) {
            mCachePercent = 2;
        }

        if((int) mPackagePercent < 2) {
            mPackagePercent = 2;
        }

        ArrayList<PieEntry> entries = new ArrayList<>();

        // X indices 0, 1 and 2 tie each entry to its position, matching the order of the colors
        // added below.
        PieEntry enCache = new PieEntry((int) mCachePercent);
        enCache.setX(0);

        PieEntry enData = new PieEntry((int) mDatabasePercent );
        enData.setX(1);

        PieEntry enPackage = new PieEntry((int) mPackagePercent);
        enPackage.setX(2);

        entries.add(enCache);
        entries.add(enData);
        entries.add(enPackage);

        // Empty label, as the legend is disabled in initChartCount.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(mActivity.getResources().getColor(R.color.color_chart_cache));
        colors.add(mActivity.getResources().getColor(R.color.color_chart_data));
        colors.add(mActivity.getResources().getColor(R.color.color_chart_package));

        dataSet.setColors(colors);

        // Slice values are not drawn; the sizes appear in the text views instead.
        dataSet.setDrawValues(false);
        //create pie data object
        PieData pieData = new PieData(dataSet);
        //set data to chart
        mChartStorageInfo.setData(pieData);
        //undo all highlights
        mChartStorageInfo.highlightValues(null);
        // Each call replays a 1.5 second fill animation, so the ring animates every time a new app
        // is shown.
        mChartStorageInfo.animateY(1500, Easing.EaseInOutQuad);
        mChartStorageInfo.invalidate();
    }

    /**
     * One listener for all panel buttons, dispatched on view id; each branch reads
     * mApplicationInfoItem and the launchers stored by showAppInfoDetail.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_back_more_info:
                hideSubViewAppDetail();
                break;
            // Force stop and app details both open the system app-details settings page for the
            // package, where the user acts; the panel then closes after the delay in
            // hideViewAppDetail.
            case R.id.btn_force_stop:
            case R.id.btn_app_detail:
                // If launching throws, for example when no activity handles the intent, the error
                // is ignored and the panel stays open because the hide call is skipped.
                try {
                    ((AppsManagerActivity)mActivity).setCanShowAdForeground(false);
                    // A package: URI naming the app, the form the settings and delete intents
                    // take.
                    Uri packageURI = Uri.parse("package:" + mApplicationInfoItem.appPackage);
                    Intent detailIntent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            packageURI);
                    // Uses the same launcher as uninstall, so the caller's result handler runs
                    // when the user comes back.
                    mRequestUninstallApp.launch(detailIntent);
                    hideViewAppDetail();
                } catch (Exception e) {
                }
                break;
            case R.id.btn_open_app:
                openAppByPackageName(mApplicationInfoItem.appPackage);
                break;
            case R.id.btn_share:
                try {
                    shareLinkApplication(mApplicationInfoItem.appPackage);
                } catch (Exception e) {
                }
                break;
            case R.id.btn_uninstall_info:
                try {
                    ((AppsManagerActivity)mActivity).setCanShowAdForeground(false);
                    Uri packageURI = Uri.parse("package:" + mApplicationInfoItem.appPackage);
                    // ACTION_DELETE with the package URI asks the system to uninstall the app; the
                    // result returns to mRequestUninstallApp's callback, and the panel fades out
                    // straight away rather than after a delay.
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    mRequestUninstallApp.launch(uninstallIntent);//UNINSTALL app
                    hideSubViewAppDetail();
                } catch (Exception e) {
                }
                break;
            // The wrapper view around the spinner forwards taps so the whole row opens the
            // dropdown.
            case R.id.view_spinner_dropdown:
                mSpinnerQuestion.performClick();
                break;
        }
    };

    /**
     * Sends a plain-text share with a fixed subject and a store page address built from the
     * package name, through mResultLauncherInfo. If launching throws, setCanShowAdForeground is
     * set back to true because no other screen opened.
     */
    private void shareLinkApplication(String mPackageName) {
        try {
            ((AppsManagerActivity)mActivity).setCanShowAdForeground(false);
            Intent intentShareLink = new Intent(Intent.ACTION_SEND);
            intentShareLink.setType("text/plain");
            intentShareLink.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
            intentShareLink.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + mPackageName);
            mResultLauncherInfo.launch(intentShareLink);
        } catch (Exception e) {
            ((AppsManagerActivity)mActivity).setCanShowAdForeground(true);
        }
    }

    /**
     * Fades the panel out if it is visible and returns true; returns false when the view is absent
     * or already hidden, letting the caller tell whether it closed anything.
     */
    public boolean hideSubViewAppDetail() {
        if(subViewDetailApp != null && subViewDetailApp.getVisibility() == View.VISIBLE) {
            ((AppsManagerActivity)mActivity).enableDrawerSwipe();
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_out_300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subViewDetailApp.clearAnimation();
                    subViewDetailApp.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            // Visibility is set to GONE before the fade starts, and the animation's end callback
            // clears the animation and sets GONE again.
            subViewDetailApp.setVisibility(View.GONE);
            subViewDetailApp.startAnimation(animation);
            return true;
        }
        return false;
    }

    /**
     * Styles the ring once: percent values, no description, a transparent hole at 85% radius
     * leaving a thin ring, no center text or slice labels, and no touch rotation or tap
     * highlighting. The legend is configured but then disabled. Requires mChartStorageInfo from
     * initView.
     */
    public void initChartCount() {
        mChartStorageInfo.setUsePercentValues(true);
        mChartStorageInfo.getDescription().setEnabled(false);
        mChartStorageInfo.setExtraOffsets(0, 0, 0, 0);
        mChartStorageInfo.setDragDecelerationFrictionCoef(0.95f);

        mChartStorageInfo.setDrawHoleEnabled(true);
        mChartStorageInfo.setHoleColor(Color.TRANSPARENT);

        mChartStorageInfo.setTransparentCircleColor(Color.TRANSPARENT);
        mChartStorageInfo.setTransparentCircleAlpha(110);

        mChartStorageInfo.setHoleRadius(85f);
        mChartStorageInfo.setTransparentCircleRadius(85f);

        mChartStorageInfo.setDrawCenterText(false);

        mChartStorageInfo.setDrawEntryLabels(false);

        mChartStorageInfo.setRotationAngle(0);
        // disable rotation of the mChartStorageInfo by touch
        mChartStorageInfo.setRotationEnabled(false);
        mChartStorageInfo.setHighlightPerTapEnabled(false);

        // hide the legend
        Legend legend = mChartStorageInfo.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    /**
     * Runs its body only while mNativeAdsView is null. The view is looked up and kept before any
     * check, so later calls return at once even if this call skipped loading because the SDK was
     * not initialized or no network was available; reloadNativeAds covers later loads and
     * onDestroy resets the field. When billing reports ads are off, the ad card is hidden.
     */
    public void loadNativeAds() {
        if(mNativeAdsView == null) {
            mNativeAdsView = mActivity.findViewById(R.id.card_native_ad_2);
            if(BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                if (AppLovinSdk.getInstance(mActivity).isInitialized() && Utils.isNetworkAvailable(mActivity)) {
                    try {
                        // Load failures are swallowed so the panel still opens.
                        mNativeAdsView.loadNativeAds(TAG, false, false);
                    } catch (Exception e) {
                        //Load ADS fail
                    }
                }
            } else {
                if(mNativeAdsView != null) mNativeAdsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases the ad view and clears the field, so a later loadNativeAds looks the view up again.
     */
    public void onDestroy() {
        if(mNativeAdsView != null) mNativeAdsView.onDestroy();
        mNativeAdsView = null;
    }

    /**
     * getLaunchIntentForPackage returns null for apps without a launcher activity, and then
     * nothing opens, though the ad flag has already been cleared. NEW_TASK starts the target in
     * its own task.
     */
    public void openAppByPackageName(String packageName){
        ((AppsManagerActivity)mActivity).setCanShowAdForeground(false);
        PackageManager manager = mActivity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely((Activity) mActivity, i);
        }
    }

    /**
     * Refreshes bidding ads only after loadNativeAds has found the view, and only when ads are
     * enabled and a network is available.
     */
    public void reloadNativeAds() {
        if(mNativeAdsView != null) {
            if(BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                if (Utils.isNetworkAvailable(mActivity)) {
                    mNativeAdsView.reloadNativeBiddingAds();
                }
            }
        }
    }

    /**
     * Entry point for showing one app. Stores the item and the two launchers for the click
     * handlers, fills every text view for the default 24-hour period, draws the storage chart,
     * then makes the panel visible and slides it in. The drawer swipe stays disabled until one of
     * the hide paths re-enables it.
     */
    public void showAppInfoDetail(ItemAppInfo mItem, ActivityResultLauncher<Intent> mRequestUninstallApp, ActivityResultLauncher<Intent> mResultLauncherInfo) {
        ((AppsManagerActivity)mActivity).disableDrawerSwipe();
        //Load native ads
        loadNativeAds();
        // Each opening starts at the top even if the previous app was scrolled down.
        viewScroll.smoothScrollTo(0, 0);
        this.mApplicationInfoItem = mItem;
        this.mRequestUninstallApp = mRequestUninstallApp;
        this.mResultLauncherInfo = mResultLauncherInfo;
        // Apps without a loaded icon fall back to the launcher icon.
        if(mItem.iconApp != null) {
            iconApp.setImageDrawable(mItem.iconApp);
        } else {
            iconApp.setImageResource(R.drawable.ic_launcher);
        }
        tvAppName.setText(mApplicationInfoItem.appName);
        tvAppVersionName.setText(mApplicationInfoItem.versionName);
        tvTotalSize.setText(Formatter.formatFileSize(mActivity, mApplicationInfoItem.totalSize));
        tvCacheSize.setText(Formatter.formatFileSize(mActivity, mApplicationInfoItem.cacheSize));
        tvDataSize.setText(Formatter.formatFileSize(mActivity, mApplicationInfoItem.dataSize));
        tvPackageSize.setText(Formatter.formatFileSize(mActivity, mApplicationInfoItem.codeSize));

        //Last open Time
        if(mApplicationInfoItem.lastTimeUsed24H == 0) {
            tvLastOpen.setText(R.string.label_last_used_never);
        } else {
            tvLastOpen.setText(Utils.formatLastTimeUsed(mApplicationInfoItem.lastTimeUsed24H));
        }
        tvTotalTimeSpent.setText(Utils.millisToHoursMinutes(mApplicationInfoItem.totalTimeUsed24H));

        //App Type
        if(mApplicationInfoItem.isUserApp) {
            tvAppType.setText(R.string.installed_apps);
        } else {
            tvAppType.setText(R.string.system_app);
        }
        tvPackageName.setText(mApplicationInfoItem.appPackage);
        tvDateInstall.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.about_app_install_time), Utils.getInstallDate(mApplicationInfoItem.dateInstall)));
        tvDateUpdated.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.about_app_update_time), Utils.getInstallDate(mApplicationInfoItem.dateUpdated)));


        //Set Chart
        long mPackagePercent = (mApplicationInfoItem.codeSize * 100) / mApplicationInfoItem.totalSize;
        // Package and data shares are whole percentages of totalSize from integer division, with
        // the multiply by 100 done first to keep precision; cache takes the remainder rather than
        // coming from cacheSize. Example: totalSize 1000, codeSize 600 and dataSize 395 give 60
        // and 39, so cache is 1, which setDataChart then shows as 2.
        long mDatabasePercent = (mApplicationInfoItem.dataSize * 100) / mApplicationInfoItem.totalSize;
        long mCachePercent = 100 - mPackagePercent - mDatabasePercent;
        //Init Data for chart
        setDataChart(mCachePercent, mDatabasePercent, mPackagePercent);

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_from_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                subViewDetailApp.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        // The panel becomes visible before the slide-in starts; the end callback only clears the
        // animation.
        subViewDetailApp.setVisibility(View.VISIBLE);
        subViewDetailApp.startAnimation(animation);

        // Resets the spinner to the 24-hour row to match the text set above; if it was on the
        // 7-day row, onItemSelected fills the same 24-hour values again.
        mSpinnerQuestion.setSelection(0);
    }

    /**
     * Starts the activity unless the intent is null, in which case it does nothing.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
if(intent == null)return;

        activity.startActivity(intent);
    }
}
