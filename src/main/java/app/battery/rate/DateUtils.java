/*
 * Formats calendar dates relative to now and gives the current time of day. Each date method
 * builds a "yyyy-MM-dd" formatter, using the default locale when the flag is true and English
 * otherwise, then shifts the device calendar by whole days before formatting.
 */
package app.battery.rate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getTwoDaysAgoDate(boolean Bool) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Bool ? Locale.getDefault() : Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -2);
        Date twoDaysAgo = cal.getTime();
        return dateFormat.format(twoDaysAgo);
    }

    /**
     * Fractional hour of the current local time, ignoring seconds; for example 14:30 gives 14 +
     * 30/60 = 14.5.
     */
    public static float getHoursOfDay() {
        // get current time
        Calendar cal = Calendar.getInstance();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        return hourOfDay + min / 60.0f;
    }

    public static String getTodayDate(boolean Bool) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Bool ? Locale.getDefault() : Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        return dateFormat.format(today);
    }

    public static String getYesterdayDate(boolean Bool) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Bool ? Locale.getDefault() : Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls month and year as needed, so on the first of a month this yields the
        // last day of the previous month.
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();
        return dateFormat.format(yesterday);
    }

}
