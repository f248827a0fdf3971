// Stand-in for AppLovin MAX's ad (ad service stand-in): the unit and format of a loaded ad.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.size;
    }

    @Override
    public String toString() {
        return format.label + " ad " + adUnitId;
    }
}
