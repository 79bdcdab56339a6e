/*
 * Turns a list of per-app usage records into RecyclerView rows. When hosted by
 * MemoryMonitorActivity it inflates the running-app layout and hides the usage text. Otherwise
 * each row shows either the last-used time or the screen time, chosen by the sort type. The list
 * is held by reference, so changes the caller makes appear once it notifies the adapter. Taps on a
 * row's info button are passed by position to an optional callback.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsusage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.AdapterPosClickCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.model.UsageInfoItem;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.viewholders.AppUsageViewHolder;

import java.util.ArrayList;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class AppsUsageAdapter extends RecyclerView.Adapter<AppUsageViewHolder> {
    private final ArrayList<UsageInfoItem> mListAppsUsage;
    private final FontManager mFontUtils;
    private final AppCompatActivity mActivity;
    private AdapterPosClickCallback mAdapterPosClickCallback;
    /**
     * Fixed at construction; it selects both the row layout and whether the usage line is shown.
     */
    private final boolean isRunningApps;
    // 0 and 1: sort by last time used, 2: sort by screen time
    private int SORT_TYPE = 2;

    public AppsUsageAdapter(AppCompatActivity activity,
                            FontManager customFonts,
                            ArrayList<UsageInfoItem> listAppsUsage) {
        super();
        isRunningApps = activity instanceof MemoryMonitorActivity;
        mListAppsUsage = listAppsUsage;
        mActivity = activity;
        mFontUtils = customFonts;
    }

    private void onItemClicked(int position) {
        if (mAdapterPosClickCallback != null) {
            mAdapterPosClickCallback.onItemClicked(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never runs against it.
        if (mListAppsUsage != null) return mListAppsUsage.size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AppUsageViewHolder holder, final int position) {
        if (mListAppsUsage != null && !mListAppsUsage.isEmpty()) {
            UsageInfoItem item = mListAppsUsage.get(position);
            holder.tvAppName.setText(item.appName);
            holder.imgIconApp.setImageDrawable(item.iconApp);
            // Starts empty, so a sort type other than 0, 1 or 2 leaves a visible but blank usage
            // line.
            String usage = "";
            if (isRunningApps) {
                holder.tvUsageInfo.setVisibility(View.GONE);
            } else {
                switch (SORT_TYPE) {
                    case 0:
                    case 1: {
                        // is24h marks items from a 24-hour scan, which get the weekday-hour-minute
                        // formatter; items from longer windows get the weekday-month-day formatter
                        // instead.
                        if (item.is24h) {
                            usage = mActivity.getString(R.string.filter_sort_type_last_used) + ": " + SystemUtils.formatWeekdayHourMinute(item.lastTimeUsed);
                        } else {
                            usage = mActivity.getString(R.string.filter_sort_type_last_used) + ": " + SystemUtils.formatWeekdayMonthDay(item.lastTimeUsed);
                        }
                        break;
                    }
                    case 2: {
                        usage = mActivity.getString(R.string.filter_sort_type_screen_time) + ": " + SystemUtils.formatDuration(item.totalTimeUsed);
                        break;
                    }
                }
                holder.tvUsageInfo.setVisibility(View.VISIBLE);
                holder.tvUsageInfo.setText(usage);
            }

            // Fonts are applied on every bind, including to tvStop, so the layout must contain
            // that view even when it is never shown.
            mFontUtils.applyRegular(holder.tvAppName);
            mFontUtils.applyRegular(holder.tvUsageInfo);
            mFontUtils.applyRegular(holder.tvStop);

            // Holders are recycled, so every branch sets both divider views and the background.
            // For a list of 3, position 0 gets the top background, 1 the middle one and 2 the
            // bottom one. A list of 1 takes the first branch, which shows both dividers.
            if (mListAppsUsage.size() == 1) {
                holder.viewTop.setVisibility(View.VISIBLE);
                holder.viewBottom.setVisibility(View.VISIBLE);
                holder.btnItemApps.setBackgroundResource(R.drawable.bg_group_item_one);
            } else if (position == 0) {
                holder.viewTop.setVisibility(View.VISIBLE);
                holder.viewBottom.setVisibility(View.GONE);
                holder.btnItemApps.setBackgroundResource(R.drawable.bg_group_item_top);
            } else if (position == mListAppsUsage.size() - 1) {
                holder.viewTop.setVisibility(View.GONE);
                holder.viewBottom.setVisibility(View.VISIBLE);
                holder.btnItemApps.setBackgroundResource(R.drawable.bg_group_item_bottom);
            } else {
                holder.viewTop.setVisibility(View.GONE);
                holder.viewBottom.setVisibility(View.GONE);
                holder.btnItemApps.setBackgroundResource(R.drawable.bg_group_item);
            }
            // The position is stored in the tag when the row is bound and read back on click, so
            // the callback receives the position from the last bind.
            holder.btnInfo.setTag(position);
            holder.btnInfo.setOnClickListener(v -> {
                int pos = Integer.parseInt(v.getTag().toString());
                onItemClicked(pos);
            });
        }
    }

    @NonNull
    @Override
    public AppUsageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Binding calls methods on the holder's views without null checks, so both layouts must
        // contain every id the holder looks up.
        View view = inflater.inflate(isRunningApps ? R.layout.item_app_running : R.layout.item_app_usage, parent, false);
        return new AppUsageViewHolder(view);
    }

    public void setAdapterPosClickCallback(AdapterPosClickCallback adapterCallback) {
        mAdapterPosClickCallback = adapterCallback;
    }

    /**
     * This only stores the value; rows already on screen keep their old text until they are bound
     * again.
     */
    public void setSortType(int type) {
        SORT_TYPE = type;
    }
}
