/*
 * Single-method callback contract: holders of an implementation invoke onViewClose, which takes
 * nothing and returns nothing.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory;

public interface ViewInfoDetailClose {
    void onViewClose();
}
