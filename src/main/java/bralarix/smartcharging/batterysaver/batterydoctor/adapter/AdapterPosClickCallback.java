/*
 * Callback that hands a clicked item's position to its listener.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

public interface AdapterPosClickCallback {
    void onItemClicked(int pos);
}
