// Stand-in for AppLovin's privacy settings (ad service stand-in): keeps what it is given.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    static boolean hasUserConsent, doNotSell;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }
}
