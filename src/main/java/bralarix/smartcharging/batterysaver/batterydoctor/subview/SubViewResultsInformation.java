/*
 * Drives the results screen shown after an operation, and every panel and button starts hidden in
 * the constructor. showResultScreen then reveals them in a staggered cascade whose order depends
 * on an integer mode from 0 to 4. One shared click listener routes the feature buttons to monitor
 * activities, a detail popup or the home callback. Mode 4 also builds a battery info control and
 * wires the battery card buttons. The lifecycle methods forward to the native ad view and to that
 * control.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.SubViewInfoDetail;
import bralarix.smartcharging.batterysaver.batterydoctor.control.BatteryInfoControl;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

public class SubViewResultsInformation {
    /**
     * Passed to loadNativeAds as the identifier of this ad placement.
     */
    private final String TAG = "BM_ViewResults";
    private final AppCompatActivity mActivity;
    private final View viewResultsInformation;
    private final View viewCongratulations;
    private final View viewAds;
    private final View viewBatteryInfo;
    private final View btnHome;
    private final View btnAppManage;
    private final View btnBatteryMonitor;
    private final View btnRunningApps;
    private final View btnCPUMonitor;
    private final TextView tvCleanedDone;
    /**
     * Optional; while it is null, tapping the home button does nothing.
     */
    private SubViewResultsCallback mSubViewResultsCallback;
    /**
     * Chooses what showResultScreen reveals: mode 4 shows the battery card, and every other value
     * shows the congratulations card. Modes 0 to 4 each get a button cascade, while any other
     * value shows only the ad view and no buttons.
     */
    private final int APP_STATE_MODE;
    private NativeAdsView mNativeAdsView;
    /**
     * This field and mSubViewInfoDetail are created only in mode 4 and stay null in every other
     * mode, so every method that uses them checks for null first.
     */
    private BatteryInfoControl mBatteryInfoControl;
    private SubViewInfoDetail mSubViewInfoDetail;

    public SubViewResultsInformation(AppCompatActivity activity,
                                     AppDataBase appDataBase, FontsUtils fontsUtils, int modeState) {
        this.mActivity = activity;
        this.APP_STATE_MODE = modeState;
        // Hidden until showResultScreen fades it in.
        viewResultsInformation = mActivity.findViewById(R.id.sub_view_results_information);
        viewResultsInformation.setVisibility(View.GONE);

        viewBatteryInfo = mActivity.findViewById(R.id.card_battery_monitor);
        viewBatteryInfo.setVisibility(View.GONE);

        tvCleanedDone = mActivity.findViewById(R.id.tv_clean_junk_done_info);

        // One listener serves every button and dispatches on the clicked view's id. The three
        // monitor activities get the extra set to false, and the apps manager intent carries no
        // extras. The remaining-time case uses mSubViewInfoDetail without a null check. This holds
        // because that button gets this listener only in mode 4, where the field is created.
        View.OnClickListener btnListener = v -> {
            switch (v.getId()) {
                case R.id.btn_battery_monitor_1:
                case R.id.btn_battery_monitor_3:
                case R.id.btn_battery_monitor_4:
                case R.id.btn_battery_monitor_2:
                case R.id.btn_charge_type:
                case R.id.btn_battery_case:
                case R.id.btn_results_battery_optimise:
                case R.id.btn_results_more_battery_optimise: {
                    Intent batteryMonitorIntent = new Intent(activity, BatteryMonitorActivity.class);
                    batteryMonitorIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                    startActivitySafely(mActivity, batteryMonitorIntent);
                    break;
                }
                case R.id.btn_results_more_running_app:
                case R.id.btn_results_running_app: {
                    Intent memoryMonitorIntent = new Intent(activity, MemoryMonitorActivity.class);
                    memoryMonitorIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                    startActivitySafely(mActivity, memoryMonitorIntent);
                    break;
                }
                case R.id.btn_battery_remaining: {
                    mSubViewInfoDetail.showTimeRemainingInfoDetail(
                            R.drawable.ic_timer,
                            R.string.time_remaining_description);
                    break;
                }
                case R.id.btn_results_more_cpu_monitor:
                case R.id.btn_results_cpu_monitor: {
                    Intent cpuMonitorIntent = new Intent(activity, CPUMonitorActivity.class);
                    cpuMonitorIntent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
                    startActivitySafely(mActivity, cpuMonitorIntent);
                    break;
                }
                case R.id.btn_results_more_apps_manage:
                case R.id.btn_results_app_manager: {
                    Intent appManagerIntent = new Intent(activity, AppsManagerActivity.class);
                    startActivitySafely(mActivity, appManagerIntent);
                    break;
                }
                case R.id.btn_results_home: {
                    if (mSubViewResultsCallback != null) {
                        mSubViewResultsCallback.clickedHome();
                    }
                    break;
                }
                default:
                    break;
            }
        };

        // Each feature has two clickable views: the outer "more" container, which is hidden and
        // later animated in, and the main button inside it. Both views share the listener, so a
        // tap on either starts the same activity.
        btnRunningApps = mActivity.findViewById(R.id.btn_results_more_running_app);
        View btnRunningAppMainButton = mActivity.findViewById(R.id.btn_results_running_app);
        btnRunningApps.setOnClickListener(btnListener);
        btnRunningAppMainButton.setOnClickListener(btnListener);
        btnRunningApps.setVisibility(View.GONE);

        btnBatteryMonitor = mActivity.findViewById(R.id.btn_results_more_battery_optimise);
        View btnBatteryMonitorMainButton = mActivity.findViewById(R.id.btn_results_battery_optimise);
        btnBatteryMonitor.setOnClickListener(btnListener);
        btnBatteryMonitorMainButton.setOnClickListener(btnListener);
        btnBatteryMonitor.setVisibility(View.GONE);

        btnCPUMonitor = mActivity.findViewById(R.id.btn_results_more_cpu_monitor);
        View btnCPUMonitorMainButton = mActivity.findViewById(R.id.btn_results_cpu_monitor);
        btnCPUMonitor.setOnClickListener(btnListener);
        btnCPUMonitorMainButton.setOnClickListener(btnListener);
        btnCPUMonitor.setVisibility(View.GONE);

        btnAppManage = mActivity.findViewById(R.id.btn_results_more_apps_manage);
        View btnAppManageMainButton = mActivity.findViewById(R.id.btn_results_app_manager);
        btnAppManage.setOnClickListener(btnListener);
        btnAppManageMainButton.setOnClickListener(btnListener);
        btnAppManage.setVisibility(View.GONE);

        btnHome = mActivity.findViewById(R.id.btn_results_home);
        btnHome.setOnClickListener(btnListener);
        btnHome.setVisibility(View.GONE);

        viewCongratulations = mActivity.findViewById(R.id.view_anim_congratulations);
        viewCongratulations.setVisibility(View.GONE);

        viewAds = mActivity.findViewById(R.id.view_native_ads);
        viewAds.setVisibility(View.GONE);
        // Runs after viewAds is hidden. It looks up a separate ad card view that showViewAds never
        // touches.
        initNativeAds();

        fontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_clean_junk_done_info));

        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_app_manager_title));
        fontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_app_manager_des));
        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_results_app_manager));

        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_running_app_title));
        fontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_running_app_des));
        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_results_running_app));

        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_battery_optimise_title));
        fontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_battery_optimise_des));
        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_results_battery_optimise));

        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_cpu_monitor_title));
        fontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_cpu_monitor_des));
        fontsUtils.setProductSansBold(mActivity.findViewById(R.id.tv_results_cpu_monitor));

        // Only mode 4 shows the battery card, so only then are its control, detail popup and card
        // buttons set up.
        if (modeState == 4) {
            mBatteryInfoControl = new BatteryInfoControl(activity, appDataBase);
            mBatteryInfoControl.initFont(fontsUtils);
            mSubViewInfoDetail = new SubViewInfoDetail(activity, fontsUtils);
            View btnBattery1 = mActivity.findViewById(R.id.btn_battery_monitor_1);
            View btnBattery2 = mActivity.findViewById(R.id.btn_battery_monitor_2);
            View btnBattery3 = mActivity.findViewById(R.id.btn_battery_monitor_3);
            View btnBattery4 = mActivity.findViewById(R.id.btn_battery_monitor_4);
            View btnChargeType = mActivity.findViewById(R.id.btn_charge_type);

            btnBattery1.setOnClickListener(btnListener);
            btnBattery2.setOnClickListener(btnListener);
            btnBattery3.setOnClickListener(btnListener);
            btnBattery4.setOnClickListener(btnListener);
            btnChargeType.setOnClickListener(btnListener);
            mActivity.findViewById(R.id.btn_battery_case).setOnClickListener(btnListener);
            mActivity.findViewById(R.id.btn_battery_remaining).setOnClickListener(btnListener);
        }
    }

    /**
     * Stores the ad card and hides it when billing reports that ads should not be shown. Any
     * exception is swallowed so that construction always completes. If the view is missing,
     * mNativeAdsView stays null and later ad calls do nothing.
     */
    private void initNativeAds() {
        try {
            mNativeAdsView = mActivity.findViewById(R.id.card_native_ad_results);
            if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                if (mNativeAdsView != null) {
                    mNativeAdsView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Logs the call through the SafeDK logger before starting the activity
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so it is written even for a null intent.
        // A null intent returns without starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * All show* helpers follow the same pattern. They load a fresh anim_move_up_long, make the
     * view visible first so the animation is seen, and then start it.
     */
    private void showBtnAppManage() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        btnAppManage.setVisibility(View.VISIBLE);
        btnAppManage.startAnimation(animation);
    }

    private void showBtnBatteryMonitor() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        btnBatteryMonitor.setVisibility(View.VISIBLE);
        btnBatteryMonitor.startAnimation(animation);
    }

    private void showBtnCPUMonitor() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        btnCPUMonitor.setVisibility(View.VISIBLE);
        btnCPUMonitor.startAnimation(animation);
    }

    private void showBtnHome() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        btnHome.setVisibility(View.VISIBLE);
        btnHome.startAnimation(animation);
    }

    private void showBtnRunningApp() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        btnRunningApps.setVisibility(View.VISIBLE);
        btnRunningApps.startAnimation(animation);
    }

    private void showChargingState() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        viewBatteryInfo.setVisibility(View.VISIBLE);
        viewBatteryInfo.startAnimation(animation);
    }

    /**
     * Mode 4 shows the battery card in place of the congratulations card, and all other modes show
     * congratulations.
     */
    private void showInfoResultsView() {
        if (APP_STATE_MODE == 4) {
            showChargingState();
        } else {
            showViewCongratulations();
        }
    }

    private void showViewAds() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        viewAds.setVisibility(View.VISIBLE);
        viewAds.startAnimation(animation);
    }

    /**
     * The card animates first, and only when it ends do the trophy Lottie animation play and the
     * result text fade in. The text passed to showResultScreen has therefore already been set by
     * the time it appears.
     */
    private void showViewCongratulations() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_move_up_long);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LottieAnimationView lottieAnimationView = mActivity.findViewById(R.id.lottie_anim_trophy);
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.playAnimation();

                Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in);

                tvCleanedDone.setVisibility(View.VISIBLE);
                tvCleanedDone.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewCongratulations.setVisibility(View.VISIBLE);
        viewCongratulations.startAnimation(animation);
    }

    /**
     * Hides only the ad card. Exceptions are ignored so the caller is never interrupted.
     */
    public void hideLoadingAds() {
        try {
            if (mNativeAdsView != null) {
                mNativeAdsView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If initNativeAds found no ad card, the NullPointerException is caught and the call does
     * nothing.
     */
    public void loadAds(boolean isShowLoadingAdView, boolean iSLoadAlternativeEachOther) {
        try {
            mNativeAdsView.loadNativeAds(
                    TAG,
                    isShowLoadingAdView,
                    iSLoadAlternativeEachOther);
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases the ad view and, in mode 4, the battery control; both are null-checked because
     * either may be absent.
     */
    public void onDestroy() {
        if (mNativeAdsView != null) {
            mNativeAdsView.onDestroy();
        }

        if (mBatteryInfoControl != null) {
            mBatteryInfoControl.onDestroy();
        }
    }

    public void onPause() {
        if (mBatteryInfoControl != null) {
            mBatteryInfoControl.onPause();
        }
    }

    /**
     * Unlike onPause, this swallows any exception thrown by the battery control's resume.
     */
    public void onResume() {
        try {
            if (mBatteryInfoControl != null) {
                mBatteryInfoControl.onResume();
            }
        } catch (Exception ignored) {
        }
    }

    public void setSubViewResultsCallback(SubViewResultsCallback callback) {
        this.mSubViewResultsCallback = callback;
    }

    /**
     * Must be called on the UI thread, because the Handlers bind to the calling thread's looper
     * and their runnables touch views. The root fades in, the info card animates at once, the ad
     * view follows at 150 ms, and buttons then appear every 150 ms from 300 ms. For example, mode
     * 2 gives running apps, battery, CPU, apps manager and then home at 900 ms. Mode 0 never shows
     * running apps, mode 3 never shows CPU, and modes 1 and 4 never show battery.
     */
    public void showResultScreen(String resultsString) {

        // Resets the ad view to hidden so that showViewAds replays its entrance animation on a
        // repeated call.
        if (viewAds.getVisibility() == View.VISIBLE) {
            viewAds.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in);
        viewResultsInformation.setVisibility(View.VISIBLE);
        viewResultsInformation.startAnimation(animation);


        showInfoResultsView();

        new Handler().postDelayed(this::showViewAds,150);

        // In this step, mode 0 reveals the battery button and modes 1 to 4 reveal running apps.
        new Handler().postDelayed(() -> {
            switch (APP_STATE_MODE) {
                case 0:
                    showBtnBatteryMonitor();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    showBtnRunningApp();
                    break;
                default:
                    break;
            }
        }, 300);

        // Second button: CPU for modes 0, 1 and 4, battery for modes 2 and 3.
        new Handler().postDelayed(() -> {
            switch (APP_STATE_MODE) {
                case 0:
                case 1:
                case 4:
                    showBtnCPUMonitor();
                    break;
                case 2:
                case 3:
                    showBtnBatteryMonitor();
                    break;
                default:
                    break;
            }
        }, 450);

        // Third button: CPU for mode 2 and apps manager for every other mode, which pushes mode
        // 2's remaining buttons one step later.
        new Handler().postDelayed(() -> {
            switch (APP_STATE_MODE) {
                case 0:
                case 1:
                    showBtnAppManage();
                    break;
                case 2:
                    showBtnCPUMonitor();
                    break;
                case 3:
                case 4:
                    showBtnAppManage();
                    break;
                default:
                    break;
            }
        }, 600);

        // Fourth button: home for every mode except 2, which shows apps manager here instead.
        new Handler().postDelayed(() -> {
            switch (APP_STATE_MODE) {
                case 0:
                case 1:
                    showBtnHome();
                    break;
                case 2:
                    showBtnAppManage();
                    break;
                case 3:
                case 4:
                    showBtnHome();
                    break;
                default:
                    break;
            }
        }, 750);

        // A fifth step exists only for mode 2, whose home button arrives last at 900 ms.
        new Handler().postDelayed(() -> {
            switch (APP_STATE_MODE) {
                case 2:
                    showBtnHome();
                    break;
                default:
                    break;
            }
        }, 900);

        // Set synchronously, before any posted runnable or animation callback runs, so the text is
        // already in place when the congratulations fade-in reveals it.
        tvCleanedDone.setText(resultsString);
    }

    /**
     * Implemented by the host to handle the home button. It is the only event this view reports
     * back.
     */
    public interface SubViewResultsCallback {
        void clickedHome();
    }
}
