/*
 * A callback that receives the adapter position of a clicked list item.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.adapter;

public interface AdapterPosClickCallback {
    void onItemClicked(int adapterPosition);
}
