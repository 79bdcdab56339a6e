// Stand-in for MPAndroidChart (not served here): a list of entries with its colours. Labels only
// name a set in a legend, which this stand-in does not draw.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    protected DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** The colour of the entry at index, the colours taken in turn. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
