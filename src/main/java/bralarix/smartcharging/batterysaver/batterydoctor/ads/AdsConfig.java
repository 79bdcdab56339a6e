/*
 * Stores and reads ad settings in the private "ads_config" preferences file: timing and frequency
 * limits, feature switches, an update version code and URL, and AdMob and FAN unit ids. Each
 * setter writes its keys and calls apply(), and each getter reads a key back with a built-in
 * default, so a value set here is seen by the next read. Whether ads are allowed is decided once
 * at construction from the installer package and the stored frequency flag. The id getters return
 * ids only when the running package name matches a fixed name, and return null otherwise.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsConfig {
    /**
     * Every setting below lives here, and each setter uses apply(), which updates the in-memory
     * map at once and writes to disk in the background, so a getter called right after a setter
     * already sees the new value.
     */
    private final SharedPreferences prefs;
    /**
     * Computed once in the constructor and never updated; true when the installer package is
     * exactly the Play Store package or its name contains "oppo", "vivo" or "xiaomi".
     */
    private final boolean fromTrustedStore;
    /**
     * Also fixed at construction, so a later setLimitAdFrequency call does not change it for this
     * instance, only for AdsConfig objects created afterwards.
     */
    private final boolean adsAllowed;
    /**
     * Kept for isOriginalPackage, which compares the running package name on every id lookup.
     */
    private Context context;
    private String TAG = "BM_" + "AdsUtils";

    /**
     * Used only as the first half of the default native AdMob id built in getAdMobNativeId.
     */
    private final String admobAppId = "YOUR_ADMOB_PUBLISHER_ID";

    /**
     * This setter and the other timing setters store the value as given, with no range check, so
     * zero or negative values are kept and returned by the matching getters.
     */
    public void setOpenAdTimeDistance(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LIMIT_AD_OPEN_TIME_DISTANCE, time);
        editor.apply();
    }

    public void setAdMobMainReloadLimit(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LIMIT_RELOAD_ADMOB_MAIN, time);
        editor.apply();
    }

    public void setAdMobSubReloadLimit(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LIMIT_RELOAD_ADMOB_SUB, time);
        editor.apply();
    }

    public void setAdTimeDistance(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LIMIT_AD_TIME_DISTANCE, time);
        editor.apply();
    }

    public void setMainNormalFrequencyLimit(long limit) {
        SharedPreferences.Editor editor = prefs.edit();
        // Zero or negative input is replaced by 3, the same default getMainNormalFrequencyLimit
        // returns, so this setter never stores a value below 1; setMainNormalFrequencyLimit(-5)
        // stores 3.
        editor.putLong(LIMIT_AD_FREQUENCY_MAIN_NORMAL, limit <= 0 ? 3 : limit);
        editor.apply();
    }

    private final String admobFullId = "YOUR_ADMOB_FULL_AD_UNIT_ID";
    private final String admobNativeId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    private final String emptyAdId = "";
    private final String fanAppId = "YOUR_FAN_APP_ID";
    private final String fanFullId = "YOUR_FAN_FULL_PLACEMENT_ID";
    private final String fanNativeId = "YOUR_FAN_NATIVE_PLACEMENT_ID";

    private static final String LIMIT_AD_FREQUENCY = "LIMIT_AD_FREQUENCY";
    private static final String SHOW_GUI_AD = "SHOW_GUI_AD";
    private static final String ENABLE_ADMOB_NO_LIMIT = "ENABLE_ADMOB_NO_LIMIT";
    private static final String ENABLE_GIFT_ADS = "ENABLE_GIFT_ADS";
    private static final String LIMIT_AD_FREQUENCY_MAIN = "LIMIT_AD_FREQUENCY_MAIN";
    private static final String LIMIT_AD_FREQUENCY_MAIN_NORMAL = "LIMIT_AD_FREQUENCY_MAIN_NORMAL";
    private static final String LIMIT_AD_FREQUENCY_MAIN_DELAY = "LIMIT_AD_FREQUENCY_MAIN_DELAY";
    private static final String LIMIT_AD_OPEN_TIME_DISTANCE = "LIMIT_AD_OPEN_TIME_DISTANCE";
    private static final String LIMIT_AD_TIME_DISTANCE = "LIMIT_AD_TIME_DISTANCE";
    private static final String LIMIT_RELOAD_ADMOB_MAIN = "LIMIT_RELOAD_ADMOB_MAIN";
    private static final String LIMIT_RELOAD_ADMOB_SUB = "LIMIT_RELOAD_ADMOB_SUB";
    private static final String key_update_version_code = "key_update_version_code";
    private static final String key_update_store_url = "key_update_store_url";
    private static final String ADMOB_OPEN_ID = "ADMOB_OPEN_ID";
    private static final String ads_utils_full_am_id = "ads_utils_full_am_id";
    private static final String ads_utils_native_am_id = "ads_utils_native_am_id";
    private static final String ads_utils_full_fan_id = "ads_utils_full_fan_id";
    private static final String ads_utils_native_fan_id = "ads_utils_native_fan_id";
    private static final String show_smart_charging = "show_smart_charging";

    public AdsConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        // getInstallerPackageName can return null when no installer is recorded, which is why the
        // check below tests for null before any string calls.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // contains() matches substrings, so any installer whose package name includes one of these
        // words counts; only the Play Store package needs an exact match.
        fromTrustedStore = installerPackageName != null &&
                (installerPackageName.equals("com.android.vending") || installerPackageName.contains("oppo") ||
                        installerPackageName.contains("vivo") || installerPackageName.contains("xiaomi"));
        // isLimitAdFrequency defaults to true, so on a fresh install with no stored flag ads are
        // allowed whatever the installer; they are refused only when the installer check fails and
        // the flag was stored as false.
        adsAllowed = fromTrustedStore || isLimitAdFrequency();
    }

    public void setMainFrequencyLimit(long l) {
        SharedPreferences.Editor editor = prefs.edit();
        // As with the normal limit, zero or negative input becomes 4, matching the
        // getMainFrequencyLimit default; setMainFrequencyLimit(0) stores 4.
        editor.putLong(LIMIT_AD_FREQUENCY_MAIN, l <= 0 ? 4 : l);
        editor.apply();
    }

    public long getUpdateVersionCode() {
        // Returns 0 until setUpdateVersionCode has stored a value.
        return prefs.getLong(key_update_version_code, 0);
    }

    public void setUpdateVersionCode(long i) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key_update_version_code, i);
        editor.apply();
    }

    public void setUpdateStoreUrl(String url) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key_update_store_url, url);
        edit.apply();
    }

    public long getMainFrequencyDelay() {
        // Returns whatever setMainFrequencyDelay stored, or 1 when it was never set.
        return prefs.getLong(LIMIT_AD_FREQUENCY_MAIN_DELAY, 1L);
    }

    public void setMainFrequencyDelay(long delay) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LIMIT_AD_FREQUENCY_MAIN_DELAY, delay);
        editor.apply();
    }

    public void setGiftAdsEnabled(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_GIFT_ADS, b);
        editor.apply();
    }

    public void setAdMobNoLimit(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_ADMOB_NO_LIMIT, b);
        editor.apply();
    }

    public void setAdIds(String adMobOpenId, String adMobFullId, String
            adMobNativeId, String fanFullId, String fanNativeId) {
        SharedPreferences.Editor editor = prefs.edit();
        // All five ids go into one editor and one apply(), so they are committed together; passing
        // null for an id removes its key, and the matching getter then falls back to its built-in
        // default.
        editor.putString(ADMOB_OPEN_ID, adMobOpenId);
        editor.putString(ads_utils_full_am_id, adMobFullId);
        editor.putString(ads_utils_native_am_id, adMobNativeId);
        editor.putString(ads_utils_full_fan_id, fanFullId);
        editor.putString(ads_utils_native_fan_id, fanNativeId);
        editor.apply();
    }

    public void setShowGuiAd(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_GUI_AD, b);
        editor.apply();
    }

    public void setShowSmartCharging(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(show_smart_charging, b);
        editor.apply();
    }

    public void setLimitAdFrequency(boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LIMIT_AD_FREQUENCY, b);
        editor.apply();
    }

    public long getMainFrequencyLimit() {
        // The defaults here and in the getters below apply only when a key was never written: main
        // limit 4, normal limit 3, open distance 10, reload limits 1 and ad distance 15.
        return prefs.getLong(LIMIT_AD_FREQUENCY_MAIN, 4);
    }

    public long getMainNormalFrequencyLimit() {
        return prefs.getLong(LIMIT_AD_FREQUENCY_MAIN_NORMAL, 3);
    }

    public long getOpenAdTimeDistance() {
        return prefs.getLong(LIMIT_AD_OPEN_TIME_DISTANCE, 10);
    }

    public long getAdMobMainReloadLimit() {
        return prefs.getLong(LIMIT_RELOAD_ADMOB_MAIN, 1);
    }

    public long getAdMobSubReloadLimit() {
        return prefs.getLong(LIMIT_RELOAD_ADMOB_SUB, 1);
    }

    public long getAdTimeDistance() {
        return prefs.getLong(LIMIT_AD_TIME_DISTANCE, 15);
    }

    public String getAdMobFullId() {
        // Returns null instead of an id when the package name differs, so callers must handle
        // null; otherwise a stored id wins, and an empty or missing one falls back to a fixed
        // value.
        if (isOriginalPackage()) {
            String string = prefs.getString(ads_utils_full_am_id, "");
            if (string.isEmpty()) return "ca-app-pub-0000000000000000/0000000000";
            return string;
        }
        return null;
    }

    public String getAdMobNativeId() {
        if (isOriginalPackage()) {
            String string = prefs.getString(ads_utils_native_am_id, "");
            // Unlike the other AdMob getters, this fallback is assembled from two fields joined by
            // a slash.
            if (string.isEmpty()) return admobAppId + "/" + admobNativeId;
            return string;
        }
        return null;
    }

    public String getAdMobOpenId() {
        if (isOriginalPackage()) {
            String string = prefs.getString(ADMOB_OPEN_ID, "");
            if (string.isEmpty()) return "ca-app-pub-0000000000000000/0000000000";
            return string;
        }
        return null;
    }

    public String getFanFullId() {
        if (isOriginalPackage()) {
            String string = prefs.getString(ads_utils_full_fan_id, "");
            // A String plus a char concatenates, so the fallback is the app id, an underscore,
            // then the placement id; the native getter below builds its fallback the same way.
            if (string.isEmpty()) return fanAppId + '_' + fanFullId;
            return string;
        }
        return null;
    }

    public String getFanNativeId() {
        if (isOriginalPackage()) {
            String string = prefs.getString(ads_utils_native_fan_id, "");
            if (string.isEmpty()) return fanAppId + '_' + fanNativeId;
            return string;
        }
        return null;
    }

    public boolean isShowGuiAd() {
        // This switch, like the gift-ads and smart-charging switches, reads false until its setter
        // stores true.
        return prefs.getBoolean(SHOW_GUI_AD, false);
    }

    /**
     * Returns the value fixed in the constructor, not a fresh read of the stored flag.
     */
    public boolean isAdsAllowed() {
        return adsAllowed;
    }

    public boolean isGiftAdsEnabled() {
        return prefs.getBoolean(ENABLE_GIFT_ADS, false);
    }

    public boolean isFromTrustedStore() {
        return fromTrustedStore;
    }

    public boolean isLimitAdFrequency() {
        // Defaulting to true is what makes adsAllowed true when nothing has been stored.
        return prefs.getBoolean(LIMIT_AD_FREQUENCY, true);
    }

    boolean isOriginalPackage() {
        // The expected name is built from pieces at runtime, and the comparison ignores case.
        String packageName = "bralarix." + "smartcharging" + ".batterysaver" + ".batterydoctor";
        return context.getPackageName().equalsIgnoreCase(packageName);
    }

    public boolean isShowSmartCharging() {
        return prefs.getBoolean(show_smart_charging, false);
    }
}
