// Stand-in for AppLovin's privacy settings (ad service stand-in): no ad is personalised here, so
// the choices change nothing.
package com.applovin.sdk;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean consent) {
    }

    public static void setDoNotSell(boolean value) {
    }
}
