package utils;

import android.content.Context;
import android.view.Window;

import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

/**
 * Theme helpers of the launch screens, over the app's own purchase check and status bar helper.
 */
public class ThemeUtils {
    private static boolean widgetMode = true;

    public static boolean isPremium(Context context) {
        return !BillingDataSource.ShowAdsPrefs.shouldShowAds(context);
    }

    public static void setStatusBarColor(Window window, int color) {
        SystemUtils.setStatusBarColor(window, color);
    }

    /** Cleared while the launcher's pin-widget dialog is up, set again when the widget screen ends. */
    public static void setWidgetMode(boolean enabled) {
        widgetMode = enabled;
    }
}
