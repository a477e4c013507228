// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: load events, each doing nothing unless overridden.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() { }

    public void onRewardedAdFailedToLoad(int errorCode) { }
}
