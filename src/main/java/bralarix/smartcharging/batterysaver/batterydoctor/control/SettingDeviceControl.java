/*
 * Binds a row of quick-setting buttons in the host activity to device settings that it reads and
 * writes through DeviceSettingUtils. The constructor finds the views, attaches one shared click
 * listener and registers one activity-result launcher. checkSettingButtonState redraws the buttons
 * from the current system state. A click either flips a setting (Wi-Fi, Bluetooth, auto sync),
 * steps a setting through a fixed cycle (sound, brightness, screen timeout), or opens a system
 * settings screen (mobile data, GPS). Opening a screen turns foreground ads off until the result
 * callback turns them back on.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.DeviceSettingUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

public class SettingDeviceControl {
    private final DeviceSettingUtils mMySetting;
    private final AppCompatActivity mActivity;
    private final FontsUtils mFontsUtils;
    private View btnSettingWifi;
    private View btnSettingMobileData;
    private View btnSettingBluetooth;
    private View btnSettingAutoSync;
    private View btnSettingSound;
    private View btnSettingBrightness;
    private View btnSettingScreenTimeout;
    private View btnSettingGPS;
    private ImageView imgSettingWifi;
    private ImageView imgSettingMobileData;
    private ImageView imgSettingBluetooth;
    private ImageView imgSettingAutoSync;
    private ImageView imgSettingSound;
    private ImageView imgSettingBrightness;
    private ImageView imgSettingScreenTimeout;
    private ImageView imgSettingGPS;
    private TextView tvSettingTimeOut;
    /**
     * Last values read from the system for these three toggles. Each click handler reads them
     * again before flipping, so they are never trusted stale.
     */
    private boolean stateWifi;
    private boolean stateBluetooth;
    private boolean stateSync;
    /**
     * Single launcher shared by the mobile-data and GPS buttons. Both need the same callback that
     * restores foreground ads.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * The activity must already have its content view set, because initView looks up every view
     * here. It must also be a BatteryMaxActivity, because the callbacks and click handler cast it
     * without checking and would throw ClassCastException otherwise.
     */
    public SettingDeviceControl(AppCompatActivity activity, FontsUtils fontsUtils) {
        mActivity = activity;
        mFontsUtils = fontsUtils;
        mMySetting = new DeviceSettingUtils(activity);
        initView();
        // registerForActivityResult may only be called before the activity reaches STARTED, so
        // this object has to be built early in the activity's lifecycle, such as in onCreate.
        initCallbackIntent();
    }

    private void initCallbackIntent() {
        // The callback ignores the result code, so ads are re-enabled whether the user confirmed,
        // changed nothing or backed out of the opened screen.
        resultLauncher = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> ((BatteryMaxActivity) mActivity).setCanShowAdForeground(true));
    }

    private void initView() {
        btnSettingWifi = mActivity.findViewById(R.id.btn_setting_wifi);
        btnSettingMobileData = mActivity.findViewById(R.id.btn_setting_data);
        btnSettingBluetooth = mActivity.findViewById(R.id.btn_setting_bluetooth);
        btnSettingAutoSync = mActivity.findViewById(R.id.btn_setting_sync);
        btnSettingSound = mActivity.findViewById(R.id.btn_setting_sound);
        btnSettingBrightness = mActivity.findViewById(R.id.btn_setting_brightness);
        btnSettingScreenTimeout = mActivity.findViewById(R.id.btn_setting_time_out);
        btnSettingGPS = mActivity.findViewById(R.id.btn_setting_gps);

        imgSettingWifi = mActivity.findViewById(R.id.ic_btn_setting_wifi);
        imgSettingMobileData = mActivity.findViewById(R.id.ic_btn_setting_data);
        imgSettingBluetooth = mActivity.findViewById(R.id.ic_btn_setting_bluetooth);
        imgSettingAutoSync = mActivity.findViewById(R.id.ic_btn_setting_sync);
        imgSettingSound = mActivity.findViewById(R.id.ic_btn_setting_sound);
        imgSettingBrightness = mActivity.findViewById(R.id.ic_btn_setting_brightness);
        imgSettingScreenTimeout = mActivity.findViewById(R.id.ic_btn_setting_time_out);
        imgSettingGPS = mActivity.findViewById(R.id.ic_btn_setting_gps);


        tvSettingTimeOut = mActivity.findViewById(R.id.tv_setting_time_out);

        // Listeners are attached only to views the layout actually contains.
        // checkSettingButtonState dereferences the same fields without checks, so it needs every
        // button, icon and the timeout text present.
        if (btnSettingWifi != null) btnSettingWifi.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingMobileData != null)
            btnSettingMobileData.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingBluetooth != null)
            btnSettingBluetooth.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingAutoSync != null)
            btnSettingAutoSync.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingSound != null) btnSettingSound.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingBrightness != null)
            btnSettingBrightness.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingScreenTimeout != null)
            btnSettingScreenTimeout.setOnClickListener(mOnClickSettingButtonListener);
        if (btnSettingGPS != null) {
            btnSettingGPS.setOnClickListener(mOnClickSettingButtonListener);
        }
    }

    /**
     * Reloads the visible button labels from string resources so that a locale switch shows up
     * without recreating the views.
     */
    public void changeLanguage() {
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_wifi)).setText(R.string.wifi);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_data)).setText(R.string.mobile_data);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_bluetooth)).setText(R.string.bluetooth);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_sync)).setText(R.string.auto_sync);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_sound)).setText(R.string.sound);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_brightness)).setText(R.string.brightness);
        ((TextView) mActivity.findViewById(R.id.tv_btn_setting_time_out)).setText(R.string.screen_timeout);
    }

    /**
     * Each toggle is drawn as selected with full alpha when on, and unselected with 0.7 alpha when
     * off. Screen timeout and brightness are always drawn selected; only their text or icon
     * varies.
     */
    public void checkSettingButtonState() {
        //Wi-Fi
        stateWifi = mMySetting.isWifiEnabled();
        btnSettingWifi.setSelected(stateWifi);
        imgSettingWifi.setAlpha(getAlphaState(stateWifi));

        //Mobile Data
        boolean stateData = mMySetting.isDataEnabled();
        btnSettingMobileData.setSelected(stateData);
        imgSettingMobileData.setAlpha(getAlphaState(stateData));

        //Bluetooth
        stateBluetooth = mMySetting.isBluetoothEnabled();
        btnSettingBluetooth.setSelected(stateBluetooth);
        imgSettingBluetooth.setAlpha(getAlphaState(stateBluetooth));

        //Sync Setting
        stateSync = mMySetting.isAutoSyncEnabled();
        btnSettingAutoSync.setSelected(stateSync);
        imgSettingAutoSync.setAlpha(getAlphaState(stateSync));

        //Screen timeout
        btnSettingScreenTimeout.setSelected(true);
        imgSettingScreenTimeout.setVisibility(View.GONE);
        tvSettingTimeOut.setVisibility(View.VISIBLE);
        // Known system values map to short labels. Anything else falls to the default branch,
        // where integer division truncates: 45000 gives "45s", 90000 gives "1m" and 150000 gives
        // "2m".
        int timeOut = mMySetting.getTimeOut();
        String timeOutStr;
        switch (timeOut) {
            case 15000:
                timeOutStr = "15s";
                break;
            case 30000:
                timeOutStr = "30s";
                break;
            case 60000:
                timeOutStr = "1m";
                break;
            case 120000:
                timeOutStr = "2m";
                break;
            case 300000:
                timeOutStr = "5m";
                break;
            case 600000:
                timeOutStr = "10m";
                break;
            case 1800000:
                timeOutStr = "30m";
                break;
            default:
                if (timeOut >= 60000) {
                    timeOutStr = (timeOut / 60000) + "m";
                } else if (timeOut >= 1000) {
                    timeOutStr = (timeOut / 1000) + "s";
                } else {
                    // under one second: show the icon instead of a value
                    btnSettingScreenTimeout.setSelected(false);
                    imgSettingScreenTimeout.setVisibility(View.VISIBLE);
                    tvSettingTimeOut.setVisibility(View.GONE);
                    timeOutStr = "";
                }
                break;
        }
        tvSettingTimeOut.setText(timeOutStr);

        //Sound
        int soundState = mMySetting.getSoundModeStatus();
        // 2 is drawn as volume on, 1 as vibration and 0 as silent (dimmed, unselected). Any other
        // value leaves the sound button as it was last drawn.
        switch (soundState) {
            case 2:
                btnSettingSound.setSelected(true);
                imgSettingSound.setImageResource(R.drawable.ic_volume_on);
                imgSettingSound.setAlpha(getAlphaState(true));
                break;
            case 1:
                btnSettingSound.setSelected(true);
                imgSettingSound.setImageResource(R.drawable.ic_vibration);
                imgSettingSound.setAlpha(getAlphaState(true));
                break;
            case 0:
                btnSettingSound.setSelected(false);
                imgSettingSound.setImageResource(R.drawable.ic_silent);
                imgSettingSound.setAlpha(getAlphaState(false));
                break;
        }
        btnSettingSound.requestLayout();

        //Screen Brightness
        btnSettingBrightness.setSelected(true);
        int brightValue;

        // Auto brightness takes priority over the stored value. With it off, the thresholds are:
        // above 70 is high, 41 to 70 is medium (for example 50), and 40 or below is low.
        if (mMySetting.isAutoBrightnessEnable()) {
            imgSettingBrightness.setImageResource(R.drawable.ic_brightness_auto);
        } else {
            brightValue = mMySetting.getBrightnessValue();
            if (brightValue > 70) {
                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_high);
            } else if (brightValue > 40) {
                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_medium);
            } else {
                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_low);
            }
        }

        //GPS
        boolean isOn = mMySetting.isGpsEnable();
        imgSettingGPS.setAlpha(getAlphaState(isOn));
        btnSettingGPS.setSelected(isOn);
    }

    /**
     * Applies the regular font to every button label and to the timeout value text, so it should
     * run after the views exist.
     */
    public void initFont() {
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_wifi));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_data));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_bluetooth));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_sync));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_sound));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_brightness));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_time_out));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_btn_setting_gps));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_setting_time_out));
    }

    /**
     * Every button passes through the write-settings permission check first, even the two that
     * only open system screens. Without the permission, nothing changes and the activity shows its
     * permission prompt instead.
     */
    View.OnClickListener mOnClickSettingButtonListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            try {
                if(!Utils.isWriteSettingPermission(mActivity)){
                    ((BatteryMaxActivity) mActivity).showRequestPermissionView();
                    return;
                }
                int id = view.getId();
                switch (id) {
                    case R.id.btn_setting_wifi:
                        //Wifi
                        stateWifi = mMySetting.isWifiEnabled();
                        btnSettingWifi.setSelected(!stateWifi);
                        imgSettingWifi.setAlpha(getAlphaState(!stateWifi));
                        mMySetting.setWifiEnabled(!stateWifi);
                        break;
                    case R.id.btn_setting_data:
                        //Data
                        ((BatteryMaxActivity) mActivity).setCanShowAdForeground(false);
                        Intent intent = new Intent();
                        // Opens the system data roaming settings screen; mobile data itself is not
                        // written from here.
                        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        resultLauncher.launch(intent);
                        break;
                    case R.id.btn_setting_bluetooth:
                        //Bluetooth
                        stateBluetooth = mMySetting.isBluetoothEnabled();
                        btnSettingBluetooth.setSelected(!stateBluetooth);
                        imgSettingBluetooth.setAlpha(getAlphaState(!stateBluetooth));
                        mMySetting.setBluetoothEnabled(!stateBluetooth);
                        break;
                    case R.id.btn_setting_sync:
                        //Auto sync
                        stateSync = mMySetting.isAutoSyncEnabled();
                        btnSettingAutoSync.setSelected(!stateSync);
                        imgSettingAutoSync.setAlpha(getAlphaState(!stateSync));
                        mMySetting.setAutoSyncEnabled(!stateSync);
                        break;
                    case R.id.btn_setting_sound:
                        //Sound Mode
                        if(!Utils.isNotificationPolicyAccess(mActivity)){
                            ((BatteryMaxActivity) mActivity).showRequestPermissionView();
                            return;
                        }
                        int soundState = mMySetting.getSoundModeStatus();
                        // Cycles silent (0) to vibration (1) to volume on (2) and back to silent.
                        // Each case sets the icon for the mode it is about to write. An unknown
                        // value falls through, and nothing changes.
                        switch (soundState) {
                            case 0:
                                imgSettingSound.setImageResource(R.drawable.ic_vibration);
                                imgSettingSound.setAlpha(getAlphaState(true));
                                btnSettingSound.setSelected(true);
                                mMySetting.setSoundMode(1);
                                break;

                            case 1:
                                imgSettingSound.setImageResource(R.drawable.ic_volume_on);
                                imgSettingSound.setAlpha(getAlphaState(true));
                                btnSettingSound.setSelected(true);
                                mMySetting.setSoundMode(2);
                                break;
                            case 2:
                                imgSettingSound.setImageResource(R.drawable.ic_silent);
                                imgSettingSound.setAlpha(getAlphaState(false));
                                btnSettingSound.setSelected(false);
                                mMySetting.setSoundMode(0);
                                break;
                        }
                        break;
                    case R.id.btn_setting_brightness:
                        //Brightness
                        if (mMySetting.isAutoBrightnessEnable()) {
                            mMySetting.setBrightnessValue(80);
                            imgSettingBrightness.setImageResource(R.drawable.ic_brightness_high);
                        } else {
                            int brightValue = mMySetting.getBrightnessValue();
                            if (brightValue > 70) {
                                mMySetting.setBrightnessValue(50);
                                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_medium);
                            } else if (brightValue > 40) {
                                mMySetting.setBrightnessValue(25);
                                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_low);
                            } else {
                                mMySetting.setAutoBrightnessEnable(true);
                                imgSettingBrightness.setImageResource(R.drawable.ic_brightness_auto);
                            }
                        }
                        break;
                    case R.id.btn_setting_time_out:
                        //Screen OFF timeout
                        btnSettingScreenTimeout.setSelected(true);
                        imgSettingScreenTimeout.setVisibility(View.GONE);
                        tvSettingTimeOut.setVisibility(View.VISIBLE);
                        int timeOut = mMySetting.getTimeOut();
                        String timeOutStr = "";
                        // Steps 15s, 30s, 1m, 2m, 5m, 10m, 30m and wraps back to 15s. Any value
                        // not in the cycle, such as 45000, restarts at 15000. The label is paired
                        // with the value written rather than read back from the system.
                        switch (timeOut) {
                            case 15000:
                                timeOutStr = "30s";
                                mMySetting.setTimeOut(30000);
                                break;
                            case 30000:
                                timeOutStr = "1m";
                                mMySetting.setTimeOut(60000);
                                break;
                            case 60000:
                                timeOutStr = "2m";
                                mMySetting.setTimeOut(120000);
                                break;
                            case 120000:
                                timeOutStr = "5m";
                                mMySetting.setTimeOut(300000);
                                break;
                            case 300000:
                                timeOutStr = "10m";
                                mMySetting.setTimeOut(600000);
                                break;
                            case 600000:
                                timeOutStr = "30m";
                                mMySetting.setTimeOut(1800000);
                                break;
                            case 1800000:
                                timeOutStr = "15s";
                                mMySetting.setTimeOut(15000);
                                break;
                            default:
                                timeOutStr = "15s";
                                mMySetting.setTimeOut(15000);
                                break;
                        }
                        tvSettingTimeOut.setText(timeOutStr);
                        break;
                    case R.id.btn_setting_gps:
                        ((BatteryMaxActivity) mActivity).setCanShowAdForeground(false);
                        // Location cannot be toggled here, so the user is sent to the location
                        // source settings screen under the same ad pause as mobile data.
                        resultLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                }
            } catch (Exception e) {
                // A settings screen that failed to open never returns, so ads come back here;
                // a failed toggle redraws the buttons from the real system state.
                int failedId = view.getId();
                if (failedId == R.id.btn_setting_data || failedId == R.id.btn_setting_gps) {
                    ((BatteryMaxActivity) mActivity).setCanShowAdForeground(true);
                } else {
                    // The redraw has its own guard so that a second failure during the refresh
                    // cannot escape the click handler.
                    try {
                        checkSettingButtonState();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    };

    /**
     * Off states stay visible but dimmed to 0.7 alpha, while on states are fully opaque. Every
     * toggle drawn above and in the click handler shares this mapping.
     */
    private float getAlphaState(boolean state) {
        if (state) {
            return 1.0f;
        }
        return 0.7f;
    }
}
