/*
 * Runs the anti-theft screen, which either silences a running alarm after an unlock or guards the
 * anti-theft settings behind an unlock pattern or fingerprint. The integer mode drives most
 * branches: 0 shows the countdown or alarm and finishes after a successful unlock, 1 is resolved
 * at start into 2 or 3 from the stored enable flag, 2 creates the first pattern, 3 asks for the
 * stored pattern before showing settings, and 4 replaces the pattern. onCreate binds views, loads
 * stored values through BatteryDatabase and picks the starting panel. Pattern gestures,
 * fingerprint callbacks and clicks then move between the pattern panel and the settings panel,
 * writing each setting to the database as soon as its control changes.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import app.battery.BatteryDatabase;
import app.battery.rate.AppDialogs;
import app.battery.rate.FingerprintAuth;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSoundPickerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.view.CountdownAnimator;
import bralarix.smartcharging.batterysaver.batterydoctor.view.PatternsUnlockView;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

import java.util.Locale;

public class AntiTheftActivity extends AppCompatActivity
{
    public LinearLayout contentLayout;
    /**
     * Set when a drawn pattern matches the stored one in mode 0 or 3. onPatternCleared reads it to
     * decide whether to unlock, and only onStart resets it after construction.
     */
    public boolean  patternVerified;
    /**
     * True once a first pattern of at least three dots is kept. It makes the cancel button reset
     * the input instead of leaving the flow.
     */
    public boolean  firstPatternSaved;
    /**
     * True only after the second drawing equals the first. The confirm button saves a pattern only
     * while this is set.
     */
    public boolean  patternConfirmed;
    /**
     * Set when the stored pattern is re-entered correctly at the start of a pattern change.
     */
    public boolean  oldPatternVerified;
    /**
     * Tag handed to the native ad view when it loads an ad for this screen.
     */
    private final String screenTag;

    private BatteryDatabase settings;
    /**
     * Holds the result of FingerprintAuth.isAvailable(), or false when creating the helper throws.
     * It gates starting and cancelling authentication and showing the fingerprint hint.
     */
    private boolean       fingerprintAvailable;
    /**
     * Set after fingerprint error code 7. From then on updateFingerprintHint keeps the pattern
     * prompt and onResume no longer restarts authentication.
     */
    private boolean   lockedOut;
    /**
     * True while the change-pattern flow runs. The first gesture then has to match the stored
     * pattern before a new one is accepted, and back or cancel returns to the settings panel.
     */
    private boolean   changingPass;
    /**
     * Set in onStop, so onStart can tell a return to the foreground from the first start.
     */
    private boolean   wasStopped;
    private NativeAdsView      nativeAds;
    private SwitchButton       antiTheftSwitch;
    private TextView confirmText;
    private TextView alwaysText;
    private IndicatorSeekBar   waitingTimeSeekBar;
    private TextView waitingTimeText;
    private ImageView timeOutImage;
    private FrameLayout        timeOutLayout;
    private View        introAnimView;
    private LinearLayout bottomButtonLayout;
    private FrameLayout        patternViewButton;
    private PatternsUnlockView patternView;
    private TextView patternNoticeText;
    private TextView patternPromptText;
    private View  settingLayout;
    private FontManager   fontHelper;
    private RelativeLayout     passLayout;
    private SwitchButton        fingerprintSwitch;
    private TextView cancelText;
    private FingerprintAuth fingerprintHelper;
    /**
     * Screen state: 0 alert unlock, 1 resolved on start, 2 first pattern setup, 3 unlock to
     * settings, 4 change pattern. It is read by the gesture callback, the click listener, back
     * handling and the lifecycle methods.
     */
    private int  mode;
    /**
     * First and second drawings of a new pattern as joined dot indices. null for firstPattern
     * means the next drawing starts a new pattern.
     */
    private String firstPattern;
    private String secondPattern;
    /**
     * Joined dots of the stored pattern once re-entered during a change. While it is null in the
     * change flow, the next drawing is checked against the stored pattern.
     */
    private String oldPattern;
    private RelativeLayout fingerprintLockLayout;
    private ImageView fingerprintImage;
    private TextView timeOutText;
    private RelativeLayout fingerprintUnlockLayout;
    /**
     * In-memory copy of COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK. It is kept in step by initModeView
     * and the fingerprint switch listener.
     */
    private boolean   fingerprintEnabled;
    private AppDialogs    helpController;
    private SwitchButton vibrateSwitch;
    private SwitchButton flashAlertSwitch;
    private ImageView volumeImage;
    private TextView volumeValueText;
    private TextView alarmSoundNameText;
    private LottieAnimationView fingerprintAnimation;
    private FrameLayout        confirmButton;
    private IndicatorSeekBar   volumeSeekBar;
    /**
     * Created anew by each startCountdown. stopAlertsAndFinish stops it only if one was created.
     */
    private CountdownAnimator  countdownAnimator;

    /**
     * Starting value of the countdown, read from COLUMN_ANTI_THEFT_CURRENT_TIME_OUT in
     * showAlertsScreen.
     */
    private int     currentTimeOut;
    /**
     * Loaded once in onCreate and reused for a rejected confirm and for a failed fingerprint.
     */
    private Animation          shakeAnimation;
    private FrameLayout        oneTimeButton;
    private FrameLayout        alwaysButton;
    private TextView oneTimeText;

    /**
     * Sets the defaults. mode stays 0 unless onCreate finds an ANTI_THEFT_MODE extra.
     */
    public AntiTheftActivity()
    {
        screenTag = "BM_AntiTheft";
        mode = 0;
        fingerprintAvailable = false;
        fingerprintEnabled = false;
        lockedOut = false;
        patternVerified = false;
        firstPatternSaved = false;
        patternConfirmed = false;
        oldPatternVerified = false;
        changingPass = false;
        wasStopped = false;
    }

    /**
     * Must run after bindViews, because fingerprintSwitch is looked up there. Each listener writes
     * the new value to the database at once.
     */
    private void setSwitchListeners() {
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintSwitchChanged(buttonView, isChecked));
        antiTheftSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEnableSwitchChanged(buttonView, isChecked));
        flashAlertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFlashSwitchChanged(buttonView, isChecked));
        vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateSwitchChanged(buttonView, isChecked));
    }

    /**
     * Paints the status and navigation bars with the app background colour. onResume calls it
     * again each time the screen returns.
     */
    private void applySystemBarColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Switches from fingerprint to pattern input, either after a tap on the pattern button or
     * after a lockout. The pending fingerprint request is cancelled first so it does not stay
     * active behind the pattern view.
     */
    private void showPatternView() {
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
        fingerprintLockLayout.setVisibility(View.GONE);
        patternPromptText.setText(R.string.draw_unlock_pattern);
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fingerprintLockLayout.setAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // clearAnimation in each onAnimationEnd detaches the finished animation from the
                // view, so later visibility changes are not tied to it.
                fingerprintLockLayout.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
        // The pattern view is made visible before its grow-from-bottom animation is attached, so
        // the animation plays on a visible view.
        Animation growBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        patternView.setVisibility(View.VISIBLE);
        patternView.setAnimation(growBottom);
        growBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                patternView.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
    }

    /**
     * The settings panel and the pattern panel are exclusive. Showing settings also triggers the
     * ad load, which does real work only on its first call.
     */
    private void showSettingPanel(boolean show) {
        if (show) {
            settingLayout.setVisibility(View.VISIBLE);
            passLayout.setVisibility(View.GONE);
            loadNativeAd();
        } else {
            settingLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the fingerprint animation only when fingerprint is enabled, available and not locked
     * out. The else branch only resets the prompt text; it does not make the pattern view visible
     * again.
     */
    private void updateFingerprintHint() {
        if (fingerprintEnabled && fingerprintAvailable && !lockedOut) {
            patternView.setVisibility(View.GONE);
            fingerprintLockLayout.setVisibility(View.VISIBLE);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
            patternPromptText.setText(R.string.new_fingerprint_unlock);
        } else {
            patternPromptText.setText(R.string.draw_unlock_pattern);
        }
    }

    private void startCountdownAnimation() {
        // A type of 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots put the centre of the text
        // at the middle. Each tick shrinks the number to nothing while fading it out, and
        // AnimationSet(false) lets each child keep its own interpolator.
        ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleDown);
        animSet.addAnimation(fadeOut);
        countdownAnimator.setTickAnimation(animSet);
        countdownAnimator.start();
    }

    /**
     * Counts down from currentTimeOut on timeOutText. When it finishes, showUnplugAnimation
     * replaces the number with the alarm image.
     */
    private void startCountdown() {
        countdownAnimator = new CountdownAnimator(timeOutText, currentTimeOut);
        countdownAnimator.setOnCountdownFinishedListener(animator -> showUnplugAnimation(animator));
        startCountdownAnimation();
    }

    /**
     * Called from onStart and from onConfigurationChanged, so the layout matches the orientation
     * both after a return and after a rotation.
     */
    private void updateLayoutOrientation() {
        // Landscape puts the content side by side.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // The casts assume that both views sit inside a RelativeLayout in the layout file.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fingerprintLockLayout.getLayoutParams();
        if (isLandscape) {
            // In landscape the fingerprint area becomes a full-height column with an end margin.
            // In portrait it is a full-width row with a bottom margin.
            params.width = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.margin_32dp));
            // Both the end margin and the absolute right margin are set, so the spacing holds
            // whichever of the two the layout resolves.
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_32dp);
            params.bottomMargin = 0;
        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            params.setMarginEnd(0);
            params.rightMargin = 0;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_32dp);
        }
        fingerprintLockLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams patternParams = (RelativeLayout.LayoutParams) patternViewButton.getLayoutParams();
        // The opposite orientation's rules are removed first, because RelativeLayout keeps earlier
        // rules and they would conflict.
        if (isLandscape) {
            patternParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            patternParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            patternParams.setMarginEnd(0);
            patternParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            patternParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternParams.rightMargin = 0;
            patternParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_16dp);
        } else {
            patternParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            patternParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            patternParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.margin_16dp));
            patternParams.addRule(RelativeLayout.CENTER_VERTICAL);
            patternParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_16dp);
            patternParams.bottomMargin = 0;
        }
        patternViewButton.setLayoutParams(patternParams);
    }

    /**
     * Errors while stopping are ignored, so finish() still runs. The broadcast carries
     * BM_BROADCAST_ANTI_THEFT_STOP_ALERTS so that receivers of the action can stop the sound.
     */
    private void stopAlertsAndFinish() {
        try {
            if (countdownAnimator != null) {
                countdownAnimator.stop();
            }
            Intent stopIntent = new Intent();
            stopIntent.setAction("BM_BROADCAST_ANTI_THEFT");
            stopIntent.putExtra("BM_BROADCAST_ANTI_THEFT_STOP_ALERTS", true);
            sendBroadcast(stopIntent);
            if (settings != null) {
                // In one-time mode a successful unlock also turns anti-theft off. With
                // COLUMN_ANTI_THEFT_ALWAYS set it stays enabled for the next time.
                if (!settings.getStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
                    settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", false);
                }
                // Clears the flag that showAlertsScreen set. onDestroy clears it as well for exits
                // that skip this path.
                settings.saveStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
            }
        } catch (Exception ignored) {

        }
        finish();
    }

    /**
     * Any exception while creating the helper counts as no fingerprint support. The fingerprint
     * settings row is hidden in that case.
     */
    private void initFingerprint() {
        try {
            fingerprintHelper = new FingerprintAuth(this, fingerprintCallback);
            fingerprintAvailable = fingerprintHelper.isAvailable();
        } catch (Exception ignored) {

            fingerprintAvailable = false;
        }
        if (fingerprintAvailable) {
            fingerprintUnlockLayout.setVisibility(View.VISIBLE);
        } else {
            fingerprintUnlockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Some of the text views here are looked up by id directly, because no field holds them.
     */
    private void applyFonts() {
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_time_out));
        fontHelper.applyBold(oneTimeText);
        fontHelper.applyBold(alwaysText);
        fontHelper.applyBold((TextView) findViewById(R.id.tv_confirm));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_cancel));
        fontHelper.applyBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_anti_theft));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_anti_theft_enable));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_alerts_frequency));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_alerts));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_change_pass));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_fingerprint_unlock));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_waiting_time_title));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_waiting_time));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_title_alerts_mode));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_sound_level));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_volume_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_vibrate));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_flash_alert));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_create_new));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_create_notice));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_sound));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_setting_alarm_sound_name));
    }

    /**
     * Picks the starting panel from mode, then loads the fingerprint preference and the helper.
     * Mode 1 becomes 3 when anti-theft is already enabled and 2 otherwise, so later code sees only
     * 0, 2 or 3.
     */
    private void initModeView() {
        updateAlertFrequencyButtons();
        if (mode == 0) {
            showAlertsScreen();
        } else if (mode == 2) {
            timeOutLayout.setVisibility(View.GONE);
            introAnimView.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            // On first start fingerprintAvailable is still false here, because initFingerprint
            // runs at the end of this method. onResume applies the hint again after the helper
            // exists.
            updateFingerprintHint();
            timeOutLayout.setVisibility(View.GONE);
            introAnimView.setVisibility(View.VISIBLE);
            patternNoticeText.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
                mode = 3;
                timeOutLayout.setVisibility(View.GONE);
                introAnimView.setVisibility(View.VISIBLE);
                patternPromptText.setText(R.string.draw_unlock_pattern);
                patternNoticeText.setVisibility(View.INVISIBLE);
            } else {
                mode = 2;
                timeOutLayout.setVisibility(View.GONE);
                introAnimView.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        // A new pattern setup in mode 2 clears the stored fingerprint choice, so fingerprint
        // unlock starts off until the user turns it on.
        if (mode == 2) {
            settings.saveStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", false);
        }
        if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK")) {
            fingerprintEnabled = true;
            // setCheckedNoEvent restores the switch without running onFingerprintSwitchChanged, so
            // loading the value does not write it back.
            fingerprintSwitch.setCheckedNoEvent(true);
        } else {
            fingerprintEnabled = false;
            fingerprintSwitch.setCheckedNoEvent(false);
        }
        initFingerprint();
    }

    /**
     * Relies on settings and fontHelper being created before it, since it sets typefaces and reads
     * the alarm sound name.
     */
    private void bindViews() {
        findViewById(R.id.btn_help).setOnClickListener(clickListener);
        patternPromptText = (TextView) findViewById(R.id.tv_create_new);
        patternNoticeText = (TextView) findViewById(R.id.tv_create_notice);
        patternView = (PatternsUnlockView) findViewById(R.id.plv_pass);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.layout_bottom_button);
        // The cancel and confirm buttons start hidden. Mode 2, the change flow and
        // resetPatternInput callers show them.
        bottomButtonLayout.setVisibility(View.GONE);
        FrameLayout cancelButton = (FrameLayout) findViewById(R.id.btn_cancel);
        confirmButton = (FrameLayout) findViewById(R.id.btn_confirm);
        fingerprintLockLayout = (RelativeLayout) findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = (ImageView) findViewById(R.id.img_fingerprint);
        fingerprintAnimation = (LottieAnimationView) findViewById(R.id.fingerprint_animation);
        FrameLayout backButton = (FrameLayout) findViewById(R.id.btn_back);
        passLayout = (RelativeLayout) findViewById(R.id.layout_pass);
        settingLayout = findViewById(R.id.layout_anti_theft_setting);
        patternViewButton = (FrameLayout) findViewById(R.id.btn_pattern_view);
        contentLayout = (LinearLayout) findViewById(R.id.view_content);
        timeOutText = (TextView) findViewById(R.id.tv_time_out);
        timeOutLayout = (FrameLayout) findViewById(R.id.layout_time_out);
        introAnimView = findViewById(R.id.view_intro_anim);
        RelativeLayout vibrateRow = (RelativeLayout) findViewById(R.id.ll_vibrate);
        RelativeLayout flashRow = (RelativeLayout) findViewById(R.id.btn_flash_alert);
        fingerprintUnlockLayout = (RelativeLayout) findViewById(R.id.btn_fingerprint_unlock);
        volumeImage = (ImageView) findViewById(R.id.img_volume);
        flashAlertSwitch = (SwitchButton) findViewById(R.id.switch_flash_alert);
        vibrateSwitch = (SwitchButton) findViewById(R.id.switch_vibrate);
        RelativeLayout enableRow = (RelativeLayout) findViewById(R.id.btn_anti_theft_enable);
        RelativeLayout changePassRow = (RelativeLayout) findViewById(R.id.ll_change_pass);
        antiTheftSwitch = (SwitchButton) findViewById(R.id.sw_anti_theft_enable);
        timeOutImage = (ImageView) findViewById(R.id.img_time_out);
        waitingTimeText = (TextView) findViewById(R.id.tv_waiting_time);
        waitingTimeSeekBar = (IndicatorSeekBar) findViewById(R.id.seek_bar_waiting_time);
        volumeSeekBar = (IndicatorSeekBar) findViewById(R.id.seek_bar_volume);
        waitingTimeSeekBar.setTypeface(fontHelper.getRegularTypeface());
        volumeSeekBar.setTypeface(fontHelper.getRegularTypeface());
        waitingTimeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Each move of the slider writes the value straight to the database; no separate
                // save step follows.
                settings.saveStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", seekParams.progress);
                if (seekParams.progress < 10) {
                    // Values under 10 get a leading zero, so progress 5 shows "05s" and progress
                    // 12 shows "12s".
                    waitingTimeText.setText(String.format(Locale.getDefault(), "%d%ds", 0, seekParams.progress));
                } else {
                    waitingTimeText.setText(String.format(Locale.getDefault(), "%ds", seekParams.progress));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        volumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // The volume is stored on each move, and a value of 0 swaps the speaker icon for
                // the silent icon.
                settings.saveStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME", seekParams.progress);
                volumeValueText.setText(String.format(Locale.getDefault(), "%d", seekParams.progress));
                if (seekParams.progress == 0) {
                    volumeImage.setImageResource(R.drawable.ic_silent);
                } else {
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        backButton.setOnClickListener(clickListener);
        fingerprintUnlockLayout.setOnClickListener(clickListener);
        fingerprintSwitch = (SwitchButton) findViewById(R.id.switch_fingerprint_unlock);
        patternViewButton.setOnClickListener(clickListener);
        vibrateRow.setOnClickListener(clickListener);
        flashRow.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        enableRow.setOnClickListener(clickListener);
        changePassRow.setOnClickListener(clickListener);
        volumeValueText = (TextView) findViewById(R.id.tv_volume_value);
        oneTimeButton = (FrameLayout) findViewById(R.id.btn_alerts_one_time);
        alwaysButton = (FrameLayout) findViewById(R.id.btn_alerts_always);
        oneTimeText = (TextView) findViewById(R.id.tv_one_time);
        alwaysText = (TextView) findViewById(R.id.tv_always);
        oneTimeButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);
        // Starts on the pattern panel; the settings panel appears only after an unlock or a
        // finished setup.
        showSettingPanel(false);
        RelativeLayout soundPickerRow = (RelativeLayout) findViewById(R.id.btn_setting_alarm_sound);
        soundPickerRow.setOnClickListener(v -> openAlarmSoundPicker(v));
        alarmSoundNameText = (TextView) findViewById(R.id.tv_setting_alarm_sound_name);
        // Shows the stored alarm sound name. onResume sets it again, so a choice made in the sound
        // picker appears on return.
        alarmSoundNameText.setText(settings.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND"));
    }

    /**
     * One listener serves every button, and the action is chosen by the id of the clicked view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint({"NonConstantResourceId"})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_alerts_one_time:
                    oneTimeButton.setBackgroundResource(R.drawable.bg_button_round_green);
                    oneTimeText.setTextColor(getResources().getColor(R.color.color_white));
                    alwaysButton.setBackgroundResource(R.drawable.bg_button_transparent);
                    alwaysText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
                    // Stores one-time mode, which makes stopAlertsAndFinish switch anti-theft off
                    // after the next unlock.
                    settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS", false);
                    oneTimeButton.invalidate();
                    alwaysButton.invalidate();
                    break;
                case R.id.btn_alerts_always:
                    oneTimeButton.setBackgroundResource(R.drawable.bg_button_transparent);
                    oneTimeText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
                    alwaysButton.setBackgroundResource(R.drawable.bg_button_round_green);
                    alwaysText.setTextColor(getResources().getColor(R.color.color_white));
                    settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS", true);
                    oneTimeButton.invalidate();
                    alwaysButton.invalidate();
                    break;
                // A tap on the row flips the stored flag and mirrors it with setCheckedNoEvent, so
                // the switch listener does not write the value a second time.
                case R.id.btn_flash_alert:
                    if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH")) {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", false);
                        flashAlertSwitch.setCheckedNoEvent(false);
                    } else {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", true);
                        flashAlertSwitch.setCheckedNoEvent(true);
                    }
                    break;
                case R.id.ll_vibrate:
                    if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE")) {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", false);
                        vibrateSwitch.setCheckedNoEvent(false);
                    } else {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", true);
                        vibrateSwitch.setCheckedNoEvent(true);
                    }
                    break;
                // Starts the change flow in mode 4. Because changingPass is set before
                // resetPatternInput, the prompt asks for the old pattern first.
                case R.id.ll_change_pass:
                    mode = 4;
                    changingPass = true;
                    patternView.setVisibility(View.VISIBLE);
                    showSettingPanel(false);
                    fingerprintLockLayout.setVisibility(View.GONE);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    resetPatternInput();
                    break;
                // Flips the stored enable flag and updates the switch and label together, matching
                // onEnableSwitchChanged.
                case R.id.btn_anti_theft_enable:
                    if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", false);
                        antiTheftSwitch.setCheckedNoEvent(false);
                        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.disable);
                        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_text_item_sub));
                    } else {
                        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
                        antiTheftSwitch.setCheckedNoEvent(true);
                        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.enable);
                        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_green));
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_help:
                    helpController.showAntiTheftHelp();
                    break;
                case R.id.btn_fingerprint_unlock:
                    // Here setChecked fires the switch listener, so onFingerprintSwitchChanged
                    // stores the new choice.
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                    break;
                case R.id.btn_pattern_view:
                    showPatternView();
                    break;
                // Cancel resets the drawing once a first pattern was saved. Otherwise it returns
                // to settings in the change flow, or leaves the screen.
                case R.id.btn_cancel:
                    if (firstPatternSaved) {
                        resetPatternInput();
                    } else if (changingPass) {
                        changingPass = false;
                        showSettingPanel(true);
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_confirm:
                    // The new pattern is stored as "pass_" followed by the joined dots, the same
                    // form onPatternComplete compares against. Without a confirmed pattern the
                    // prompt shakes instead.
                    if (changingPass) {
                        if (patternConfirmed) {
                            if (mode == 4) {
                                changingPass = false;
                                settings.saveStaticString("COLUMN_ANTI_THEFT_PASS", "pass_" + secondPattern);
                                showSettingPanel(true);
                            }
                        } else {
                            patternPromptText.startAnimation(shakeAnimation);
                        }
                    } else if (patternConfirmed) {
                        // In first setup a confirmed pattern also turns anti-theft on and opens
                        // the settings panel filled from the database.
                        if (mode == 2) {
                            settings.saveStaticString("COLUMN_ANTI_THEFT_PASS", "pass_" + secondPattern);
                            settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", true);
                            updateAlertFrequencyButtons();
                            showSettingPanel(true);
                            refreshSettingsView();
                        }
                    } else {
                        patternPromptText.startAnimation(shakeAnimation);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the alarm sound picker with EXTRAS_PICK_SOUND_MODE set to 0.
     */
    private void openAlarmSoundPicker(View v) {
        Intent soundIntent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        soundIntent.putExtra("EXTRAS_PICK_SOUND_MODE", 0);
        startActivityChecked(this, soundIntent);
    }

    /**
     * A null intent is ignored; otherwise the activity is started from the given context after a
     * log line.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void onSdkConfigured(AppLovinSdkConfiguration appLovinSdkConfiguration) {
    }

    /**
     * Runs 500 ms after a fingerprint success through successRunnable. Mode 0 stops the alarm and
     * closes the screen, and mode 3 opens the settings.
     */
    private void onSuccessDelayed() {
        if (mode == 0) {
            stopAlertsAndFinish();
        } else if (mode == 3) {
            showSettingPanel(true);
            refreshSettingsView();
        }
    }

    /**
     * Keeps the stored preference and the in-memory flag in step, for updateFingerprintHint to
     * read.
     */
    private void onFingerprintSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", isChecked);
        fingerprintEnabled = isChecked;
    }

    /**
     * Stores the choice, then sets the same state again without an event so the switch and its
     * enable/disable label always match.
     */
    private void onEnableSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_ENABLE", isChecked);
        if (isChecked) {
            antiTheftSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_green));
            return;
        }
        antiTheftSwitch.setCheckedNoEvent(false);
        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.disable);
        ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_text_item_sub));
    }

    private void onFlashSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH", isChecked);
    }

    private void onVibrateSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE", isChecked);
    }

    /**
     * Runs when the countdown ends. It shows 0, hides the number and starts the frame animation
     * tinted red with a zoom-in.
     */
    private void showUnplugAnimation(CountdownAnimator countdownAnimator) {
        if (timeOutText != null && timeOutImage != null) {
            timeOutText.setText(String.format(Locale.getDefault(), "%d", 0));
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable frameAnimation = (AnimationDrawable) timeOutImage.getBackground();
            frameAnimation.start();
            // MULTIPLY with red tints the frames of the drawable red.
            frameAnimation.setColorFilter(getResources().getColor(R.color.color_red), PorterDuff.Mode.MULTIPLY);
            Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_in);
            timeOutImage.setVisibility(View.VISIBLE);
            timeOutImage.startAnimation(zoomIn);
        }
    }

    /**
     * Works only on the first call, while nativeAds is null. The view is hidden when the billing
     * preferences say ads should not be shown, and a load failure is ignored.
     */
    private void loadNativeAd() {
        if (nativeAds == null) {
            nativeAds = (NativeAdsView) findViewById(R.id.card_native_ad);
            if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(getApplicationContext()) && nativeAds != null) {
                nativeAds.setVisibility(View.GONE);
            }
            try {
                if (nativeAds != null) {
                    nativeAds.loadAd(screenTag, false, false);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Copies every stored setting into the settings controls, using setCheckedNoEvent so no
     * listener writes the values back.
     */
    private void refreshSettingsView() {
        if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
            antiTheftSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.enable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_green));
        } else {
            antiTheftSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setText(R.string.disable);
            ((TextView) findViewById(R.id.tv_anti_theft_enable)).setTextColor(getResources().getColor(R.color.color_text_item_sub));
        }
        int timeOut = settings.getStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT");
        waitingTimeSeekBar.setProgress(timeOut);
        // Formats the same way as the slider listener, so a stored 7 shows "07s".
        if (timeOut < 10) {
            waitingTimeText.setText(String.format(Locale.getDefault(), "%d%ds", 0, timeOut));
        } else {
            waitingTimeText.setText(String.format(Locale.getDefault(), "%ds", timeOut));
        }
        int volume = settings.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME");
        volumeSeekBar.setProgress(volume);
        volumeValueText.setText(String.format(Locale.getDefault(), "%d", volume));
        if (volume == 0) {
            volumeImage.setImageResource(R.drawable.ic_silent);
        } else {
            volumeImage.setImageResource(R.drawable.ic_volume_on);
        }
        vibrateSwitch.setCheckedNoEvent(settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE"));
        flashAlertSwitch.setCheckedNoEvent(settings.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH"));
    }

    /**
     * Shows the alarm unlock state and marks COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING as true until
     * stopAlertsAndFinish or onDestroy clears it.
     */
    private void showAlertsScreen() {
        updateFingerprintHint();
        settings.saveStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", true);
        showSettingPanel(false);
        patternPromptText.setText(R.string.draw_unlock_pattern);
        patternNoticeText.setVisibility(View.INVISIBLE);
        timeOutLayout.setVisibility(View.VISIBLE);
        introAnimView.setVisibility(View.GONE);
        currentTimeOut = settings.getStaticInt("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT");
        timeOutText.setText(String.format(Locale.getDefault(), "%d", currentTimeOut));
        // The countdown starts only in mode 0 while the alarm is not already sounding. In other
        // cases, such as an onNewIntent call in another mode, the red unplug animation shows at
        // once.
        if (mode == 0 && !settings.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING")) {
            timeOutText.setVisibility(View.VISIBLE);
            timeOutImage.setVisibility(View.INVISIBLE);
            startCountdown();
        } else {
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutImage.setVisibility(View.VISIBLE);
            timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable frameAnimation = (AnimationDrawable) timeOutImage.getBackground();
            frameAnimation.start();
            frameAnimation.setColorFilter(getResources().getColor(R.color.color_red), PorterDuff.Mode.MULTIPLY);
        }
        // Forces mode 0 at the end, so a later correct pattern or fingerprint stops the alerts and
        // finishes.
        mode = 0;
    }

    /**
     * Wires the pattern view, whose callback does both unlock checks and the setup and change
     * stages.
     */
    private void setupPatternGesture() {
        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternProgress(@NonNull int[] dots) {
                // The hint changes as soon as the first dot is touched.
                if (dots.length == 1) {
                    patternPromptText.setText(R.string.release_when_done);
                }
            }

            @Override
            public void onPatternComplete(@NonNull int[] dots) {
                // Unlock check: the drawing is joined and prefixed with "pass_" to match the
                // stored form. The unlock itself happens in onPatternCleared, which sees
                // patternVerified once the view reports that the pattern is cleared.
                if (mode == 3 || mode == 0) {
                    if (settings.getStaticString("COLUMN_ANTI_THEFT_PASS").equals("pass_" + SystemUtils.joinInts(dots))) {
                        patternVerified = true;
                        patternView.clearPattern(true, false, true, 1000L);
                    } else {
                        patternView.clearPattern(true, true, true, 300L);
                        patternPromptText.setText(R.string.patterns_do_not_match);
                    }
                }
                // Setup and change run in stages: the old pattern if changing, then a first
                // drawing, then a confirming drawing.
                if (mode == 2 || mode == 4) {
                    if (changingPass && oldPattern == null) {
                        if (settings.getStaticString("COLUMN_ANTI_THEFT_PASS").equals("pass_" + SystemUtils.joinInts(dots))) {
                            oldPattern = SystemUtils.joinInts(dots);
                            oldPatternVerified = true;
                            patternView.clearPattern(true, false, true, 1000L);
                            // Returning here skips the mismatch handling below once the old
                            // pattern is accepted.
                            return;
                        }
                        patternView.clearPattern(true, true, true, 0L);
                        patternPromptText.setText(R.string.patterns_do_not_match);
                    } else if (firstPattern == null) {
                        // A drawing needs at least three dots, so a two-dot pattern is dropped
                        // with a hint and not saved.
                        if (dots.length >= 3) {
                            firstPattern = SystemUtils.joinInts(dots);
                            firstPatternSaved = true;
                            patternView.clearPattern(true, false, true, 1000L);
                            patternPromptText.setText(R.string.pattern_saved);
                            cancelText.setText(R.string.reset);
                        } else {
                            patternView.clearPattern(false, false, false, 0L);
                            patternPromptText.setText(R.string.please_connect_at_least_3dots);
                        }
                    } else {
                        secondPattern = SystemUtils.joinInts(dots);
                        // A matching second drawing lights up the confirm button; the pattern is
                        // saved only when confirm is pressed.
                        if (firstPattern.equals(secondPattern)) {
                            confirmButton.setBackgroundResource(R.drawable.bg_button_round_green);
                            confirmButton.requestLayout();
                            confirmText.setTextColor(getResources().getColor(R.color.color_text_item));
                            patternPromptText.setText(R.string.your_unlock_pattern_has_been_set_as_below);
                            patternView.clearPattern(true, false, false, 1000L);
                            patternConfirmed = true;
                            return;
                        }
                        patternView.clearPattern(true, true, true, 0L);
                        patternPromptText.setText(R.string.patterns_do_not_match);
                    }
                }
            }

            // After a verified clear in mode 0 or 3 the screen unlocks. In every other case the
            // generic prompt is set first, then the mode 2 and 4 branch below replaces it with the
            // prompt for the next stage.
            @Override
            public void onPatternCleared() {
                if (patternVerified && (mode == 3 || mode == 0)) {
                    if (mode == 0) {
                        stopAlertsAndFinish();
                    } else {
                        showSettingPanel(true);
                        refreshSettingsView();
                    }
                } else {
                    patternPromptText.setText(R.string.draw_unlock_pattern);
                }
                if (mode == 2 || mode == 4) {
                    if (changingPass && oldPattern == null) {
                        patternPromptText.setText(R.string.new_enter_old_password);
                    } else if (firstPattern == null) {
                        patternPromptText.setText(R.string.draw_a_new_unlock_pattern);
                        patternNoticeText.setVisibility(View.VISIBLE);
                    } else {
                        patternPromptText.setText(R.string.draw_the_pattern_again_to_confirm);
                    }
                }
            }
        });
    }

    /**
     * Highlights the stored alert frequency, green for the chosen button and transparent for the
     * other.
     */
    public void updateAlertFrequencyButtons() {
        if (settings.getStaticBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
            oneTimeButton.setBackgroundResource(R.drawable.bg_button_transparent);
            oneTimeText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
            alwaysButton.setBackgroundResource(R.drawable.bg_button_round_green);
            alwaysText.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            oneTimeButton.setBackgroundResource(R.drawable.bg_button_round_green);
            oneTimeText.setTextColor(getResources().getColor(R.color.color_white));
            alwaysButton.setBackgroundResource(R.drawable.bg_button_transparent);
            alwaysText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
        }
        oneTimeButton.invalidate();
        alwaysButton.invalidate();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Back returns to settings from the change flow and closes the screen in other modes. In mode
     * 0 it does nothing, so the alarm screen cannot be left with back.
     */
    public void onBackRequested() {
        if ((mode == 4 || mode == 2) && changingPass) {
            changingPass = false;
            showSettingPanel(true);
        } else if (mode != 0) {
            finish();
        }
    }

    public void registerBackCallback() {
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackRequested();
                    }
                });
    }

    /**
     * Does nothing when ads are turned off. Errors while setting up the AppLovin SDK are ignored.
     */
    public void initAppLovin() {
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            return;
        }
        try {
            AppLovinSdk.getInstance(this);
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.SdkInitializationListener sdkInitializationListener = sdkListener;
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rearranges the panels for the new orientation without recreating the screen.
        updateLayoutOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: mode is read before initModeView, settings and fontHelper are created
        // before bindViews, and views are bound before listeners, fonts and values are applied.
        // Any exception in the chain closes the screen.
        try {
            setContentView(R.layout.activity_anti_theft);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing ANTI_THEFT_MODE extra gives 0, the alarm unlock mode.
                mode = extras.getInt("ANTI_THEFT_MODE", 0);
            }
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_x);
            settings = new BatteryDatabase(getApplicationContext());
            fontHelper = new FontManager(getApplicationContext());
            helpController = new AppDialogs(this, fontHelper);
            initAppLovin();
            bindViews();
            setSwitchListeners();
            applyFonts();
            applySystemBarColors();
            refreshSettingsView();
            initModeView();
            setupPatternGesture();
            registerBackCallback();
        } catch (Exception ignored) {

            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the running flag and closes the database. Setting settings to null makes the
        // later null checks skip database access.
        if (settings != null) {
            settings.saveStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", false);
            settings.closeDatabase();
            settings = null;
        }
        if (nativeAds != null) {
            nativeAds.destroyAd();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A new intent is applied only while the screen is not already in mode 0. It then switches
        // to the alarm state, and showAlertsScreen sets mode back to 0.
        if (extras != null && mode != 0) {
            mode = extras.getInt("ANTI_THEFT_MODE", 0);
            showAlertsScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fingerprint request while the screen is in the background; onResume starts it
        // again.
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            applySystemBarColors();
            // Authentication starts only in the unlock modes 0 and 3, with fingerprint available
            // and no lockout.
            if (fingerprintAvailable && (mode == 0 || mode == 3) && fingerprintHelper != null && !lockedOut) {
                fingerprintHelper.authenticate();
            }
            if (mode == 0 || mode == 3) {
                updateFingerprintHint();
            }
            // Reloads the values the sound picker may have changed while this screen was in the
            // background.
            if (settings != null) {
                alarmSoundNameText.setText(settings.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND"));
                volumeSeekBar.setProgress(settings.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME"));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On return from the background, any settings or change state is reset to mode 3, so the
        // pattern has to be drawn again. Mode 0 and first setup in mode 2 are left as they were.
        if (wasStopped) {
            wasStopped = false;
            if (mode != 2 && mode != 0) {
                mode = 3;
                updateFingerprintHint();
                changingPass = false;
                patternVerified = false;
                bottomButtonLayout.setVisibility(View.GONE);
                showSettingPanel(false);
                patternView.clearPattern(true, true, true, 0L);
                firstPattern = null;
                secondPattern = null;
                oldPattern = null;
                patternConfirmed = false;
                firstPatternSaved = false;
                patternPromptText.setText(R.string.draw_unlock_pattern);
                patternNoticeText.setVisibility(View.INVISIBLE);
            }
        }
        updateLayoutOrientation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the stop for onStart.
        wasStopped = true;
    }

    /**
     * Clears all drawing stages and dims the confirm button. The prompt asks for the old pattern
     * when changingPass is set and for a new pattern otherwise.
     */
    public void resetPatternInput() {
        patternView.clearPattern(false, false, false, 0L);
        firstPattern = null;
        secondPattern = null;
        oldPattern = null;
        patternConfirmed = false;
        firstPatternSaved = false;
        if (changingPass) {
            patternPromptText.setText(R.string.new_enter_old_password);
            patternNoticeText.setVisibility(View.INVISIBLE);
        } else {
            patternPromptText.setText(R.string.draw_a_new_unlock_pattern);
            patternNoticeText.setVisibility(View.VISIBLE);
        }
        cancelText.setText(R.string.cancel);
        confirmButton.setBackgroundResource(R.drawable.btn_green_dim);
        confirmButton.requestLayout();
        confirmText.setTextColor(getResources().getColor(R.color.color_text_item_sub));
    }

    /**
     * Field initializers run before onCreate, so this callback and the runnables below exist when
     * initFingerprint passes the callback to the helper.
     */
    FingerprintAuth.AuthCallback fingerprintCallback = new FingerprintAuth.AuthCallback() {
        @Override
        public void onAuthenticationHelp2(CharSequence charSequence) {
        }

        @Override
        public void onAuthenticationSucceeded2() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            // A pending error reset is removed first, so it cannot replace the success icon before
            // successRunnable runs.
            fingerprintImage.removeCallbacks(errorResetRunnable);
            fingerprintImage.postDelayed(successRunnable, 500L);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAuthenticationFailed2() {
            if (fingerprintAvailable) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                fingerprintImage.removeCallbacks(errorResetRunnable);
                // After one second the error icon gives way to the waiting animation again, and an
                // earlier pending reset is dropped so only the latest one runs.
                fingerprintImage.postDelayed(errorResetRunnable, 1000L);
                fingerprintImage.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAuthenticationError2(int errorCode, CharSequence charSequence) {
            // 7: too many attempts, fall back to the pattern
            if (errorCode == 7) {
                lockedOut = true;
                showPatternView();
            }
        }
    };

    /**
     * Restores the waiting state after a failed fingerprint by hiding the icon and replaying the
     * animation.
     */
    private final Runnable errorResetRunnable = new Runnable() {
        @Override
        public void run() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };

    /**
     * Posted 500 ms after a fingerprint success, so the success icon shows before the screen
     * changes.
     */
    private final Runnable successRunnable = () -> onSuccessDelayed();

    /**
     * Forwards the AppLovin configuration to onSdkConfigured.
     */
    private final AppLovinSdk.SdkInitializationListener sdkListener = appLovinSdkConfiguration -> onSdkConfigured(appLovinSdkConfiguration);

}
