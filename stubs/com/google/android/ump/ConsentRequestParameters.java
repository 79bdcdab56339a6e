// Stand-in for Google UMP consent (com.google.android.ump, not served here): consent is not required, ads
// may be requested, and every request calls its listener back on the main thread with no error.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
