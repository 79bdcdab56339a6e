/*
 * Keeps ad settings in the "ads_config" SharedPreferences file. Each getter reads one key with a
 * built-in default, and the matching update method writes that same key back with apply(), so a
 * getter returns whatever its update method last wrote. The constructor decides once, from the
 * installer package, whether the app came from a recognised store, and caches that decision
 * together with the frequency-limit flag in isCanShowAdmob. The ad-unit getters return IDs only
 * when isOwner matches the package name; for any other package they return null, and an empty
 * stored ID falls back to a built-in one.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsUtils {
    public static final boolean isTestMode = false;
    public static final String MAX_FULL_ID = "YOUR_MAX_FULL_ID";
    public static final String MAX_NATIVE_ID = "YOUR_MAX_NATIVE_ID";
    public static final String MAX_OPEN_ID = "YOUR_MAX_OPEN_ID";
    public static final String PANGLE_APP_ID = "YOUR_PANGLE_APP_ID";
    public static final String PANGLE_OPEN_ADS_ID = "YOUR_PANGLE_OPEN_ADS_ID";
    /**
     * isOwner joins these four parts with dots to build the package name it compares against.
     */
    private static final String PKG_1 = "bralarix";
    private static final String PKG_2 = "smartcharging";
    private static final String PKG_3 = "batterysaver";
    private static final String PKG_4 = "batterydoctor";
    public static final String UNITY_APP_ID = "YOUR_UNITY_APP_ID";
    public static final String UNITY_FULL_ID = "HomeFullAds";

    private final String ADMOB_PUB = "ca-app-pub-YOUR_PUBLISHER_ID";
    private final String ADMOB_ID_OPEN = "YOUR_OPEN_UNIT_ID";
    private final String ADMOB_ID_FULL = "YOUR_FULL_UNIT_ID";
    private final String ADMOB_ID_NATIVE = "";
    private final String META_APP = "YOUR_META_APP_ID";
    private final String META_ID_FULL = "YOUR_META_FULL_ID";
    private final String META_ID_NATIVE = "YOUR_META_NATIVE_ID";

    /**
     * Set once in the constructor; later calls to updateLimitFrequency do not change it for this
     * instance.
     */
    private final boolean isCanShowAdmob;
    private final boolean isFromStore;
    /**
     * Kept so that isOwner can read the package name each time it is called.
     */
    private Context mContext;
    private final SharedPreferences mSharedPreferences;
    private String TAG = "BM_AdsUtils";

    public AdsUtils(Context context) {
        this.mContext = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads and writes this file.
        this.mSharedPreferences = context.getSharedPreferences("ads_config", 0);
        // Returns null when no installer is recorded, and the check below treats that case as not
        // from a store.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The Play Store package must match exactly, but for the other vendors a substring is
        // enough: any installer whose name contains "oppo", "vivo" or "xiaomi" counts.
        this.isFromStore = installerPackageName != null && (installerPackageName.equals("com.android.vending") || installerPackageName.contains("oppo") || installerPackageName.contains("vivo") || installerPackageName.contains("xiaomi"));
        // If the install is not from a store, the stored LIMIT_AD_FREQUENCY flag decides, and it
        // defaults to true. So a sideloaded fresh install gets true, and it gets false only after
        // updateLimitFrequency(false) and a new AdsUtils.
        this.isCanShowAdmob = this.isFromStore || isLimitFrequency();
    }

    public String getAdmobFullId() {
        // A non-empty stored ID wins; an empty one, never written or written empty by updateAdsID,
        // falls back to the built-in ID. A non-owner package gets null, which callers must handle.
        if (isOwner()) {
            String string = this.mSharedPreferences.getString("ads_utils_full_am_id", "");
            return string.isEmpty() ? "ca-app-pub-YOUR_PUBLISHER_ID/YOUR_FULL_UNIT_ID" : string;
        }
        return null;
    }

    public String getAdmobNativeId() {
        if (isOwner()) {
            String string = this.mSharedPreferences.getString("ads_utils_native_am_id", "");
            return string.isEmpty() ? "ca-app-pub-YOUR_PUBLISHER_ID/" : string;
        }
        return null;
    }

    public String getAdmobOpenId() {
        if (isOwner()) {
            // Unlike the other ID keys, the open ID is kept under "ADMOB_OPEN_ID", which is the
            // same key updateAdsID writes.
            String string = this.mSharedPreferences.getString("ADMOB_OPEN_ID", "");
            return string.isEmpty() ? "ca-app-pub-YOUR_PUBLISHER_ID/YOUR_OPEN_UNIT_ID" : string;
        }
        return null;
    }

    public long getAppVerCode() {
        // Returns 0 until updateAppVerCode has stored a value.
        return this.mSharedPreferences.getLong("key_update_version_code", 0L);
    }

    public long getFrequencyMainDelay() {
        return this.mSharedPreferences.getLong("LIMIT_AD_FREQUENCY_MAIN_DELAY", 1L);
    }

    public long getLimitFrequencyMain() {
        // The default of 4 is the same value updateLimitFrequencyMain stores for non-positive
        // input, so the value read back is never zero or negative when written through that
        // method.
        return this.mSharedPreferences.getLong("LIMIT_AD_FREQUENCY_MAIN", 4L);
    }

    public long getLimitFrequencyMainNormal() {
        // The default of 3 matches the fallback in updateLimitFrequencyMainNormal.
        return this.mSharedPreferences.getLong("LIMIT_AD_FREQUENCY_MAIN_NORMAL", 3L);
    }

    public long getLimitOpenTimeDistance() {
        return this.mSharedPreferences.getLong("LIMIT_AD_OPEN_TIME_DISTANCE", 10L);
    }

    public long getLimitReloadAdmobMain() {
        return this.mSharedPreferences.getLong("LIMIT_RELOAD_ADMOB_MAIN", 1L);
    }

    public long getLimitReloadAdmobSub() {
        return this.mSharedPreferences.getLong("LIMIT_RELOAD_ADMOB_SUB", 1L);
    }

    public long getLimitTimeDistance() {
        return this.mSharedPreferences.getLong("LIMIT_AD_TIME_DISTANCE", 15L);
    }

    public String getMetaFullId() {
        if (isOwner()) {
            String string = this.mSharedPreferences.getString("ads_utils_full_fan_id", "");
            return string.isEmpty() ? "YOUR_META_APP_ID_YOUR_META_FULL_ID" : string;
        }
        return null;
    }

    public String getMetaNativeId() {
        if (isOwner()) {
            String string = this.mSharedPreferences.getString("ads_utils_native_fan_id", "");
            return string.isEmpty() ? "YOUR_META_APP_ID_YOUR_META_NATIVE_ID" : string;
        }
        return null;
    }

    public String getStoreUrl() {
        // Returns an empty string when no URL has been stored.
        return this.mSharedPreferences.getString("key_update_store_url", "");
    }

    public boolean isAdmobNoLimit() {
        return this.mSharedPreferences.getBoolean("ENABLE_ADMOB_NO_LIMIT", false);
    }

    public boolean isCanShowAdGUI() {
        return this.mSharedPreferences.getBoolean("SHOW_GUI_AD", false);
    }

    public boolean isCanShowAdmob() {
        // Returns the value cached at construction, not a fresh read of LIMIT_AD_FREQUENCY.
        return this.isCanShowAdmob;
    }

    public boolean isEnableGiftAd() {
        return this.mSharedPreferences.getBoolean("ENABLE_GIFT_ADS", false);
    }

    public boolean isInstallFromStore() {
        return this.isFromStore;
    }

    public boolean isLimitFrequency() {
        // Of the getters that read a boolean preference, this is the only one that defaults to
        // true when the key is unset.
        return this.mSharedPreferences.getBoolean("LIMIT_AD_FREQUENCY", true);
    }

    /**
     * True only when the package name, ignoring case, equals the four PKG parts joined by dots:
     * "bralarix.smartcharging.batterysaver.batterydoctor".
     */
    boolean isOwner() {
        return this.mContext.getPackageName().equalsIgnoreCase(PKG_1 + "." + PKG_2 + "." + PKG_3 + "." + PKG_4);
    }

    public boolean isShowAdCharging() {
        return this.mSharedPreferences.getBoolean("show_smart_charging", false);
    }

    public void updateAdmobNoLimit(boolean z) {
        // Each update method opens its own editor and finishes with apply(), which changes the
        // in-memory values at once and writes to disk in the background, so a getter called right
        // after sees the new value.
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean("ENABLE_ADMOB_NO_LIMIT", z);
        edit.apply();
    }

    /**
     * Writes all five IDs in one edit. Passing an empty string for any of them makes its getter
     * fall back to the built-in ID, and the getters use these values only when isOwner is true.
     */
    public void updateAdsID(String openId, String fullIdAdmob, String nativeIdAdmob, String fullIdMeta, String nativeIdMeta) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString("ADMOB_OPEN_ID", openId);
        edit.putString("ads_utils_full_am_id", fullIdAdmob);
        edit.putString("ads_utils_native_am_id", nativeIdAdmob);
        edit.putString("ads_utils_full_fan_id", fullIdMeta);
        edit.putString("ads_utils_native_fan_id", nativeIdMeta);
        edit.apply();
    }

    public void updateAppVerCode(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("key_update_version_code", j);
        edit.apply();
    }

    public void updateEnableGiftAd(boolean z) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean("ENABLE_GIFT_ADS", z);
        edit.apply();
    }

    public void updateFrequencyMainDelay(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("LIMIT_AD_FREQUENCY_MAIN_DELAY", j);
        edit.apply();
    }

    /**
     * Later isLimitFrequency reads see this value at once, but isCanShowAdmob picks it up only in
     * AdsUtils instances built afterwards.
     */
    public void updateLimitFrequency(boolean z) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean("LIMIT_AD_FREQUENCY", z);
        edit.apply();
    }

    public void updateLimitFrequencyMain(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        // A non-positive value is replaced by the getter's default: 0 or -2 stores 4, while 7
        // stores 7.
        if (j <= 0) {
            j = 4;
        }
        edit.putLong("LIMIT_AD_FREQUENCY_MAIN", j);
        edit.apply();
    }

    public void updateLimitFrequencyMainNormal(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        // Works like the main limit, with 3 as the fallback: -1 stores 3, while 5 stores 5.
        if (j <= 0) {
            j = 3;
        }
        edit.putLong("LIMIT_AD_FREQUENCY_MAIN_NORMAL", j);
        edit.apply();
    }

    /**
     * Stores the value as given; unlike the two main-frequency setters, there is no fallback for
     * zero or negative values.
     */
    public void updateLimitOpenTimeDistance(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("LIMIT_AD_OPEN_TIME_DISTANCE", j);
        edit.apply();
    }

    public void updateLimitReloadAdmobMain(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("LIMIT_RELOAD_ADMOB_MAIN", j);
        edit.apply();
    }

    public void updateLimitReloadAdmobSub(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("LIMIT_RELOAD_ADMOB_SUB", j);
        edit.apply();
    }

    public void updateLimitTimeDistance(long j) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putLong("LIMIT_AD_TIME_DISTANCE", j);
        edit.apply();
    }

    public void updateShowAdCharging(boolean z) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean("show_smart_charging", z);
        edit.apply();
    }

    public void updateShowAdGUI(boolean canShow_ad_gui) {
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putBoolean("SHOW_GUI_AD", canShow_ad_gui);
        edit.apply();
    }

    public void updateStoreUrl(String str) {
        // An empty string stored here reads back the same as no URL, because getStoreUrl also
        // defaults to empty.
        SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putString("key_update_store_url", str);
        edit.apply();
    }
}
