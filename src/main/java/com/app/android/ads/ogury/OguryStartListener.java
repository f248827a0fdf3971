/*
 * Receives the Ogury SDK start result for an OguryAdManager: a failure queues one retry of init
 * after 20 seconds, and a success schedules the first ad load after 5 seconds.
 */
package com.app.android.ads.ogury;

import com.ogury.core.OguryError;
import com.ogury.sdk.OguryOnStartListener;

class OguryStartListener implements OguryOnStartListener {

    final OguryAdManager adManager;

    OguryStartListener(OguryAdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onFailed(OguryError oguryError) {
        if (adManager.released || adManager.startRetryPending) return;
        adManager.startRetryPending = true;
        adManager.handler.postDelayed(() -> adManager.init(adManager.context), 20000);
    }

    @Override
    public void onStarted() {
        if (adManager.released) return;
        adManager.startRetryPending = false;
        // Set before posting so showAd doesn't start its own load during the wait.
        adManager.loading = true;
        adManager.handler.postDelayed(adManager.loadRunnable, 5000);
    }
}
