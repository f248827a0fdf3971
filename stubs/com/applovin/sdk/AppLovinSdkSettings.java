// Stand-in for AppLovin's SDK settings (ad service stand-in): keeps what it is given.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinSdkSettings {
    boolean muted;
    private final TermsAndPrivacyPolicyFlowSettings termsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        Uri privacyPolicyUri, termsOfServiceUri;
        boolean enabled;

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
        }

        public void setTermsOfServiceUri(Uri uri) {
            termsOfServiceUri = uri;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
