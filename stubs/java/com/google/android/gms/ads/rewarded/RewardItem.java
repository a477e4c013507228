// Stand-in for Google Mobile Ads' RewardItem: the game reads nothing from the reward.
package com.google.android.gms.ads.rewarded;

public class RewardItem { }
