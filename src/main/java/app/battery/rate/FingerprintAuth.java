/*
 * Runs a fingerprint or biometric check and reports the outcome through an AuthCallback listener.
 * The constructor picks the path by Android version: below Android 9 it keeps a
 * FingerprintManager, and from Android 9 on it builds an androidx BiometricPrompt at once. Callers
 * should call isAvailable, or simply authenticate, which checks it first and does nothing when it
 * fails. cancel stops a pending legacy scan. Both paths forward their framework callbacks to the
 * same four listener methods.
 */
package app.battery.rate;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class FingerprintAuth extends FingerprintManager.AuthenticationCallback {
    private final Context context;
    private FingerprintManager fingerprintManager;
    private BiometricPrompt prompt;
    private final AuthCallback listener;
    private CancellationSignal cancelSignal;

    /**
     * The listener is stored before initBiometricPrompt runs, because the prompt's callback calls
     * it.
     */
    public FingerprintAuth(
            @NonNull Context context,
            @NonNull AuthCallback listener) {

        this.context = context;
        this.listener = listener;


        //from android 9
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        } else {
            initBiometricPrompt();
        }
    }

    /**
     * The cast means that on Android 9 and later the context must be a FragmentActivity, or
     * construction throws ClassCastException.
     */
    private void initBiometricPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            prompt = new BiometricPrompt((FragmentActivity) context,
                    ContextCompat.getMainExecutor(context),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            listener.onAuthenticationError2(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            listener.onAuthenticationFailed2();
                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            listener.onAuthenticationSucceeded2();
                        }
                    });
    }

    /**
     * On Android 9 and later this is true only when a strong-class biometric can be used now.
     * Below that it needs a FingerprintManager, detected hardware and at least one enrolled
     * fingerprint.
     */
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final BiometricManager biometricManager = BiometricManager.from(context);
            return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
        }

        return fingerprintManager != null && (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints());
    }

    /**
     * A new CancellationSignal is made on every call, so cancel only affects the latest scan. The
     * signal is passed only to the legacy FingerprintManager call.
     */
    public void authenticate() {
        if (!isAvailable())
            return;

        cancelSignal = new CancellationSignal();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Strong biometrics allow no device-credential fallback, so the prompt needs a
            // negative button text.
            final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Fingerprint Authentication")
                    .setSubtitle("Use your fingerprint to authenticate")
                    .setNegativeButtonText("Cancel")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build();

            prompt.authenticate(promptInfo);
        } else
            fingerprintManager.authenticate(null, cancelSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            listener.onAuthenticationError2(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            // Only the legacy path reports help messages. The BiometricPrompt path
                            // never calls onAuthenticationHelp2.
                            listener.onAuthenticationHelp2(helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            listener.onAuthenticationSucceeded2();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            listener.onAuthenticationFailed2();
                        }
                    }, null);
    }

    /**
     * The signal is cleared after cancelling, so a second call does nothing until authenticate
     * creates a new one.
     */
    public void cancel() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    /**
     * Errors carry the framework's error code and message. A failed attempt means the finger was
     * read but not recognised, and further attempts may still follow.
     */
    public interface AuthCallback {
        void onAuthenticationHelp2(CharSequence helpString);

        void onAuthenticationSucceeded2();

        void onAuthenticationFailed2();

        void onAuthenticationError2(int errorCode, CharSequence errString);
    }
}
