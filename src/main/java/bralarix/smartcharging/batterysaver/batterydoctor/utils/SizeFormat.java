/*
 * Formats byte counts with decimal units: values below one million are shown in thousands, values
 * below one billion in millions, and larger values in billions. Each value keeps two decimals
 * below 10, one decimal below 100 and none above that, and trailing zeros are dropped. sizeFormat
 * returns only the number, and sizeFormatWithUnit puts it into a localized unit string.
 * sizeUnitFormat returns just the unit using the same thresholds, so the number and unit match.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.content.Context;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class SizeFormat {

    /**
     * For example, 1,234,567 is below 1E09, so it becomes 1.234567 millions; that is below 10, and
     * "#.##" gives "1.23". Negative input falls into the first branch.
     */
    public static String sizeFormat(double size){

        String finalStr;

        if(size < 1E06){
            double value = size / 1000.0;
            if(value < 10.0){
                finalStr = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                finalStr = new DecimalFormat("#.#").format(value);
            } else {
                finalStr = new DecimalFormat("#").format(value);
            }
        } else if(size < 1E09){
            double value = size / 1E06;
            if(value < 10.0){
                finalStr = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                finalStr = new DecimalFormat("#.#").format(value);
            } else {
                finalStr = new DecimalFormat("#").format(value);
            }
        } else {
            double value = size / 1E09;
            if(value < 10.0){
                finalStr = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                finalStr = new DecimalFormat("#.#").format(value);
            } else {
                finalStr = new DecimalFormat("#").format(value);
            }
        }

        // DecimalFormat follows the default locale, which may use a comma as the decimal
        // separator; the replace forces a dot.
        return finalStr.replace(',', '.');

    }

    public static String sizeFormatWithUnit(double size, Context context){
        String finalStr;

        if(size < 1E06){
            double value = size / 1000.0;
            String str;
            if(value < 10.0){
                str = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                str = new DecimalFormat("#.#").format(value);
            } else {
                str = new DecimalFormat("#").format(value);
            }
            // The resource string is used as a format pattern, with the number text as its only
            // argument.
            finalStr = String.format(Locale.getDefault(), context.getString(R.string.string_kb), str);
        } else if(size < 1E09){
            double value = size / 1E06;
            String str;
            if(value < 10.0){
                str = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                str = new DecimalFormat("#.#").format(value);
            } else {
                str = new DecimalFormat("#").format(value);
            }
            finalStr = String.format(Locale.getDefault(), context.getString(R.string.string_mb), str);
        } else {
            double value = size / 1E09;
            String str;
            if(value < 10.0){
                str = new DecimalFormat("#.##").format(value);
            } else if (value < 100.0){
                str = new DecimalFormat("#.#").format(value);
            } else {
                str = new DecimalFormat("#").format(value);
            }
            finalStr = String.format(Locale.getDefault(), context.getString(R.string.string_gb), str);
        }

        // Here the replace runs on the whole formatted string, including the unit text taken from
        // the resource.
        return finalStr.replace(',', '.');
    }

    /**
     * Uses the same thresholds as the formatters; for example, 45,600 bytes gives the KB unit,
     * matching a number shown as "45.6".
     */
    public static String sizeUnitFormat(double size, Context context){

        if(size < 1E06){
            return context.getString(R.string.string_kb_unit);
        } else if(size < 1E09){
            return context.getString(R.string.string_mb_unit);
        } else {
            return context.getString(R.string.string_gb_unit);
        }

    }

}
