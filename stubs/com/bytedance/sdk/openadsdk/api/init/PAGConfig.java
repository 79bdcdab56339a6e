// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk, not served here): the SDK initialises, but no ad
// ever loads; every load reports an error to its listener on the main thread.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder setChildDirected(int value) {
            return this;
        }

        public Builder setGDPRConsent(int value) {
            return this;
        }

        public Builder setDoNotSell(int value) {
            return this;
        }

        public Builder appIcon(int iconRes) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
