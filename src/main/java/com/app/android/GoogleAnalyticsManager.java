/*
 * Sends named analytics events through one FirebaseAnalytics instance created on first use.
 * trackEvent drops blank event names on the caller's thread. It then hands off to AppExecutors,
 * which cleans the event and screen names and logs the event with the screen name as its "value"
 * parameter. Errors on either thread go to Utils.logError.
 */
package com.app.android;

import android.content.Context;
import android.os.Bundle;

import com.app.utils.AppExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleAnalyticsManager {
    /**
     * volatile works with the double-checked lock in getAnalytics, so only one instance is created
     * and every thread sees it.
     */
    private static volatile FirebaseAnalytics analytics;

    private static FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            synchronized (GoogleAnalyticsManager.class) {
                if (analytics == null) {
                    analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                }
            }
        }
        return analytics;
    }

    public static void trackEvent(Context context, String screenName, String eventName) {
        try {
            if (eventName == null || eventName.trim().isEmpty()) return;

            // The instance is fetched before the hand-off, so the context is only touched on the
            // calling thread.
            FirebaseAnalytics fa = getAnalytics(context);

            AppExecutors.run(() -> {
                try {
                    // Safe event name: letters/digits/underscore only, no spaces, max 38
                    String safeEventName = eventName.trim().replaceAll("[^a-zA-Z0-9]+", "_");
                    if (safeEventName.length() > 38) {
                        safeEventName = safeEventName.substring(0, 38);
                    }

                    // Safe param value: avoid spaces
                    String safeScreenName = (screenName == null || screenName.trim().isEmpty())
                            ? "unknown"
                            : screenName.trim().replaceAll("\\s+", "_");

                    Bundle bundle = new Bundle();
                    bundle.putString("value", safeScreenName);

                    fa.logEvent(safeEventName, bundle);
                } catch (Exception e) {
                    Utils.logError(e);
                }
            });
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public static class ScreenNames {
    }

    public static class EventNames {
    }
}
