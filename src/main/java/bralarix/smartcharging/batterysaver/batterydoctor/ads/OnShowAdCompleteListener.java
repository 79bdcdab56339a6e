/*
 * Declares a single no-argument callback, onShowAdComplete, for implementers.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads;

public interface OnShowAdCompleteListener {
    void onShowAdComplete();
}
