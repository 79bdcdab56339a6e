/*
 * Supplies RecyclerView rows for a list of ItemApkFile entries shown in ApkManagerActivity,
 * binding each entry's name, formatted size, version label and icon. Rows are styled as one
 * grouped card according to their position in the list. A checkbox tap flips that entry's
 * isChecked flag in the shared list, rebinds every row and then calls the activity's
 * updateSelection. A tap on the row itself only passes the position to onInstalledListClick.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.ApkManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.viewholders.AppViewHolder;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;

import java.util.ArrayList;

public class AdapterApkFile extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * Held by reference with no copy, so checkbox toggles write straight into the objects the
     * caller passed in.
     */
    private final ArrayList<ItemApkFile> mArrayListApkFile;
    private final Context mContext;
    private final ApkManagerActivity mApkManagerActivity;
    /**
     * Built once from the activity and reused for every bind.
     */
    private final FontManager mFontsUtils;


    public AdapterApkFile(Context context, ApkManagerActivity mApkManagerActivity, ArrayList<ItemApkFile> mArrayListApkFile) {
        this.mArrayListApkFile = mArrayListApkFile;
        this.mApkManagerActivity = mApkManagerActivity;
        this.mContext = context;
        mFontsUtils = new FontManager(mApkManagerActivity);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk_file, parent, false);
        return new AppViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        ItemApkFile itemApkFile = mArrayListApkFile.get(position);

        holder.tvApkName.setText(itemApkFile.apkName);
        holder.tvApkSize.setText(SizeFormatter.formatSizeWithUnit(itemApkFile.fileSize, mContext));

        // The label comes from a string resource, then a space, then the raw version, so a version
        // of 1.2 shows as the label followed by " 1.2".
        String appVersion = mApkManagerActivity.getString(R.string.app_version) + " " + itemApkFile.version;
        holder.tvApkVersion.setText(appVersion);

        holder.imgItemIcon.setImageDrawable(itemApkFile.icon);

        mFontsUtils.applyRegular(holder.tvApkName);
        mFontsUtils.applyRegular(holder.tvApkSize);
        mFontsUtils.applyRegular(holder.tvApkVersion);

        // A single item gets both spacers and the one-piece background; otherwise the first row
        // gets the top piece, the last the bottom piece and every row between the plain one. With
        // three items, position 0 is top, 1 plain and 2 bottom; with two there is no plain row.
        // Each branch sets both spacers because a recycled holder keeps whatever its previous row
        // left.
        if (mArrayListApkFile.size() == 1) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.VISIBLE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_one);
        } else if (position == 0) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.GONE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_top);
        } else if (position == mArrayListApkFile.size() - 1) {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.VISIBLE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_bottom);
        } else {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.GONE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item);
        }

        if (itemApkFile.isChecked) {
            holder.imgCheckBox.setImageResource(R.drawable.ic_checked_blue);
        } else {
            holder.imgCheckBox.setImageResource(R.drawable.ic_radio_button_unchecked);
        }

        // The bind-time position is stored in the tag and parsed back on click, so the handler
        // needs no reference to the holder.
        holder.btnCheckBox.setTag(position);
        holder.btnCheckBox.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            mArrayListApkFile.get(pos).isChecked = !mArrayListApkFile.get(pos).isChecked;
            // The full rebind runs before updateSelection, so the activity is called only after
            // the flag has flipped and the rows are redrawn.
            notifyDataSetChanged();
            mApkManagerActivity.updateSelection();
        });

        holder.btnApkItem.setTag(position);
        // A row tap leaves isChecked unchanged.
        holder.btnApkItem.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            mApkManagerActivity.onInstalledListClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return mArrayListApkFile.size();
    }
}
