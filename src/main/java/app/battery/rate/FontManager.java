/*
 * Supplies either the bundled Product Sans faces or the system default font to TextViews, chosen
 * by a flag stored in private shared preferences. The flag is read once at construction and again
 * on each loadPreference call. Both typefaces are loaded from assets either way.
 */
package app.battery.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {
    private boolean systemFont = false;
    private final Typeface boldTypeface;
    private final Typeface regularTypeface;
    private final SharedPreferences prefs;

    public FontManager(Context context) {
        prefs = context.getSharedPreferences("FONT_CONFIG", Context.MODE_PRIVATE);
        // The flag is read before the assets are loaded. It defaults to false, meaning use the
        // bundled fonts.
        loadPreference();
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
    }

    public Typeface getRegularTypeface() {
        // Returns null when the system font is selected, so callers must accept null as the
        // platform default.
        return systemFont ? null : regularTypeface;
    }

    public void applyBold(TextView textView) {
        // With the system font a null typeface plus a style makes TextView use the default family
        // in bold.
        if (systemFont)
            textView.setTypeface(null, Typeface.BOLD);
        else
            textView.setTypeface(boldTypeface);
    }

    public void applyRegular(TextView textView) {
        if (systemFont)
            textView.setTypeface(null, Typeface.NORMAL);
        else
            textView.setTypeface(regularTypeface);
    }

    // Carga el valor guardado de la preferencia
    public void loadPreference() {
        systemFont = prefs.getBoolean("KEY_SYSTEM_FONT", false);
    }

    // Establece la fuente del sistema
    public void setSystemFont(boolean enabled) {
        // Changes only the in-memory flag. It is not written to preferences, so the next
        // loadPreference restores the stored value.
        systemFont = enabled;
    }
}
