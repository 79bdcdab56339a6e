/*
 * Receives a scan's package count first, then its summed byte total.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.scanapps;

public interface TaskCountCallBack {
    void sendCountApps(int countApps);
    void sendResult(long result);
}
