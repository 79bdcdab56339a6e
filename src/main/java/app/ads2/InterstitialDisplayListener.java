package app.ads2;

/**
 * Display and close events for an interstitial ad. displayed is false when the ad failed to show.
 */
public interface InterstitialDisplayListener {
    void onAdShowed();
    void onDismissed(boolean displayed);
}
