package com.app.android;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Runs after consent information is refreshed; loads a form only when one is available, otherwise
 * nothing further happens.
 */
class ConsentHandlerClosure implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentInformation consentInformation;
    public final AndroidLauncher launcher;

    public ConsentHandlerClosure(ConsentInformation consentInformation, AndroidLauncher androidLauncher) {
        this.consentInformation = consentInformation;
        this.launcher = androidLauncher;
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener
    public final void onConsentInfoUpdateSuccess() {
        ConsentInformation consentInformation = this.consentInformation;
        if (consentInformation.isConsentFormAvailable()) {
            AndroidLauncher androidLauncher = this.launcher;
            // Load success goes to ConsentHandlerClosure3, which decides whether to show it; load
            // failure is ignored by ConsentHandlerClosure4.
            UserMessagingPlatform.loadConsentForm(androidLauncher, new ConsentHandlerClosure3(consentInformation, androidLauncher), new ConsentHandlerClosure4());
        }
    }
}
