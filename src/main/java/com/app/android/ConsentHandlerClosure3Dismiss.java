package com.app.android;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Holds the load listener only to reuse its launcher and consent information when reloading.
 */
class ConsentHandlerClosure3Dismiss implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentHandlerClosure3 loadListener;

    public ConsentHandlerClosure3Dismiss(ConsentHandlerClosure3 loadListener) {
        this.loadListener = loadListener;
    }

    // Reloads the form after it is dismissed so it is shown again while consent is still required
    @Override // com.google.android.ump.ConsentForm.OnConsentFormDismissedListener
    public final void onConsentFormDismissed(FormError formError) {
        // The form error is not checked, so a failed show also triggers a reload.
        ConsentHandlerClosure3 loadListener = this.loadListener;
        AndroidLauncher androidLauncher = loadListener.launcher;
        ConsentInformation consentInformation = loadListener.consentInformation;
        // A fresh ConsentHandlerClosure3 repeats the status check, so this loop stops once status
        // is no longer 2.
        UserMessagingPlatform.loadConsentForm(androidLauncher, new ConsentHandlerClosure3(consentInformation, androidLauncher), new ConsentHandlerClosure4());
    }
}
