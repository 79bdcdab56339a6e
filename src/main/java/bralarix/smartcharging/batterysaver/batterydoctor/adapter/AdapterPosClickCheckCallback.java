/*
 * Callback that hands the position of an item whose check was clicked to its listener.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

public interface AdapterPosClickCheckCallback {
    void onItemClickCheck(int pos);
}
