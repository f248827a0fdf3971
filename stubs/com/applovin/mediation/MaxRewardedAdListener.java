// Stand-in for AppLovin MAX's rewarded listener (ad service stand-in).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
