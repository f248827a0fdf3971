package com.app.android.ads;

public interface AdRewardListener {
    /**
     * Called with the follow-up action and the reward type.
     */
    void fixHero(RewardedNextAction nextAction, RewardAdRewardType type);
}
