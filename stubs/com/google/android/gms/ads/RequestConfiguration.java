// Stand-in for Google AdMob (com.google.android.gms.ads, not served here): no ad ever loads; every load
// reports failure to its callback on the main thread.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
