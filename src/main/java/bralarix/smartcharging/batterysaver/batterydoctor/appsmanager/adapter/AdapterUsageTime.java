/*
 * Spinner adapter over a list of strings that inflates its own row layouts for both the closed
 * spinner and the opened drop-down. Each row's text view goes through FontManager.applyRegular
 * before its text is set from the list by position, and a supplied convertView is reused instead
 * of inflating.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.util.List;

import app.battery.rate.FontManager;

public class AdapterUsageTime extends ArrayAdapter<String> {

    /**
     * The same list handed to the ArrayAdapter superclass; getItem and both view methods read from
     * it by position.
     */
    private final List<String> mDataList;
    private final Context mContext;
    private final FontManager fontsUtils;

    public AdapterUsageTime(Context context, List<String> strings) {
        // The layout given to super is not used by the two view methods below, which inflate their
        // own.
        super(context, R.layout.item_security_question_row_spn, strings);
        this.mDataList = strings;
        this.mContext = context;
        fontsUtils = new FontManager(mContext);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // When the inflater service is unavailable the drop-down row is returned as null
            // instead of being inflated.
            if (inflater == null) {
                return null;
            }
            convertView = inflater.inflate(R.layout.item_security_question_row_spn, parent, false);
        }
        // A reused convertView must come from this same layout, since the text view is found by
        // this id.
        TextView tvTimeNItem = convertView.findViewById(R.id.row_spn_tv);
        fontsUtils.applyRegular(tvTimeNItem);
        tvTimeNItem.setText(mDataList.get(position));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The closed spinner uses the _dropdown layout and looks up its own text view id.
            convertView = inflater.inflate(R.layout.item_security_question_row_spn_dropdown, parent, false);
        }
        TextView tvTimeNItem = convertView.findViewById(R.id.row_spn_tv_dropdown);
        fontsUtils.applyRegular(tvTimeNItem);
        tvTimeNItem.setText(mDataList.get(position));

        return convertView;
    }

    /**
     * Reads straight from the stored list, matching the text the rows display.
     */
    @Override
    public String getItem(int position) {
        return mDataList.get(position);
    }
}
