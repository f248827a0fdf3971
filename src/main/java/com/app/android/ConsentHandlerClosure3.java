package com.app.android;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Shows a loaded form only while consent is still required; any other status leaves the form
 * unused.
 */
class ConsentHandlerClosure3 implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final ConsentInformation consentInformation;
    public final AndroidLauncher launcher;

    public ConsentHandlerClosure3(ConsentInformation consentInformation, AndroidLauncher androidLauncher) {
        this.consentInformation = consentInformation;
        this.launcher = androidLauncher;
    }

    @Override // com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadSuccessListener
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // 2 = consent required
        if (this.consentInformation.getConsentStatus() == 2) {
            // The dismiss listener keeps this instance so the reload reuses the same launcher and
            // consent information.
            ConsentHandlerClosure3Dismiss dismissListener = new ConsentHandlerClosure3Dismiss(this);
            consentForm.show(this.launcher, dismissListener);
        }
    }
}
