// Stand-in for MPAndroidChart's chart data (not served here): the data sets one chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets = new ArrayList<>();

    protected ChartData(List<T> dataSets) {
        this.dataSets.addAll(dataSets);
    }

    public void addDataSet(T dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    /** Drops every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
