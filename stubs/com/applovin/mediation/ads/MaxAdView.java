// Stand-in for AppLovin MAX's banner view (ad service, not rebuilt here): a real View whose loads
// fill, or fail when a test asked for it.
package com.applovin.mediation.ads;

import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(StandInAds.applicationContext());
        this.adUnitId = adUnitId;
        ad = new MaxAd(adUnitId, format);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty: this stub never reloads by itself, unlike the real view.
     */
    public void startAutoRefresh() {
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (destroyed || listener == null) return;
            MaxError error = StandInAds.takeLoadError();
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
