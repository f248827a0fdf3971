package com.app.garage;

public interface RewardListener {

    /**
     * Receives the coins earned, or a negative code: -1 interstitials off, -2 no ad, -3 not
     * watched to the end, -4 ads still loading.
     */
    void getReward(int coins);
}
