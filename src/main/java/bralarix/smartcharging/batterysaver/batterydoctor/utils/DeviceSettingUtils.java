/*
 * Reads and changes device settings (screen brightness, auto-brightness, screen timeout, ringer
 * mode, haptic feedback, master sync, Bluetooth, Wi-Fi, mobile data) and reports GPS state, for
 * one Context. Getters return 0, false or -1 instead of throwing when the context is null, a
 * service is missing or a lookup fails. Most setters swallow exceptions. Several return early
 * unless Utils.isWriteSettingPermission reports true. Mobile data goes through reflection on
 * ConnectivityManager. GPS cannot be switched directly, so setGpsEnable opens the location
 * settings screen.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;

public class DeviceSettingUtils {

    private final Context mContext;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth; isBluetoothEnabled checks for
     * that.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private final WifiManager wifiManager;

    public DeviceSettingUtils(Context context) {
        this.mContext = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public int getBrightnessValue() {
        if (mContext == null) {
            return 0;
        }
        int curBright = 0;
        try {
            curBright = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness");
        } catch (Exception ignore) {
        }
        // Converts the 0–255 system value to a rounded percentage, e.g. 128 * 100 / 255 = 50.2, +
        // 0.5 = 50.7, truncated to 50. A failed read yields 0.
        return (int) ((curBright * 100.0f / 255.0f) + 0.5f);
    }

    public int getSoundModeStatus() {
        if (mContext == null) {
            return 0;
        }
        // Returns the AudioManager ringer mode, 0 silent, 1 vibrate, 2 normal, the same codes
        // setSoundMode accepts.
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public int getTimeOut() {
        if (mContext == null) {
            return 0;
        }
        // Returns -1 when the setting is absent; the value is in milliseconds.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    public boolean isAutoBrightnessEnable() {
        if (mContext == null) {
            return false;
        }
        boolean curAutoBright = false;
        try {
            // Mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC; a missing setting reads as off.
            curAutoBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
        } catch (Settings.SettingNotFoundException ignore) {
        }
        return curAutoBright;
    }

    public boolean isAutoSyncEnabled() {
        try {
            if (mContext == null) {
                return false;
            }
            // Reads the global sync switch shared by all accounts, not per-account sync.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isBluetoothEnabled() {
        if (mContext == null || mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.isEnabled();
    }

    public boolean isDataEnabled() {
        if (mContext == null) {
            return false;
        }
        try {
            ConnectivityManager conman = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is looked up by reflection on the runtime class. Any lookup or
            // invoke failure falls through to false.
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            Method method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(conman);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isGpsEnable() {
        try {
            if (mContext == null) {
                return false;
            }
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHapticFeedbackEnable() {
        if (mContext == null) {
            return false;
        }

        boolean isEnable = false;
        try {
            // Defaults to 0, so a missing setting reads as disabled.
            int hapticFeedbackSet = Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
            isEnable = hapticFeedbackSet == 1;
        } catch (Exception ignore) {

        }
        return isEnable;
    }

    public boolean isWifiEnabled() {
        try {
            if (wifiManager != null) {
                return wifiManager.isWifiEnabled();
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    public void setAutoBrightnessEnable(boolean isCheck) {
        if (mContext == null) {
            return;
        }
        // Returns without change unless the write-settings permission is held.
        if (!Utils.isWriteSettingPermission(this.mContext)) {
            return;
        }

        try {
            if (isCheck) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception ignore) {
        }
    }

    public void setAutoSyncEnabled(boolean enabled) {
        if (mContext == null) {
            return;
        }
        if (!Utils.isWriteSettingPermission(this.mContext)) {
            return;
        }
        // Sets the global sync switch for all accounts.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public void setBluetoothEnabled(boolean isEnabled) {
        if (mContext == null) {
            return;
        }
        if (!Utils.isWriteSettingPermission(this.mContext)) {
            return;
        }
        try {
            // Exceptions from the adapter are swallowed, leaving Bluetooth unchanged.
            if (isEnabled) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
        }
    }

    public void setBrightnessValue(int mValue) {
        if (mContext == null) {
            return;
        }
        try {
            // Manual mode is written first; otherwise automatic brightness would keep overriding
            // the stored level.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Inverse of getBrightnessValue: 50 * 255 / 100 = 127.5, + 0.5 = 128, so 50
            // round-trips to 128 and back to 50.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ((mValue * 255.0f / 100.0f) + 0.5f));
        } catch (Exception ignore) {
        }
    }

    public void setDataEnable(boolean isEnabled) {
        if (mContext == null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> conmanClass = cm.getClass();
            // Unlike isDataEnabled, getMethod also finds inherited public methods. A failure
            // leaves mobile data unchanged with no signal to the caller.
            Method method = conmanClass.getMethod("setMobileDataEnabled", Boolean.TYPE);
            method.invoke(cm, isEnabled);
        } catch (Exception e) {
        }
    }

    public void setGpsEnable() {
        try {
            if (mContext == null) {
                return;
            }
            // Opens the system location settings for the user instead of toggling GPS.
            Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivitySafely(mContext, settingsIntent);
        } catch (Exception e) {
        }
    }

    public void setHapticFeedbackState(boolean isTurnOn) {
        if (mContext == null) {
            return;
        }
        try {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, isTurnOn ? 1 : 0);
        } catch (Exception ignore) {

        }
    }

    public void setSoundMode(int mode) {
        if (mContext == null) {
            return;
        }
        // Accepts the ringer codes from getSoundModeStatus; any value other than 0, 1 or 2 is
        // ignored.
        switch (mode) {
            case 0: {
                try {
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception ignore) {
                }
                break;
            }
            case 1: {
                try {
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception ignore) {
                }
                break;
            }
            case 2: {
                try {
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void setTimeOut(int mSeconds) {
        if (mContext == null) {
            return;
        }
        try {
            // Stored unchanged in SCREEN_OFF_TIMEOUT, which the platform reads as milliseconds,
            // e.g. 30000 for thirty seconds.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, mSeconds);
        } catch (Exception e) {
        }
    }

    public void setWifiEnabled(boolean isEnabled) {
        // Gated on the write-settings permission like the other toggles; a missing WifiManager
        // leaves Wi-Fi unchanged.
        if (!Utils.isWriteSettingPermission(this.mContext)) {
            return;
        }
        try {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(isEnabled);
            }
        } catch (Exception ignore) {

        }
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
