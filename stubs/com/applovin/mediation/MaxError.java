// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** The stand-in's own answer, not part of the SDK: no ad to show. */
    MaxError NO_FILL = new MaxError() {
        @Override
        public int getCode() {
            return 204;
        }

        @Override
        public String getMessage() {
            return "No fill: ads are not served here";
        }
    };
}
