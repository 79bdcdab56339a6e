/*
 * Runs a charging-optimisation screen in two phases. doOptimizeCharging waits 500 ms, then plays a
 * scanning Lottie animation while a percent counter runs from 0 to 100. When the Lottie animation
 * ends, the scanning views fade out and showSettingModeForCharging fills a table. The table has
 * one column for the live device state, read through DeviceSettingUtils, and one for the planned
 * charging state, read from AppDataBase keys. Taps on the planned column toggle or cycle values
 * and save them at once, and the two picker results come back through setBrightness and
 * setPickedTimeout. The callback must be set before the animations finish and before a confirm or
 * skip tap, and applySettingForCharging writes the plan to the device only after confirm.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.subview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.DeviceSettingUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.DialogManager;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

import java.util.Locale;

/**
 * Controller for views that already exist in the activity's layout; it inflates nothing and keeps
 * references to the views found in initView.
 */
public class SubViewScanningSetting {
    /**
     * Reads live device settings for the left column and writes them in applySettingForCharging. A
     * device timeout that is not in the known list is also written here at once, before confirm.
     */
    private final DeviceSettingUtils mDeviceSettingUtils;
    private LottieAnimationView lottieScan;
    private TextView tvOptimize;
    private TextView tvScanPercent;
    private Activity mActivity;
    private DialogManager mDialogManager;
    /**
     * Becomes true only from the confirm button; while false, applySettingForCharging does
     * nothing.
     */
    private boolean isApplySetting = false;
    private View viewChargingBoostTaskList;
    private View viewBgAnimScanning;
    private TextView tvWifiState;
    private TextView tvWifiNewState;
    private TextView tvBluetoothState;
    private TextView tvBluetoothNewState;
    private TextView tvSynState;
    private TextView tvSynNewState;
    private TextView tvBrightnessState;
    private TextView tvBrightnessNewState;
    private TextView tvTimeoutState;
    private TextView tvTimeoutNewState;
    private TextView tvHapticState;
    private TextView tvHapticNewState;
    private TextView tvSoundState;
    private TextView tvSoundNewState;
    /**
     * Stays null until setAsyncTaskOptimizeAppsCallback is called; the confirm/skip handlers and
     * the end of the task-list fade-in call it without a null check.
     */
    private ScanningAnimationViewCallback mScanningAnimationViewCallback;
    private View subViewOptimize;
    /**
     * These four flags start false. showSettingModeForCharging sets a flag true only when the
     * device feature is on and the stored flag is true, and taps flip it. The flags, not the
     * stored keys, are what applySettingForCharging writes for wifi, bluetooth, sync and haptic.
     */
    private boolean wifiNewState = false;
    private boolean bluetoothNewState = false;
    private boolean syncNewState = false;
    private boolean hapticNewState = false;
    /**
     * Set to null by onDestroy. After that, the tap handlers and the two public setters would
     * throw, while applySettingForCharging checks for null first.
     */
    private AppDataBase mAppDataBase;
    /**
     * Holds a percentage, or the value 1000, which the code treats as automatic brightness. It
     * stays 50 until showSettingModeForCharging loads the stored value, and it is passed to the
     * brightness picker as the starting value.
     */
    private int mBrightnessValue = 50;
    /**
     * Picker position from 1 to 7, mapping 1→15 s, 2→30 s, 3→1 min, 4→2 min, 5→5 min, 6→10 min and
     * 7→30 min. The default of 2 matches the 30-second fallback.
     */
    private int mTimeoutValuePos = 2;

    /**
     * initView runs inside the constructor, so the activity's content view with all these ids must
     * already be set, or findViewById returns null and the calls on the result throw.
     */
    public SubViewScanningSetting(AppCompatActivity activity, FontsUtils fontsUtils) {
        mActivity = activity;
        mAppDataBase = new AppDataBase(activity);
        mDeviceSettingUtils = new DeviceSettingUtils(activity);
        mDialogManager = new DialogManager(mActivity, fontsUtils);
        initView();
    }

    /**
     * Waits 300 ms before telling the host to hide the settings table. The Handler is bound to the
     * calling thread's looper, which is the UI thread for click handlers.
     */
    private void hideDeviceSettingOption() {
        new Handler().postDelayed(() -> mScanningAnimationViewCallback.hideDeviceSettingOption(), 300);
    }

    /**
     * Hides the optimise sub-view and the task list so they appear only through startOptimizeView
     * and showSettingModeForCharging.
     */
    private void initView() {
        subViewOptimize = mActivity.findViewById(R.id.sub_view_optimise);
        subViewOptimize.setVisibility(View.GONE);
        viewBgAnimScanning = mActivity.findViewById(R.id.view_animation_scanning);

        viewChargingBoostTaskList = mActivity.findViewById(R.id.view_charging_boost_info);
        viewChargingBoostTaskList.setVisibility(View.GONE);

        lottieScan = mActivity.findViewById(R.id.view_lottie_scan);
        tvOptimize = mActivity.findViewById(R.id.tv_scan_title_info);
        tvScanPercent = mActivity.findViewById(R.id.tv_scan_percent);

        tvWifiState = mActivity.findViewById(R.id.tv_wifi_state);
        tvWifiNewState = mActivity.findViewById(R.id.tv_wifi_new_state);

        tvBluetoothState = mActivity.findViewById(R.id.tv_bluetooth_state);
        tvBluetoothNewState = mActivity.findViewById(R.id.tv_bluetooth_new_state);

        tvSynState = mActivity.findViewById(R.id.tv_sync_state);
        tvSynNewState = mActivity.findViewById(R.id.tv_sync_new_state);

        tvBrightnessState = mActivity.findViewById(R.id.tv_brightness_state);
        tvBrightnessNewState = mActivity.findViewById(R.id.tv_brightness_new_state);

        tvTimeoutState = mActivity.findViewById(R.id.tv_lock_state);
        tvTimeoutNewState = mActivity.findViewById(R.id.tv_lock_new_state);

        tvHapticState = mActivity.findViewById(R.id.tv_haptic_state);
        tvHapticNewState = mActivity.findViewById(R.id.tv_haptic_new_state);

        tvSoundState = mActivity.findViewById(R.id.tv_sound_state);
        tvSoundNewState = mActivity.findViewById(R.id.tv_sound_new_state);

        // Confirm sets the apply flag before hiding, while skip only hides, so after skip
        // applySettingForCharging leaves the device alone.
        mActivity.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            isApplySetting = true;
            hideDeviceSettingOption();
        });

        mActivity.findViewById(R.id.btn_skip).setOnClickListener(v -> {
            hideDeviceSettingOption();
        });

        View buttonWifi = mActivity.findViewById(R.id.btn_wifi);
        View btnBluetooth = mActivity.findViewById(R.id.btn_bluetooth);
        View btnSync = mActivity.findViewById(R.id.btn_sync);
        View btnBrightness = mActivity.findViewById(R.id.btn_brightness);
        View btnLockScreen = mActivity.findViewById(R.id.btn_lock_screen);
        View btnHaptic = mActivity.findViewById(R.id.btn_haptic);
        View btnSound = mActivity.findViewById(R.id.btn_sound);

        buttonWifi.setOnClickListener(mOnClickListener);
        btnBluetooth.setOnClickListener(mOnClickListener);
        btnSync.setOnClickListener(mOnClickListener);
        btnBrightness.setOnClickListener(mOnClickListener);
        btnLockScreen.setOnClickListener(mOnClickListener);
        btnHaptic.setOnClickListener(mOnClickListener);
        btnSound.setOnClickListener(mOnClickListener);
    }


    /**
     * One shared listener that dispatches on view id. Toggles flip the in-memory flag, save it
     * under its key and recolour the label (green for on, icon colour for off). Brightness and
     * timeout open pickers seeded with the current value or position.
     */
    View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btn_wifi:
                // Flips the field rather than the stored value. For example, if
                // showSettingModeForCharging left the flag false because wifi was off on the
                // device, the first tap makes it true and saves true.
                wifiNewState = !wifiNewState;
                mAppDataBase.updateBooleanValue("KEY_CHARGING_SETTING_ENABLE_WIFI", wifiNewState);
                if (wifiNewState) {
                    tvWifiNewState.setText(R.string.on);
                    tvWifiNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else {
                    tvWifiNewState.setText(R.string.off);
                    tvWifiNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                }
                break;
            case R.id.btn_bluetooth:
                bluetoothNewState = !bluetoothNewState;
                mAppDataBase.updateBooleanValue("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", bluetoothNewState);
                if (bluetoothNewState) {
                    tvBluetoothNewState.setText(R.string.on);
                    tvBluetoothNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else {
                    tvBluetoothNewState.setText(R.string.off);
                    tvBluetoothNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));

                }
                break;
            case R.id.btn_sync:
                syncNewState = !syncNewState;
                mAppDataBase.updateBooleanValue("KEY_CHARGING_SETTING_ENABLE_SYNC", syncNewState);
                if (syncNewState) {
                    tvSynNewState.setText(R.string.on);
                    tvSynNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else {
                    tvSynNewState.setText(R.string.off);
                    tvSynNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                }
                break;
            case R.id.btn_brightness:
                // Only opens the picker; the stored value and label change later through
                // setBrightness.
                mDialogManager.showBrightnessValuePicker(mBrightnessValue);
                break;
            case R.id.btn_haptic:
                hapticNewState = !hapticNewState;
                mAppDataBase.updateBooleanValue("KEY_CHARGING_SETTING_ENABLE_HAPTIC", hapticNewState);
                if (hapticNewState) {
                    tvHapticNewState.setText(R.string.on);
                    tvHapticNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else {
                    tvHapticNewState.setText(R.string.off);
                    tvHapticNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                }
                break;
            case R.id.btn_lock_screen:
                // Only opens the picker; the stored seconds and label change later through
                // setPickedTimeout.
                mDialogManager.showTimeoutValuePicker(mTimeoutValuePos);
                break;
            case R.id.btn_sound:
                // Cycle silent (0) -> vibrate (1) -> normal (2) -> silent
                int soundMode = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_SOUND_MODE");
                if (soundMode == 0) {
                    mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_SOUND_MODE", 1);
                    tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
                    tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else if (soundMode == 1) {
                    mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_SOUND_MODE", 2);
                    tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
                    tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                } else {
                    mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_SOUND_MODE", 0);
                    tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
                    tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                }
                break;
            default:
                break;
        }
    };


    /**
     * Called once the scanning background has faded out. For each setting it fills the left label
     * from the device and the right label from the stored plan, then fades in the task list.
     * Reading the stored plan here also seeds the fields that the tap handlers and pickers use.
     */
    private void showSettingModeForCharging() {
        // The local shadows the field, so this.wifiNewState is used to change the field; the same
        // pattern repeats for bluetooth and haptic.
        boolean wifiNewState = mAppDataBase.getBooleanValue("KEY_CHARGING_SETTING_ENABLE_WIFI");
        if (mDeviceSettingUtils.isWifiEnabled()) {
            tvWifiState.setText(R.string.on);
            tvWifiState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            if (wifiNewState) {
                this.wifiNewState = true;
                tvWifiNewState.setText(R.string.on);
                tvWifiNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            } else {
                tvWifiNewState.setText(R.string.off);
                tvWifiNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            tvWifiState.setText(R.string.off);
            tvWifiState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            tvWifiNewState.setText(R.string.off);
            tvWifiNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        }

        boolean bluetoothNewState = mAppDataBase.getBooleanValue("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH");
        if (mDeviceSettingUtils.isBluetoothEnabled()) {
            tvBluetoothState.setText(R.string.on);
            tvBluetoothState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            if (bluetoothNewState) {
                this.bluetoothNewState = true;
                tvBluetoothNewState.setText(R.string.on);
                tvBluetoothNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            } else {
                tvBluetoothNewState.setText(R.string.off);
                tvBluetoothNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            tvBluetoothState.setText(R.string.off);
            tvBluetoothState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            tvBluetoothNewState.setText(R.string.off);
            tvBluetoothNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        }

        boolean syncedNewState = mAppDataBase.getBooleanValue("KEY_CHARGING_SETTING_ENABLE_SYNC");
        if (mDeviceSettingUtils.isAutoSyncEnabled()) {
            tvSynState.setText(R.string.on);
            tvSynState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            if (syncedNewState) {
                syncNewState = true;
                tvSynNewState.setText(R.string.on);
                tvSynNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            } else {
                tvSynNewState.setText(R.string.off);
                tvSynNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            tvSynState.setText(R.string.off);
            tvSynState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            tvSynNewState.setText(R.string.off);
            tvSynNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        }

        // A stored 1000 displays as auto; any other number displays as a percentage. For example,
        // 40 becomes "40%".
        mBrightnessValue = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
        if (mBrightnessValue == 1000) {
            tvBrightnessNewState.setText(R.string.auto);
        } else {
            tvBrightnessNewState.setText(String.format(Locale.getDefault(), "%d%%", mBrightnessValue));
        }
        // Left column: auto when the device uses automatic brightness, otherwise the device's
        // brightness value formatted as a percentage.
        if (mDeviceSettingUtils.isAutoBrightnessEnable()) {
            tvBrightnessState.setText(R.string.auto);
        } else {
            tvBrightnessState.setText(String.format(Locale.getDefault(), "%d%%", mDeviceSettingUtils.getBrightnessValue()));
        }

        // The stored timeout is in seconds and maps to a picker position. Any unlisted value, for
        // example 45, is overwritten with 30 and position 2. The default label sits mid-switch,
        // but every case breaks, so the order has no effect.
        int settingTimeout = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
        switch (settingTimeout) {
            case 15:
                mTimeoutValuePos = 1;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 15));
                break;
            default:
                // Unknown stored value: reset to 30 seconds
                mTimeoutValuePos = 2;
                mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 30);
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 30));
                break;
            case 30:
                mTimeoutValuePos = 2;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 30));
                break;
            case 60:
                mTimeoutValuePos = 3;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 1));
                break;
            case 120:
                mTimeoutValuePos = 4;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 2));
                break;
            case 300:
                mTimeoutValuePos = 5;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 5));
                break;
            case 600:
                mTimeoutValuePos = 6;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 10));
                break;
            case 1800:
                mTimeoutValuePos = 7;
                tvTimeoutNewState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 30));
                break;
        }
        // The device timeout is in milliseconds. An unlisted value, for example 45000, is
        // immediately set to 30000 on the device and shown as 30 seconds, without waiting for
        // confirm.
        int timeout = mDeviceSettingUtils.getTimeOut();
        switch (timeout) {
            case 15000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 15));
                break;
            default:
                // Unknown device value: reset to 30 seconds
                mDeviceSettingUtils.setTimeOut(30000);
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 30));
                break;
            case 30000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 30));
                break;
            case 60000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 1));
                break;
            case 120000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 2));
                break;
            case 300000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 5));
                break;
            case 600000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 10));
                break;
            case 1800000:
                tvTimeoutState.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 30));
                break;
        }

        // Same pattern as wifi: the planned haptic state can show on only while the device has
        // haptic feedback enabled.
        boolean hapticNewState = mAppDataBase.getBooleanValue("KEY_CHARGING_SETTING_ENABLE_HAPTIC");
        if (mDeviceSettingUtils.isHapticFeedbackEnable()) {
            tvHapticState.setText(R.string.on);
            tvHapticState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            if (hapticNewState) {
                this.hapticNewState = true;
                tvHapticNewState.setText(R.string.on);
                tvHapticNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            } else {
                tvHapticNewState.setText(R.string.off);
                tvHapticNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            tvHapticState.setText(R.string.off);
            tvHapticState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            tvHapticNewState.setText(R.string.off);
            tvHapticNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        }

        // When displayed, 0 is silent, 1 is vibrate and any other value is normal.
        int newSoundMode = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_SOUND_MODE");
        if (newSoundMode == 0) {
            tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
            tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        } else if (newSoundMode == 1) {
            tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
            tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        } else {
            tvSoundNewState.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
            tvSoundNewState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        }
        // Same mapping for the live ringer mode reported by DeviceSettingUtils.
        int soundMode = mDeviceSettingUtils.getSoundModeStatus();
        if (soundMode == 0) {
            tvSoundState.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
            tvSoundState.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
        } else if (soundMode == 1) {
            tvSoundState.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
            tvSoundState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        } else {
            tvSoundState.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
            tvSoundState.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        }

        // The host is told to show the settings option only after the task list has fully faded
        // in.
        Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScanningAnimationViewCallback.showDeviceSettingOption();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The view is made visible before the animation starts, so the fade-in is seen and the
        // view stays shown after it ends.
        viewChargingBoostTaskList.setVisibility(View.VISIBLE);
        viewChargingBoostTaskList.startAnimation(animationFadeIn);


    }

    /**
     * The Lottie scan, the title and the percent label fade in together, and the counter starts at
     * the same time. Everything after that is driven by the Lottie animation ending.
     */
    private void startOptimizeView() {
        subViewOptimize.setVisibility(View.VISIBLE);
        viewBgAnimScanning.setVisibility(View.VISIBLE);

        Animation animationFadeIn1 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in_500);

        // A listener is added on every call and is never removed.
        lottieScan.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.animation_fade_out);
                animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showSettingModeForCharging();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Visibility is set to INVISIBLE before the fade-out starts because a view
                // animation does not change visibility; without it the view would reappear after
                // the fade.
                viewBgAnimScanning.setVisibility(View.INVISIBLE);
                viewBgAnimScanning.startAnimation(animationFadeIn);


                Animation animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.animation_fade_out);
                tvOptimize.setVisibility(View.INVISIBLE);
                tvOptimize.startAnimation(animationFadeOut);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        lottieScan.setVisibility(View.VISIBLE);
        // The fade-in and Lottie playback run at the same time; playAnimation drives the animator
        // whose end triggers the next phase.
        lottieScan.startAnimation(animationFadeIn1);
        lottieScan.playAnimation();

        Animation animationFadeIn2 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in_500);
        tvOptimize.setVisibility(View.VISIBLE);
        tvOptimize.startAnimation(animationFadeIn2);
        Animation animationFadeIn3 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in_500);
        tvScanPercent.setVisibility(View.VISIBLE);
        tvScanPercent.startAnimation(animationFadeIn3);
        animateTextView();
    }

    /**
     * Counts from 0 to 100 over 3800 ms and writes each value as a percentage, for example 57 as
     * "57%". It has no link to the Lottie animation's length, so the two can finish at different
     * moments.
     */
    public void animateTextView() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(3800);
        animator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            tvScanPercent.setText(String.format(Locale.getDefault(), "%d%%", animatedValue));
        });
        animator.start();
    }

    /**
     * Runs only after confirm. Wifi, bluetooth, sync and haptic come from the in-memory flags,
     * while brightness, timeout and sound mode are read again from the database. Any exception is
     * printed and ends the method, so settings later in the sequence are skipped.
     */
    public void applySettingForCharging() {
        try {
            if (isApplySetting && mAppDataBase != null && mDeviceSettingUtils != null) {
                mDeviceSettingUtils.setWifiEnabled(wifiNewState);
                mDeviceSettingUtils.setBluetoothEnabled(bluetoothNewState);
                mDeviceSettingUtils.setAutoSyncEnabled(syncNewState);

                int brightness = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
                // A stored 1000 turns on automatic brightness; any other value is passed as a
                // manual brightness.
                if (brightness == 1000) {
                    mDeviceSettingUtils.setAutoBrightnessEnable(true);
                } else {
                    mDeviceSettingUtils.setBrightnessValue(brightness);
                }

                int timeoutValue = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
                // Stored seconds become milliseconds; for example, 120 becomes 120000 for a
                // 2-minute timeout.
                mDeviceSettingUtils.setTimeOut(timeoutValue * 1000);

                mDeviceSettingUtils.setHapticFeedbackState(hapticNewState);

                int soundMode = mAppDataBase.getIntValue("KEY_CHARGING_SETTING_SOUND_MODE");
                mDeviceSettingUtils.setSoundMode(soundMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delays the start of the scan by 500 ms on the calling thread's looper.
     */
    public void doOptimizeCharging() {
        new Handler().postDelayed(() -> startOptimizeView(), 500);
    }

    /**
     * Closes the database and drops the reference; it may be called more than once because of the
     * null check.
     */
    public void onDestroy() {
        if (mAppDataBase != null) {
            mAppDataBase.closeDatabase();
            mAppDataBase = null;
        }
    }

    /**
     * Must be called before the first confirm or skip tap and before the task-list fade-in ends,
     * since both use the callback.
     */
    public void setAsyncTaskOptimizeAppsCallback(ScanningAnimationViewCallback callback) {
        mScanningAnimationViewCallback = callback;
    }

    /**
     * Saves the value right away and updates only the planned label; 1000 shows as auto, and any
     * other value shows as a percentage.
     */
    public void setBrightness(int progress) {
        mBrightnessValue = progress;
        mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", mBrightnessValue);
        if (mBrightnessValue == 1000) {
            tvBrightnessNewState.setText(R.string.auto);
        } else {
            tvBrightnessNewState.setText(String.format(Locale.getDefault(), "%d%%", mBrightnessValue));
        }
    }

    /**
     * Maps a picker position to a label and a number of seconds, then saves the seconds. A
     * position outside 1 to 7, for example 0 or 8, falls through default into case 1 and saves 15
     * s, while the field keeps the raw number.
     */
    public void setPickedTimeout(int which) {
        mTimeoutValuePos = which;
        String newState;
        int timeout;
        switch (mTimeoutValuePos) {
            default:
            case 1:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 15);
                timeout = 15;
                break;
            case 2:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_secs_abbr), 30);
                timeout = 30;
                break;
            case 3:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 1);
                timeout = 60;
                break;
            case 4:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 2);
                timeout = 60 * 2;
                break;
            case 5:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 5);
                timeout = 60 * 5;
                break;
            case 6:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 10);
                timeout = 60 * 10;
                break;
            case 7:
                newState = String.format(Locale.getDefault(), mActivity.getString(R.string.time_mins_abbr), 30);
                timeout = 60 * 30;
                break;
        }
        mAppDataBase.updateIntValue("KEY_CHARGING_SETTING_TIME_OUT_VALUE", timeout);
        tvTimeoutNewState.setText(newState);
    }


    /**
     * The host shows the settings option after the task-list fade-in and hides it 300 ms after a
     * confirm or skip tap.
     */
    public interface ScanningAnimationViewCallback {
        void showDeviceSettingOption();

        void hideDeviceSettingOption();
    }

}
