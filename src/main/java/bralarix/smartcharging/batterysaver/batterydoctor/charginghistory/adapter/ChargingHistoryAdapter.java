/*
 * Binds a list of BatteryUseHistoryItem records into item_charging_history rows of a RecyclerView.
 * Each row is drawn either as a charge session, when chargingDuration is positive, or as a usage
 * session from the discharging fields. Both paths fill the same text views, icon and a
 * three-segment bar whose segments add up to 100. Taps go through the position stored in the row
 * button's tag to an optional AdapterPosClickCallback set after construction. The list is kept by
 * reference, so after changing it the caller must call the RecyclerView notify methods.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.adapter.AdapterPosClickCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.viewholders.ChargingHistoryViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class ChargingHistoryAdapter extends RecyclerView.Adapter<ChargingHistoryViewHolder> {
    private final FontManager mFontsUtils;
    private final AppCompatActivity mActivity;
    /**
     * May be null; getItemCount then reports 0 and onBindViewHolder returns before touching any
     * view.
     */
    private final ArrayList<BatteryUseHistoryItem> mListChargingHistory;
    /**
     * Stays null until setAdapterPosClickCallback is called; until then taps are ignored.
     */
    private AdapterPosClickCallback mAdapterPosClickCallback;

    public ChargingHistoryAdapter(AppCompatActivity context, FontManager fontsUtils, ArrayList<BatteryUseHistoryItem> listChargingHistory) {
        this.mListChargingHistory = listChargingHistory;
        this.mActivity = context;
        mFontsUtils = fontsUtils;
    }

    /**
     * Forwards the tapped position to the callback, or drops it when no callback has been set.
     */
    private void onItemClicked(int pos) {
        if (mAdapterPosClickCallback != null)
            mAdapterPosClickCallback.onItemClicked(pos);
    }

    @Override
    public int getItemCount() {
        if (mListChargingHistory != null) {
            return mListChargingHistory.size();
        }
        return 0;
    }

    public void setAdapterPosClickCallback(AdapterPosClickCallback adapterPosClickCallback) {
        this.mAdapterPosClickCallback = adapterPosClickCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull ChargingHistoryViewHolder holder, int position) {
        // Guards get(position) below against a null or empty list.
        if (mListChargingHistory == null || mListChargingHistory.isEmpty()) {
            return;
        }
        // Fonts are set again on every bind because a holder may be reused for other positions.
        mFontsUtils.applyRegular(holder.tvChargingHistoryTime);

        mFontsUtils.applyBold(holder.tvChargedValue);
        mFontsUtils.applyBold(holder.tvHistoryType);
        mFontsUtils.applyBold(holder.tvChargingLevelStart);
        mFontsUtils.applyBold(holder.tvChargingLevelEnd);
        mFontsUtils.applyBold(holder.tvChargingTimeStart);
        mFontsUtils.applyBold(holder.tvChargingTimeEnd);

        mFontsUtils.applyBold(holder.tvDurationCharging);

        BatteryUseHistoryItem itemChargingHistory = mListChargingHistory.get(position);

        // The position is written to the tag at bind time and parsed back in the listener, so a
        // recycled holder reports the row it was most recently bound to.
        holder.btnItem.setTag(position);
        holder.btnItem.setOnClickListener(view -> onItemClicked(Integer.parseInt(view.getTag().toString())));

        holder.tvChargingHistoryTime.setText(SystemUtils.formatDateTime(itemChargingHistory.timeStartRecord));
        // A positive chargingDuration selects the charge layout; zero or a negative value falls
        // through to the usage layout in the else branch.
        if (itemChargingHistory.chargingDuration > 0) {
            holder.tvHistoryType.setText(R.string.charged);
            int chargeLevelChange = itemChargingHistory.chargingLevelEnd - itemChargingHistory.chargingLevelStart;
            holder.tvChargingLevelStart.setText(String.format(Locale.getDefault(), "%d%%", itemChargingHistory.chargingLevelStart));
            holder.tvChargingLevelEnd.setText(String.format(Locale.getDefault(), "%d%%", itemChargingHistory.chargingLevelEnd));
            // A negative change already carries its minus sign, so only a gain gets an explicit
            // plus: 30 gives "+30%", -20 gives "-20%".
            holder.tvChargedValue.setText(String.format(Locale.getDefault(), (chargeLevelChange < 0) ? "%d%%" : "+%d%%", chargeLevelChange));
            holder.tvChargedValue.setTextColor(mActivity.getResources().getColor((chargeLevelChange < 0) ? R.color.color_prb_battery_discharging : R.color.color_green));
            holder.imgBatteryChange.setImageResource(R.drawable.ic_battery_plus);
            // A session that ended lower than it started colours both level labels as discharging,
            // matching the red change value above.
            if (itemChargingHistory.chargingLevelEnd < itemChargingHistory.chargingLevelStart) {
                holder.tvChargingLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                holder.tvChargingLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            } else {
                holder.tvChargingLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                holder.tvChargingLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            }
            holder.tvDurationCharging.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            long timeStartCharged = itemChargingHistory.timeStartRecord;
            long duration = itemChargingHistory.chargingDuration;
            holder.tvDurationCharging.setText(SystemUtils.formatDuration(duration));
            holder.tvChargingTimeStart.setText(SystemUtils.formatTime(itemChargingHistory.timeStartRecord));
            // The end time is the start plus the duration, so both fields must use the same time
            // unit.
            holder.tvChargingTimeEnd.setText(SystemUtils.formatTime(timeStartCharged + duration));
            // For a net loss, such as start 80 and end 60 (change -20), the bar shows 60 as the
            // base, 20 as the lost segment and 100 - 80 = 20 as the rest, totalling 100.
            if (chargeLevelChange < 0) {
                holder.prbChargingTime.setProgress(itemChargingHistory.chargingLevelEnd);
                holder.prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg));
                holder.prbChargingTime.setSecondaryProgress(-chargeLevelChange);
                holder.prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                holder.prbChargingTime.setThreeProgress(100 - itemChargingHistory.chargingLevelStart);
            } else {
                // For a gain, such as start 20 and end 80 (change 60), the bar shows 20 as the
                // base, 60 as the charged segment and 100 - 80 = 20 as the rest.
                holder.prbChargingTime.setProgress(itemChargingHistory.chargingLevelStart);
                holder.prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg));
                holder.prbChargingTime.setSecondaryProgress(chargeLevelChange);
                holder.prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_charging));
                holder.prbChargingTime.setThreeProgress(100 - itemChargingHistory.chargingLevelEnd);
            }
        } else {
            // Negative when the level fell: start 90 and end 70 give -20, shown as "-20%".
            int dischargingLevel = (itemChargingHistory.dischargingLevelEnd - itemChargingHistory.dischargingLevelStart);
            holder.tvChargingLevelStart.setText(String.format(Locale.getDefault(), "%d%%", itemChargingHistory.dischargingLevelStart));
            holder.tvChargingLevelEnd.setText(String.format(Locale.getDefault(), "%d%%", itemChargingHistory.dischargingLevelEnd));
            holder.tvChargedValue.setText(String.format(Locale.getDefault(), "%d%%", dischargingLevel));
            holder.tvChargedValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.tvDurationCharging.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.tvChargingLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.tvChargingLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.imgBatteryChange.setImageResource(R.drawable.ic_battery_change);
            holder.tvHistoryType.setText(R.string.used);
            long timeStartCharged = itemChargingHistory.timeStartRecord;
            long duration = itemChargingHistory.dischargingDuration;
            holder.tvDurationCharging.setText(SystemUtils.formatDuration(duration));
            holder.tvChargingTimeStart.setText(SystemUtils.formatTime(itemChargingHistory.timeStartRecord));
            holder.tvChargingTimeEnd.setText(SystemUtils.formatTime(timeStartCharged + duration));
            // Same layout as a charge loss: with start 90 and end 70 the segments are 70, abs(-20)
            // = 20 and 100 - 90 = 10. Math.abs keeps the middle segment non-negative.
            holder.prbChargingTime.setProgress(itemChargingHistory.dischargingLevelEnd);
            holder.prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg_discharging));
            holder.prbChargingTime.setSecondaryProgress(Math.abs(dischargingLevel));
            holder.prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            holder.prbChargingTime.setThreeProgress(100 - itemChargingHistory.dischargingLevelStart);
        }

        // Only the last row shows the bottom view; every other row shows just the top view.
        if (mListChargingHistory.size() == 1 || position == mListChargingHistory.size() - 1) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ChargingHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charging_history, parent, false);
        return new ChargingHistoryViewHolder(view);
    }
}
