/*
 * Wraps FingerprintManager authentication and forwards its four callback events to a
 * CallbackFingerprintUiHelper. startListening begins a scan only when hardware is present and a
 * fingerprint is enrolled. stopListening cancels it through the stored CancellationSignal.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUtils extends FingerprintManager.AuthenticationCallback {
    private final CallbackFingerprintUiHelper mCallback;
    private final FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    public FingerprintUtils(FingerprintManager mFingerprintManager, CallbackFingerprintUiHelper mCallback) {
        this.mFingerprintManager = mFingerprintManager;
        this.mCallback = mCallback;
    }

    private boolean isFingerprintAuthAvailable() {
        // False when the manager is null, no sensor exists, or no fingerprint is enrolled;
        // startListening then does nothing and no callback fires.
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        mCallback.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        mCallback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mCallback.onAuthenticationHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated();
    }

    public void startListening() {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A fresh signal per scan, because a cancelled signal is cleared below and not reused.
        mCancellationSignal = new CancellationSignal();
        if (mFingerprintManager != null)
            mFingerprintManager.authenticate(null, mCancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening() {
        // Safe to call repeatedly or before startListening; the null check skips cancelling when
        // nothing is active.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    public interface CallbackFingerprintUiHelper {

        void onAuthenticated();

        void onAuthenticationFailed();

        void onAuthenticationHelp(CharSequence helpString);

        void onError(int errMsgId, CharSequence errString);
    }
}
