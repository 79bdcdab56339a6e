// Stand-in for MPAndroidChart's pie slice (not served here): its value is the y; x is free for a tag.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(0, value);
    }
}
