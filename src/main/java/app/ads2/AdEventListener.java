/*
 * Callbacks for an ad's events; implementers must handle failure and load, while click and close
 * default to doing nothing.
 */
package app.ads2;

public interface AdEventListener {
    void onAdFailed();
    default void onAdClicked() {}
    void onAdLoaded();
    default void onAdClosed() {}
}
