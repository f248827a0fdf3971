// Part of the AppLovin MAX stand-in (ad service, not rebuilt here): what the interstitial and the
// rewarded ad share. A show reports displayed, the reward (rewarded only) and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final String adUnitId;
    private final MaxAd ad;
    MaxAdListener listener;
    private boolean ready, loading, showing, destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        ad = new MaxAd(adUnitId, format);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loading = true;
        StandInAds.post(() -> {
            loading = false;
            if (destroyed || listener == null) return;
            MaxError error = StandInAds.takeLoadError();
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * This stub ignores the activity and posts displayed and hidden back to back, while the real
     * SDK shows the ad full-screen and reports hidden only once the user closes it.
     */
    public void showAd(String placement, Activity activity) {
        if (!isReady()) {
            StandInAds.post(() -> listener.onAdDisplayFailed(ad, new MaxError(-24, 0)));
            return;
        }
        ready = false;
        showing = true;
        Log.i("MaxAd", "showing " + ad + " at " + placement);
        StandInAds.post(() -> {
            listener.onAdDisplayed(ad);
            onWatched(ad);
            showing = false;
            listener.onAdHidden(ad);
        });
    }

    /** Called between displayed and hidden. */
    void onWatched(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
