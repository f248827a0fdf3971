// Stand-in for AppLovin MAX's error (ad service stand-in). 204 is the no-fill code.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final int mediatedNetworkErrorCode;

    public MaxError(int code, int mediatedNetworkErrorCode) {
        this.code = code;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
    }

    public int getCode() {
        return code;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }
}
