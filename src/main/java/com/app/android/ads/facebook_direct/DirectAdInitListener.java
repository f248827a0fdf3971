/*
 * Callback that reports whether the Audience Network SDK started successfully.
 */
package com.app.android.ads.facebook_direct;

public interface DirectAdInitListener {
    void onInitResult(boolean success);
}
