/*
 * Request outcome; InterstitialManager also uses it to step or reset counters.
 */
package com.app.android.ads;

public enum RewardedNextAction {
    showInterstitialAds,
    rewardedEarned,
    rewardedNotEarned,
}
