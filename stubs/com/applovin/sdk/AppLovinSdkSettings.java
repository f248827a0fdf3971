// Stand-in for AppLovin's SDK settings (ad service stand-in): the stand-in's ads play no sound and
// show no terms and privacy flow, so the settings change nothing.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public void setMuted(boolean muted) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {

        public void setPrivacyPolicyUri(Uri uri) {
        }

        public void setTermsOfServiceUri(Uri uri) {
        }

        public void setEnabled(boolean enabled) {
        }
    }
}
