package com.app.android;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Failure to refresh consent information is ignored, so the app continues without showing any
 * form.
 */
class ConsentHandlerClosure2 implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public ConsentHandlerClosure2() {
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener
    public final void onConsentInfoUpdateFailure(FormError formError) {
    }
}
