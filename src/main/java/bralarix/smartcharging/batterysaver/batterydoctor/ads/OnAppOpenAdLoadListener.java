package bralarix.smartcharging.batterysaver.batterydoctor.ads;

/**
 * Reports whether an app-open ad load succeeded or failed.
 */
public interface OnAppOpenAdLoadListener {
    void onAdLoaded();
    void onAdFailedToLoad();
}
