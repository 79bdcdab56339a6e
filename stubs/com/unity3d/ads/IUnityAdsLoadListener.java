// Stand-in for Unity Ads (com.unity3d.ads, not served here): the SDK initialises, but no ad ever loads or
// shows; every listener hears the failure on the main thread.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
