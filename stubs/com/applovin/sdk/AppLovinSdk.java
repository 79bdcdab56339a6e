// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** The stand-in's own helper, not part of the SDK: runs a listener later on the main thread. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The SDK never initialises, so the listener is never called. */
    public void initializeSdk(SdkInitializationListener listener) {
    }

    public boolean isInitialized() {
        return false;
    }

    public void setMediationProvider(String provider) {
    }
}
