package bralarix.smartcharging.batterysaver.batterydoctor.ads;

/**
 * Callbacks for a native ad's load failure, click and successful load.
 */
public interface NativeAdViewCallback {
    void onNativeAdsFailed();
    void onNativeAdsClick();
    void onNativeAdsLoaded();
}
