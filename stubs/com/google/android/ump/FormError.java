// Stand-in for Google UMP consent (com.google.android.ump, not served here): consent is not required, ads
// may be requested, and every request calls its listener back on the main thread with no error.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
