/*
 * Holds references to the views of one usage or running-app row, so the adapter can fill them on
 * each bind without new lookups. The constructor resolves every field once, by id, from the
 * inflated row.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class AppUsageViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout btnItemApps;
    public FrameLayout btnInfo;
    public ImageView imgIconApp;
    public TextView tvAppName;
    public TextView tvUsageInfo;
    public TextView tvStop;
    public View viewTop;
    public View viewBottom;

    /**
     * Any id missing from the inflated layout leaves its field null, and the adapter uses these
     * fields without null checks.
     */
    public AppUsageViewHolder(@NonNull View itemView) {
        super(itemView);
        btnItemApps = itemView.findViewById(R.id.btn_item_info_app);
        btnInfo = itemView.findViewById(R.id.btn_info);
        imgIconApp = itemView.findViewById(R.id.img_icon_app);
        tvAppName = itemView.findViewById(R.id.tv_name_name);
        tvUsageInfo = itemView.findViewById(R.id.tv_usage_info);
        tvStop = itemView.findViewById(R.id.tv_stop);
        viewTop = itemView.findViewById(R.id.view_top);
        viewBottom = itemView.findViewById(R.id.view_bottom);
    }
}
