/*
 * A RecyclerView adapter that shows a list of ringtone names, each with a radio-style check image,
 * and keeps a single checked item. onBindViewHolder stores each row's position in the tags of two
 * views. Both click listeners then report that position to an optional AdapterPosClickCallback and
 * move the check mark to the clicked item. The list object comes from the caller and is changed in
 * place.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.model.RingtoneItem;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.viewholder.RingtoneViewHolder;

import java.util.ArrayList;

import app.battery.rate.FontManager;

public class AdapterRingtoneList extends RecyclerView.Adapter<RingtoneViewHolder> {
    public FontManager mFontsUtils;
    private final ArrayList<RingtoneItem> mRingtoneList;
    private AdapterPosClickCallback mAdapterPosClickCallback;

    public AdapterRingtoneList(ArrayList<RingtoneItem> mRingtoneList, FontManager mFontsUtils) {
        this.mRingtoneList = mRingtoneList;
        this.mFontsUtils = mFontsUtils;
    }

    @Override
    public int getItemCount() {
        return mRingtoneList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        RingtoneItem ringtoneItem = mRingtoneList.get(position);
        // A FontManager must be supplied to the constructor, because it is used on every bind.
        mFontsUtils.applyRegular(holder.tvRingtoneName);
        holder.tvRingtoneName.setText(ringtoneItem.ringtoneName);
        holder.imgCheckBox.setImageResource(ringtoneItem.isChecked
                ? R.drawable.ic_radio_button_checked
                : R.drawable.ic_radio_button_unchecked);

        // The row position is stored in the view's tag, and the click handler parses it back. This
        // is why both listeners read the position from the tag instead of from the holder.
        holder.btnItem.setTag(position);
        holder.btnItem.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            // The callback is notified before the check moves, so at that moment the list still
            // shows the previous selection as checked.
            onItemClicked(pos);
            setItemChecked(pos);
        });

        holder.btnCheckBox.setTag(position);
        holder.btnCheckBox.setOnClickListener(view -> {
            int pos = Integer.parseInt(view.getTag().toString());
            onItemClicked(pos);
            setItemChecked(pos);
        });
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rington, parent, false);
        return new RingtoneViewHolder(view);
    }

    private void onItemClicked(int pos) {
        // With no callback set, a click only changes which item is checked.
        if (mAdapterPosClickCallback != null) {
            mAdapterPosClickCallback.onItemClicked(pos);
        }
    }

    private void setItemChecked(int pos) {
        // Only the first checked item is cleared, so one item stays checked only if no more than
        // one was checked on entry. For example, if item 2 is checked and item 4 is clicked, item
        // 2 is cleared and redrawn, then item 4 is set and redrawn.
        int posChecked = 0;
        for (RingtoneItem ringtoneItem : mRingtoneList) {
            if (ringtoneItem.isChecked) {
                ringtoneItem.isChecked = false;
                break;
            }
            posChecked++;
        }
        notifyItemChanged(posChecked);

        // If pos is the item that was already checked, it is cleared just above and checked again
        // here, so the selection stays the same.
        mRingtoneList.get(pos).isChecked = true;
        notifyItemChanged(pos);
    }

    public void setAdapterPosClickCallback(AdapterPosClickCallback adapterPosClickCallback) {
        this.mAdapterPosClickCallback = adapterPosClickCallback;
    }
}
