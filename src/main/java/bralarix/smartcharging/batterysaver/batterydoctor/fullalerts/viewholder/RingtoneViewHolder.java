/*
 * Caches the child views of one ringtone list row so that a RecyclerView adapter can bind a
 * ringtone without looking the views up again.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class RingtoneViewHolder extends RecyclerView.ViewHolder {
    public TextView tvRingtoneName;
    public ImageView imgCheckBox;
    public FrameLayout btnCheckBox;
    public RelativeLayout btnItem;
    /**
     * Each child is looked up once by id in the inflated row, and findViewById returns null for an
     * id the layout lacks, which would leave that field null.
     */
    public RingtoneViewHolder(@NonNull View itemView) {
        super(itemView);
        tvRingtoneName = itemView.findViewById(R.id.tv_ringtone_name);
        imgCheckBox = itemView.findViewById(R.id.img_check);
        btnCheckBox = itemView.findViewById(R.id.btn_check);
        btnItem = itemView.findViewById(R.id.btn_item);
    }
}
