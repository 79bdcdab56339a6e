/*
 * Drives a results screen inside a host activity. The constructor finds its views, hides the ones
 * to be revealed later and routes every button through one click handler. Only when resultType is
 * 4 does it also build the battery and history panels. showResults then fades in the info view and
 * shows one main card at once. It also posts a staggered series of slide-up reveals, whose order
 * depends on resultType. Button clicks start other activities or pass Home to a ResultsListener,
 * and the public lifecycle-style methods forward to the ad view and battery panel when those
 * exist.
 */
package app.nortatix;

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

import app.battery.BatteryDatabase;
import app.battery.rate.FontManager;
import app.history.info.HistoryInfoPanel;
import app.main.BatteryInfoPanel;

public class BatteryResultsView {
    /**
     * Null until setResultsListener is called; while null, a Home click does nothing.
     */
    private ResultsListener resultsListener;
    /**
     * Chooses which cards appear and in which slot; the switches cover 0 to 4, and any other value
     * reveals only the ad container and the congratulations block.
     */
    private final int resultType;
    /**
     * Built only for resultType 4 and null otherwise; the lifecycle methods check for null before
     * using it.
     */
    private BatteryInfoPanel batteryInfoPanel;
    private HistoryInfoPanel historyInfoPanel;
    /**
     * Found in loadNativeAds and may be null if the layout lacks the ad card; it stays referenced
     * even when hidden for users who should not see ads.
     */
    private NativeAdsView nativeAds;
    private final View infoView;
    private final View batteryMonitorCard;
    private final AppCompatActivity activity;
    private final TextView junkDoneInfo;
    private final View homeButton;
    /**
     * Passed as the first argument to loadAd when ads are refreshed.
     */
    private final String tag = "BM_ViewResults";
    /**
     * The four more-buttons are hidden in the constructor and revealed one by one by the delayed
     * card slots in showResults.
     */
    private final View runningAppsButton;
    private final View cpuMonitorButton;
    private final View batteryOptimiseButton;
    private final View appManagerButton;
    /**
     * Revealed by showCongratulations, which runs only when resultType is not 4.
     */
    private final View congratulationsView;
    /**
     * Outer ad container, separate from nativeAds; hidden at construction and again at the start
     * of showResults before its delayed reveal.
     */
    private final View nativeAdsContainer;

    /**
     * The activity's content view must already be set, because each view found here is used at
     * once; a missing id throws NullPointerException.
     */
    public BatteryResultsView(AppCompatActivity activity, BatteryDatabase batteryDatabase, FontManager fontManager, int resultType) {
        this.activity = activity;
        this.resultType = resultType;
        infoView = activity.findViewById(R.id.sub_view_results_information);
        infoView.setVisibility(View.GONE);

        batteryMonitorCard = activity.findViewById(R.id.card_battery_monitor);
        // Stays hidden for every type except 4, where showMainCard reveals it.
        batteryMonitorCard.setVisibility(View.GONE);

        junkDoneInfo = activity.findViewById(R.id.tv_clean_junk_done_info);

        // One listener instance serves every button; onResultClick dispatches on the view id, so
        // each inline button and its more-button lead to the same screen.
        View.OnClickListener onResultClick = this::onResultClick;

        // Running App
        runningAppsButton = activity.findViewById(R.id.btn_results_more_running_app);
        View runningAppsInline = activity.findViewById(R.id.btn_results_running_app);
        runningAppsButton.setOnClickListener(onResultClick);
        runningAppsInline.setOnClickListener(onResultClick);
        // Only the more-button is hidden; the inline button keeps the visibility set in the
        // layout.
        runningAppsButton.setVisibility(View.GONE);

        // Battery Optimise
        batteryOptimiseButton = activity.findViewById(R.id.btn_results_more_battery_optimise);
        View batteryOptimiseInline = activity.findViewById(R.id.btn_results_battery_optimise);
        batteryOptimiseButton.setOnClickListener(onResultClick);
        batteryOptimiseInline.setOnClickListener(onResultClick);
        batteryOptimiseButton.setVisibility(View.GONE);

        // CPU Monitor
        cpuMonitorButton = activity.findViewById(R.id.btn_results_more_cpu_monitor);
        View cpuMonitorInline = activity.findViewById(R.id.btn_results_cpu_monitor);
        cpuMonitorButton.setOnClickListener(onResultClick);
        cpuMonitorInline.setOnClickListener(onResultClick);
        cpuMonitorButton.setVisibility(View.GONE);

        // App Manager
        appManagerButton = activity.findViewById(R.id.btn_results_more_apps_manage);
        View appManagerInline = activity.findViewById(R.id.btn_results_app_manager);
        appManagerButton.setOnClickListener(onResultClick);
        appManagerInline.setOnClickListener(onResultClick);
        appManagerButton.setVisibility(View.GONE);

        // Home
        homeButton = activity.findViewById(R.id.btn_results_home);
        homeButton.setOnClickListener(onResultClick);
        homeButton.setVisibility(View.GONE);

        congratulationsView = activity.findViewById(R.id.view_anim_congratulations);
        congratulationsView.setVisibility(View.GONE);

        nativeAdsContainer = activity.findViewById(R.id.view_native_ads);
        nativeAdsContainer.setVisibility(View.GONE);

        // Looks up the ad view now so later refresh, hide and lifecycle calls can reach it.
        loadNativeAds();

        // Regular weight for body and description text, bold for titles and button labels.
        fontManager.applyRegular(activity.findViewById(R.id.tv_clean_junk_done_info));
        fontManager.applyBold(activity.findViewById(R.id.tv_app_manager_title));
        fontManager.applyRegular(activity.findViewById(R.id.tv_app_manager_des));
        fontManager.applyBold(activity.findViewById(R.id.tv_results_app_manager));
        fontManager.applyBold(activity.findViewById(R.id.tv_running_app_title));
        fontManager.applyRegular(activity.findViewById(R.id.tv_running_app_des));
        fontManager.applyBold(activity.findViewById(R.id.tv_results_running_app));
        fontManager.applyBold(activity.findViewById(R.id.tv_battery_optimise_title));
        fontManager.applyRegular(activity.findViewById(R.id.tv_battery_optimise_des));
        fontManager.applyBold(activity.findViewById(R.id.tv_results_battery_optimise));
        fontManager.applyBold(activity.findViewById(R.id.tv_cpu_monitor_title));
        fontManager.applyRegular(activity.findViewById(R.id.tv_cpu_monitor_des));
        fontManager.applyBold(activity.findViewById(R.id.tv_results_cpu_monitor));

        // The battery panels and their buttons are wired only for type 4. For other types
        // historyInfoPanel stays null, and the btn_battery_remaining branch in onResultClick is
        // reachable only because that button gets this listener here.
        if (resultType == 4) {
            // The battery panel needs the database, while the history panel needs only the fonts.
            batteryInfoPanel = new BatteryInfoPanel(activity, batteryDatabase);
            batteryInfoPanel.applyTypefaces(fontManager);
            historyInfoPanel = new HistoryInfoPanel(activity, fontManager);

            View btnBatteryMonitor1 = activity.findViewById(R.id.btn_battery_monitor_1);
            View btnBatteryMonitor2 = activity.findViewById(R.id.btn_battery_monitor_2);
            View btnBatteryMonitor3 = activity.findViewById(R.id.btn_battery_monitor_3);
            View btnBatteryMonitor4 = activity.findViewById(R.id.btn_battery_monitor_4);
            View btnChargeType = activity.findViewById(R.id.btn_charge_type);
            btnBatteryMonitor1.setOnClickListener(onResultClick);
            btnBatteryMonitor2.setOnClickListener(onResultClick);
            btnBatteryMonitor3.setOnClickListener(onResultClick);
            btnBatteryMonitor4.setOnClickListener(onResultClick);
            btnChargeType.setOnClickListener(onResultClick);

            View batteryCaseButton = activity.findViewById(R.id.btn_battery_case);
            batteryCaseButton.setOnClickListener(onResultClick);

            View remainingButton = activity.findViewById(R.id.btn_battery_remaining);
            remainingButton.setOnClickListener(onResultClick);
        }
    }

    /**
     * Any exception from the lookup or the ads preference check is swallowed, leaving nativeAds as
     * found, possibly null.
     */
    private void loadNativeAds() {
        try {
            nativeAds = activity.findViewById(R.id.card_native_ad_results);
            // When ads should not be shown, the ad view is only hidden; no ad is loaded here,
            // since loading happens in refreshNativeAds.
            if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
                if (nativeAds != null) {
                    nativeAds.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Each reveal helper loads its own slide-up animation instance and makes the view visible
     * before starting it, so the view is drawn while it moves.
     */
    private void showHomeButton() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.startAnimation(anim);
    }

    /**
     * Ids not listed fall through with no action. The running-app, optimise and CPU destinations
     * pass EXTRA_IS_CAN_CALL_BACK_HOME as false, while the app manager intent carries no extras.
     */
    private void onResultClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.btn_results_running_app || id == R.id.btn_results_more_running_app) {
            intent = new Intent(activity, MemoryMonitorActivity.class);
            intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
            startActivitySafely(activity, intent);
        } else if (id == R.id.btn_results_battery_optimise || id == R.id.btn_results_more_battery_optimise) {
            intent = new Intent(activity, BatteryMonitorActivity.class);
            intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
            startActivitySafely(activity, intent);
        } else if (id == R.id.btn_results_cpu_monitor || id == R.id.btn_results_more_cpu_monitor) {
            intent = new Intent(activity, CPUMonitorActivity.class);
            intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
            startActivitySafely(activity, intent);
        } else if (id == R.id.btn_results_app_manager || id == R.id.btn_results_more_apps_manage) {
            intent = new Intent(activity, AppsManagerActivity.class);
            startActivitySafely(activity, intent);
        } else if (id == R.id.btn_results_home) {
            if (resultsListener != null) {
                resultsListener.onHomeClicked();
            }
        } else if (id == R.id.btn_battery_remaining) {
            historyInfoPanel.showIconAndDescription(R.drawable.ic_timer, R.string.time_remaining_description);
        } else if (id == R.id.btn_charge_type
                || id == R.id.btn_battery_monitor_1
                || id == R.id.btn_battery_monitor_2
                || id == R.id.btn_battery_monitor_3
                || id == R.id.btn_battery_monitor_4
                || id == R.id.btn_battery_case) {
            // All battery-panel buttons, including charge type and battery case, open the same
            // battery monitor screen as the optimise buttons.
            intent = new Intent(activity, BatteryMonitorActivity.class);
            intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
            startActivitySafely(activity, intent);
        }
    }

    /**
     * Static, so any Context can use it. It logs a fixed debug line through the imported Logger,
     * then returns early on a null intent. Exceptions from startActivity, such as
     * ActivityNotFoundException, are not caught here.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void showRunningAppsButton() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        runningAppsButton.setVisibility(View.VISIBLE);
        runningAppsButton.startAnimation(anim);
    }

    private void showBatteryOptimiseCard() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        batteryOptimiseButton.setVisibility(View.VISIBLE);
        batteryOptimiseButton.startAnimation(anim);
    }

    private void showCpuMonitorCard() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        cpuMonitorButton.setVisibility(View.VISIBLE);
        cpuMonitorButton.startAnimation(anim);
    }

    private void showAppManagerCard() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        appManagerButton.setVisibility(View.VISIBLE);
        appManagerButton.startAnimation(anim);
    }

    private void showBatteryMonitorCard() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        batteryMonitorCard.setVisibility(View.VISIBLE);
        batteryMonitorCard.startAnimation(anim);
    }

    /**
     * Picks the only card shown without delay: type 4 gets the battery monitor card, and every
     * other value gets the congratulations sequence.
     */
    private void showMainCard() {
        if (resultType == 4) {
            showBatteryMonitorCard();
        } else {
            showCongratulations();
        }
    }

    private void showNativeAdsCard() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        nativeAdsContainer.setVisibility(View.VISIBLE);
        nativeAdsContainer.startAnimation(anim);
    }

    /**
     * The listener must be set before startAnimation so that the trophy and done text appear only
     * after the block has finished sliding up.
     */
    private void showCongratulations() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_long);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Looked up each time the animation ends rather than kept in a field; it must
                // exist in the layout or playAnimation throws.
                LottieAnimationView lavTrophy = activity.findViewById(R.id.lottie_anim_trophy);
                lavTrophy.setVisibility(View.VISIBLE);
                lavTrophy.playAnimation();

                Animation animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
                junkDoneInfo.setVisibility(View.VISIBLE);
                junkDoneInfo.startAnimation(animFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing.
            }
        });
        congratulationsView.setVisibility(View.VISIBLE);
        congratulationsView.startAnimation(anim);
    }

    /**
     * Slot at 300 ms. For type 2 the order is running apps (300), battery optimise (450), CPU
     * monitor (600), app manager (750), then Home (900). For type 0 it is battery optimise, CPU
     * monitor, app manager, then Home at 750.
     */
    private void showFirstCard() {
        switch (resultType) {
            case 0:
                showBatteryOptimiseCard();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                showRunningAppsButton();
                break;
        }
    }

    /**
     * Slot at 450 ms. Types 1 and 4 never reveal the battery optimise more-button, and type 3
     * never reveals the CPU monitor one.
     */
    private void showSecondCard() {
        switch (resultType) {
            case 2:
            case 3:
                showBatteryOptimiseCard();
                break;
            case 0:
            case 1:
            case 4:
                showCpuMonitorCard();
                break;
        }
    }

    /**
     * Slot at 600 ms; type 2 runs one slot behind the others because it is the only type that
     * shows all four more-buttons.
     */
    private void showThirdCard() {
        switch (resultType) {
            case 2:
                showCpuMonitorCard();
                break;
            case 0:
            case 1:
            case 3:
            case 4:
                showAppManagerCard();
                break;
        }
    }

    /**
     * Slot at 750 ms; Home ends the sequence here for types 0, 1, 3 and 4, while type 2 still has
     * app manager left to show.
     */
    private void showFourthCard() {
        switch (resultType) {
            case 2:
                showAppManagerCard();
                break;
            case 0:
            case 1:
            case 3:
            case 4:
                showHomeButton();
                break;
        }
    }

    /**
     * Extra 900 ms slot, so that type 2, which has one more card, still ends with Home.
     */
    private void showHomeIfType2() {
        if (resultType == 2) {
            showHomeButton();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, normally the main thread. Nothing here removes the posted callbacks.
     */
    public void showResults(String text) {
        // Hidden first so that the delayed showNativeAdsCard always starts from a gone container
        // and plays its slide-up as a fresh reveal.
        if (nativeAdsContainer.getVisibility() == View.VISIBLE) {
            nativeAdsContainer.setVisibility(View.GONE);
        }

        Animation animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        infoView.setVisibility(View.VISIBLE);
        infoView.startAnimation(animFadeIn);
        // The main card appears at once; the remaining reveals are posted 150 ms apart, starting
        // with the ad container.
        showMainCard();
        Handler handler = new Handler();
        handler.postDelayed(this::showNativeAdsCard, 150);
        handler.postDelayed(this::showFirstCard, 300);
        handler.postDelayed(this::showSecondCard, 450);
        handler.postDelayed(this::showThirdCard, 600);
        handler.postDelayed(this::showFourthCard, 750);
        handler.postDelayed(this::showHomeIfType2, 900);
        // The text is set after the reveals are scheduled but before any of them run; for types
        // other than 4 it becomes visible only when the congratulations animation ends.
        junkDoneInfo.setText(text);
    }

    /**
     * Always false when resultType is not 4, because historyInfoPanel is never created then.
     * Otherwise it returns whatever hidePanel() reports.
     */
    public boolean isChargeTypeShown() {
        return historyInfoPanel != null && historyInfoPanel.hidePanel();
    }

    public void hideNativeAds() {
        try {
            if (nativeAds != null) {
                nativeAds.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * If nativeAds is null the call throws NullPointerException, which the catch swallows along
     * with any failure from loadAd; both flags pass through unchanged.
     */
    public void refreshNativeAds(boolean needLoadStrong, boolean isFirstLoad) {
        try {
            nativeAds.loadAd(tag, needLoadStrong, isFirstLoad);
        } catch (Exception ignored) {
            // Do nothing.
        }
    }

    /**
     * nativeAds and batteryInfoPanel are each optional. batteryInfoPanel exists only for type 4.
     */
    public void resumeAds() {
        // Destroys the current ad, then releases the battery panel.
        if (nativeAds != null) {
            nativeAds.destroyAd();
        }
        if (batteryInfoPanel != null) {
            batteryInfoPanel.release();
        }
    }

    /**
     * Unregisters the battery panel's receiver; for types other than 4 nothing happens.
     */
    public void pauseAds() {
        if (batteryInfoPanel != null) {
            batteryInfoPanel.unregisterBatteryReceiver();
        }
    }

    /**
     * Registers the battery panel's receiver and swallows any exception from registration; does
     * nothing when no battery panel exists.
     */
    public void destroyAds() {
        try {
            if (batteryInfoPanel != null) {
                batteryInfoPanel.registerBatteryReceiver();
            }
        } catch (Exception ignored) {
            // Do nothing.
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the Home click into a no-op.
     */
    public void setResultsListener(ResultsListener resultsListener) {
        this.resultsListener = resultsListener;
    }

    /**
     * Implemented by the host and called from onResultClick when the Home button is tapped.
     */
    public interface ResultsListener {
        void onHomeClicked();
    }
}
