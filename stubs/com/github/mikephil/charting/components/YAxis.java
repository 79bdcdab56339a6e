// Stand-in for MPAndroidChart's y axis (not served here): the left one is drawn, with its labels at
// the left edge; a zero line is drawn when asked for.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean drawZeroLine;
    private boolean gridBehindData = true;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    /** Grid lines under the data (true) or over it. */
    public void setDrawGridLinesBehindData(boolean enabled) {
        gridBehindData = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public boolean isDrawGridLinesBehindDataEnabled() {
        return gridBehindData;
    }
}
