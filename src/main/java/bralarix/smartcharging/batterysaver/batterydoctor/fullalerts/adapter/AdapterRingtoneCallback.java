/*
 * A callback that receives the adapter position of a clicked ringtone item.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.adapter;

public interface AdapterRingtoneCallback {
    void onItemClicked(int adapterPosition);
}
