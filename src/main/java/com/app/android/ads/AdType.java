package com.app.android.ads;

/**
 * Ad formats; each name keys its own retry time in AdRetryHelper.
 */
public enum AdType {
    Banner,
    Interstitial,
    Rewarded;
}
