/*
 * Shows BatteryTip rows in a RecyclerView with two layouts. A row whose header is not null uses
 * the header layout and shows only the header text. Any other row uses the entry layout, with an
 * icon chosen by its type, a bold title and a regular description. The adapter keeps the caller's
 * list by reference and reads it by position for every count, type and bind. Changes to that list
 * show only after the usual adapter notify calls.
 */
package tiplist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.battery.rate.FontManager;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/**
 * The battery tips list: each header row, then its entries marked by their kind.
 */
public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns them and onCreateViewHolder picks the layout from
     * them.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ENTRY = 1;
    /** The mark of an entry, by its type. */
    private static final int[] TYPE_MARKS = {R.drawable.ic_tip_general, R.drawable.ic_tip_do, R.drawable.ic_tip_avoid};
    private final List<BatteryTip> tips;
    private final FontManager fontManager;

    public TipAdapter(List<BatteryTip> tips, FontManager fontManager) {
        this.tips = tips;
        this.fontManager = fontManager;
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header field decides the layout; type, title and description are ignored for
        // header rows.
        return tips.get(position).header != null ? VIEW_HEADER : VIEW_ENTRY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_HEADER ? R.layout.item_tip_header : R.layout.item_tip;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. No
        // views are cached, so onBindViewHolder looks them up on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For an entry row, type indexes TYPE_MARKS, so it must be 0, 1 or 2, or the bind throws.
        BatteryTip tip = tips.get(position);
        View row = holder.itemView;
        // Header rows bind only the header text and return before any of the entry views are
        // looked up.
        if (tip.header != null) {
            TextView header = row.findViewById(R.id.tv_tip_header);
            fontManager.applyBold(header);
            header.setText(tip.header);
            return;
        }
        ((ImageView) row.findViewById(R.id.img_tip_type)).setImageResource(TYPE_MARKS[tip.type]);
        TextView title = row.findViewById(R.id.tv_tip_title);
        TextView description = row.findViewById(R.id.tv_tip_desc);
        // Fonts are reapplied on every bind because holders are recycled between rows.
        fontManager.applyBold(title);
        fontManager.applyRegular(description);
        title.setText(tip.title);
        description.setText(tip.description);
    }
}
