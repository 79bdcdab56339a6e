/*
 * Builds the settings screen for five battery alerts: full charge, low level, high temperature,
 * charger plugged in and charger unplugged. onCreate must assign prefs and useCelsius before
 * setupViews reads them, and setupViews must run before applyTypefaces touches the seek bar
 * fields. Every toggle is handled twice: the switch's own change listener saves its checked state,
 * and the surrounding row's click listener reads the stored value, flips it and writes it back.
 * Seek bars clamp their value and save on each move. Sound rows open AlarmSoundPickerActivity with
 * a mode number, and onResume re-reads sound names and switches so a choice made there shows on
 * return.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import app.battery.BatteryDatabase;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

import java.util.Locale;

public class AlarmSettingActivity extends AppCompatActivity {
    /**
     * Passed to NativeAdsView.loadAd in loadBannerAd.
     */
    private final String logTag = "BM_AlarmFull";
    /**
     * Given to AppLovinSdk.initializeSdk in initAds, so the banner loads only once the SDK reports
     * it is initialized.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;
    private NativeAdsView nativeAdsView;
    private BatteryDatabase prefs;
    /**
     * Overwritten in onCreate from KEY_TEMP_UNIT_C before setupViews runs. It sets the temperature
     * seek bar's range, its indicator suffix and the displayed text. The stored
     * KEY_BATTERY_TEMP_LEVEL stays in Celsius either way.
     */
    private boolean useCelsius = true;
    private TextView batterySaverLevelText;
    private IndicatorSeekBar fullLevelSeekBar;
    private SwitchButton fullReminderSwitch;
    private SwitchButton snoozeSwitch;
    private SwitchButton vibrationSwitch;
    private SwitchButton alarmSoundSwitch;
    private TextView alarmSoundNameText;
    private SwitchButton lowReminderSwitch;
    private TextView lowLevelValueText;
    private IndicatorSeekBar lowLevelSeekBar;
    private SwitchButton lowSoundSwitch;
    private TextView lowSoundNameText;
    private SwitchButton tempReminderSwitch;
    private TextView tempLevelValueText;
    private IndicatorSeekBar tempLevelSeekBar;
    private SwitchButton tempSoundSwitch;
    private TextView tempSoundNameText;
    private SwitchButton plugInSwitch;
    private TextView plugInSoundNameText;
    private SwitchButton unPlugSwitch;
    private TextView unPlugSoundNameText;

    /**
     * Has three outcomes. If ads are off, the card is hidden. If the SDK is not yet initialized,
     * initialization starts and loading waits for onSdkInitialized. Otherwise the banner loads at
     * once. Any exception from the SDK calls falls back to loading directly.
     */
    private void initAds() {
        nativeAdsView = findViewById(R.id.card_native_ad);
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if (nativeAdsView != null) {
                nativeAdsView.setVisibility(View.GONE);
            }
        } else {
            try {
                AppLovinSdk.getInstance(this);
                // Until the SDK is initialized, set the mediation provider and initialize it with the listener
                if (!AppLovinSdk.getInstance(this).isInitialized()) {
                    AppLovinSdk.getInstance(this).setMediationProvider("max");
                    AppLovinSdk.getInstance(this).initializeSdk(sdkInitListener);
                } else {
                    loadBannerAd();
                }
            } catch (Exception unused) {
                loadBannerAd();
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Fires only on user changes to the switch, because every programmatic update in this class
     * uses setCheckedNoEvent.
     */
    private void onLowReminderChanged(CompoundButton compoundButton, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", isChecked);
    }

    /**
     * Flips the stored value, not the switch's current state. setCheckedNoEvent keeps
     * onLowReminderChanged from firing and saving a second time. Example: stored false leads to
     * the switch showing on and true being saved.
     */
    private void onLowReminderClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE");
        this.lowReminderSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE", !staticBoolean);
    }

    private void onLowSoundChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_LOW_SOUND", isChecked);

    }

    /**
     * Each picker launch sends a distinct EXTRAS_PICK_SOUND_MODE value: 1 full, 2 low, 3
     * temperature, 4 plug-in, 5 unplug. Keep these in step with AlarmSoundPickerActivity.
     */
    private void openLowSoundPicker(View view) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 2);
        startActivitySafely(this, intent);
    }

    private void onTempReminderChanged(CompoundButton compoundButton, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", isChecked);
    }

    /**
     * Same read-invert-save pattern as onLowReminderClicked, applied to the temperature alert key.
     */
    private void onTempReminderClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE");
        this.tempReminderSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE", !staticBoolean);

    }

    private void onTempSoundChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_TEMP_SOUND", isChecked);
    }

    private void openTempSoundPicker(View view) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 3);
        startActivitySafely(this, intent);
    }

    private void onPlugInChanged(CompoundButton compoundButton, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE", isChecked);

    }

    /**
     * Same read-invert-save pattern for the plug-in alert. onResume also re-reads this key.
     */
    private void onPlugInClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE");
        this.plugInSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE", !staticBoolean);
    }

    private void onFullReminderChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", isChecked);
    }

    private void openPlugInSoundPicker(View view) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 4);
        startActivitySafely(this, intent);

    }

    private void onUnPlugChanged(CompoundButton compoundButton, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE", isChecked);

    }

    /**
     * Same read-invert-save pattern for the unplug alert. onResume re-reads this key as well.
     */
    private void onUnPlugClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE");
        this.unPlugSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE", !staticBoolean);
    }

    private void openUnPlugSoundPicker(View view) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 5);
        startActivitySafely(this, intent);
    }

    /**
     * Row click for the full-charge reminder. It writes the same key that onFullReminderChanged
     * writes, but without triggering it.
     */
    private void onFullReminderClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE");
        this.fullReminderSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE", !staticBoolean);
    }

    /**
     * Snooze and vibration rows work like the other rows. They only store flags that the alert
     * code reads later.
     */
    private void onSnoozeClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE");
        this.snoozeSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_FULL_REMINDER_SNOOZE", !staticBoolean);
    }

    private void onSnoozeChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_FULL_REMINDER_SNOOZE", isChecked);
    }

    private void onVibrationClicked(View view) {
        boolean staticBoolean = this.prefs.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION");
        this.vibrationSwitch.setCheckedNoEvent(!staticBoolean);
        this.prefs.saveStaticBoolean("KEY_FULL_REMINDER_VIBRATION", !staticBoolean);

    }

    private void onVibrationChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_FULL_REMINDER_VIBRATION", isChecked);
    }

    private void openFullSoundPicker(View view) {
        Intent intent = new Intent(getApplicationContext(), AlarmSoundPickerActivity.class);
        intent.putExtra("EXTRAS_PICK_SOUND_MODE", 1);
        startActivitySafely(this, intent);
    }

    private void onFullSoundChanged(CompoundButton buttonView, boolean isChecked) {
        this.prefs.saveStaticBoolean("KEY_FULL_REMINDER_SOUND", isChecked);
    }

    /**
     * Runs when initializeSdk completes. The configuration argument is ignored and only the banner
     * load is triggered.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        loadBannerAd();
    }

    /**
     * Formats a whole percentage with the default locale, for example 15 gives "15%".
     */
    private void showLowLevel(int i) {
        this.lowLevelValueText.setText(String.format(Locale.getDefault(), "%d%%", i));
    }

    private void showTempLevel(int i) {
        // The value must already be in the displayed unit because no conversion happens here. For
        // example, 45 gives "45°C" when useCelsius is true and "45°F" otherwise.
        this.tempLevelValueText.setText(String.format(Locale.getDefault(), this.useCelsius ? "%d°C" : "%d°F", i));
    }

    /**
     * Shows the full-charge threshold in the same percent format as showLowLevel.
     */
    private void showFullLevel(int i) {
        this.batterySaverLevelText.setText(String.format(Locale.getDefault(), "%d%%", i));
    }

    /**
     * Looks up each label by id and applies the bold or regular face. It relies on setupViews
     * having assigned the seek bar fields, and those fields are null-checked before use.
     */
    private void applyTypefaces() {
        FontManager fontManager = new FontManager(this);

        fontManager.applyBold((TextView) findViewById(R.id.title_actionbar));

        //full charge reminder
        fontManager.applyRegular((TextView) findViewById(R.id.tv_full_charge_reminder));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_battery_level));
        fontManager.applyBold((TextView) findViewById(R.id.tv_battery_saver_level_content));

        fontManager.applyRegular((TextView) findViewById(R.id.tv_snooze));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_vibration));

        fontManager.applyRegular((TextView) findViewById(R.id.tv_vibration));

        fontManager.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_sound));
        fontManager.applyBold((TextView) findViewById(R.id.tv_setting_alarm_sound_name));

        //battery low reminder
        fontManager.applyRegular((TextView) findViewById(R.id.tv_low_reminder));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_battery_low_level));
        fontManager.applyBold((TextView) findViewById(R.id.tv_battery_low_level_value));

        fontManager.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_low_sound));
        fontManager.applyBold((TextView) findViewById(R.id.tv_setting_alarm_low_sound_name));

        //high battery temperature reminder
        fontManager.applyRegular((TextView) findViewById(R.id.tv_temp_reminder));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_battery_temp_level));
        fontManager.applyBold((TextView) findViewById(R.id.tv_battery_temp_level_value));

        fontManager.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_temp_sound));
        fontManager.applyBold((TextView) findViewById(R.id.tv_setting_alarm_temp_sound_name));

        //charger connected reminder
        fontManager.applyRegular((TextView) findViewById(R.id.tv_plug_in_reminder));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_plug_in_sound));
        fontManager.applyBold((TextView) findViewById(R.id.tv_setting_alarm_plug_in_sound_name));

        //charger disconnected reminder
        fontManager.applyRegular((TextView) findViewById(R.id.tv_un_plug_reminder));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_setting_alarm_un_plug_sound));
        fontManager.applyBold((TextView) findViewById(R.id.tv_setting_alarm_un_plug_sound_name));

        // Sets the regular face on each seek bar, which draws its own indicator text.
        if (this.fullLevelSeekBar != null) {
            fullLevelSeekBar.setTypeface(fontManager.getRegularTypeface());
        }

        if (this.lowLevelSeekBar != null) {
            lowLevelSeekBar.setTypeface(fontManager.getRegularTypeface());
        }
        if (this.tempLevelSeekBar != null) {
            tempLevelSeekBar.setTypeface(fontManager.getRegularTypeface());
        }

    }

    /**
     * Logs a fixed message through Logger before each launch. A null intent returns without
     * starting anything. It is static and takes a Context, so it can be used with any Context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * For each alert it finds the views, loads stored state with setCheckedNoEvent and only then
     * registers change listeners, so filling in the initial values writes nothing back. It depends
     * on prefs being non-null.
     */
    public void setupViews() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(v -> onBackClicked(v));

        batterySaverLevelText = findViewById(R.id.tv_battery_saver_level_content);
        fullLevelSeekBar = findViewById(R.id.seek_bar_battery);
        // ${PROGRESS} in the template is replaced by the bar's current value in its floating
        // indicator.
        fullLevelSeekBar.setIndicatorTextFormat("${PROGRESS}%");
        fullLevelSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Enforces a floor of 50 on the saved full-charge level. Example: dragging to 30
                // saves and shows 50, while 80 saves 80. The thumb itself is not moved here, so it
                // can sit below 50 while the text reads 50.
                if (seekParams.progress > 49) {
                    prefs.saveStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", (seekParams.progress));
                    showFullLevel(seekParams.progress);
                } else {
                    prefs.saveStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", (50));
                    showFullLevel(50);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Snaps the thumb up to 50 when a touch begins below it, so the bar and the saved
                // value agree from the start of the drag.
                if (seekBar.getProgress() < 50) {
                    fullLevelSeekBar.setProgress(50f);
                    prefs.saveStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", (50));
                    showFullLevel(50);
                } else {
                    prefs.saveStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL", seekBar.getProgress());
                    showFullLevel(seekBar.getProgress());
                }

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The stored value is shown as is. The 50 floor applies only once the user touches the
        // bar.
        int progress = prefs.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        fullLevelSeekBar.setProgress(progress);
        showFullLevel(progress);

        fullReminderSwitch = findViewById(R.id.sw_full_reminder);
        // Initial state is set before the listener on the next line is attached, so it causes no
        // save.
        fullReminderSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE"));
        fullReminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> this.onFullReminderChanged(buttonView, isChecked));
        findViewById(R.id.btn_full_charge_reminder).setOnClickListener(v -> onFullReminderClicked(v));

        findViewById(R.id.btn_setting_snooze).setOnClickListener(v -> onSnoozeClicked(v));
        snoozeSwitch = findViewById(R.id.sw_setting_snooze);
        snoozeSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE"));
        snoozeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSnoozeChanged(buttonView, isChecked));

        findViewById(R.id.btn_setting_vibration).setOnClickListener(v -> onVibrationClicked(v));
        vibrationSwitch = findViewById(R.id.sw_setting_vibration);
        vibrationSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION"));
        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrationChanged(buttonView, isChecked));

        findViewById(R.id.btn_setting_alarm_sound).setOnClickListener(v -> openFullSoundPicker(v));
        alarmSoundNameText = findViewById(R.id.tv_setting_alarm_sound_name);
        // Shows the stored sound name. onResume refreshes it after the picker returns.
        alarmSoundNameText.setText(prefs.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
        alarmSoundSwitch = findViewById(R.id.sw_alarm_sound);
        alarmSoundSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
        alarmSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFullSoundChanged(buttonView, isChecked));

        lowReminderSwitch = findViewById(R.id.sw_low_reminder);
        lowReminderSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE"));
        lowReminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLowReminderChanged(buttonView, isChecked));
        findViewById(R.id.btn_battery_low_reminder).setOnClickListener(v -> onLowReminderClicked(v));
        lowSoundNameText = findViewById(R.id.tv_setting_alarm_low_sound_name);
        lowSoundNameText.setText(prefs.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND"));
        lowSoundSwitch = findViewById(R.id.sw_alarm_low_sound);
        lowSoundSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_LOW_SOUND"));
        lowSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLowSoundChanged(buttonView, isChecked));
        findViewById(R.id.btn_setting_alarm_low_sound).setOnClickListener(v -> openLowSoundPicker(v));

        lowLevelValueText = findViewById(R.id.tv_battery_low_level_value);
        lowLevelSeekBar = findViewById(R.id.seek_bar_battery_low);
        lowLevelSeekBar.setIndicatorTextFormat("${PROGRESS}%");
        lowLevelSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams parser) {
                // Enforces a ceiling of 50 on the low-battery level. Example: 70 saves and shows
                // 50, while 20 saves 20. As with the full bar, onSeeking does not move the thumb.
                if (parser.progress > 50) {
                    prefs.saveStaticInt("KEY_BATTERY_LOW_LEVEL", 50);
                    showLowLevel(50);
                } else {
                    prefs.saveStaticInt("KEY_BATTERY_LOW_LEVEL", parser.progress);
                    showLowLevel(parser.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Values up to and including 50 are accepted. Anything higher snaps the thumb back
                // to 50 before saving.
                if (seekBar.getProgress() <= 50) {
                    prefs.saveStaticInt("KEY_BATTERY_LOW_LEVEL", seekBar.getProgress());
                    showLowLevel(seekBar.getProgress());
                } else {
                    lowLevelSeekBar.setProgress(50f);
                    prefs.saveStaticInt("KEY_BATTERY_LOW_LEVEL", 50);
                    showLowLevel(50);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        // Reuses progress for the low level and shows the stored value without clamping.
        progress = prefs.getStaticInt("KEY_BATTERY_LOW_LEVEL");
        lowLevelSeekBar.setProgress((float) progress);
        showLowLevel(progress);

        tempReminderSwitch = findViewById(R.id.sw_temp_reminder);
        tempReminderSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE"));
        tempReminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTempReminderChanged(buttonView, isChecked));
        findViewById(R.id.btn_battery_temp_reminder).setOnClickListener(v -> onTempReminderClicked(v));
        tempSoundNameText = findViewById(R.id.tv_setting_alarm_temp_sound_name);
        tempSoundNameText.setText(prefs.getStaticString("KEY_BATTERY_TEMP_ALARM_SOUND"));
        tempSoundSwitch = findViewById(R.id.sw_alarm_temp_sound);
        tempSoundSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_TEMP_SOUND"));
        tempSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTempSoundChanged(buttonView, isChecked));
        findViewById(R.id.btn_setting_alarm_temp_sound).setOnClickListener(v -> openTempSoundPicker(v));

        tempLevelValueText = findViewById(R.id.tv_battery_temp_level_value);
        tempLevelSeekBar = findViewById(R.id.seek_bar_battery_temp);
        // Both the range and the suffix follow the unit, with a maximum of 100 in Celsius or 212
        // in Fahrenheit. This must happen before the initial setProgress below, or the Fahrenheit
        // value could exceed the bar's range.
        tempLevelSeekBar.setIndicatorTextFormat(useCelsius ? "${PROGRESS}°C" : "${PROGRESS}°F");
        tempLevelSeekBar.setMax(useCelsius ? 100f : 212f);
        tempLevelSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams parser) {
                // The 20°C floor is compared in the bar's unit, but KEY_BATTERY_TEMP_LEVEL is
                // always saved in Celsius. Below the floor, 20 is saved. Otherwise a Fahrenheit
                // reading is converted with fahrenheitToCelsius and truncated by the int cast.
                // Example in Celsius: 15 saves 20 and shows "20°C", while 45 saves 45.
                if (parser.progress < (useCelsius ? 20f : SystemUtils.celsiusToFahrenheit(20f))) {
                    prefs.saveStaticInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    showTempLevel(useCelsius ? 20 : (int) SystemUtils.celsiusToFahrenheit(20f));
                } else {
                    prefs.saveStaticInt("KEY_BATTERY_TEMP_LEVEL", useCelsius ? parser.progress : (int) SystemUtils.fahrenheitToCelsius(parser.progress));
                    // The display uses the raw bar value because it is already in the displayed
                    // unit.
                    showTempLevel(parser.progress);
                }

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                if (seekBar.getProgress() < (useCelsius ? 20f : SystemUtils.celsiusToFahrenheit(20f))) {
                    // In Fahrenheit the converted floor is cast to int, dropping any fraction,
                    // before being widened back to float for setProgress.
                    tempLevelSeekBar.setProgress(useCelsius ? 20f : (int) SystemUtils.celsiusToFahrenheit(20f));
                    prefs.saveStaticInt("KEY_BATTERY_TEMP_LEVEL", 20);
                    showTempLevel(useCelsius ? 20 : (int) SystemUtils.celsiusToFahrenheit(20f));
                } else {
                    // Same conversion as onSeeking: the saved value is in Celsius and the shown
                    // value is in the bar's unit.
                    prefs.saveStaticInt("KEY_BATTERY_TEMP_LEVEL", useCelsius ? seekBar.getProgress() : (int) SystemUtils.fahrenheitToCelsius(seekBar.getProgress()));
                    showTempLevel(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekbar) {
            }
        });

        // Stored Celsius is converted to Fahrenheit for display when needed, and the int cast
        // truncates. No floor is applied on load.
        progress = prefs.getStaticInt("KEY_BATTERY_TEMP_LEVEL");
        progress = useCelsius ? progress : (int) SystemUtils.celsiusToFahrenheit(progress);
        tempLevelSeekBar.setProgress((float) progress);
        showTempLevel(progress);

        // Plug-in and unplug rows have no seek bar, only a toggle, a sound name and a picker row.
        plugInSwitch = findViewById(R.id.sw_plug_in_reminder);
        plugInSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
        plugInSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPlugInChanged(buttonView, isChecked));
        findViewById(R.id.btn_battery_plug_in_reminder).setOnClickListener(v -> onPlugInClicked(v));

        plugInSoundNameText = findViewById(R.id.tv_setting_alarm_plug_in_sound_name);
        plugInSoundNameText.setText(prefs.getStaticString("KEY_BATTERY_PLUGIN_SOUND"));
        findViewById(R.id.btn_setting_alarm_plug_in_sound).setOnClickListener(v -> openPlugInSoundPicker(v));

        unPlugSwitch = findViewById(R.id.sw_un_plug_reminder);
        unPlugSwitch.setCheckedNoEvent(prefs.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
        unPlugSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onUnPlugChanged(buttonView, isChecked));
        findViewById(R.id.btn_battery_un_plug_reminder).setOnClickListener(v -> onUnPlugClicked(v));

        unPlugSoundNameText = findViewById(R.id.tv_setting_alarm_un_plug_sound_name);
        unPlugSoundNameText.setText(prefs.getStaticString("KEY_BATTERY_UNPLUG_SOUND"));
        findViewById(R.id.btn_setting_alarm_un_plug_sound).setOnClickListener(v -> openUnPlugSoundPicker(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById in setupViews or applyTypefaces.
        setContentView(R.layout.activity_setting_battery_full_alerts);
        // Runs before prefs exists and depends only on the window and resources.
        applySystemBarColors();

        prefs = new BatteryDatabase(this);
        // Must be read before setupViews, which uses it to configure the temperature bar and
        // convert its values.
        useCelsius = prefs.getStaticBoolean("KEY_TEMP_UNIT_C");

        initAds();
        setupViews();
        // Must follow setupViews, which assigns the seek bar fields it styles.
        applyTypefaces();

        // Sends SystemUtils' broadcast once per creation, after the screen is fully built.
        SystemUtils.sendHideFullDialogBroadcast(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view may be null if the layout lacks it, hence the check before destroyAd.
        if (nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }
        // Only asks the runtime for a collection, and the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is assigned in onCreate, which precedes onResume, so in practice this check
        // passes. Returning from AlarmSoundPickerActivity triggers onResume, which refreshes the
        // three sound switches and names plus the plug-in and unplug switches and names. It does
        // not refresh the full, low and temperature reminder switches or the seek bars.
        // setCheckedNoEvent keeps the refresh from writing back through the change listeners.
        if (this.prefs != null) {
            this.alarmSoundSwitch.setCheckedNoEvent(this.prefs.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
            this.alarmSoundNameText.setText(this.prefs.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
            this.lowSoundSwitch.setCheckedNoEvent(this.prefs.getStaticBoolean("KEY_BATTERY_LOW_SOUND"));
            this.lowSoundNameText.setText(this.prefs.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND"));
            this.tempSoundSwitch.setCheckedNoEvent(this.prefs.getStaticBoolean("KEY_BATTERY_TEMP_SOUND"));
            this.tempSoundNameText.setText(this.prefs.getStaticString("KEY_BATTERY_TEMP_ALARM_SOUND"));

            this.plugInSwitch.setCheckedNoEvent(this.prefs.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
            this.plugInSoundNameText.setText(this.prefs.getStaticString("KEY_BATTERY_PLUGIN_SOUND"));

            this.unPlugSwitch.setCheckedNoEvent(this.prefs.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
            this.unPlugSoundNameText.setText(this.prefs.getStaticString("KEY_BATTERY_UNPLUG_SOUND"));

        }

    }

    /**
     * The status bar is colored through SystemUtils and the navigation bar directly on the window,
     * both with color_app_bg.
     */
    public void applySystemBarColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Any exception from loadAd, including a null nativeAdsView, is caught and dropped, so an ad
     * failure leaves the settings screen working. It is called from initAds and from
     * onSdkInitialized.
     */
    public void loadBannerAd() {
        try {
            nativeAdsView.loadAd(logTag, false, false);
        } catch (Exception e) {
        }
    }
}
