/*
 * Keeps the banner listener target, the owning BannerAdLoader and one AdListener created with the
 * handler; getAdListener returns that same instance on every call.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.unity3d.scar.adapter.common.g_2;

public class BannerEventHandler extends AdEventHandler {
    private final g_2 listenerTarget;
    private final BannerAdLoader bannerLoader;

    private final AdListener adListener = new AdListener() {};

    public BannerEventHandler(g_2 listenerTarget, BannerAdLoader bannerLoader) {
        this.listenerTarget = listenerTarget;
        this.bannerLoader = bannerLoader;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
