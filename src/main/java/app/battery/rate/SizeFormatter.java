/*
 * Turns a raw size into short text in decimal units, scaling by 1000 per step from thousands up to
 * billions. Precision drops as the scaled value grows: two decimals below 10, one below 100, none
 * from 100 on. One method returns only the number, one wraps it in a localized unit string, and
 * one returns just the unit. All three use the same thresholds, so their outputs agree for the
 * same size.
 */
package app.battery.rate;

import android.content.Context;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class SizeFormatter {

    /**
     * Example: 2,500,000 is not below 1,000,000 but is below 1e9, so it becomes 2.5, and "#.##"
     * formats it as "2.5". DecimalFormat rounds half-even.
     */
    public static String formatSizeNumber(double size) {
        String sizeString;
        DecimalFormat decimalFormat;

        if (size < 1000 * 1000) {
            size = size / 1000.0;
            if (size < 10.0) {
                // "0.##" keeps a leading zero, so 512 becomes 0.512 and is formatted as "0.51"
                // rather than ".51". The larger units use "#.##" instead.
                decimalFormat = new DecimalFormat("0.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            sizeString = decimalFormat.format(size);
        } else if (size < 1000 * 1000 * 1000) {
            size = size / (1000.0 * 1000.0);
            if (size < 10.0) {
                decimalFormat = new DecimalFormat("#.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            sizeString = decimalFormat.format(size);
        } else {
            // >= GB
            size = size / (1000.0 * 1000.0 * 1000.0);
            if (size < 10.0) {
                decimalFormat = new DecimalFormat("#.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            sizeString = decimalFormat.format(size);
        }
        // DecimalFormat uses the default locale's decimal separator. A value shown as "2,5" in
        // such a locale becomes "2.5". No grouping separators appear, because the patterns have no
        // grouping.
        return sizeString.replace(',', '.');
    }

    public static String formatSizeWithUnit(double size, Context context) {
        String sizeString;
        DecimalFormat decimalFormat;

        if (size < 1000 * 1000) {
            size = size / 1000.0;
            if (size < 10.0) {
                decimalFormat = new DecimalFormat("0.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            String str = decimalFormat.format(size);
            // The number is formatted before being inserted into the unit resource. The comma
            // replacement below then runs over the whole resulting string.
            sizeString = String.format(Locale.getDefault(), context.getString(R.string.string_kb), str);
        } else if (size < 1000 * 1000 * 1000) {
            size = size / (1000.0 * 1000.0);
            if (size < 10.0) {
                decimalFormat = new DecimalFormat("#.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            String str = decimalFormat.format(size);
            sizeString = String.format(Locale.getDefault(), context.getString(R.string.string_mb), str);
        } else {
            // >= GB
            size = size / (1000.0 * 1000.0 * 1000.0);
            if (size < 10.0) {
                decimalFormat = new DecimalFormat("#.##");
            } else if (size < 100.0) {
                decimalFormat = new DecimalFormat("#.#");
            } else {
                decimalFormat = new DecimalFormat("#");
            }
            String str = decimalFormat.format(size);
            sizeString = String.format(Locale.getDefault(), context.getString(R.string.string_gb), str);
        }
        return sizeString.replace(',', '.');
    }

    /**
     * Uses the same cut-offs as the two formatters, so the unit always matches the scaled number.
     */
    public static String getSizeUnit(double size, Context context) {
        if (size < 1000 * 1000) {
            return context.getString(R.string.string_kb_unit);
        } else if (size < 1000 * 1000 * 1000) {
            return context.getString(R.string.string_mb_unit);
        } else {
            return context.getString(R.string.string_gb_unit);
        }
    }
}
