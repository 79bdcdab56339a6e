// Stand-in for Unity Ads (com.unity3d.ads, not served here): the SDK initialises, but no ad ever loads or
// shows; every listener hears the failure on the main thread.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
