/*
 * Runs a charging-settings screen: it plays a scan intro, then shows, for Wi-Fi, Bluetooth, sync,
 * brightness, screen timeout, haptics and ringer, the current system value beside a chosen value
 * that the user can change. scheduleScanAnimation starts a chain of callbacks: after 500 ms the
 * Lottie scan and a 0 to 100 percent counter run, the end of the Lottie animation fades the
 * scanning views out, and the end of that fade calls refreshStates, which fills both columns and
 * fades in the info view before calling onIntroFinished on the listener. Toggles and the two
 * public setters write each choice to the BatteryDatabase store, and some choices also go to
 * in-memory fields. Confirm or skip calls onFinished after 300 ms. applySettings pushes the
 * choices to SystemSettings only after confirm, and release closes the store.
 */
package app.nortatix;

import android.media.AudioManager;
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

import java.util.Locale;

import app.battery.BatteryDatabase;

import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SystemSettings;

public class ChargingSettingsScreen {

    /**
     * One listener is shared by all seven setting buttons, and onToggleClick tells them apart by
     * view id, so a new setting button needs its own case there as well as a binding in bindViews.
     */
    View.OnClickListener clickListener = view -> onToggleClick(view);
    private Activity activity;
    /**
     * This field is nulled by release, so every method except applySettings and release assumes it
     * is still open and would throw a NullPointerException once release has run.
     */
    private BatteryDatabase settingsStore;
    private final SystemSettings chargingApplier;
    private AppDialogs screenHelper;
    /**
     * The listener must be set before the intro's final fade ends or an exit delay runs out,
     * because both callbacks call it without a null check.
     */
    private ScanListener listener;
    private View optimiseView;
    private View scanningView;
    private View chargingBoostInfoView;
    private LottieAnimationView scanLottie;
    private TextView scanTitleInfo;
    private TextView scanPercent;

    /**
     * Each setting has a pair of views: the StateText view shows what the system reports now, and
     * the NewStateText view shows the value chosen for charging. Green marks on or audible, and
     * color_icon_2 marks off or silent.
     */
    private TextView wifiStateText;
    private TextView wifiNewStateText;
    private TextView bluetoothStateText;
    private TextView bluetoothNewStateText;
    private TextView syncStateText;
    private TextView syncNewStateText;
    private TextView brightnessStateText;
    private TextView brightnessNewStateText;
    private TextView lockStateText;
    private TextView lockNewStateText;
    private TextView hapticStateText;
    private TextView hapticNewStateText;
    private TextView soundStateText;
    private TextView soundNewStateText;

    /**
     * Only the confirm button sets this flag, and without it applySettings does nothing, so
     * skipping leaves the system untouched even though the toggles were already saved.
     */
    private boolean confirmed = false;
    /**
     * These four choices start false. refreshStates sets one to true only when the system has it
     * on and the store has it on, and it never sets one back to false.
     */
    private boolean wifiEnabled = false;
    private boolean bluetoothEnabled = false;
    private boolean syncEnabled = false;
    private boolean hapticEnabled = false;

    /**
     * The starting value of 50 is used only if the brightness picker opens before refreshStates
     * has replaced it with the stored value, which may be the 1000 auto marker.
     */
    private int brightness = 50;
    /**
     * This is a picker position from 1 to 7, not a number of seconds. Position 2 matches 30
     * seconds in both refreshStates and setTimeout.
     */
    private int timeoutIndex = 2;

    /**
     * The host activity must already have its content view set, since bindViews looks up every
     * view at once and calls methods on several of them right away.
     */
    public ChargingSettingsScreen(AppCompatActivity hostActivity, FontManager fontManager) {
        activity = hostActivity;
        settingsStore = new BatteryDatabase(hostActivity);
        chargingApplier = new SystemSettings(hostActivity);
        screenHelper = new AppDialogs(activity, fontManager);
        bindViews();
    }

    /**
     * Posted by scheduleScanAnimation. The counter started at the end runs on its own 3800 ms
     * clock, so it is not tied to when the Lottie animation ends.
     */
    private void showScanAnimation() {
        optimiseView.setVisibility(View.VISIBLE);
        scanningView.setVisibility(View.VISIBLE);
        Animation anim_fade_in = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_500);
        // The end of the Lottie animation is the only trigger for the rest of the intro. If the
        // animation is cancelled or never ends, refreshStates is never called and onIntroFinished
        // never comes.
        scanLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Animation anim_fade_out = AnimationUtils.loadAnimation(activity, R.anim.animation_fade_out);
                anim_fade_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The settings are read only after the scanning view has fully faded out,
                        // so the two columns are filled just as the info view is about to fade in.
                        refreshStates();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                // Each view is made invisible before its fade-out starts, so once the animation
                // stops the view stays hidden instead of snapping back.
                scanningView.setVisibility(View.INVISIBLE);
                scanningView.startAnimation(anim_fade_out);
                Animation anim_fade_out2 = AnimationUtils.loadAnimation(activity, R.anim.animation_fade_out);
                scanTitleInfo.setVisibility(View.INVISIBLE);
                scanTitleInfo.startAnimation(anim_fade_out2);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        scanLottie.setVisibility(View.VISIBLE);
        scanLottie.startAnimation(anim_fade_in);
        scanLottie.playAnimation();
        Animation anim_fade_in2 = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_500);
        scanTitleInfo.setVisibility(View.VISIBLE);
        scanTitleInfo.startAnimation(anim_fade_in2);
        Animation anim_fade_in3 = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_500);
        scanPercent.setVisibility(View.VISIBLE);
        scanPercent.startAnimation(anim_fade_in3);
        // The percent text stays on screen after the scan, and the counter keeps going for its
        // full 3800 ms whether or not the rest of the intro has moved on.
        startProgressAnimation();
    }

    private void scheduleExit() {
        // Handler() with no argument binds to the Looper of the calling thread, so this must be
        // called from a thread that has one, such as the UI thread from the click handlers.
        new Handler().postDelayed(() -> notifyFinished(), 300L);
    }

    private void bindViews() {
        optimiseView = activity.findViewById(R.id.sub_view_optimise);
        // The optimise area and the info view start hidden. showScanAnimation reveals the first,
        // and refreshStates reveals the second.
        optimiseView.setVisibility(View.GONE);
        scanningView = activity.findViewById(R.id.view_animation_scanning);
        chargingBoostInfoView = activity.findViewById(R.id.view_charging_boost_info);
        chargingBoostInfoView.setVisibility(View.GONE);
        scanLottie = activity.findViewById(R.id.view_lottie_scan);
        scanTitleInfo = activity.findViewById(R.id.tv_scan_title_info);
        scanPercent = activity.findViewById(R.id.tv_scan_percent);

        wifiStateText = activity.findViewById(R.id.tv_wifi_state);
        wifiNewStateText = activity.findViewById(R.id.tv_wifi_new_state);
        bluetoothStateText = activity.findViewById(R.id.tv_bluetooth_state);
        bluetoothNewStateText = activity.findViewById(R.id.tv_bluetooth_new_state);
        syncStateText = activity.findViewById(R.id.tv_sync_state);
        syncNewStateText = activity.findViewById(R.id.tv_sync_new_state);
        brightnessStateText = activity.findViewById(R.id.tv_brightness_state);
        brightnessNewStateText = activity.findViewById(R.id.tv_brightness_new_state);
        lockStateText = activity.findViewById(R.id.tv_lock_state);
        lockNewStateText = activity.findViewById(R.id.tv_lock_new_state);
        hapticStateText = activity.findViewById(R.id.tv_haptic_state);
        hapticNewStateText = activity.findViewById(R.id.tv_haptic_new_state);
        soundStateText = activity.findViewById(R.id.tv_sound_state);
        soundNewStateText = activity.findViewById(R.id.tv_sound_new_state);

        // Confirm and skip have their own handlers, and both end through scheduleExit. The
        // remaining buttons share clickListener.
        activity.findViewById(R.id.btn_confirm).setOnClickListener(view -> onConfirmClick(view));
        activity.findViewById(R.id.btn_skip).setOnClickListener(view -> onSkipClick(view));
        activity.findViewById(R.id.btn_wifi).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_bluetooth).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_sync).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_brightness).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_lock_screen).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_haptic).setOnClickListener(clickListener);
        activity.findViewById(R.id.btn_sound).setOnClickListener(clickListener);
    }

    private void updatePercent(ValueAnimator valueAnimator) {
        TextView textView = scanPercent;
        // ValueAnimator.ofInt yields Integer values, so the cast holds. For example, a value of 42
        // becomes the text 42% in the default locale.
        textView.setText(String.format(Locale.getDefault(), "%d%%", (Integer) valueAnimator.getAnimatedValue()));
    }

    private void notifyFinished() {
        // This is reached only through the 300 ms delay in scheduleExit, and it needs setListener
        // to have been called.
        listener.onFinished();
    }

    private void onConfirmClick(View view) {
        // The flag is set before the delayed exit, so by the time onFinished reaches the listener,
        // applySettings will act on the choices.
        confirmed = true;
        scheduleExit();
    }

    private void onSkipClick(View view) {
        scheduleExit();
    }

    private void onToggleClick(View view) {
        // Each toggle case flips its in-memory flag, saves it to the store at once and repaints
        // only the chosen-value text. The brightness and lock cases only open a picker.
        switch (view.getId()) {
            case R.id.btn_bluetooth:
                bluetoothEnabled = !bluetoothEnabled;
                // The flag is saved on every tap, so the store always holds the last shown choice
                // even if the user skips. applySettings, however, reads the in-memory flag, not
                // the store.
                settingsStore.saveStaticBoolean("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", bluetoothEnabled);
                if (bluetoothEnabled) {
                    bluetoothNewStateText.setText(R.string.on);
                    bluetoothNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else {
                    bluetoothNewStateText.setText(R.string.off);
                    bluetoothNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                    return;
                }
            case R.id.btn_brightness:
                // The picker opens at the current value, which may be 1000 for automatic. This
                // class changes the stored value only when setBrightness is called.
                screenHelper.showBrightnessPicker(brightness);
                return;
            case R.id.btn_haptic:
                hapticEnabled = !hapticEnabled;
                settingsStore.saveStaticBoolean("KEY_CHARGING_SETTING_ENABLE_HAPTIC", hapticEnabled);
                if (hapticEnabled) {
                    hapticNewStateText.setText(R.string.on);
                    hapticNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else {
                    hapticNewStateText.setText(R.string.off);
                    hapticNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                    return;
                }
            case R.id.btn_lock_screen:
                // The picker opens at a position from 1 to 7. The new choice reaches this class
                // only through setTimeout, which takes a position, not seconds.
                screenHelper.showTimeoutPicker(timeoutIndex);
                return;
            case R.id.btn_sound:
                // Cycles silent (0) -> vibrate (1) -> normal (2) -> silent
                int savedSoundMode = settingsStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
                // RINGER_MODE_SILENT, VIBRATE and NORMAL are 0, 1 and 2 in AudioManager. Any
                // stored value other than 0 or 1, including 2, falls to the last branch and saves
                // 0. For example, a stored 1 saves 2 and shows normal.
                if (savedSoundMode == AudioManager.RINGER_MODE_SILENT) {
                    settingsStore.saveStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 1);
                    soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
                    soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else if (savedSoundMode == AudioManager.RINGER_MODE_VIBRATE) {
                    settingsStore.saveStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 2);
                    soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
                    soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else {
                    settingsStore.saveStaticInt("KEY_CHARGING_SETTING_SOUND_MODE", 0);
                    soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
                    soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                    return;
                }
            case R.id.btn_sync:
                syncEnabled = !syncEnabled;
                settingsStore.saveStaticBoolean("KEY_CHARGING_SETTING_ENABLE_SYNC", syncEnabled);
                if (syncEnabled) {
                    syncNewStateText.setText(R.string.on);
                    syncNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else {
                    syncNewStateText.setText(R.string.off);
                    syncNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                    return;
                }
            case R.id.btn_wifi:
                wifiEnabled = !wifiEnabled;
                settingsStore.saveStaticBoolean("KEY_CHARGING_SETTING_ENABLE_WIFI", wifiEnabled);
                if (wifiEnabled) {
                    wifiNewStateText.setText(R.string.on);
                    wifiNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
                    return;
                } else {
                    wifiNewStateText.setText(R.string.off);
                    wifiNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                    return;
                }
            default:
                return;
        }
    }

    private void refreshStates() {
        // Each boolean setting follows the same pattern: the system state fills the current
        // column, and the chosen column shows on only when the system is on and the stored choice
        // is on. For example, with Wi-Fi off in the system, the chosen column shows off even if
        // the store holds true.
        boolean savedWifiOn = settingsStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_WIFI");
        if (chargingApplier.isWifiEnabled()) {
            wifiStateText.setText(R.string.on);
            wifiStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            if (savedWifiOn) {
                // Only this branch sets the flag to true. In every other case it keeps whatever it
                // held before, which is false unless a toggle was tapped earlier.
                wifiEnabled = true;
                wifiNewStateText.setText(R.string.on);
                wifiNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                wifiNewStateText.setText(R.string.off);
                wifiNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            wifiStateText.setText(R.string.off);
            wifiStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            wifiNewStateText.setText(R.string.off);
            wifiNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        }
        boolean savedBluetoothOn = settingsStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH");
        if (chargingApplier.isBluetoothEnabled()) {
            bluetoothStateText.setText(R.string.on);
            bluetoothStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            if (savedBluetoothOn) {
                bluetoothEnabled = true;
                bluetoothNewStateText.setText(R.string.on);
                bluetoothNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                bluetoothNewStateText.setText(R.string.off);
                bluetoothNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            bluetoothStateText.setText(R.string.off);
            bluetoothStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            bluetoothNewStateText.setText(R.string.off);
            bluetoothNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        }
        boolean savedSyncOn = settingsStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_SYNC");
        if (chargingApplier.isMasterSyncEnabled()) {
            syncStateText.setText(R.string.on);
            syncStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            if (savedSyncOn) {
                syncEnabled = true;
                syncNewStateText.setText(R.string.on);
                syncNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                syncNewStateText.setText(R.string.off);
                syncNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            syncStateText.setText(R.string.off);
            syncStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            syncNewStateText.setText(R.string.off);
            syncNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        }
        // A stored brightness of 1000 stands for automatic brightness
        brightness = settingsStore.getStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
        if (brightness == 1000) {
            brightnessNewStateText.setText(R.string.auto);
        } else {
            brightnessNewStateText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
        // The current column shows auto when the system uses automatic brightness, and otherwise
        // shows the percent that SystemSettings reports, for example 60%.
        if (chargingApplier.isAutoBrightness()) {
            brightnessStateText.setText(R.string.auto);
        } else {
            brightnessStateText.setText(String.format(Locale.getDefault(), "%d%%", chargingApplier.getBrightnessPercent()));
        }
        TextView textView;
        // The stored timeout is in seconds; timeoutIndex is its position in the picker
        int savedTimeoutSecs = settingsStore.getStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
        // A stored number of seconds maps to a picker position: 15 to 1, 30 to 2, 60 to 3, 120 to
        // 4, 300 to 5, 600 to 6 and 1800 to 7.
        switch (savedTimeoutSecs) {
            case 15:
                timeoutIndex = 1;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 15));
                break;
            case 30:
                timeoutIndex = 2;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 30));
                break;
            case 60:
                timeoutIndex = 3;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 1));
                break;
            case 120:
                timeoutIndex = 4;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 2));
                break;
            case 300:
                timeoutIndex = 5;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 5));
                break;
            case 600:
                timeoutIndex = 6;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 10));
                break;
            case 1800:
                timeoutIndex = 7;
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 30));
                break;
            default:
                // Any other stored value is replaced in the store by 30 seconds at position 2, so
                // after the first refresh the store always holds one of the seven listed values.
                timeoutIndex = 2;
                settingsStore.saveStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 30);
                textView = lockNewStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 30));
                break;
        }

        // The system timeout is in milliseconds, so each case here is a stored seconds value
        // multiplied by 1000. For example, 120000 shows as 2 in the minutes format.
        switch (chargingApplier.getScreenTimeout()) {
            case 15000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 15));
                break;
            case 30000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 30));
                break;
            case 60000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 1));
                break;
            case 120000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 2));
                break;
            case 300000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 5));
                break;
            case 600000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 10));
                break;
            case 1800000:
                textView = lockStateText;
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 30));
                break;
            default:
                // A system timeout outside the seven listed values is shown as is, in seconds.
                textView = lockStateText;
                // The division truncates, so 45000 shows 45 and 1500 shows 1.
                textView.setText(String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), chargingApplier.getScreenTimeout() / 1000));
                break;
        }
        boolean savedHapticOn = settingsStore.getStaticBoolean("KEY_CHARGING_SETTING_ENABLE_HAPTIC");
        if (chargingApplier.isHapticEnabled()) {
            hapticStateText.setText(R.string.on);
            hapticStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            if (savedHapticOn) {
                hapticEnabled = true;
                hapticNewStateText.setText(R.string.on);
                hapticNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                hapticNewStateText.setText(R.string.off);
                hapticNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            }
        } else {
            hapticStateText.setText(R.string.off);
            hapticStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            hapticNewStateText.setText(R.string.off);
            hapticNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        }
        int savedSoundMode = settingsStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
        // Unlike the toggles, the chosen ringer column shows the stored mode whatever the system
        // mode is, and any value other than 0 or 1 reads as normal.
        if (savedSoundMode == AudioManager.RINGER_MODE_SILENT) {
            soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
            soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        } else if (savedSoundMode == AudioManager.RINGER_MODE_VIBRATE) {
            soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
            soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
        } else {
            soundNewStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
            soundNewStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }
        // This uses the same three-way mapping as above, applied to the mode SystemSettings
        // reports.
        int systemRingerMode = chargingApplier.getRingerMode2();
        if (systemRingerMode == AudioManager.RINGER_MODE_SILENT) {
            soundStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_silent);
            soundStateText.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
        } else if (systemRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
            soundStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_vibrate);
            soundStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
        } else {
            soundStateText.setText(R.string.battery_optimizer_profile_category_screen_ringer_normal);
            soundStateText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }
        Animation anim_fade_in = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        anim_fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // This fires only after the info view has fully faded in, which is the last step
                // of the intro chain started by scheduleScanAnimation.
                listener.onIntroFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        chargingBoostInfoView.setVisibility(View.VISIBLE);
        chargingBoostInfoView.startAnimation(anim_fade_in);
    }

    public void startProgressAnimation() {
        // The counter runs from 0 to 100 over 3800 ms, and every frame goes through updatePercent.
        // Calling this again starts a second animator that writes to the same text view.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(3800L);
        animator.addUpdateListener(valueAnimator -> updatePercent(valueAnimator));
        animator.start();
    }

    public void applySettings() {
        try {
            // The null checks cover a call made after release, which sets settingsStore to null.
            // Without confirm nothing is written.
            if (confirmed && settingsStore != null && chargingApplier != null) {
                chargingApplier.setWifi(wifiEnabled);
                chargingApplier.setBluetooth(bluetoothEnabled);
                chargingApplier.setMasterSync(syncEnabled);
                int savedBrightness = settingsStore.getStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE");
                // The 1000 marker switches the system to automatic brightness. Any other stored
                // value is passed through as a percent.
                if (savedBrightness == 1000) {
                    chargingApplier.setAutoBrightness(true);
                } else {
                    chargingApplier.setBrightnessPercent(savedBrightness);
                }
                int savedTimeoutSecs = settingsStore.getStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE");
                // The store holds seconds and SystemSettings takes milliseconds. For example, a
                // stored 300 becomes 300000.
                chargingApplier.setScreenTimeout(savedTimeoutSecs * 1000);
                chargingApplier.setHaptic(hapticEnabled);
                int savedSoundMode = settingsStore.getStaticInt("KEY_CHARGING_SETTING_SOUND_MODE");
                // The stored sound mode is passed straight through, so it must be one of the
                // AudioManager ringer constants: 0, 1 or 2.
                chargingApplier.setRingerMode2(savedSoundMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleScanAnimation() {
        // Like scheduleExit, this must be called on a thread with a Looper. The 500 ms delay comes
        // before any scan view is shown.
        new Handler().postDelayed(() -> showScanAnimation(), 500L);
    }

    public void release() {
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            // The store is nulled after closing so that a second release does nothing and
            // applySettings skips its work. Toggles, setters and refreshStates still use the store
            // without checking.
            settingsStore = null;
        }
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setBrightness(int value) {
        brightness = value;
        // The value is saved before the text changes, and 1000 is kept as is to mean automatic.
        // For example, 75 is saved and shows 75%.
        settingsStore.saveStaticInt("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", brightness);
        if (brightness == 1000) {
            brightnessNewStateText.setText(R.string.auto);
        } else {
            brightnessNewStateText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
    }

    public void setTimeout(int value) {
        // The raw argument is kept as the picker position even when it falls to the default case,
        // so an argument of 0 keeps position 0 while 15 seconds is stored.
        timeoutIndex = value;
        String text;
        int seconds;
        // Positions 2 to 7 map to 30, 60, 120, 300, 600 and 1800 seconds, the reverse of the table
        // in refreshStates.
        switch (value) {
            case 2:
                seconds = 30;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 30);
                break;
            case 3:
                seconds = 60;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 1);
                break;
            case 4:
                seconds = 120;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 2);
                break;
            case 5:
                seconds = 300;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 5);
                break;
            case 6:
                seconds = 600;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 10);
                break;
            case 7:
                seconds = 1800;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_mins_abbr), 30);
                break;
            // Position 1 and any value outside 2 to 7 store 15 seconds.
            default:
                seconds = 15;
                text = String.format(Locale.getDefault(), activity.getString(R.string.time_secs_abbr), 15);
                break;
        }
        // Only seconds are stored here, and applySettings converts them to milliseconds when it
        // writes the system timeout.
        settingsStore.saveStaticInt("KEY_CHARGING_SETTING_TIME_OUT_VALUE", seconds);
        lockNewStateText.setText(text);
    }

    /**
     * The screen calls onIntroFinished once the info view has faded in, and onFinished 300 ms
     * after confirm or skip.
     */
    public interface ScanListener {
        void onFinished();

        void onIntroFinished();
    }
}
