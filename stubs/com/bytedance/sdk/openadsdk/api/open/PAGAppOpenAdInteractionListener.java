// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk, not served here): the SDK initialises, but no ad
// ever loads; every load reports an error to its listener on the main thread.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
