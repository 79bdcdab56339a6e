/*
 * Callbacks for an app-open ad's load, load failure and dismissal.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads;

public interface AppOpenAdsCallback {
    void onAdLoaded();
    void onAdLoadFailed();
    void onAdDismissed();
}
