/*
 * Drives a details panel for one installed app inside an AppsManagerActivity screen, which every
 * method that touches ads or skip flags casts the activity to. The constructor looks up the views,
 * attaches one shared click listener and styles the pie chart once. showApp then fills the panel
 * from an ItemAppInfo, stores the two result launchers that the buttons later use, and slides the
 * panel in. The buttons start system intents through those launchers. The hide paths fade the
 * panel out or hide it after a delay, and each one resumes the activity's ad layout that showApp
 * paused.
 */
package app.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter.AdapterUsageTime;
import app.battery.rate.SystemUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

/**
 * Holds view references for one activity, plus the item and launchers last passed to showApp,
 * which the click and spinner handlers read later.
 */
public class AppInfoPanel {
    private final String logTag = "BM_InfoApp";
    private View subViewDetail;
    private NestedScrollView scrollView;
    private ImageView iconView;
    private TextView titleView;
    private TextView versionView;
    private TextView totalSizeView;
    private TextView cacheSizeView;
    private TextView dataSizeView;
    private TextView packageSizeView;
    private TextView appTypeView;
    private TextView packageNameView;
    private TextView installDateView;
    private TextView updateDateView;
    private AppCompatSpinner usageSpinner;
    private TextView lastOpenView;
    private TextView timeSpentView;
    private PieChart pieChart;
    private Activity activity;
    private ItemAppInfo appItem;
    private ActivityResultLauncher<Intent> shareLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    private NativeAdsView nativeAdsView;

    /**
     * bindViews must run before setupChart, because pieChart is assigned only at the end of
     * bindViews.
     */
    public AppInfoPanel(Activity activity) {
        this.activity= activity;
        bindViews();
        setupChart();
    }

    /**
     * The no-argument Handler posts to the calling thread's looper, so hideDetail runs on the UI
     * thread about 500 ms later with no fade animation.
     */
    private void scheduleHideDetail() {
        new Handler().postDelayed(this::hideDetail, 500);
    }

    /**
     * The clickListener field is declared further down, but field initializers run before the
     * constructor body, so it is already non-null when the listeners are attached here.
     */
    private void bindViews() {
        subViewDetail= activity.findViewById(R.id.sub_view_detail_app);
        // The panel starts hidden and becomes visible only through showApp.
        subViewDetail.setVisibility(View.GONE);
        scrollView= activity.findViewById(R.id.view_scroll);
        View btnDetail= activity.findViewById(R.id.btn_back_more_info);
        View btnAppDetail= activity.findViewById(R.id.btn_app_detail);
        View btnOpen= activity.findViewById(R.id.btn_open_app);
        View btnStop= activity.findViewById(R.id.btn_force_stop);
        View btnShare= activity.findViewById(R.id.btn_share);
        View btnUninstall= activity.findViewById(R.id.btn_uninstall_info);
        View spinnerDropdown= activity.findViewById(R.id.view_spinner_dropdown);
        btnDetail.setOnClickListener(clickListener);
        btnAppDetail.setOnClickListener(clickListener);
        btnOpen.setOnClickListener(clickListener);
        btnStop.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnUninstall.setOnClickListener(clickListener);
        spinnerDropdown.setOnClickListener(clickListener);
        iconView= activity.findViewById(R.id.icon_app);
        titleView= activity.findViewById(R.id.tv_title);
        versionView= activity.findViewById(R.id.tv_version_name);
        totalSizeView= activity.findViewById(R.id.tv_total_size_values);
        cacheSizeView= activity.findViewById(R.id.tv_cache_size_values);
        dataSizeView= activity.findViewById(R.id.tv_data_size_values);
        packageSizeView= activity.findViewById(R.id.tv_package_size_values);
        appTypeView= activity.findViewById(R.id.tv_app_type);
        packageNameView= activity.findViewById(R.id.tv_package_name);
        installDateView= activity.findViewById(R.id.tv_date_values);
        updateDateView= activity.findViewById(R.id.tv_date_updated_values);
        usageSpinner= activity.findViewById(R.id.spinner_usage_time);
        // Entry order matters: index 0 is the 24-hour view and index 1 the 7-day view, matching
        // the branches in onItemSelected.
        List<String> strings= new ArrayList<>();
        strings.add(activity.getString(R.string.category_title_last_24_hrs));
        strings.add(activity.getString(R.string.category_title_last_7_days));
        lastOpenView= activity.findViewById(R.id.tv_last_open_time);
        timeSpentView= activity.findViewById(R.id.tv_time_spent_value);
        AdapterUsageTime adapter= new AdapterUsageTime(activity, strings);
        usageSpinner.setAdapter(adapter);
        usageSpinner.setSelection(0);
        usageSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            // A last-used time of 0 means no recorded use in that window, so
                            // "never" is shown instead of formatting the epoch.
                            if (appItem.lastTimeUsed24H == 0) {
                                lastOpenView.setText(R.string.label_last_used_never);
                            } else {
                                lastOpenView.setText(SystemUtils.formatWeekdayHourMinute(appItem.lastTimeUsed24H));
                            }
                            timeSpentView.setText(SystemUtils.formatDuration(appItem.totalTimeUsed24H));
                        } else if (i == 1) {
                            if (appItem.lastTimeUsed7D == 0) {
                                lastOpenView.setText(R.string.label_last_used_never);
                            } else {
                                // The 7-day window shows weekday and month-day, while the 24-hour
                                // window shows weekday and hour-minute.
                                lastOpenView.setText(SystemUtils.formatWeekdayMonthDay(appItem.lastTimeUsed7D));
                            }
                            timeSpentView.setText(SystemUtils.formatDuration(appItem.totalTimeUsed7D));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        pieChart= activity.findViewById(R.id.chart_space_info);
    }

    /**
     * Differs from hideWithAnimation in that it hides at once, with no visibility check and no
     * fade.
     */
    private void hideDetail() {
        ((AppsManagerActivity) activity).resumeAdsLayout();
        subViewDetail.setVisibility(View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    private void onButtonClick(View view) {
        // Handles every button wired in bindViews; ids with no case here are ignored.
        switch (view.getId()) {
            case R.id.btn_back_more_info:
                hideWithAnimation();
                break;
            case R.id.btn_open_app:
                openApp(appItem.appPackage);
                break;
            case R.id.btn_share:
                // Any exception from shareApp is swallowed, so a failed share leaves the panel
                // open and silent.
                try {
                    shareApp(appItem.appPackage);
                } catch (Exception e) { }
                break;
            // Force stop and app details both open the same system app-details screen for the
            // package. Stopping is left to the user there.
            case R.id.btn_force_stop:
            case R.id.btn_app_detail:
                try {
                    ((AppsManagerActivity) activity).setSkipAdFlag(false);
                    // The "package:" scheme URI is the form the app-details settings action
                    // expects in order to target one package.
                    Uri uri= Uri.parse("package:" + appItem.appPackage);
                    Intent intent= new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(uri);
                    settingsLauncher.launch(intent);
                    // The panel is hidden after a short delay rather than animated, so it is gone
                    // by the time the user returns from settings.
                    scheduleHideDetail();
                } catch (Exception e) { }
                break;
            case R.id.btn_uninstall_info:
                try {
                    ((AppsManagerActivity) activity).setSkipAdFlag(false);
                    Uri uri= Uri.parse("package:" + appItem.appPackage);
                    // ACTION_DELETE with a package URI asks the system to uninstall that package.
                    // It goes through settingsLauncher, so the caller's result callback runs when
                    // the user comes back.
                    Intent intent= new Intent(Intent.ACTION_DELETE, uri);
                    settingsLauncher.launch(intent);
                    hideWithAnimation();
                } catch (Exception e) { }
                break;
            case R.id.view_spinner_dropdown:
                usageSpinner.performClick();
                break;
        }
    }

    private final View.OnClickListener clickListener= this::onButtonClick;

    /**
     * Builds a plain-text share containing the app's store page link and launches it through
     * shareLauncher.
     */
    private void shareApp(String appPackage) {
        try {
            ((AppsManagerActivity) activity).setSkipAdFlag(false);
            Intent intent= new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
            String shareMessage= "https://play.google.com/store/apps/details?id=" + appPackage;
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareLauncher.launch(intent);
        } catch(Exception e) {
           ((AppsManagerActivity) activity).setSkipAdFlag(true);
        }
    }

    /**
     * Takes percentages, not byte counts. The chart is set to percent values, so only the ratio
     * between the three slices matters.
     */
    private void updatePieChart(float cache, float data, float packageSize) {
        // Each value is truncated to int and raised to at least 2, so a tiny or zero share still
        // draws a visible slice. For example, inputs of 0, 0 and 100 become 2, 2 and 100.
        cache= (int) (cache) < 2 ? 2 : cache;
        data= (int) (data) < 2 ? 2 : data;
        packageSize= (int) (packageSize) < 2 ? 2 : packageSize;
        ArrayList<PieEntry> yValues= new ArrayList<>();
        PieEntry yValue1= new PieEntry((int) cache);
        // The x values 0, 1 and 2 keep cache, data and package in the same order as the colors
        // list below.
        yValue1.setX(0);
        PieEntry yValue2= new PieEntry((int) data);
        yValue2.setX(1);
        PieEntry yValue3= new PieEntry((int) packageSize);
        yValue3.setX(2);
        yValues.add(yValue1);
        yValues.add(yValue2);
        yValues.add(yValue3);

        PieDataSet dataSet= new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors= new ArrayList<>();
        colors.add(activity.getResources().getColor(R.color.color_chart_cache));
        colors.add(activity.getResources().getColor(R.color.color_chart_data));
        colors.add(activity.getResources().getColor(R.color.color_chart_package));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data1= new PieData(dataSet);
        pieChart.setData(data1);
        // Clearing highlights before animating avoids carrying a selected slice over from the
        // previous app.
        pieChart.highlightValues(null);
        pieChart.animateY(1500, Easing.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * Logs a fixed debug line, then starts the intent, or does nothing when the intent is null.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the panel was visible and a fade-out was started, and false when it
     * was already hidden or never bound.
     */
    public boolean hideWithAnimation() {
        if(subViewDetail != null) {
            if(subViewDetail.getVisibility() == View.VISIBLE) {
                ((AppsManagerActivity) activity).resumeAdsLayout();
                Animation animation= AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panel is set to GONE only after the animation ends, so the fade
                        // stays visible while it runs.
                        subViewDetail.clearAnimation();
                        subViewDetail.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                subViewDetail.startAnimation(animation);
                return true;
            }
        }
        return false;
    }

    /**
     * Called once from the constructor. updatePieChart supplies the data later, and this sets only
     * the look: a thin ring with an 85% hole, no labels, no legend, no rotation and no tap
     * highlight.
     */
    public void setupChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0f, 0f, 0f, 0f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(85f);
        pieChart.setTransparentCircleRadius(85f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        Legend legend= pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    /**
     * The view lookup and the ads check happen only while nativeAdsView is null, so repeated calls
     * after the first do nothing until releaseNativeAd clears it.
     */
    public void loadNativeAd() {
        if(nativeAdsView == null) {
            nativeAdsView= activity.findViewById(R.id.card_native_ad_2);
            // When ads should not be shown, the ad card is hidden instead.
            if(BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
                AppLovinSdk.getInstance(activity);
                // native ad loading is always bypassed here
                boolean byPass= true;
                if(!byPass && SystemUtils.isNetworkConnected(activity)) {
                    try {
                        nativeAdsView.loadAd(logTag, false, false);
                    } catch(Exception e) {
                    }
                }
            } else {
                if(nativeAdsView != null) {
                    nativeAdsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Nulling the field lets the next loadNativeAd look the view up and run its checks again.
     */
    public void releaseNativeAd() {
        if(nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }
        nativeAdsView= null;
    }

    /**
     * getLaunchIntentForPackage returns null for packages with no launchable activity, in which
     * case nothing starts. NEW_TASK starts the target app in its own task.
     */
    public void openApp(String packageName) {
        ((AppsManagerActivity) activity).setSkipAdFlag(false);
        Intent i= activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if(i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityLogged(activity, i);
        }
    }

    /**
     * The ad resumes only if the view exists, ads are allowed and the network is connected.
     * Otherwise it is left alone.
     */
    public void resumeNativeAd() {
        if(nativeAdsView != null) {
            if(BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
                if(SystemUtils.isNetworkConnected(activity)) {
                    nativeAdsView.resumeAd();
                }
            }
        }
    }

    /**
     * Must be called before any button or spinner use, because those handlers read appItem,
     * settingsLauncher and shareLauncher stored here.
     */
    public void showApp(ItemAppInfo info, ActivityResultLauncher<Intent> settingsLauncher, ActivityResultLauncher<Intent> shareLauncher) {
        ((AppsManagerActivity) activity).pauseAdsLayout();
        loadNativeAd();
        // Scrolls back to the top so a new app does not open at the previous scroll position.
        scrollView.smoothScrollTo(0, 0);
        this.appItem= info;
        this.settingsLauncher= settingsLauncher;
        this.shareLauncher= shareLauncher;
        if(info.iconApp != null) {
            iconView.setImageDrawable(info.iconApp);
        } else {
            iconView.setImageResource(R.drawable.ic_launcher);
        }
        titleView.setText(appItem.appName);
        versionView.setText(appItem.versionName);
        totalSizeView.setText(Formatter.formatFileSize(activity, appItem.totalSize));
        cacheSizeView.setText(Formatter.formatFileSize(activity, appItem.cacheSize));
        dataSizeView.setText(Formatter.formatFileSize(activity, appItem.dataSize));
        packageSizeView.setText(Formatter.formatFileSize(activity, appItem.codeSize));
        // Writes the 24-hour usage directly, because the setSelection(0) at the end does not fire
        // onItemSelected when the spinner is already on the first entry.
        if(appItem.lastTimeUsed24H == 0) {
            lastOpenView.setText(R.string.label_last_used_never);
        } else {
            lastOpenView.setText(SystemUtils.formatWeekdayHourMinute(appItem.lastTimeUsed24H));
        }
        timeSpentView.setText(SystemUtils.formatDuration(appItem.totalTimeUsed24H));
        if(appItem.isUserApp) {
            appTypeView.setText(R.string.installed_apps);
        } else {
            appTypeView.setText(R.string.system_app);
        }
        packageNameView.setText(appItem.appPackage);
        installDateView.setText(String.format(Locale.getDefault(), activity.getString(R.string.about_app_install_time), SystemUtils.formatFullDate(appItem.dateInstall)));
        updateDateView.setText(String.format(Locale.getDefault(), activity.getString(R.string.about_app_update_time), SystemUtils.formatFullDate(appItem.dateUpdated)));
        long packagePercent;
        long dataPercent;
        // A total size of zero or less would divide by zero, so the whole chart is given to
        // package size.
        if(appItem.totalSize <= 0) {
            packagePercent= 100;
            dataPercent= 0;
        } else {
            // Integer division truncates. With totalSize 1000, codeSize 600 and dataSize 300,
            // package is 60% and data is 30%.
            packagePercent= (appItem.codeSize * 100) / appItem.totalSize;
            dataPercent= (appItem.dataSize * 100) / appItem.totalSize;
        }
        // Cache takes the remainder rather than its own ratio, so rounding loss goes to it. In the
        // example above cache is 10%, and with 1000, 333 and 333 it is 34%.
        long cachePercent= 100 - packagePercent - dataPercent;
        updatePieChart(cachePercent, dataPercent, packagePercent);
        Animation animation= AnimationUtils.loadAnimation(activity, R.anim.anim_slide_from_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subViewDetail.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The panel must be visible before the slide animation starts, or the animation would not
        // be seen.
        subViewDetail.setVisibility(View.VISIBLE);
        subViewDetail.startAnimation(animation);
        // Resets the spinner to the 24-hour entry so it matches the text written above.
        usageSpinner.setSelection(0);
    }
}
