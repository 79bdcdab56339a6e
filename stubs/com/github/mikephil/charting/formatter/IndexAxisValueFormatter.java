// Stand-in for MPAndroidChart's axis formatter (not served here): the app subclasses it and
// overrides getFormattedValue.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
}
