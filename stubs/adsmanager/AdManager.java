// Stand-in for the ad and consent service that the launch screens were built on (not served here): no ad
// is ever shown, and every request ends at once in the path that lets the caller move on.
package adsmanager;

import ads.InterstitialLoader;

public class AdManager {
    private static AdManager instance;
    public final InterstitialLoader interstitialLoader = new InterstitialLoader();

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }
}
