// Stand-in for Meta Audience Network (com.facebook.ads, not served here): no ad ever loads; every load
// reports an error to its listener on the main thread.
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
