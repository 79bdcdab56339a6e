// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk, not served here): the SDK initialises, but no ad
// ever loads; every load reports an error to its listener on the main thread.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::success);
    }
}
