// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package adsettings;

public class AdSettings {
    private static boolean adsEnabled;

    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }
}
