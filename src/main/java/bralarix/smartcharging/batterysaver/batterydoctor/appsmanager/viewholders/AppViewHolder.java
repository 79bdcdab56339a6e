/*
 * Holds references to the views of one app-list row so an adapter can fill them without repeated
 * lookups. The constructor resolves every field once, by id, from the row view it is given.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public TextView tvApkName;
    public TextView tvApkSize;
    public TextView tvApkVersion;
    public RelativeLayout btnApkItem;
    public ImageView imgCheckBox;
    public ImageView imgItemIcon;
    public RelativeLayout btnCheckBox;
    public View viewTop;
    public View viewBottom;

    /**
     * Each findViewById returns null when the inflated layout lacks that id, so any layout used
     * with this holder must contain all nine ids, or the matching fields stay null.
     */
    public AppViewHolder(@NonNull View itemView) {
        super(itemView);
        btnApkItem = itemView.findViewById(R.id.btn_item_manage);
        btnCheckBox = itemView.findViewById(R.id.check_box_item);
        imgItemIcon = itemView.findViewById(R.id.img_icon);
        tvApkName = itemView.findViewById(R.id.title_actionbar);
        tvApkVersion = itemView.findViewById(R.id.tv_app_type);
        tvApkSize = itemView.findViewById(R.id.tv_app_size);
        imgCheckBox = itemView.findViewById(R.id.img_check_box);
        viewTop = itemView.findViewById(R.id.view_top);
        viewBottom = itemView.findViewById(R.id.view_bottom);
    }
}
