/*
 * Drives a grid of quick-setting tiles in the host activity by reading device state through
 * SystemSettings and painting each tile's selected flag, icon alpha or image, and timeout label.
 * On a tap, it either flips the setting in place or opens a system settings screen through an
 * activity-result launcher. The constructor binds the views, attaches one shared click listener
 * and registers the launcher; callers then use applyTextFonts, applyLabels and refreshState. The
 * Wi-Fi, Bluetooth and sync flags are shared by refreshState and the click handler, and each one
 * re-reads the device before using them.
 */
package app.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

import app.battery.rate.FontManager;
import app.battery.rate.SystemSettings;
import app.battery.rate.SystemUtils;

public class QuickSettingsPanel {

    /**
     * Host activity used for every view lookup and for launcher registration; it is also cast to
     * BatteryMaxActivity for the app-flag and permission-prompt calls, so it must be that type.
     */
    private final AppCompatActivity activity;
    private final FontManager fontApplier;
    /**
     * Single point through which every device setting is read or written; it is built from the
     * same activity in the constructor.
     */
    private final SystemSettings deviceSettings;

    /**
     * Assigned once in the constructor and used only by the data and GPS tiles; its result
     * callback turns the app flag back on.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    // Views
    private View wifiButton, dataButton, bluetoothButton, syncButton, soundButton, brightnessButton, timeoutButton,gpsButton;
    /**
     * Icon alpha doubles as the on/off cue: full opacity when active, dimmed when not (see
     * alphaFor).
     */
    private ImageView wifiIcon, dataIcon, bluetoothIcon, syncIcon, soundIcon, brightnessIcon, timeoutIcon, gpsIcon;
    private TextView timeoutText;
    /**
     * Hold the last value read from the device, not a source of truth: both refreshState and every
     * tap re-read before using them.
     */
    private boolean wifiEnabled, bluetoothEnabled, syncEnabled;

    /**
     * Because registerForActivityResult runs here, the panel has to be built before the activity
     * reaches STARTED, or AndroidX throws IllegalStateException; in practice that means
     * constructing it from onCreate after the layout is set.
     */
    public QuickSettingsPanel(AppCompatActivity activity, FontManager fontApplier) {
        this.activity = activity;
        this.fontApplier = fontApplier;
        this.deviceSettings = new SystemSettings(activity);

        bindViews();
        registerSettingsLauncher();
    }


    /**
     * The result itself is ignored; only the return from the settings screen matters.
     */
    private void registerSettingsLauncher() {
        settingsLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onSettingsResult(result)
        );
    }

    /**
     * Every tile shares the one clickListener, which dispatches on the view id, so each button id
     * here must match a case in its switch.
     */
    private void bindViews() {
        wifiButton = activity.findViewById(R.id.btn_setting_wifi);
        dataButton = activity.findViewById(R.id.btn_setting_data);
        bluetoothButton = activity.findViewById(R.id.btn_setting_bluetooth);
        syncButton = activity.findViewById(R.id.btn_setting_sync);
        soundButton = activity.findViewById(R.id.btn_setting_sound);
        brightnessButton = activity.findViewById(R.id.btn_setting_brightness);
        timeoutButton = activity.findViewById(R.id.btn_setting_time_out);
        gpsButton = activity.findViewById(R.id.btn_setting_gps);

        wifiIcon = activity.findViewById(R.id.ic_btn_setting_wifi);
        dataIcon = activity.findViewById(R.id.ic_btn_setting_data);
        bluetoothIcon = activity.findViewById(R.id.ic_btn_setting_bluetooth);
        syncIcon = activity.findViewById(R.id.ic_btn_setting_sync);
        soundIcon = activity.findViewById(R.id.ic_btn_setting_sound);
        brightnessIcon = activity.findViewById(R.id.ic_btn_setting_brightness);
        timeoutIcon = activity.findViewById(R.id.ic_btn_setting_time_out);
        gpsIcon = activity.findViewById(R.id.ic_btn_setting_gps);

        timeoutText = activity.findViewById(R.id.tv_setting_time_out);

        // clickListener is an instance field initializer, so it has already run before the
        // constructor body calls bindViews and is never null here; a tile absent from the layout
        // is skipped rather than failing.
        if (wifiButton != null) wifiButton.setOnClickListener(clickListener);
        if (dataButton != null) dataButton.setOnClickListener(clickListener);
        if (bluetoothButton != null) bluetoothButton.setOnClickListener(clickListener);
        if (syncButton != null) syncButton.setOnClickListener(clickListener);
        if (soundButton != null) soundButton.setOnClickListener(clickListener);
        if (brightnessButton != null) brightnessButton.setOnClickListener(clickListener);
        if (timeoutButton != null) timeoutButton.setOnClickListener(clickListener);
        if (gpsButton != null) gpsButton.setOnClickListener(clickListener);


    }

    /**
     * Pairs with setAppFlag(false) before each launch. Resume handling stays off
     * until the user comes back from the settings screen.
     */
    private void onSettingsResult(ActivityResult result) {
        ((BatteryMaxActivity) activity).setAppFlag(true);
    }

    /**
     * A single mapping keeps every tile consistent, for example Wi-Fi off gives 0.7 and on gives
     * 1.
     */
    private float alphaFor(boolean isActive) {
        return isActive ? 1f : 0.7f;
    }

    // ===== Public API =====
    public void applyTextFonts() {
        // Covers the eight tile captions plus the timeout value text, which is restyled separately
        // because refreshState and taps rewrite its content.
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_wifi));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_data));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_bluetooth));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_sync));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_sound));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_brightness));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_time_out));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_btn_setting_gps));
        fontApplier.applyRegular(activity.findViewById(R.id.tv_setting_time_out));
    }

    /**
     * Each id is cast straight to TextView, so these views must be TextViews and must exist in the
     * layout.
     */
    public void applyLabels() {
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_wifi)).setText(R.string.wifi);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_data)).setText(R.string.mobile_data);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_bluetooth)).setText(R.string.bluetooth);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_sync)).setText(R.string.auto_sync);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_sound)).setText(R.string.sound);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_brightness)).setText(R.string.brightness);
        ((android.widget.TextView) activity.findViewById(R.id.tv_btn_setting_time_out)).setText(R.string.screen_timeout);
    }

    /**
     * Re-reads every setting and repaints all tiles; unlike bindViews it dereferences every view
     * without checks, so all tiles must be present. The click handler also calls it to resync
     * after a failure.
     */
    public void refreshState() {
        // Wi-Fi
        wifiEnabled = deviceSettings.isWifiEnabled();
        // The selected state drives the tile background, while alpha dims the icon; both are set
        // from the same value so they never disagree.
        wifiButton.setSelected(wifiEnabled);
        wifiIcon.setAlpha(alphaFor(wifiEnabled));

        // Data
        boolean data = deviceSettings.isMobileDataEnabled();
        // Kept local rather than cached because a tap on this tile opens a settings screen instead
        // of toggling from a stored value.
        dataButton.setSelected(data);
        dataIcon.setAlpha(alphaFor(data));

        // Bluetooth
        bluetoothEnabled = deviceSettings.isBluetoothEnabled();
        bluetoothButton.setSelected(bluetoothEnabled);
        bluetoothIcon.setAlpha(alphaFor(bluetoothEnabled));

        // Sync
        syncEnabled = deviceSettings.isMasterSyncEnabled();
        syncButton.setSelected(syncEnabled);
        syncIcon.setAlpha(alphaFor(syncEnabled));

        // Timeout
        timeoutButton.setSelected(true);
        // The timeout tile normally shows a text value in place of its icon; only the sub-second
        // case below switches back to the icon.
        timeoutIcon.setVisibility(View.GONE);
        timeoutText.setVisibility(View.VISIBLE);
        // The value is in milliseconds, matching the constants in the switch below.
        int tms = deviceSettings.getScreenTimeout();
        String label;
        // These seven presets are the same steps the tap handler cycles through, so their labels
        // match the ones it writes.
        switch (tms) {
            case 15000: label = "15s"; break;
            case 30000: label = "30s"; break;
            case 60000: label = "1m"; break;
            case 120000: label = "2m"; break;
            case 300000: label = "5m"; break;
            case 600000: label = "10m"; break;
            case 1800000: label = "30m"; break;
            default:
                // Other values are floored to whole units: 90000 gives 90000 / 60000 = 1, so "1m";
                // 45000 gives "45s". Anything below 1000, including negatives, takes the icon
                // branch.
                if (tms >= 60000) label = (tms / 60000) + "m";
                else if (tms >= 1000) label = (tms / 1000) + "s";
                else { // Under a second: show the icon instead of a label
                    timeoutButton.setSelected(false);
                    timeoutIcon.setVisibility(View.VISIBLE);
                    timeoutText.setVisibility(View.GONE);
                    label = "";
                }
                break;
        }
        // In the icon branch the label is empty, so the hidden text view is also cleared.
        timeoutText.setText(label);

        // Sound mode
        int mode = deviceSettings.getRingerMode2();
        // Modes outside these three leave the sound tile exactly as it was last drawn.
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                soundButton.setSelected(false);
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundIcon.setAlpha(alphaFor(false));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundButton.setSelected(true);
                soundIcon.setImageResource(R.drawable.ic_vibration);
                soundIcon.setAlpha(alphaFor(true));
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundButton.setSelected(true);
                soundIcon.setImageResource(R.drawable.ic_volume_on);
                soundIcon.setAlpha(alphaFor(true));
                break;
        }
        soundButton.requestLayout();

        // Brightness
        brightnessButton.setSelected(true);
        // The brightness tile is always shown as selected; only the icon varies. Manual levels map
        // as above 70 to high, 41 to 70 to medium, and 40 or less to low, so for example 55 gives
        // medium.
        if (deviceSettings.isAutoBrightness()) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
        } else {
            if (deviceSettings.getBrightnessPercent()  > 70) brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
            else if (deviceSettings.getBrightnessPercent() > 40) brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
            else brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
        }

        // GPS
        boolean gpsEnabled = deviceSettings.isGpsEnabled();
        // GPS is read-only here; a tap opens the location screen instead of toggling.
        gpsIcon.setAlpha(alphaFor(gpsEnabled));
        gpsButton.setSelected(gpsEnabled);

    }

    /**
     * Every tap first needs write-settings permission. Each branch updates the tile before calling
     * the setter, so any exception falls to the catch, which repaints from the real device state.
     */
    View.OnClickListener  clickListener = new View.OnClickListener() {
        // Silences the lint warning that resource ids may not be constants for a switch.
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            try {
                // The gate covers all tiles, including data and GPS, which only open screens;
                // without permission the host is asked to start its grant flow and nothing
                // changes.
                if(!SystemUtils.canWriteSettings(activity)) {
                    ((BatteryMaxActivity)activity).enablePermissionGrant();
                    return;
                }
            switch (view.getId()) {
                case R.id.btn_setting_wifi: {
                    // A fresh read before flipping means a toggle made outside the app is
                    // honoured, so one tap always inverts the current device value.
                    wifiEnabled = deviceSettings.isWifiEnabled();
                    wifiButton.setSelected(!wifiEnabled);
                    wifiIcon.setAlpha(alphaFor(!wifiEnabled));
                    deviceSettings.setWifi(!wifiEnabled);
                }
                break;
                case R.id.btn_setting_data: {
                    ((BatteryMaxActivity) activity).setAppFlag(false);
                    Intent intent = new Intent();
                    // Mobile data is not switched here; the user is sent to the system screen
                    // instead.
                    intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    settingsLauncher.launch(intent);
                }
                break;
                case R.id.btn_setting_bluetooth: {
                    // Same re-read, repaint, then write order as Wi-Fi.
                    bluetoothEnabled = deviceSettings.isBluetoothEnabled();
                    bluetoothButton.setSelected(!bluetoothEnabled);
                    bluetoothIcon.setAlpha(alphaFor(!bluetoothEnabled));
                    deviceSettings.setBluetooth(!bluetoothEnabled);
                }
                break;
                case R.id.btn_setting_sync: {
                    // Same pattern for the master sync switch.
                    syncEnabled = deviceSettings.isMasterSyncEnabled();
                    syncButton.setSelected(!syncEnabled);
                    syncIcon.setAlpha(alphaFor(!syncEnabled));
                    deviceSettings.setMasterSync(!syncEnabled);
                }
                break;
                case R.id.btn_setting_sound: {
                    // Sound needs a second permission, notification-policy access, on top of write
                    // settings; without it the same grant prompt is used.
                    if(!SystemUtils.isNotificationPolicyGranted(activity)) {
                        ((BatteryMaxActivity)activity).enablePermissionGrant();
                        return;
                    }
                    int mode = deviceSettings.getRingerMode2();
                    // Cycles normal to silent to vibrate to normal; an unrecognised mode makes the
                    // tap do nothing.
                    switch (mode) {
                        case AudioManager.RINGER_MODE_SILENT: {
                            soundIcon.setImageResource(R.drawable.ic_vibration);
                            soundIcon.setAlpha(alphaFor(true));
                            soundButton.setSelected(true);
                            deviceSettings.setRingerMode2(AudioManager.RINGER_MODE_VIBRATE);
                            break;
                        }
                        case AudioManager.RINGER_MODE_NORMAL: {
                            soundIcon.setImageResource(R.drawable.ic_silent);
                            soundIcon.setAlpha(alphaFor(false));
                            soundButton.setSelected(false);
                            deviceSettings.setRingerMode2(AudioManager.RINGER_MODE_SILENT);
                            break;
                        }
                        case AudioManager.RINGER_MODE_VIBRATE: {
                            soundIcon.setImageResource(R.drawable.ic_volume_on);
                            soundIcon.setAlpha(alphaFor(true));
                            soundButton.setSelected(true);
                            deviceSettings.setRingerMode2(AudioManager.RINGER_MODE_NORMAL);
                            break;
                        }
                    }
                }
                break;
                case R.id.btn_setting_brightness: {
                    // Cycles auto to 80 to 50 to 25 and back to auto, for example 50 is above 40
                    // but not above 70, so it becomes 25. Each target lands in the icon band that
                    // refreshState would pick for it.
                    if (deviceSettings.isAutoBrightness()) {
                        deviceSettings.setBrightnessPercent(80);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
                    } else if (deviceSettings.getBrightnessPercent() > 70) {
                        deviceSettings.setBrightnessPercent(50);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
                    } else if (deviceSettings.getBrightnessPercent() > 40) {
                        deviceSettings.setBrightnessPercent(25);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
                    } else {
                        deviceSettings.setAutoBrightness(true);
                        brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
                    }
                    break;
                }
                case R.id.btn_setting_time_out: {
                    // Visibility is restored first, in case refreshState had switched to the icon
                    // for a sub-second value.
                    timeoutButton.setSelected(true);
                    timeoutIcon.setVisibility(View.GONE);
                    timeoutText.setVisibility(View.VISIBLE);
                    String timeoutLabel;
                    int timeout = deviceSettings.getScreenTimeout();
                    // Steps 15s, 30s, 1m, 2m, 5m, 10m, 30m, then wraps to 15s; any value off this
                    // ladder, such as 45000, restarts it at 15s.
                    switch (timeout) {
                        case 15000:
                            deviceSettings.setScreenTimeout(30000);
                            timeoutLabel = "30s";
                            break;
                        case 30000:
                            deviceSettings.setScreenTimeout(60000);
                            timeoutLabel = "1m";
                            break;
                        case 60000:
                            deviceSettings.setScreenTimeout(120000);
                            timeoutLabel = "2m";
                            break;
                        case 120000:
                            deviceSettings.setScreenTimeout(300000);
                            timeoutLabel = "5m";
                            break;
                        case 300000:
                            deviceSettings.setScreenTimeout(600000);
                            timeoutLabel = "10m";
                            break;
                        case 600000:
                            deviceSettings.setScreenTimeout(1800000);
                            timeoutLabel = "30m";
                            break;
                        case 1800000:
                            deviceSettings.setScreenTimeout(15000);
                            timeoutLabel = "15s";
                            break;
                        default:
                            deviceSettings.setScreenTimeout(15000);
                            timeoutLabel = "15s";
                            break;
                    }
                    timeoutText.setText(timeoutLabel);
                    break;
                }
                case R.id.btn_setting_gps: {
                    ((BatteryMaxActivity) activity).setAppFlag(false);
                    settingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                }

            }
            }catch (Exception e){
                // Re-read the device state so the tiles show what the setting really is.
                try {
                    // The inner catch swallows a second failure so that onClick never throws, even
                    // if the repaint also fails.
                    refreshState();
                } catch (Exception ignored) {
                }
            }
        }
    };
}
