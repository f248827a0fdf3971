package com.app.android;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The listeners of the consent flow that AndroidLauncher starts.
 */
public class ConsentHandler {

    /**
     * Runs after consent information is refreshed; loads a form only when one is available,
     * otherwise nothing further happens.
     */
    static class InfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
        public final ConsentInformation consentInformation;
        public final AndroidLauncher launcher;

        public InfoUpdateListener(ConsentInformation consentInformation, AndroidLauncher androidLauncher) {
            this.consentInformation = consentInformation;
            this.launcher = androidLauncher;
        }

        @Override
        public final void onConsentInfoUpdateSuccess() {
            if (consentInformation.isConsentFormAvailable()) {
                // Load success goes to FormLoadListener, which decides whether to show it; load
                // failure is ignored by FormLoadFailureListener.
                UserMessagingPlatform.loadConsentForm(launcher, new FormLoadListener(consentInformation, launcher),
                        new FormLoadFailureListener());
            }
        }
    }

    /**
     * Failure to refresh consent information is ignored, so the app continues without showing any
     * form.
     */
    static class InfoUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
        @Override
        public final void onConsentInfoUpdateFailure(FormError formError) {
        }
    }

    /**
     * Shows a loaded form only while consent is still required; any other status leaves the form
     * unused.
     */
    static class FormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
        public final ConsentInformation consentInformation;
        public final AndroidLauncher launcher;

        public FormLoadListener(ConsentInformation consentInformation, AndroidLauncher androidLauncher) {
            this.consentInformation = consentInformation;
            this.launcher = androidLauncher;
        }

        @Override
        public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
            if (this.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                // The dismiss listener keeps this instance so the reload reuses the same launcher
                // and consent information.
                FormDismissListener dismissListener = new FormDismissListener(this);
                consentForm.show(this.launcher, dismissListener);
            }
        }
    }

    /**
     * Holds the load listener only to reuse its launcher and consent information when reloading.
     */
    static class FormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
        public final FormLoadListener loadListener;

        public FormDismissListener(FormLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        // Reloads the form after it is dismissed so it is shown again while consent is still
        // required
        @Override
        public final void onConsentFormDismissed(FormError formError) {
            // The form error is not checked, so a failed show also triggers a reload.
            // A fresh FormLoadListener repeats the status check, so this loop stops once consent is
            // no longer required.
            UserMessagingPlatform.loadConsentForm(loadListener.launcher,
                    new FormLoadListener(loadListener.consentInformation, loadListener.launcher),
                    new FormLoadFailureListener());
        }
    }

    /**
     * Form load failures are ignored, so the reload loop in FormDismissListener ends here.
     */
    static class FormLoadFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
        @Override
        public final void onConsentFormLoadFailure(FormError formError) {
        }
    }
}
