/*
 * Checks that SizeFormatter gives decimal size text and that DateUtils gives day names and the
 * hour, comparing with values built from the system clock through java.util calendars.
 */
package app.battery.rate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    @Test
    public void sizesUseDecimalUnitsWithFewerDecimalsAsTheyGrow() {
        Context context = RuntimeEnvironment.getApplication();
        // The units are 1000-based, each shown with three significant digits: 45,600 gives 45.6,
        // 1,234,567 gives 1.23 and 123,456,789 gives 123.
        assertEquals("45.6", SizeFormatter.formatSizeNumber(45_600));
        assertEquals("1.23", SizeFormatter.formatSizeNumber(1_234_567));
        assertEquals("123", SizeFormatter.formatSizeNumber(123_456_789));
        assertEquals("12.3 GB", SizeFormatter.formatSizeWithUnit(12_345_678_901d, context));
        assertEquals("999 KB", SizeFormatter.formatSizeWithUnit(999_000, context));
        // Below 1000 bytes the unit stays KB, so 500 shows as 0.5 KB.
        assertEquals("0.5 KB", SizeFormatter.formatSizeWithUnit(500, context));
        assertEquals("MB", SizeFormatter.getSizeUnit(1_000_000, context));
    }

    @Test
    public void daysAreNamedFromTodayBackwards() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        assertEquals(format.format(day.getTime()), DateUtils.getTodayDate(false));
        // The same calendar steps back one day at a time, so the expected dates cross month and
        // year ends as the calendar does.
        day.add(Calendar.DATE, -1);
        assertEquals(format.format(day.getTime()), DateUtils.getYesterdayDate(false));
        day.add(Calendar.DATE, -1);
        assertEquals(format.format(day.getTime()), DateUtils.getTwoDaysAgoDate(false));
        float hours = DateUtils.getHoursOfDay();
        // Only the integer part of the fractional hour is compared with the hour of the day.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), (int) hours);
    }
}
