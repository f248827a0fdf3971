package com.app.android.ads;

/**
 * Callback receiving a rewarded ad's next action and reward type.
 */
public interface AdRewardListener {
    void onRewardedAdResult(RewardedNextAction nextAction, RewardAdRewardType type);
}
