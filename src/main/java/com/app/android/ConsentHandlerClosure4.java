package com.app.android;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Form load failures are ignored, so the reload loop in ConsentHandlerClosure3Dismiss ends here.
 */
class ConsentHandlerClosure4 implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public ConsentHandlerClosure4() {
    }

    @Override // com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadFailureListener
    public final void onConsentFormLoadFailure(FormError formError) {
    }
}
