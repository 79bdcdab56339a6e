/*
 * Holds three rewarded-ad callbacks: load, user-earned reward and full-screen content. The load
 * callback attaches the full-screen callback to each new ad and stores the ad in the owning
 * RewardedAdLoader. getLoadCallback and getRewardListener return the same instances on every call.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.i_2;

public class RewardedEventHandler extends AdEventHandler {
    private final i_2 listenerTarget;
    private final RewardedAdLoader rewardedLoader;

    private final RewardedAdLoadCallback loadCallback =
            new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    i_2 listener = listenerTarget;
                    // The full-screen callback goes on before setLoadedAd, so the ad the loader
                    // holds already carries it.
                    rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                    rewardedLoader.setLoadedAd(rewardedAd);

                    if (adLoadListener != null) {
                    }
                }
            };

    private final OnUserEarnedRewardListener rewardListener =
            new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                }
            };

    /**
     * Declared after loadCallback but read only when onAdLoaded runs, after the handler is
     * constructed, so it is set by then.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {};

    public RewardedEventHandler(i_2 listenerTarget, RewardedAdLoader loader) {
        this.listenerTarget = listenerTarget;
        this.rewardedLoader = loader;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public OnUserEarnedRewardListener getRewardListener() {
        return rewardListener;
    }
}
