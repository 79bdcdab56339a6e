package bralarix.smartcharging.batterysaver.batterydoctor.ads;

/**
 * Display and close events for an interstitial ad view.
 */
public interface InterstitialAdViewCallback {
    void onAdShowed();
    void onAdClosed(boolean canLoadAds);
}
