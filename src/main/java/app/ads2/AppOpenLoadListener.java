/*
 * Callbacks for the outcome of loading an app-open ad; only failure must be implemented, success
 * defaults to doing nothing.
 */
package app.ads2;

public interface AppOpenLoadListener {
    default void onAdLoaded() {}
    void onLoadFailed();
}
