/*
 * Holds direct references to the child views of one charging-history row, so a RecyclerView
 * adapter can fill a recycled row without searching its view tree again. The constructor looks up
 * each view by resource id once, when the holder is created, and stores it in a public field.
 * Binding code then reads and sets those fields directly. The fields cover text views for type,
 * time, duration, charged amount, and start and end levels and times. They also cover a progress
 * bar, a battery image and two plain top and bottom views.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundCornerProgressBar;

public class ChargingHistoryViewHolder extends RecyclerView.ViewHolder {
    public View btnItem;
    public TextView tvHistoryType;
    public TextView tvChargingHistoryTime;
    public TextView tvDurationCharging;
    public TextView tvChargedValue;
    public TextView tvChargingLevelStart;
    public TextView tvChargingLevelEnd;
    public RoundCornerProgressBar prbChargingTime;
    public TextView tvChargingTimeStart;
    public TextView tvChargingTimeEnd;
    public ImageView imgBatteryChange;
    public View viewTop;
    public View viewBottom;

    /**
     * itemView must be the inflated row layout. findViewById returns null for an id that layout
     * lacks, which leaves that field null for later binding code.
     */
    public ChargingHistoryViewHolder(View itemView) {
        super(itemView);
        btnItem = itemView.findViewById(R.id.btn_item_charging_history);
        tvHistoryType = itemView.findViewById(R.id.tv_history_type);
        tvChargingHistoryTime = itemView.findViewById(R.id.tv_charging_time);
        tvDurationCharging = itemView.findViewById(R.id.tv_duration_value);
        tvChargedValue = itemView.findViewById(R.id.tv_charged_value);
        tvChargingLevelStart = itemView.findViewById(R.id.tv_quantity_from);
        tvChargingLevelEnd = itemView.findViewById(R.id.tv_quantity_to);
        prbChargingTime = itemView.findViewById(R.id.prg_charging_time_info);
        tvChargingTimeStart = itemView.findViewById(R.id.tv_charging_time_start);
        tvChargingTimeEnd = itemView.findViewById(R.id.tv_charging_time_end);
        imgBatteryChange = itemView.findViewById(R.id.img_battery_change);
        viewTop = itemView.findViewById(R.id.view_top);
        viewBottom = itemView.findViewById(R.id.view_bottom);
    }
}
