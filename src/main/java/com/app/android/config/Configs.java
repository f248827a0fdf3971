/*
 * Shared static ad settings, overwritten by the remote config fetch. An interstitialCount of 100
 * means interstitials are unconfigured, and an adCloseDelay of -1 means there is no close delay.
 */
package com.app.android.config;

public class Configs {
    public static boolean bannerEnabled, rewardedEnabled;
    public static int interstitialCount = 100, gameOverInterstitialCount = 100, initialAdShowingDelay = 45, betweenAdShowingDelay = 60, otherErrorAdLoadDelay = 45, noFillAdLoadDelay = 90, adCloseType = 3, adCloseDelay = 6000;
    public static boolean isAdsEnabled() {
        return bannerEnabled || rewardedEnabled || isInterstitialConfigured();
    }
    public static boolean isInterstitialConfigured() {
        return interstitialCount != 100;
    }
    public static boolean hasAdCloseDelay() {
        return adCloseDelay != -1;
    }
}
