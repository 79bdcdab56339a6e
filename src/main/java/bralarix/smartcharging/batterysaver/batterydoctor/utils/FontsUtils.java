/*
 * Applies either the bundled Product Sans typefaces or the default system typeface to text views.
 * The choice comes from a "KEY_SYSTEM_FONT" preference read at construction. Both asset fonts are
 * loaded once up front whatever the choice.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontsUtils {
    private static final String product_sans_bold = "fonts/Product-Sans-Bold.ttf";
    private static final String product_sans_regular = "fonts/Product-Sans-Regular.ttf";
    private final Typeface productSansBold, productSansRegular;
    private final SharedPreferences mSharedPreferences;
    private boolean isSystemFont = false;

    public FontsUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences("FONT_CONFIG", Context.MODE_PRIVATE);
        // The preference is read before the fonts load; it decides which branch every setter
        // takes.
        setSystemFont();

        productSansBold = Typeface.createFromAsset(context.getAssets(), product_sans_bold);
        productSansRegular = Typeface.createFromAsset(context.getAssets(), product_sans_regular);
    }

    public Typeface getFontProductSansRegular() {
        if (isSystemFont) {
            return null;
        }
        return productSansRegular;
    }

    public void setProductSansBold(TextView textView) {
        if (isSystemFont) {
            // A null typeface with a style gives the platform default font in bold; NORMAL below
            // gives it regular.
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(productSansBold);
        }
    }

    public void setProductSansRegular(TextView textView) {
        if (isSystemFont) {
            textView.setTypeface(null, Typeface.NORMAL);
        } else {
            textView.setTypeface(productSansRegular);
        }
    }

    public void setSystemFont() {
        isSystemFont = mSharedPreferences.getBoolean("KEY_SYSTEM_FONT", false);
    }

    /**
     * Changes the choice in memory only; the preference is not written, so the no-argument
     * setSystemFont reverts to the stored value.
     */
    public void setSystemFont(boolean isSystemFont) {
        this.isSystemFont = isSystemFont;
    }
}
