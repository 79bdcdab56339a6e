/*
 * Runs an onboarding overlay inside a BatteryMaxActivity with three panels: a grant-permission
 * panel and two feature-guide panels. Permissions are requested one at a time in a fixed order:
 * overlay, notification policy access, notification posting, then write settings. Each step
 * continues either from an ActivityResultLauncher callback or from a pending flag that
 * onActivityResumed consumes when the user returns. Feature progress lives in BatteryDatabase as
 * enable and skip booleans and is re-read before each decision. The guide ends by calling
 * updateAdFlags or onInitComplete on the host activity, so the host must be a BatteryMaxActivity.
 */
package app.nortatix;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import app.battery.BatteryDatabase;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

public class NewFeatureGuide {
    private final AppCompatActivity activity;
    private BatteryDatabase prefs;

    private FrameLayout adContainer;
    private FrameLayout mainContainer;
    private NativeAdsView nativeAdsView;
    private View viewNewFeature;

    private View viewGrantPermission;

    private ImageView imgCounter1;
    private ImageView imgCounter2;
    private ImageView imgCounter3;

    private View viewGuideNewFeature1;
    private View viewGuideNewFeature2;

    private LottieAnimationView grantedAnimation;

    private ActivityResultLauncher<Intent> overlayPermissionLauncher;
    private ActivityResultLauncher<Intent> notificationPolicyLauncher;
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Cached result written by refreshPermissionState and isAllPermissionsGranted. Callers read it
     * only right after one of those has run.
     */
    private boolean allPermissionsGranted;
    /**
     * True when the feature-1 enable key or its skip key is set in prefs. It is recomputed from
     * prefs before each use rather than trusted across calls.
     */
    private boolean feature1Done;
    private boolean feature2Done;
    /**
     * Makes the fade-out end callback in dismissNewFeature call onInitComplete at most once per
     * instance.
     */
    private boolean newFeatureDismissed;
    private final String screenName = "BM_NewFeature";
    /**
     * Set 500 ms after the overlay settings screen is launched. The next onActivityResumed clears
     * it and continues the chain at the notification policy step.
     */
    boolean overlayReturnPending = false;
    /**
     * Set 500 ms after the write-settings screen is started. The next onActivityResumed clears it
     * and tries the granted animation.
     */
    boolean writeSettingsPending = false;
    /**
     * Mirrors the last argument to onActivityVisibilityChanged. While true, the skip and
     * animation-end paths end the guide at once, onInitComplete is not called, and finishGuide
     * passes false.
     */
    boolean activityActive = false;
    /**
     * Computed only by updateGuideState, so it stays false until that has run.
     */
    private boolean needsGuide = false;
    /**
     * Timestamp of the last accepted click, used by the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * initViews runs first because it wires the click listener and reads permission state.
     * Launcher registration must happen before the activity reaches STARTED, or AndroidX throws,
     * so this object has to be built during activity creation.
     */
    public NewFeatureGuide(AppCompatActivity activity,
                           BatteryDatabase prefs,
                           FontManager fontHelper) {
        this.activity = activity;
        this.prefs = prefs;
        initViews();
        registerActivityResultLaunchers();
        applyFonts(fontHelper);
    }

    /**
     * The overlay result is ignored on purpose, because that step continues through a flag. The
     * notification-policy result and the runtime-permission result each continue the chain
     * directly.
     */
    private void registerActivityResultLaunchers() {

        overlayPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onOverlayResult(result));

        notificationPolicyLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onNotificationPolicyResult(result)
        );

        permissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));
    }

    /**
     * Views are looked up here once and reused by every other method.
     */
    private void initViews() {
        adContainer = activity.findViewById(R.id.view_native_ad);
        mainContainer = activity.findViewById(R.id.view_new_feature_main);
        nativeAdsView = activity.findViewById(R.id.card_native_ad_new_feature);
        // The ad container and card start hidden when ads are disabled or every permission is
        // already granted.
        if(nativeAdsView != null && !BillingDataSource.ShowAdsPrefs.shouldShowAds(activity) || isAllPermissionsGranted()) {
            adContainer.setVisibility(View.GONE);
            nativeAdsView.setVisibility(View.GONE);
        }


        viewNewFeature = activity.findViewById(R.id.view_new_feature);

        viewGrantPermission = activity.findViewById(R.id.view_grant_permission);

        viewGuideNewFeature1 = activity.findViewById(R.id.view_guide_new_feature_1);
        viewGuideNewFeature2 = activity.findViewById(R.id.view_guide_new_feature_2);

        // Every panel starts hidden. onActivityVisibilityChanged or updateGuideState decides which
        // one becomes visible.
        viewNewFeature.setVisibility(View.GONE);
        viewGrantPermission.setVisibility(View.GONE);
        viewGuideNewFeature1.setVisibility(View.GONE);
        viewGuideNewFeature2.setVisibility(View.GONE);

        imgCounter1 = activity.findViewById(R.id.img_counter_1);
        imgCounter2 = activity.findViewById(R.id.img_counter_2);
        imgCounter3 = activity.findViewById(R.id.img_counter_3);

        grantedAnimation = activity.findViewById(R.id.lottie_granted);

        FrameLayout btnSkip = activity.findViewById(R.id.btn_skip);
        FrameLayout btnGrantNow = activity.findViewById(R.id.btn_grant_now);

        // All buttons share one listener, and onClick dispatches by view id.
        btnSkip.setOnClickListener(clickListener);
        btnGrantNow.setOnClickListener(clickListener);

        FrameLayout btnGuideEnableFeature1 = activity.findViewById(R.id.btn_guide_enable_feature_1);
        FrameLayout btnGuideEnableFeature2 = activity.findViewById(R.id.btn_guide_enable_feature_2);
        FrameLayout btnGuideLaterFeature1 = activity.findViewById(R.id.btn_guide_late_feature_1);
        FrameLayout btnGuideLaterFeature2 = activity.findViewById(R.id.btn_guide_late_feature_2);
        FrameLayout btnCloseGuideNewFeature1 = activity.findViewById(R.id.btn_close_guide_new_feature_1);
        FrameLayout btnCloseGuideNewFeature2 = activity.findViewById(R.id.btn_close_guide_new_feature_2);

        btnGuideEnableFeature1.setOnClickListener(clickListener);
        btnGuideEnableFeature2.setOnClickListener(clickListener);
        btnGuideLaterFeature1.setOnClickListener(clickListener);
        btnGuideLaterFeature2.setOnClickListener(clickListener);
        btnCloseGuideNewFeature1.setOnClickListener(clickListener);
        btnCloseGuideNewFeature2.setOnClickListener(clickListener);

        // Places the ad container and main container for the current orientation.
        updateAdLayoutParams();
    }

    /**
     * Only sets the flag. The work happens in onActivityResumed.
     */
    private void markOverlayReturnPending() {
        overlayReturnPending = true;
    }



    private void markWriteSettingsPending() {
        writeSettingsPending = true;
    }

    private void onOverlayResult(ActivityResult result) {
        // The overlay step continues through overlayReturnPending
    }

    /**
     * This continues with steps 3 and 4 whether or not policy access was actually granted. When
     * both are already held, it tries the granted animation, which plays only if all four
     * permissions hold.
     */
    private void onNotificationPolicyResult(ActivityResult result) {
        boolean granted = SystemUtils.hasNotificationPermission(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);
        if(!granted){
            // requestNotificationPermission launches only on API 33+ when POST_NOTIFICATIONS is
            // missing. Otherwise nothing further happens on this path.
            requestNotificationPermission();
        } else if(!hasWriteSetting){
            requestWriteSettings();
        } else {
            showGrantedAnimation();
        }
    }

    /**
     * A grant sends the BM_TOOLBAR_NOTIFICATION_UPDATE broadcast. Granted or denied, the chain
     * then moves on to write settings.
     */
    private void onPermissionResult(Boolean isGranted) {
        if(isGranted) {
            Intent intent = new Intent();
            intent.setAction("BM_TOOLBAR_NOTIFICATION_UPDATE");
            activity.sendBroadcast(intent);
        }
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);
        if(!hasWriteSetting){
            requestWriteSettings();
        } else {
            showGrantedAnimation();
        }
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it.
     */
    View.OnClickListener clickListener = v -> onClick(v);

    private void onClick(View view) {

        long now = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted click are dropped. Example: accepted clicks at
        // 1000 and 1600 ms, while one at 1300 ms is ignored because 1300 − 1000 = 300.
        if (now - lastClickTime < 500) return;
        lastClickTime = now;


        int id = view.getId();

        // Skip on the permission panel re-reads feature state, then either ends the guide or moves
        // to the first feature panel not yet done.
        if(id == R.id.btn_skip){
            this.feature1Done = prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_1");
            this.feature2Done = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");
            boolean isGuideFinished = this.feature1Done && this.feature2Done;

            // Skip whole guide entirely
            if(isGuideFinished || activityActive) {
                finishGuide();
                return;
            }

            // Move on to the next feature guide
            adContainer.setVisibility(View.GONE);
            viewGrantPermission.setVisibility(View.GONE);
            viewGrantPermission.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right));

            if (feature1Done) {
                // Feature 1 already enabled → go directly to feature 2
                viewGuideNewFeature2.setVisibility(View.VISIBLE);
                viewGuideNewFeature2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
            } else {
                // Feature 1 not enabled → show feature 1
                viewGuideNewFeature1.setVisibility(View.VISIBLE);
                viewGuideNewFeature1.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
            }

        } else {
            // This first branch applies side effects. Close-1 and later-1 save nothing, enable-1
            // saves the enable key, and enable-2 saves its enable key. Close-2 ends the guide
            // without saving a skip key, grant-now starts the permission chain, and unknown ids
            // are ignored.
            if (id == R.id.btn_close_guide_new_feature_1) {
            } else if (id == R.id.btn_guide_enable_feature_1) {
                prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
            } else if (id == R.id.btn_guide_late_feature_1) {
            } else if (id == R.id.btn_close_guide_new_feature_2) {
                finishGuide();
                return;
            } else if (id == R.id.btn_guide_enable_feature_2) {
                prefs.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
            } else if (id == R.id.btn_guide_late_feature_2) {
            } else if(id == R.id.btn_grant_now) {
                requestNextPermission();
                return;
            } else {
                return;
            }


            // Enable-1 and later-1 also save the skip key, so feature1Done becomes true. Close-1
            // saves nothing, so the feature-1 panel can be chosen again by a later
            // onActivityVisibilityChanged.
            if(id == R.id.btn_close_guide_new_feature_1 || id == R.id.btn_guide_enable_feature_1 || id == R.id.btn_guide_late_feature_1) {
                if (id != R.id.btn_close_guide_new_feature_1) {
                    prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_1", true);
                }
                // Feature 2 is re-read from prefs so the guide can end here when it is already
                // enabled or skipped.
                this.feature2Done = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");
                if(feature2Done) {
                    finishGuide();
                } else {
                    viewGuideNewFeature1.setVisibility(View.GONE);
                    viewGuideNewFeature1.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.anim_slide_out_right));

                    viewGuideNewFeature2.setVisibility(View.VISIBLE);
                    viewGuideNewFeature2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
                }
            } else {
                // Only enable-2 and later-2 reach this line, because close-2 and grant-now
                // returned earlier. Both mark feature 2 as skipped and end the guide.
                prefs.saveStaticBoolean("KEY_SKIP_NEW_FEATURE_2", true);
                finishGuide();
            }
        }
    }

    /**
     * The argument is true only when updateGuideState marked the guide as needed and the activity
     * is not active. The cast requires the host to be a BatteryMaxActivity.
     */
    private void finishGuide() {
        ((BatteryMaxActivity) activity).updateAdFlags(needsGuide && !activityActive);
    }

    /**
     * A null intent is ignored. Any other intent is started directly, with no result callback.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Reads all four permissions and requests only the first missing one, so each grant-now click
     * starts at most one request. Later steps are chained from the result callbacks or from
     * onActivityResumed.
     */
    private void requestNextPermission() {

        boolean hasOverlay = SystemUtils.canDrawOverlaysNow(activity);
        boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
        boolean hasNotificationPermission = SystemUtils.hasNotificationPermission(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);

        // Step 1 – Overlay
        if (!hasOverlay) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayPermissionLauncher.launch(intent);
            // onOverlayResult does nothing, so the chain resumes through the flag set 500 ms after
            // launch and checked in onActivityResumed.
            new Handler().postDelayed(this::markOverlayReturnPending, 500);
            return;
        }

        // Step 2 – Notification Policy
        if (!hasNotificationPolicy) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // The result arrives in onNotificationPolicyResult, which continues from step 3.
            notificationPolicyLauncher.launch(intent);
            return;
        }

        // Step 3 - Notification
        if(!hasNotificationPermission){
            requestNotificationPermission();
            return;
        }

        // Step 4 – Write Settings
        if (!hasWriteSetting) {
            requestWriteSettings();
            return;
        }

        // Step 5 – All granted
        showGrantedAnimation();
    }

    /**
     * Re-checks all four permissions and returns without any change unless every one is held.
     * Callers can therefore call it freely after any step.
     */
    private void showGrantedAnimation() {
        // Only play when every permission is granted
        boolean hasOverlay = SystemUtils.canDrawOverlaysNow(activity);
        boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
        boolean hasNotificationPermission = SystemUtils.hasNotificationPermission(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);

        if(hasOverlay && hasNotificationPolicy && hasNotificationPermission &&  hasWriteSetting) {

            // The grant button and the permission descriptions are hidden so only the animation
            // shows in the panel.
            activity.findViewById(R.id.view_btn_grant).setVisibility(View.GONE);
            activity.findViewById(R.id.view_per_des).setVisibility(View.GONE);
            grantedAnimation.setVisibility(View.VISIBLE);

            grantedAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {}

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // When the animation ends, it applies the same decision as the skip button:
                    // end the guide, or slide to the first feature panel not yet done.
                    feature1Done = prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_1");
                    feature2Done = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");
                    boolean isGuideFinished = feature1Done && feature2Done;

                    // Skip whole guide entirely
                    if(isGuideFinished || activityActive) {
                        finishGuide();
                        return;
                    }

                    // Move on to the next feature guide
                    adContainer.setVisibility(View.GONE);
                    viewGrantPermission.setVisibility(View.GONE);
                    viewGrantPermission.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right));

                    if (feature1Done) {
                        // Feature 1 already enabled → go directly to feature 2
                        viewGuideNewFeature2.setVisibility(View.VISIBLE);
                        viewGuideNewFeature2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
                    } else {
                        // Feature 1 not enabled → show feature 1
                        viewGuideNewFeature1.setVisibility(View.VISIBLE);
                        viewGuideNewFeature1.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
                    }

                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {}

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });

            // The listener above is added before playback starts so the end event is caught.
            grantedAnimation.playAnimation();
        }
    }

    /**
     * Started without a launcher, so there is no result callback. The flag set 500 ms later makes
     * the next onActivityResumed try the granted animation.
     */
    private void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityChecked(activity, intent);
        new Handler().postDelayed(this::markWriteSettingsPending, 500);
    }

    /**
     * Affects only the ad card. The ad container's visibility is left as it is.
     */
    public void setAdHidden(boolean hidden) {
        if (nativeAdsView != null) {
            nativeAdsView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The root view is hidden at once and the fade-out then runs on it. The end callback clears
     * the view and calls onInitComplete only on the first dismissal and only while the activity is
     * not active.
     */
    public void dismissNewFeature() {
        Animation fadeOut =
                AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!newFeatureDismissed || activityActive) {
                    newFeatureDismissed = true;
                    viewNewFeature.clearAnimation();
                    viewNewFeature.setVisibility(View.GONE);

                    // Start init only AFTER fade out finishes
                    if(!activityActive){
                        ((BatteryMaxActivity) activity).onInitComplete();
                    }
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        viewNewFeature.setVisibility(View.GONE);
        viewNewFeature.startAnimation(fadeOut);
    }

    /**
     * Titles and buttons get the bold face and descriptions the regular face. It uses the same
     * view ids that setTextContent fills.
     */
    public void applyFonts(FontManager fontHelper) {
        TextView tvGrantNow = activity.findViewById(R.id.tv_grant_now);
        TextView tvSkip = activity.findViewById(R.id.tv_skip);
        TextView tvTitleGrantPermission = activity.findViewById(R.id.tv_title_grant_permission);

        fontHelper.applyBold(tvTitleGrantPermission);

        TextView tvPermission1 = activity.findViewById(R.id.tv_permission_1);
        TextView tvPermissionDes1 = activity.findViewById(R.id.tv_permission_des_1);
        TextView tvPermission2 = activity.findViewById(R.id.tv_permission_2);
        TextView tvPermissionDes2 = activity.findViewById(R.id.tv_permission_des_2);
        TextView tvPermission3 = activity.findViewById(R.id.tv_permission_3);
        TextView tvPermissionDes3 = activity.findViewById(R.id.tv_permission_des_3);

        fontHelper.applyRegular(tvPermission1);
        fontHelper.applyRegular(tvPermissionDes1);
        fontHelper.applyRegular(tvPermission2);
        fontHelper.applyRegular(tvPermissionDes2);
        fontHelper.applyRegular(tvPermission3);
        fontHelper.applyRegular(tvPermissionDes3);

        fontHelper.applyBold(tvSkip);
        fontHelper.applyBold(tvGrantNow);

        TextView tvTitleGuideNewFeature1
                = activity.findViewById(R.id.tv_title_guide_new_feature_1);
        TextView tvGuideNewFeatureTip1
                = activity.findViewById(R.id.tv_guide_new_feature_tip_1);
        TextView tvGuideNewFeatureWarning1
                = activity.findViewById(R.id.tv_guide_new_warning_1);

        fontHelper.applyBold(tvTitleGuideNewFeature1);
        fontHelper.applyRegular(tvGuideNewFeatureTip1);
        fontHelper.applyRegular(tvGuideNewFeatureWarning1);

        TextView tvEnable1 = activity.findViewById(R.id.tv_enable_1);
        TextView tvLate1 = activity.findViewById(R.id.tv_late_1);
        TextView tvSkip1 = activity.findViewById(R.id.tv_skip_1);

        fontHelper.applyBold(tvEnable1);
        fontHelper.applyBold(tvLate1);
        fontHelper.applyBold(tvSkip1);

        TextView tvTitleGuideNewFeature2
                = activity.findViewById(R.id.tv_title_guide_new_feature_2);
        TextView tvGuideNewFeatureTip2
                = activity.findViewById(R.id.tv_guide_new_feature_tip_2);
        TextView tvGuideNewFeatureWarning2
                = activity.findViewById(R.id.tv_guide_new_warning_2);

        fontHelper.applyBold(tvTitleGuideNewFeature2);
        fontHelper.applyRegular(tvGuideNewFeatureTip2);
        fontHelper.applyRegular(tvGuideNewFeatureWarning2);

        TextView tvEnable2 = activity.findViewById(R.id.tv_enable_2);
        TextView tvLate2 = activity.findViewById(R.id.tv_late_2);
        TextView tvSkip2 = activity.findViewById(R.id.tv_skip_2);

        fontHelper.applyBold(tvEnable2);
        fontHelper.applyBold(tvLate2);
        fontHelper.applyBold(tvSkip2);
    }

    /**
     * Valid only after updateGuideState has run.
     */
    public boolean getNeedsGuide() {
        return this.needsGuide;
    }

    /**
     * Updates the three step icons and the cached flags. It returns true while anything is left: a
     * missing permission or an unfinished feature. Example: all permissions granted, feature 1
     * done and feature 2 pending returns true.
     */
    public boolean refreshPermissionState() {

        boolean hasOverlay = SystemUtils.canDrawOverlaysNow(activity);
        boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
        boolean hasNotificationPermission = SystemUtils.hasNotificationPermission(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);

        imgCounter1.setImageResource(
                hasOverlay
                        ? R.drawable.ic_verified
                        : R.drawable.ic_counter_1);

        // Icon 2 shows verified only when both notification policy access and notification posting
        // are held.
        imgCounter2.setImageResource(
                hasNotificationPolicy && hasNotificationPermission
                        ? R.drawable.ic_verified
                        : R.drawable.ic_counter_2);

        imgCounter3.setImageResource(
                !hasWriteSetting
                        ? R.drawable.ic_counter_3
                        : R.drawable.ic_verified);

        // The cached value combines all four permissions. Feature state is refreshed from prefs
        // just below.
        allPermissionsGranted = hasNotificationPolicy && hasWriteSetting && hasNotificationPermission && hasOverlay;

        feature1Done = prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_1");
        feature2Done = prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE") || prefs.getStaticBoolean("KEY_SKIP_NEW_FEATURE_2");

        boolean isGuideFinished = allPermissionsGranted && feature1Done && feature2Done;
        return !isGuideFinished;
    }

    /**
     * Counts only overlay, notification policy and write settings. Notification posting is not
     * part of this check.
     */
    public boolean hasAnyPermission() {
        boolean hasOverlay = SystemUtils.canDrawOverlaysNow(activity);
        boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);

        return hasOverlay || hasNotificationPolicy || hasWriteSetting;
    }

    public boolean isNewFeatureVisible() {
        return this.viewNewFeature.getVisibility() == View.VISIBLE;
    }

    /**
     * Also refreshes the cached allPermissionsGranted field as a side effect.
     */
    public boolean isAllPermissionsGranted() {

        boolean hasOverlay = SystemUtils.canDrawOverlaysNow(activity);
        boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
        boolean hasNotificationPermission = SystemUtils.hasNotificationPermission(activity);
        boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);

        this.allPermissionsGranted = hasNotificationPolicy && hasWriteSetting && hasNotificationPermission && hasOverlay;
        return allPermissionsGranted;
    }

    public void destroyAds() {
        if(nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }
    }

    /**
     * Handles at most one pending flag per resume, and the overlay flag takes precedence. If both
     * are set, the write-settings flag waits for the following resume.
     */
    public void onActivityResumed() {

        if(overlayReturnPending) {
            overlayReturnPending = false;
            boolean hasNotificationPolicy = SystemUtils.isNotificationPolicyGranted(activity);
            boolean hasNotificationPermission = SystemUtils.hasNotificationPermission(activity);
            boolean hasWriteSetting = SystemUtils.canWriteSettings(activity);
            // After the overlay step, this picks the next missing permission in the same order as
            // requestNextPermission.
            if(!hasNotificationPolicy){
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                notificationPolicyLauncher.launch(intent);
            } else if(!hasNotificationPermission){
                requestNotificationPermission();
            } else if(!hasWriteSetting){
                requestWriteSettings();
            } else {
                showGrantedAnimation();
            }
        } else if (writeSettingsPending) {
            writeSettingsPending = false;
            showGrantedAnimation();
        }
        // Refreshes the step icons on every resume so they reflect settings the user changed in
        // other screens.
        refreshState();
    }

    /**
     * Returns true when the guide has nothing left, so no panel is shown. Returns false after
     * showing one panel, chosen by priority: permissions first, then feature 1, then feature 2.
     * The ad container is made visible only when the activity is active and ads are allowed.
     */
    public boolean onActivityVisibilityChanged(boolean hasAdShow) {
        activityActive = hasAdShow;

        if(activityActive && BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
            adContainer.setVisibility(View.VISIBLE);
        }

        boolean hasNext = refreshPermissionState();

        if(hasNext) {
            Animation slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

            ((BatteryMaxActivity) activity).setAppFlag(false);

            viewGrantPermission.setVisibility(View.GONE);
            viewGuideNewFeature1.setVisibility(View.GONE);
            viewGuideNewFeature2.setVisibility(View.GONE);

            // Clears animations left over from earlier transitions before the chosen panel slides
            // in.
            viewNewFeature.clearAnimation();
            viewGrantPermission.clearAnimation();

            if(!allPermissionsGranted) {
                viewNewFeature.setVisibility(View.VISIBLE);
                viewGrantPermission.setVisibility(View.VISIBLE);
                viewGrantPermission.startAnimation(slideInLeft);
            } else if(!feature1Done) {
                viewNewFeature.setVisibility(View.VISIBLE);
                viewGuideNewFeature1.setVisibility(View.VISIBLE);
                viewGuideNewFeature1.startAnimation(slideInLeft);
            } else {
                viewNewFeature.setVisibility(View.VISIBLE);
                viewGuideNewFeature2.setVisibility(View.VISIBLE);
                viewGuideNewFeature2.startAnimation(slideInLeft);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A load is attempted only when ads are allowed and permissions are still incomplete, and any
     * exception from loadAd is swallowed. Otherwise the ad container is hidden.
     */
    public void loadNativeAd() {
        if (BillingDataSource.ShowAdsPrefs.shouldShowAds(activity) && !isAllPermissionsGranted()) {
            try {
                nativeAdsView.loadAd(screenName, false, false);
            } catch (Exception ignored) {}
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape, the ad sits at the end side with a width equal to the current display height
     * when ads show, and 0 otherwise. Example: heightPixels 1080 gives a 1080 px wide ad. The main
     * container sits at the start of it. In portrait, the ad spans the width at the bottom and the
     * main container sits above it. Any exception leaves the layout as it was.
     */
    public void updateAdLayoutParams() {
        try {
            boolean isConnected = SystemUtils.isNetworkConnected(activity);
            boolean showAds = isConnected && BillingDataSource.ShowAdsPrefs.shouldShowAds(activity);
            boolean isOrientationLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;

            RelativeLayout.LayoutParams layoutAdParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            if (isOrientationLandscape) {
                layoutAdParams.width = showAds ? height : 0;
                layoutAdParams.height = LayoutParams.MATCH_PARENT;
                // The opposite orientation's rule is removed first so that switching orientation
                // never leaves both anchors on the view.
                layoutAdParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutAdParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                layoutAdParams.width = LayoutParams.MATCH_PARENT;
                layoutAdParams.height = LayoutParams.WRAP_CONTENT;
                layoutAdParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            adContainer.setLayoutParams(layoutAdParams);

            RelativeLayout.LayoutParams layoutMainParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
            layoutMainParams.width = LayoutParams.MATCH_PARENT;
            layoutMainParams.height = LayoutParams.MATCH_PARENT;
            if (isOrientationLandscape) {
                layoutMainParams.removeRule(RelativeLayout.ABOVE);
                layoutMainParams.addRule(RelativeLayout.START_OF, adContainer.getId());
            } else {
                layoutMainParams.removeRule(RelativeLayout.START_OF);
                layoutMainParams.addRule(RelativeLayout.ABOVE, adContainer.getId());
            }
            mainContainer.setLayoutParams(layoutMainParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Discards the return value and keeps only the icon and flag updates.
     */
    public void refreshState() {
        refreshPermissionState();
    }

    /**
     * Rebinds every label in the three panels to its string resource, using the same ids as
     * applyFonts.
     */
    public void setTextContent() {

        TextView tvTitleGrantPermission = activity.findViewById(R.id.tv_title_grant_permission);
        tvTitleGrantPermission.setText(R.string.permission_grant);

        TextView tvPermission1 = activity.findViewById(R.id.tv_permission_1);
        TextView tvPermissionDes1 = activity.findViewById(R.id.tv_permission_des_1);
        TextView tvPermission2 = activity.findViewById(R.id.tv_permission_2);
        TextView tvPermissionDes2 = activity.findViewById(R.id.tv_permission_des_2);
        TextView tvPermission3 = activity.findViewById(R.id.tv_permission_3);
        TextView tvPermissionDes3 = activity.findViewById(R.id.tv_permission_des_3);

        tvPermission1.setText(R.string.permission_manage_overlay);
        tvPermissionDes1.setText(R.string.permission_manage_overlay_des);
        tvPermission2.setText(R.string.permission_notification_policy_access_setting);
        tvPermissionDes2.setText(R.string.permission_notification_policy_access_setting_des);
        tvPermission3.setText(R.string.permission_write_setting);
        tvPermissionDes3.setText(R.string.permission_write_setting_des);

        TextView tvSkip = activity.findViewById(R.id.tv_skip);
        TextView tvGrantNow = activity.findViewById(R.id.tv_grant_now);

        tvSkip.setText(R.string.dialog_btn_skip);
        tvGrantNow.setText(R.string.grant_now);

        TextView tvTitleGuideNewFeature1 = activity.findViewById(R.id.tv_title_guide_new_feature_1);
        TextView tvGuideNewFeatureTip1 = activity.findViewById(R.id.tv_guide_new_feature_tip_1);
        TextView tvGuideNewFeatureWarning1 = activity.findViewById(R.id.tv_guide_new_warning_1);

        tvTitleGuideNewFeature1.setText(R.string.monitor_charging_process);
        tvGuideNewFeatureTip1.setText(R.string.smart_charging_tip_1);
        tvGuideNewFeatureWarning1.setText(R.string.smart_charging_tip_2);

        TextView tvEnable1 = activity.findViewById(R.id.tv_enable_1);
        TextView tvLate1 = activity.findViewById(R.id.tv_late_1);
        TextView tvSkip1 = activity.findViewById(R.id.tv_skip_1);

        tvEnable1.setText(R.string.enable);
        tvLate1.setText(R.string.remind_me_later);
        tvSkip1.setText(R.string.dialog_btn_skip);

        TextView tvTitleGuideNewFeature2 = activity.findViewById(R.id.tv_title_guide_new_feature_2);
        TextView tvGuideNewFeatureTip2 = activity.findViewById(R.id.tv_guide_new_feature_tip_2);
        TextView tvGuideNewFeatureWarning2 = activity.findViewById(R.id.tv_guide_new_warning_2);

        tvTitleGuideNewFeature2.setText(R.string.show_charging_history);
        tvGuideNewFeatureTip2.setText(R.string.charging_history_tip_1);
        tvGuideNewFeatureWarning2.setText(R.string.charging_history_tip_2);

        TextView tvEnable2 = activity.findViewById(R.id.tv_enable_2);
        TextView tvLate2 = activity.findViewById(R.id.tv_late_2);
        TextView tvSkip2 = activity.findViewById(R.id.tv_skip_2);

        tvEnable2.setText(R.string.enable);
        tvLate2.setText(R.string.remind_me_later);
        tvSkip2.setText(R.string.dialog_btn_skip);
    }

    /**
     * Shows the root view when anything remains. needsGuide is true when at least two of three
     * conditions hold: permissions incomplete, feature 1 pending, feature 2 pending. Example:
     * permissions missing but both features done gives false, while both features pending with all
     * permissions granted gives true.
     */
    public void updateGuideState() {
        boolean hasNext = refreshPermissionState();
        if(hasNext) {
            viewNewFeature.setVisibility(View.VISIBLE);
        }
        needsGuide = !allPermissionsGranted && !feature1Done || !allPermissionsGranted && !feature2Done ||
                !feature1Done && !feature2Done;
    }

    /**
     * Below API 33, or when POST_NOTIFICATIONS is already granted, nothing is launched and
     * onPermissionResult never fires, so the chain stops here.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
}
