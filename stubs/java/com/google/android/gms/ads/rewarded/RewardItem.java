/* Stand-in for Google Mobile Ads (not the real SDK): the reward handed to onUserEarnedReward. */
package com.google.android.gms.ads.rewarded;

/** The reward a user earned; the project reads none of its members. */
public interface RewardItem {
}
