// Stand-in for MPAndroidChart's bar entry (not served here): the app plots these as line points.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
