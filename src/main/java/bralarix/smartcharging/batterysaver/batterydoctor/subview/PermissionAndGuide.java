/*
 * Runs an in-activity overlay that asks for four permissions (draw over other apps, notification
 * policy access, notification posting, write system settings) and then walks through two feature
 * guides whose choices are saved as boolean keys in AppDataBase. The permission requests form a
 * chain: each step checks what is still missing and opens the next settings screen, and results
 * come back either through Activity Result launchers or through onResume reading a flag raised
 * before leaving. Cached flags (isPermissionGranted, isSmartChargingEnable,
 * isChargingHistoryEnable) are refreshed by isCanShowPermissionAndGuide and read by the show, skip
 * and ad decisions. When nothing is left to show, control returns to BatteryMaxActivity through
 * doClickExitNewFeature or initMainScreen, so the host must be that class and must forward
 * onResume and onDestroy.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.subview;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

/**
 * Holds view references found by ID in the host activity's layout, so it works only after the
 * activity has set a content view that contains every ID used here.
 */
public class PermissionAndGuide {
    /**
     * Passed as the tag argument when the native ad is loaded.
     */
    private final String TAG = "BM_NewFeature";
    private AppDataBase mAppDataBase;
    private AppCompatActivity mActivity;
    private NativeAdsView mNativeAdsView;
    private FrameLayout viewMainFeature;
    private FrameLayout viewNativeAds;
    private View viewPermissionAndGuide, viewGrantPermission, viewNewFeatureCharging, viewNewFeatureHistory;
    private ImageView imgPer1, imgPer2, imgPer3;
    /**
     * The two isRequesting flags mark that a settings screen was opened from here; onResume clears
     * them and continues the chain. isModeGrantPermission keeps the argument of the last
     * showNewPermissionAndGuide call and changes how skip, done and hide behave.
     */
    boolean isRequestingCanDrawOverlays = false, isRequestingWriteSettingPermission = false, isModeGrantPermission = false;

    private ActivityResultLauncher<Intent> requestOverlayPermission, requestNotificationPolicyAccess;
    private ActivityResultLauncher<String> requestPermissionNotification;

    private LottieAnimationView lottieDone;
    /**
     * The three status flags are caches refreshed by isCanShowPermissionAndGuide or
     * isPermissionGranted; canShowFullAds is computed in checkNewPermissionAndGuide and stays
     * false until that runs.
     */
    private boolean isPermissionGranted, isSmartChargingEnable, isChargingHistoryEnable, isClosedPermissionAndGuide, canShowFullAds = false;
    /**
     * Time in milliseconds of the last accepted click, used for the 500 ms debounce in
     * onClickListener.
     */
    private long timeClickAction = 0;

    /**
     * Views are looked up first because updateLayout and initFonts work on them. The Activity
     * Result API accepts registrations only before the activity reaches STARTED, so this
     * constructor has to run early, such as in onCreate, or registerForActivityResult throws.
     */
    public PermissionAndGuide(AppCompatActivity activity, AppDataBase appDataBase, FontsUtils fontsUtils) {
        mActivity = activity;
        mAppDataBase = appDataBase;
        initPermissionAndGuide();
        initCallbackIntent();
        initFonts(fontsUtils);
    }

    /**
     * Opens the first missing permission in a fixed order: overlay, notification policy access,
     * notification posting, write settings. Each later step is started from the callback or
     * onResume that follows the one before, so one click can walk through all four. With
     * everything already granted it goes straight to the done animation.
     */
    private void doGrantPermission() {
        boolean canDrawOverlays = Utils.canDrawOverlays(mActivity);
        boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
        boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
        boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

        if (!canDrawOverlays) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requestOverlayPermission.launch(intent);

            // The flag is raised 500 ms after launching rather than at once; onResume reads and
            // clears it, so only a resume after that delay continues the chain from the
            // policy-access step. The overlay launcher's own callback does nothing.
            new Handler().postDelayed(() -> isRequestingCanDrawOverlays = true, 500);
        } else if (!isNotificationPolicyAccess) {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            requestNotificationPolicyAccess.launch(intent);
        } else if (!isNotificationPermissionGranted) {
            checkNotificationPermission();
        } else if (!isWriteSettingPermission) {
            doRequestWriteSettingPermission();
        } else {
            doGrantedPermission();
        }
    }

    /**
     * Acts only when all four permissions hold; otherwise it returns without touching the views,
     * so calling it after a screen the user left without granting leaves the panel as it was.
     */
    private void doGrantedPermission() {
        boolean canDrawOverlays = Utils.canDrawOverlays(mActivity);
        boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
        boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
        boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

        if (canDrawOverlays && isNotificationPolicyAccess && isNotificationPermissionGranted && isWriteSettingPermission) {
            mActivity.findViewById(R.id.view_btn_grant).setVisibility(View.GONE);
            mActivity.findViewById(R.id.view_per_des).setVisibility(View.GONE);
            lottieDone.setVisibility(View.VISIBLE);
            lottieDone.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // The feature flags are read fresh from storage here because guide buttons may
                    // have changed the keys since the last cache refresh.
                    isSmartChargingEnable = mAppDataBase.getBooleanValue("KEY_CHARGING_MONITOR_ENABLE")
                            || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_1");
                    isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                            || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

                    // Leaves the overlay when both feature guides are settled or when it was
                    // opened only to grant permissions; otherwise slides the permission panel out
                    // and shows the next guide. Example: monitor key false, skip-1 key false,
                    // history key true gives false && true, and outside grant-only mode the
                    // charging guide is shown.
                    if (((isSmartChargingEnable && isChargingHistoryEnable) || isModeGrantPermission)) {
                        showFullAds();
                    } else {
                        viewNativeAds.setVisibility(View.GONE);
                        viewGrantPermission.setVisibility(View.GONE);
                        viewGrantPermission.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_out_right));

                        // Smart charging settled means only the history guide remains; otherwise
                        // the charging guide comes first and its buttons lead on to the history
                        // guide.
                        if (isSmartChargingEnable) {
                            viewNewFeatureHistory.setVisibility(View.VISIBLE);
                            viewNewFeatureHistory.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                        } else {
                            viewNewFeatureCharging.setVisibility(View.VISIBLE);
                            viewNewFeatureCharging.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                        }
                    }

                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                }
            });
            lottieDone.playAnimation();


        }
    }

    /**
     * Write settings is opened with a plain startActivity, not a launcher, so there is no result
     * callback; the return is seen by onResume through isRequestingWriteSettingPermission, which
     * then only tries doGrantedPermission.
     */
    private void doRequestWriteSettingPermission() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(mActivity, intent);

        new Handler().postDelayed(() -> isRequestingWriteSettingPermission = true, 500);
    }

    /**
     * Registers the three launchers used by the chain. The overlay result is ignored here because
     * onResume handles the return from that screen.
     */
    private void initCallbackIntent() {
        requestOverlayPermission = mActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {

                });

        // After policy access returns, the chain resumes at notification posting, then write
        // settings, then the done check; policy access itself is not rechecked here.
        requestNotificationPolicyAccess = mActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
            boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

            if (!isNotificationPermissionGranted) {
                checkNotificationPermission();
            } else if (!isWriteSettingPermission) {
                doRequestWriteSettingPermission();
            } else {
                doGrantedPermission();
            }
        });

        // Runs for both a granted and a denied answer; only a grant sends the broadcast, while the
        // chain moves on to write settings either way.
        requestPermissionNotification = mActivity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                //set state permission notification
                Intent intent = new Intent();
                intent.setAction("BM_TOOLBAR_NOTIFICATION_UPDATE");
                mActivity.sendBroadcast(intent);
            }

            if (!Utils.isWriteSettingPermission(mActivity)) {
                doRequestWriteSettingPermission();
            } else {
                doGrantedPermission();
            }

        });
    }

    /**
     * Looks up all views, hides every panel, wires all eight buttons to the shared listener and
     * applies the orientation layout.
     */
    private void initPermissionAndGuide() {
        viewNativeAds = mActivity.findViewById(R.id.view_native_ad);
        viewMainFeature = mActivity.findViewById(R.id.view_new_feature_main);
        mNativeAdsView = mActivity.findViewById(R.id.card_native_ad_new_feature);

        // The ad container is hidden when ads are turned off for this user (tested only when the
        // ad view exists) or when all four permissions are already granted.
        if ((mNativeAdsView != null && !BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) ||
                isPermissionGranted()) {
            viewNativeAds.setVisibility(View.GONE);
            mNativeAdsView.setVisibility(View.GONE);
        }

        viewPermissionAndGuide = mActivity.findViewById(R.id.view_new_feature);
        viewGrantPermission = mActivity.findViewById(R.id.view_grant_permission);
        viewNewFeatureCharging = mActivity.findViewById(R.id.view_guide_new_feature_1);
        viewNewFeatureHistory = mActivity.findViewById(R.id.view_guide_new_feature_2);
        // All panels start hidden; showNewPermissionAndGuide later makes exactly one of the three
        // inner panels visible.
        viewPermissionAndGuide.setVisibility(View.GONE);
        viewGrantPermission.setVisibility(View.GONE);
        viewNewFeatureCharging.setVisibility(View.GONE);
        viewNewFeatureHistory.setVisibility(View.GONE);
        imgPer1 = mActivity.findViewById(R.id.img_counter_1);
        imgPer2 = mActivity.findViewById(R.id.img_counter_2);
        imgPer3 = mActivity.findViewById(R.id.img_counter_3);
        lottieDone = mActivity.findViewById(R.id.lottie_granted);
        FrameLayout btnSkip = mActivity.findViewById(R.id.btn_skip);
        FrameLayout btnGrantNow = mActivity.findViewById(R.id.btn_grant_now);
        btnSkip.setOnClickListener(onClickListener);
        btnGrantNow.setOnClickListener(onClickListener);

        FrameLayout btnEnableFeature1 = mActivity.findViewById(R.id.btn_guide_enable_feature_1);
        FrameLayout btnEnableFeature2 = mActivity.findViewById(R.id.btn_guide_enable_feature_2);
        FrameLayout btnLateFeature1 = mActivity.findViewById(R.id.btn_guide_late_feature_1);
        FrameLayout btnLateFeature2 = mActivity.findViewById(R.id.btn_guide_late_feature_2);
        FrameLayout btnCloseGuideNewFeature1 = mActivity.findViewById(R.id.btn_close_guide_new_feature_1);
        FrameLayout btnCloseGuideNewFeature2 = mActivity.findViewById(R.id.btn_close_guide_new_feature_2);

        btnEnableFeature1.setOnClickListener(onClickListener);
        btnEnableFeature2.setOnClickListener(onClickListener);
        btnLateFeature1.setOnClickListener(onClickListener);
        btnLateFeature2.setOnClickListener(onClickListener);
        btnCloseGuideNewFeature1.setOnClickListener(onClickListener);
        btnCloseGuideNewFeature2.setOnClickListener(onClickListener);

        updateLayout();

    }

    /**
     * Hands the exit to the activity; the flag passed is true only when canShowFullAds was set and
     * the overlay was not opened in grant-only mode.
     */
    private void showFullAds() {
        ((BatteryMaxActivity) mActivity).doClickExitNewFeature(canShowFullAds && !isModeGrantPermission);
    }

    /**
     * Re-applies every string from resources so a language change shows without rebuilding the
     * layout; it touches the same text views as initFonts.
     */
    public void changeLanguage() {
        ((TextView) mActivity.findViewById(R.id.tv_title_grant_permission)).setText(R.string.permission_grant);

        ((TextView) mActivity.findViewById(R.id.tv_permission_1)).setText(R.string.permission_manage_overlay);
        ((TextView) mActivity.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_manage_overlay_des);

        ((TextView) mActivity.findViewById(R.id.tv_permission_2)).setText(R.string.permission_notification_policy_access_setting);
        ((TextView) mActivity.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_notification_policy_access_setting_des);

        ((TextView) mActivity.findViewById(R.id.tv_permission_3)).setText(R.string.permission_write_setting);
        ((TextView) mActivity.findViewById(R.id.tv_permission_des_3)).setText(R.string.permission_write_setting_des);
        ((TextView) mActivity.findViewById(R.id.tv_skip)).setText(R.string.dialog_btn_skip);
        ((TextView) mActivity.findViewById(R.id.tv_grant_now)).setText(R.string.grant_now);

        ((TextView) mActivity.findViewById(R.id.tv_title_guide_new_feature_1)).setText(R.string.monitor_charging_process);
        ((TextView) mActivity.findViewById(R.id.tv_guide_new_feature_tip_1)).setText(R.string.smart_charging_tip_1);
        ((TextView) mActivity.findViewById(R.id.tv_guide_new_warning_1)).setText(R.string.smart_charging_tip_2);
        ((TextView) mActivity.findViewById(R.id.tv_enable_1)).setText(R.string.enable);
        ((TextView) mActivity.findViewById(R.id.tv_late_1)).setText(R.string.remind_me_later);
        ((TextView) mActivity.findViewById(R.id.tv_skip_1)).setText(R.string.dialog_btn_skip);

        ((TextView) mActivity.findViewById(R.id.tv_title_guide_new_feature_2)).setText(R.string.show_charging_history);
        ((TextView) mActivity.findViewById(R.id.tv_guide_new_feature_tip_2)).setText(R.string.charging_history_tip_1);
        ((TextView) mActivity.findViewById(R.id.tv_guide_new_warning_2)).setText(R.string.charging_history_tip_2);
        ((TextView) mActivity.findViewById(R.id.tv_enable_2)).setText(R.string.enable);
        ((TextView) mActivity.findViewById(R.id.tv_late_2)).setText(R.string.remind_me_later);
        ((TextView) mActivity.findViewById(R.id.tv_skip_2)).setText(R.string.dialog_btn_skip);
    }

    /**
     * Shows the overlay root if anything is left, then sets canShowFullAds true when at least two
     * of the three cached flags are false. Example: permissions granted and both features unset
     * makes the third pair true; permissions missing but both features settled gives false. The
     * flags it reads are the ones isCanShowPermissionAndGuide just refreshed, so this order of
     * steps matters.
     */
    public void checkNewPermissionAndGuide() {
        if (isCanShowPermissionAndGuide()) {
            viewPermissionAndGuide.setVisibility(View.VISIBLE);
        }
        canShowFullAds = (!isPermissionGranted && !isSmartChargingEnable)
                || (!isPermissionGranted && !isChargingHistoryEnable)
                || (!isSmartChargingEnable && !isChargingHistoryEnable);
    }

    /**
     * Launches the system prompt only on API 33 and above while POST_NOTIFICATIONS is not held; in
     * any other case it returns without starting a later step.
     */
    public void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionNotification.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Does nothing when the ad view was not found; it shows or hides only the ad card, not its
     * container.
     */
    public void hideNativeAds(boolean isHide) {
        if (mNativeAdsView != null) {
            mNativeAdsView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fades the overlay root out; the end callback does the cleanup and the hand-off.
     */
    public void hidePermissionAndGuide() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isClosedPermissionAndGuide is never reset, so initMainScreen runs at most once
                // per instance, and only if the first finished close happens outside grant-only
                // mode.
                if (isClosedPermissionAndGuide && !isModeGrantPermission) {
                    return;
                }

                isClosedPermissionAndGuide = true;
                viewPermissionAndGuide.clearAnimation();
                viewPermissionAndGuide.setVisibility(View.GONE);
                if (!isModeGrantPermission) {
                    ((BatteryMaxActivity) mActivity).initMainScreen();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewPermissionAndGuide.setVisibility(View.GONE);
        viewPermissionAndGuide.startAnimation(fadeOutAnimation);

    }

    /**
     * Titles and buttons get the bold face, descriptions and tips the regular face.
     */
    public void initFonts(FontsUtils fontsUtils) {
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_title_grant_permission));

        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_1));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_des_1));

        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_2));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_des_2));

        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_3));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_permission_des_3));

        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_skip));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_grant_now));

        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_title_guide_new_feature_1));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_guide_new_feature_tip_1));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_guide_new_warning_1));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_enable_1));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_late_1));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_skip_1));

        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_title_guide_new_feature_2));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_guide_new_feature_tip_2));
        fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_guide_new_warning_2));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_enable_2));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_late_2));
        fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_skip_2));
    }

    /**
     * Reflects the last checkNewPermissionAndGuide call, and is false before the first one.
     */
    public boolean isCanShowFullAds() {
        return canShowFullAds;
    }

    /**
     * Besides answering, this refreshes the three step icons and the three cached flags that other
     * methods read. It returns true unless permissions and both features are all settled, a
     * feature counting as settled when it was enabled or skipped. Example: all granted, monitor
     * key false, skip-1 key true, history key true gives true, true, true and a false return.
     */
    public boolean isCanShowPermissionAndGuide() {
        boolean canDrawOverlays = Utils.canDrawOverlays(mActivity);
        boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
        boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
        boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

        imgPer1.setImageResource(canDrawOverlays ? R.drawable.ic_verified : R.drawable.ic_counter_1);
        // The second icon covers both notification policy access and notification posting, so it
        // turns verified only when both hold.
        imgPer2.setImageResource((isNotificationPolicyAccess && isNotificationPermissionGranted) ? R.drawable.ic_verified : R.drawable.ic_counter_2);
        imgPer3.setImageResource(!isWriteSettingPermission ? R.drawable.ic_counter_3 : R.drawable.ic_verified);

        isPermissionGranted = isNotificationPolicyAccess
                && isWriteSettingPermission
                && isNotificationPermissionGranted
                && canDrawOverlays;

        isSmartChargingEnable = mAppDataBase.getBooleanValue("KEY_CHARGING_MONITOR_ENABLE")
                || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_1");
        isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

        return !(isPermissionGranted && isSmartChargingEnable && isChargingHistoryEnable);
    }

    /**
     * Unlike isPermissionGranted, this is true when any one of three permissions is held, and it
     * ignores notification posting.
     */
    public boolean isHasPermissionGranted() {
        boolean canDrawOverlays = Utils.canDrawOverlays(mActivity);
        boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
        boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

        return canDrawOverlays || isNotificationPolicyAccess || isWriteSettingPermission;
    }

    /**
     * Tests only the root overlay view, not which inner panel is shown.
     */
    public boolean isNewFeatureVisible() {
        return viewPermissionAndGuide.getVisibility() == View.VISIBLE;
    }

    /**
     * Also stores the result in the cached field that showNewPermissionAndGuide and
     * checkNewPermissionAndGuide read.
     */
    public boolean isPermissionGranted() {
        boolean canDrawOverlays = Utils.canDrawOverlays(mActivity);
        boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
        boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
        boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

        isPermissionGranted = isNotificationPolicyAccess
                && isWriteSettingPermission
                && isNotificationPermissionGranted
                && canDrawOverlays;
        return isPermissionGranted;

    }

    /**
     * Shared by all eight buttons; dispatches on the clicked view's ID.
     */
    View.OnClickListener onClickListener = v -> {
        // Clicks within 500 ms of the last accepted one are dropped. Example: accepted at 1000 ms,
        // a click at 1300 ms is ignored and one at 1600 ms passes, since 600 is not below 500. The
        // first click always passes because the stamp starts at 0.
        if (System.currentTimeMillis() - timeClickAction < 500)
            return;
        timeClickAction = System.currentTimeMillis();
        switch (v.getId()) {
            // Skipping permissions uses the same routing as the end of the done animation in
            // doGrantedPermission: exit, or show whichever guide is still unsettled.
            case R.id.btn_skip:
                isSmartChargingEnable = mAppDataBase.getBooleanValue("KEY_CHARGING_MONITOR_ENABLE")
                        || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_1");
                isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                        || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

                if ((isSmartChargingEnable && isChargingHistoryEnable) || isModeGrantPermission) {
                    showFullAds();
                } else {
                    viewNativeAds.setVisibility(View.GONE);
                    viewGrantPermission.setVisibility(View.GONE);
                    viewGrantPermission.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_out_right));

                    if (isSmartChargingEnable) {
                        viewNewFeatureHistory.setVisibility(View.VISIBLE);
                        viewNewFeatureHistory.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                    } else {
                        viewNewFeatureCharging.setVisibility(View.VISIBLE);
                        viewNewFeatureCharging.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                    }
                }
                break;
            case R.id.btn_grant_now:
                doGrantPermission();
                break;

            // Closing the history guide writes no key, so isCanShowPermissionAndGuide keeps
            // reporting something to show on later checks.
            case R.id.btn_close_guide_new_feature_2:
                showFullAds();
                break;
            // No break: enabling history falls through and also sets the skip key, then exits like
            // the later button.
            case R.id.btn_guide_enable_feature_2:
                mAppDataBase.updateBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
            case R.id.btn_guide_late_feature_2:
                mAppDataBase.updateBooleanValue("KEY_SKIP_NEW_FEATURE_2", true);
                showFullAds();
                break;
            // Moves on to the history guide unless it is already settled, in which case the
            // overlay exits.
            case R.id.btn_close_guide_new_feature_1:
                //dont need save value when user close dialog guide
                isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                        || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

                if (isChargingHistoryEnable) {
                    showFullAds();
                } else {
                    viewNewFeatureCharging.setVisibility(View.GONE);
                    viewNewFeatureCharging.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_out_right));
                    viewNewFeatureHistory.setVisibility(View.VISIBLE);
                    viewNewFeatureHistory.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                }
                break;
            // Stores only the skip key, so smart charging stays off while its guide counts as
            // settled; routing then matches the close button.
            case R.id.btn_guide_late_feature_1:
                mAppDataBase.updateBooleanValue("KEY_SKIP_NEW_FEATURE_1", true);
                isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                        || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

                if (isChargingHistoryEnable) {
                    showFullAds();
                } else {
                    viewNewFeatureCharging.setVisibility(View.GONE);
                    viewNewFeatureCharging.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_out_right));
                    viewNewFeatureHistory.setVisibility(View.VISIBLE);
                    viewNewFeatureHistory.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                }
                break;
            // Enabling stores the feature key and the skip key together, so later reads see the
            // feature settled through either key.
            case R.id.btn_guide_enable_feature_1:
                mAppDataBase.updateBooleanValue("KEY_CHARGING_MONITOR_ENABLE", true);
                mAppDataBase.updateBooleanValue("KEY_SKIP_NEW_FEATURE_1", true);
                isChargingHistoryEnable = mAppDataBase.getBooleanValue("KEY_SHOW_CHARGING_HISTORY_ENABLE")
                        || mAppDataBase.getBooleanValue("KEY_SKIP_NEW_FEATURE_2");

                if (isChargingHistoryEnable) {
                    showFullAds();
                } else {
                    viewNewFeatureCharging.setVisibility(View.GONE);
                    viewNewFeatureCharging.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_slide_out_right));
                    viewNewFeatureHistory.setVisibility(View.VISIBLE);
                    viewNewFeatureHistory.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
                }
                break;
        }
    };

    /**
     * Returns false when a panel was shown and true when nothing is left, so the caller can go on
     * to its next screen. The argument is kept for later exits: in grant-only mode skip and done
     * exit at once and hiding never initialises the main screen.
     */
    public boolean showNewPermissionAndGuide(boolean isModeGrantPermission) {

        this.isModeGrantPermission = isModeGrantPermission;
        // In grant-only mode the ad container is shown again if ads are on, undoing a hide made at
        // construction.
        if (isModeGrantPermission) {
            if (BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                viewNativeAds.setVisibility(View.VISIBLE);
            }
        }

        if (isCanShowPermissionAndGuide()) {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left);
            ((BatteryMaxActivity) mActivity).setCanShowAdForeground(false);

            viewGrantPermission.setVisibility(View.GONE);
            viewNewFeatureCharging.setVisibility(View.GONE);
            viewNewFeatureHistory.setVisibility(View.GONE);

            // Drops animations left on these views by an earlier show or hide before the new slide
            // starts.
            viewPermissionAndGuide.clearAnimation();
            viewGrantPermission.clearAnimation();

            // Picks one panel in priority order: permissions first, then the charging guide, then
            // the history guide; the cached flags come from the isCanShowPermissionAndGuide call
            // just above.
            if (!isPermissionGranted) {
                viewPermissionAndGuide.setVisibility(View.VISIBLE);
                viewGrantPermission.setVisibility(View.VISIBLE);
                viewGrantPermission.startAnimation(anim);
            } else if (!isSmartChargingEnable) {
                viewPermissionAndGuide.setVisibility(View.VISIBLE);
                viewNewFeatureCharging.setVisibility(View.VISIBLE);
                viewNewFeatureCharging.startAnimation(anim);
            } else {
                viewPermissionAndGuide.setVisibility(View.VISIBLE);
                viewNewFeatureHistory.setVisibility(View.VISIBLE);
                viewNewFeatureHistory.startAnimation(anim);
            }

            return false;
        } else {
            return true;
        }

    }

    /**
     * Loads an ad only while ads are on and some permission is missing; a failure while loading is
     * swallowed and leaves the container as it was.
     */
    public void startLoadNativeAds() {
        if (BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity) && !isPermissionGranted()) {
            try {
                mNativeAdsView.loadNativeAds(TAG, false, false);
            } catch (Exception ignored) {
            }
        } else {
            viewNativeAds.setVisibility(View.GONE);
        }
    }

    /**
     * Places the ad column and the main panel side by side in landscape and stacked in portrait.
     * Any exception, such as a parent that is not a RelativeLayout, leaves the layout unchanged.
     */
    public void updateLayout() {
        try {
            // True only with a network and ads turned on; in landscape a false value collapses the
            // ad column to zero width.
            boolean isConnectInternet = Utils.isNetworkAvailable(mActivity) && BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity);
            boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height_screen = displayMetrics.heightPixels;

            RelativeLayout.LayoutParams layoutParamsNative = (RelativeLayout.LayoutParams) viewNativeAds.getLayoutParams();
            if (isLandscape) {
                // The ad column is as wide as the screen height in pixels. Example: a 2340 x 1080
                // display in landscape has heightPixels 1080, so the column is 1080 px wide and
                // the main panel, placed to its start, fills what is left.
                layoutParamsNative.width = (isConnectInternet) ? height_screen : 0;
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                layoutParamsNative.height = -1;
                // Rules stay on the params between calls, so the other orientation's rule is
                // removed before the new one is added; otherwise both alignments would apply after
                // a rotation.
                layoutParamsNative.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParamsNative.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                layoutParamsNative.width = -1;
                layoutParamsNative.height = -2;
                layoutParamsNative.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParamsNative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            viewNativeAds.setLayoutParams(layoutParamsNative);

            RelativeLayout.LayoutParams layoutParamsMain = (RelativeLayout.LayoutParams) viewMainFeature.getLayoutParams();
            layoutParamsMain.width = -1;
            layoutParamsMain.height = -1;
            if (isLandscape) {
                layoutParamsMain.removeRule(RelativeLayout.ABOVE);
                layoutParamsMain.addRule(RelativeLayout.START_OF, viewNativeAds.getId());
            } else {
                layoutParamsMain.removeRule(RelativeLayout.START_OF);
                layoutParamsMain.addRule(RelativeLayout.ABOVE, viewNativeAds.getId());
            }
            viewMainFeature.setLayoutParams(layoutParamsMain);
        } catch (Exception ignored) {

        }
    }

    /**
     * Called for its side effects on icons and cached flags; the boolean result is dropped.
     */
    public void updateStatePermission() {
        isCanShowPermissionAndGuide();
    }


    public void onDestroy() {
        if (mNativeAdsView != null) {
            mNativeAdsView.onDestroy();
        }
    }

    /**
     * Continues the chain after a return from a settings screen that has no result callback, then
     * refreshes icons and cached flags in every case.
     */
    public void onResume() {
        if (isRequestingCanDrawOverlays) {
            isRequestingCanDrawOverlays = false;

            // The overlay permission is not rechecked; the chain moves on to policy access whether
            // or not it was granted, while the step icons show the real state.
            boolean isNotificationPolicyAccess = Utils.isNotificationPolicyAccess(mActivity);
            boolean isNotificationPermissionGranted = Utils.isNotificationPermissionGranted(mActivity);
            boolean isWriteSettingPermission = Utils.isWriteSettingPermission(mActivity);

            if (!isNotificationPolicyAccess) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                requestNotificationPolicyAccess.launch(intent);
            } else if (!isNotificationPermissionGranted) {
                checkNotificationPermission();
            } else if (!isWriteSettingPermission) {
                doRequestWriteSettingPermission();
            } else {
                doGrantedPermission();
            }
        } else if (isRequestingWriteSettingPermission) {
            isRequestingWriteSettingPermission = false;
            // Does nothing unless all four permissions now hold.
            doGrantedPermission();
        }

        updateStatePermission();
    }

    // Logs the call and starts the activity, skipping a null intent
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so a call with a null intent is still
        // logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
