// Stand-in for the User Messaging Platform (a consent service, not rebuilt here): consent is
// required (status 2) until the form has been shown, then obtained (status 3).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static final int REQUIRED = 2, OBTAINED = 3;
    static int consentStatus = 0;
    public static int formsShown;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                if (consentStatus != OBTAINED) consentStatus = REQUIRED;
                post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public int getConsentStatus() {
                return consentStatus;
            }

            @Override
            public boolean isConsentFormAvailable() {
                return true;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm()));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
