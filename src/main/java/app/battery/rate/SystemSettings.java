/*
 * Reads and changes device settings: brightness, ringer mode, screen timeout, sync, Bluetooth,
 * mobile data, GPS, haptics and Wi-Fi. Every method first falls back to a neutral value (0, false
 * or no action) when the context is null, and most catch any exception and fall back the same way.
 * Several setters first ask SystemUtils.canWriteSettings and quietly do nothing without that
 * permission. Brightness is given as a percentage and mapped to and from the platform's 0 to 255
 * range.
 */
package app.battery.rate;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Method;

public class SystemSettings {
    /**
     * Null on devices without Bluetooth, which isBluetoothEnabled checks for.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private final Context context;
    private final WifiManager wifiManager;

    public SystemSettings(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    //return 0~100
    public int getBrightnessPercent() {
        if (context == null)
            return 0;

        int cur = 0;
        try {
            cur = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ignored) {
        }
        // Rounds to the nearest percent by adding 0.5 before truncating: a raw 128 gives 0.5 +
        // 12800 / 255 = 50.70, which becomes 50. If reading fails, cur stays 0 and the result is
        // 0.
        return (int) (0.5f + 100 * cur / 255.f);
    }

    //0-silent, 1-vibration, 2-sound
    public int getRingerMode2() {
        if (context == null)
            return 0;

        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // AudioManager's own constants are 0 silent, 1 vibrate and 2 normal, which matches the
        // comment above and the ringer values in AppConstants.
        return audio.getRingerMode();
    }

    //milliseconds, -1 if not set
    public int getScreenTimeout() {
        if (context == null)
            return 0;

        // The -1 default covers a missing setting. A null context returns 0 instead.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    public boolean isAutoBrightness() {
        if (context == null)
            return false;

        boolean automatic = false;
        try {
            automatic = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return automatic;
    }

    public boolean isMasterSyncEnabled() {
        try {
            if (context == null)
                return false;

            // Master sync is a global ContentResolver flag, so the context is only tested, not
            // used.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception ignored) {
        }

        return false;
    }

    public boolean isBluetoothEnabled() {
        if (context == null || mBluetoothAdapter == null)
            return false;

        return mBluetoothAdapter.isEnabled();
    }

    public boolean isMobileDataEnabled() {
        if (context == null)
            return false;

        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up getMobileDataEnabled by reflection on the concrete ConnectivityManager
            // class. Any failure, including a missing method or a null result, ends in the catch
            // and returns false.
            final Class<?> c = Class.forName(cm.getClass().getName());
            @SuppressLint("DiscouragedPrivateApi") final Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean) m.invoke(cm);
        } catch (Exception ignored) {
        }

        return false;
    }

    public boolean isGpsEnabled() {
        try {
            if (context == null)
                return false;

            final LocationManager gpsLocationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        return false;
    }

    public boolean isHapticEnabled() {
        if (context == null)
            return false;

        try {
            final int enabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
            // Only the stored value 1 counts as enabled. A missing setting reads as 0.
            return enabled == 1;
        } catch (Exception ignored) {
        }

        return false;
    }

    public boolean isWifiEnabled() {
        try {
            if (wifiManager != null)
                return wifiManager.isWifiEnabled();
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Writes the brightness mode only when the app may modify system settings. Otherwise the call
     * does nothing.
     */
    public void setAutoBrightness(boolean on) {
        if (context == null)
            return;

        if (!SystemUtils.canWriteSettings(context))
            return;

        try {
            if (on)
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        } catch (Exception ignored) {
        }
    }

    public void setMasterSync(boolean enabled) {
        if (context == null)
            return;

        if (!SystemUtils.canWriteSettings(context))
            return;


        // Unlike the other setters, this call has no try block, so any exception from it reaches
        // the caller.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public void setBluetooth(boolean on) {
        if (context == null)
            return;

        if (!SystemUtils.canWriteSettings(context))
            return;

        try {
            // If the device has no Bluetooth adapter, the resulting NullPointerException is
            // swallowed by the catch.
            if (on)
                mBluetoothAdapter.enable();
            else
                mBluetoothAdapter.disable();
        } catch (Exception ignored) {
        }
    }

    //[0..100]
    public void setBrightnessPercent(int value) {
        if (context == null)
            return;

        try {
            // Switches to manual mode first. Otherwise the written level could be overridden by
            // automatic brightness.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Inverse of getBrightnessPercent: 50 gives 0.5 + 127.5 = 128, so the two round-trip
            // at 50 percent.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (0.5f + 255 * value / 100.f));
        } catch (Exception ignored) {
        }
    }

    public void setHaptic(boolean enabled) {
        if (context == null)
            return;

        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
        } catch (Exception ignored) {
        }
    }

    //0-silent, 1-vibration, 2-sound
    public void setRingerMode2(int mode) {
        if (context == null)
            return;

        // Any value other than the three AudioManager ringer modes matches no case and changes
        // nothing.
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                try {
                    final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception ignored) {
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                try {
                    final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception ignored) {
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } catch (Exception ignored) {
                }
                break;
        }
    }

    //milliseconds
    public void setScreenTimeout(int timeout) {
        if (context == null)
            return;

        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only this setter skips the null-context check and passes the context straight to
     * canWriteSettings.
     */
    public void setWifi(boolean enabled) {
        if (!SystemUtils.canWriteSettings(context))
            return;

        try {
            if (wifiManager != null)
                wifiManager.setWifiEnabled(enabled);
        } catch (Exception ignored) {
        }
    }
}
