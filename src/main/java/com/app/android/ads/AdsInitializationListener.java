package com.app.android.ads;

/**
 * Told true when the ad SDK finishes initializing, and false when ads stay off.
 */
public interface AdsInitializationListener {
    public void onInitializationCompleted(boolean status);
}
