// Stand-in for the User Messaging Platform (a consent service, not rebuilt here): consent is
// required (status 2) until the form has been shown, then obtained (status 3). Like the real one,
// it keeps the status in the app's shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation.ConsentStatus;

public class UserMessagingPlatform {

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
                // This stub ignores the parameters and never calls onFailure, while the real
                // service can fail or report consent as not required.
                if (getConsentStatus() != ConsentStatus.OBTAINED) setStatus(context, ConsentStatus.REQUIRED);
                post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public int getConsentStatus() {
                return status(context).getInt("consent_status", ConsentStatus.UNKNOWN);
            }

            @Override
            public boolean isConsentFormAvailable() {
                // Always true in this stub, while the real one reports whether a form is actually
                // available for this user.
                return true;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm()));
    }

    static void setStatus(Context context, int status) {
        status(context).edit().putInt("consent_status", status).apply();
    }

    private static SharedPreferences status(Context context) {
        return context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
