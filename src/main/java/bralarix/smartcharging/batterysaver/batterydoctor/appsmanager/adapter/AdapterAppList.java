/*
 * Binds ItemAppInfo entries to RecyclerView rows for AppsManagerActivity, showing name, total
 * size, icon and a second line whose content depends on the current sort type. Rows are styled as
 * one grouped card by their position in the list. A checkbox tap flips isChecked in the shared
 * list, rebinds all rows and then forwards the position to an optional check callback. A row tap
 * forwards the position to an optional click callback. Both callbacks are registered after
 * construction and may be left unset.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.AdapterPosClickCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.AdapterPosClickCheckCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.viewholders.AppViewHolder;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterAppList extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * Selects the second line: 0 total size (the default), 1 cache, 2 data, 3 code size, 4
     * version, 5 install date; any other value leaves the line empty.
     */
    private int SORT_TYPE = 0;

    /**
     * The caller's list, kept by reference, so isChecked changes land in the caller's objects.
     */
    private final ArrayList<ItemAppInfo> mArrayListApps;
    private final FontManager mFontsUtils;
    private final AppsManagerActivity mAppsManagerActivity;

    private AdapterPosClickCallback mAdapterPosClickCallback;
    private AdapterPosClickCheckCallback mAdapterPosClickCheckCallback;


    public AdapterAppList(AppsManagerActivity mAppsManagerActivity, ArrayList<ItemAppInfo> mArrayListApps) {
        this.mArrayListApps = mArrayListApps;
        this.mAppsManagerActivity = mAppsManagerActivity;
        mFontsUtils = new FontManager(mAppsManagerActivity);
    }

    /**
     * With no check callback registered a toggle still flips the flag and redraws, but nothing is
     * told.
     */
    private void onItemClickCheck(int position) {
        if (mAdapterPosClickCheckCallback != null) {
            mAdapterPosClickCheckCallback.onItemClickCheck(position);
        }
    }

    /**
     * With no click callback registered a row tap does nothing.
     */
    private void onItemClicked(int position) {
        if (mAdapterPosClickCallback != null) {
            mAdapterPosClickCallback.onItemClicked(position);
        }
    }

    public void setAdapterPosClickCallback(AdapterPosClickCallback adapterPosClickCallback) {
        this.mAdapterPosClickCallback = adapterPosClickCallback;
    }

    public void setAdapterPosClickCheckCallback(AdapterPosClickCheckCallback adapterPosClickCheckCallback) {
        this.mAdapterPosClickCheckCallback = adapterPosClickCheckCallback;
    }

    /**
     * Only stores the value; rows already on screen keep their old second line until they are
     * rebound.
     */
    public void setSortType(int sortType) {
        this.SORT_TYPE = sortType;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        ItemAppInfo itemAppInfo = mArrayListApps.get(position);

        holder.tvApkName.setText(itemAppInfo.appName);
        // This line always shows total size, so under sort type 0 the same figure appears on both
        // lines.
        holder.tvApkSize.setText(SizeFormatter.formatSizeWithUnit(itemAppInfo.totalSize, mAppsManagerActivity));

        // Starting empty means an unknown sort type gives a blank line rather than leftover text
        // from a recycled holder.
        String desc = "";

        switch (SORT_TYPE) {
            case 0:
                desc = mAppsManagerActivity.getString(R.string.filter_specify_by_size_total) + ": " + SizeFormatter.formatSizeWithUnit(itemAppInfo.totalSize, mAppsManagerActivity);
                break;
            case 1:
                desc = mAppsManagerActivity.getString(R.string.filter_specify_by_size_cache) + ": " + SizeFormatter.formatSizeWithUnit(itemAppInfo.cacheSize, mAppsManagerActivity);
                break;
            case 2:
                desc = mAppsManagerActivity.getString(R.string.filter_specify_by_size_data) + ": " + SizeFormatter.formatSizeWithUnit(itemAppInfo.dataSize, mAppsManagerActivity);
                break;
            case 3:
                desc = mAppsManagerActivity.getString(R.string.filter_specify_by_size_app) + ": " + SizeFormatter.formatSizeWithUnit(itemAppInfo.codeSize, mAppsManagerActivity);
                break;
            case 4:
                desc = mAppsManagerActivity.getString(R.string.app_version) + " " + itemAppInfo.versionName;
                break;
            case 5:
                // The install-time string resource is the format pattern, and the formatted
                // install date fills its placeholder using the default locale.
                desc = String.format(Locale.getDefault(), mAppsManagerActivity.getString(R.string.about_app_install_time), SystemUtils.formatFullDate(itemAppInfo.dateInstall));
                break;
        }


        holder.tvApkVersion.setText(desc);

        holder.imgItemIcon.setImageDrawable(itemAppInfo.iconApp);

        mFontsUtils.applyRegular(holder.tvApkName);
        mFontsUtils.applyRegular(holder.tvApkSize);
        mFontsUtils.applyRegular(holder.tvApkVersion);

        // Picks spacers and background so the rows read as one card: one item gets both spacers
        // and the one-piece background, the first of several gets the top piece, the last the
        // bottom piece, and every row between the plain one. For four items, positions 0, 1, 2, 3
        // get top, plain, plain, bottom. Both spacers are set in every branch because a recycled
        // holder keeps its previous row's state.
        if (mArrayListApps.size() == 1) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.VISIBLE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_one);
        } else if (position == 0) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.GONE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_top);
        } else if (position == mArrayListApps.size() - 1) {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.VISIBLE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item_bottom);
        } else {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.GONE);
            holder.btnApkItem.setBackgroundResource(R.drawable.bg_group_item);
        }

        if (itemAppInfo.isChecked) {
            holder.imgCheckBox.setImageResource(R.drawable.ic_checked_green);
        } else {
            holder.imgCheckBox.setImageResource(R.drawable.ic_radio_button_unchecked);
        }

        // The bind-time position travels in the tag and is parsed back on click, so the handler
        // needs no holder reference.
        holder.btnCheckBox.setTag(position);
        holder.btnCheckBox.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            mArrayListApps.get(pos).isChecked = !mArrayListApps.get(pos).isChecked;
            // The rebind runs before the callback, so the listener sees the flag already toggled
            // and the rows redrawn.
            notifyDataSetChanged();
            onItemClickCheck(pos);
        });

        holder.btnApkItem.setTag(position);
        // A row tap reports the position without touching isChecked.
        holder.btnApkItem.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            onItemClicked(pos);
        });
    }

    @Override
    public int getItemCount() {
        return mArrayListApps.size();
    }
}
