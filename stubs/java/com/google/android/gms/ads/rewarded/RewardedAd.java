// Stand-in for Google Mobile Ads' RewardedAd: every load succeeds, every show is watched to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** Callbacks are posted to the main looper, so they run when it runs. */
public class RewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, String adUnitId) { }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        mainHandler.post(callback::onRewardedAdLoaded);
    }

    /** Reports opened, reward earned, then closed. */
    public void show(Activity activity, RewardedAdCallback callback) {
        mainHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
