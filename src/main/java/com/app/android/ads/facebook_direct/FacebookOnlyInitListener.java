/*
 * Callback contract that reports, through a single boolean, whether an initialization attempt
 * succeeded.
 */
package com.app.android.ads.facebook_direct;

public interface FacebookOnlyInitListener {
    void onInitComplete(boolean success);
}
