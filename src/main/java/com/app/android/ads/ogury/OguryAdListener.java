package com.app.android.ads.ogury;

/**
 * Callback for one show request; it is invoked at most once per request.
 */
public interface OguryAdListener {
    // 0: not shown or failed, 1: closed without reward, 2: closed after reward
    void onResult(int result);
}
