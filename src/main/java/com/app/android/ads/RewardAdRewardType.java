/*
 * Purpose of a rewarded request, echoed back with its result.
 */
package com.app.android.ads;

public enum RewardAdRewardType {
    EARN_COIN,
    FIX_CAR
}
