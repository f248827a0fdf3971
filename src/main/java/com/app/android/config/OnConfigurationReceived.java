/*
 * Callback run on the main thread once the remote config load finishes, whether values were
 * fetched or a fallback was applied.
 */
package com.app.android.config;

public interface OnConfigurationReceived {
    void onReceived();
}
