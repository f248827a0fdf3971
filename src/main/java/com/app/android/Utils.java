/*
 * Static helpers shared by the launcher and the ad code: dp-to-pixel conversion, string storage,
 * Crashlytics error reporting, TV and network detection, and the Play in-app review flow. Reads
 * and writes go to the file named by Constants.Storage.PREF_NAME_MTG_TV, keyed by each enum
 * constant's name. Most methods catch exceptions, fall back to a default (an empty string, false,
 * or true for the network check) and route the error through logError.
 */
package com.app.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.app.utils.AppExecutors;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Utils {
	public static int dpToPx(int dp) {
		// Uses the system display density, so no Context is needed. The cast truncates: 3 dp at
		// density 2.625 is 7.875, which becomes 7 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static String getStorageValue(Context context, Constants.Storage key) {
		try {
			SharedPreferences sharedPref = context.getSharedPreferences(Constants.Storage.PREF_NAME_MTG_TV.name(), Context.MODE_PRIVATE);
			// A missing key reads as an empty string, and stored values come back trimmed.
			return sharedPref.getString(key.name(), "").trim();
		} catch (Exception e) {
			Utils.logError(e);
			return "";
		}
	}

	public static void logError(Throwable e) {
		// Recording is queued on AppExecutors, so callers return before Crashlytics sees the
		// exception.
		AppExecutors.run(() -> {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {
                ignored.fillInStackTrace();
            }
        });
	}

	public static boolean isTelevision(Context context) {
        try {
            // Masks uiMode down to its type bits and compares them with the television type; any
            // exception gives false.
            return (context.getApplicationContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        }
		catch (Exception e) {

        }
        return false;
    }

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) return false;

			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork == null) return false;

			NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
			if (networkCapabilities == null) return false;

			// Check for connectivity types
			return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
					networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
					networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
					networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
					networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
		} catch (Exception e) {
			logError(e);
		}
		// Reached only after an exception was caught, so a failed check reports the network as
		// available.
		return true;
	}

	public static void requestInAppReview(AndroidLauncher activity) {
		// The whole flow is skipped when there is no network.
		if (activity == null || !isNetworkAvailable(activity)) return;

		activity.runOnUiThread(() -> {
			try {
				ReviewManager manager = ReviewManagerFactory.create(activity);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				// Only a successful request launches the review flow; a failed request ends
				// without an event.
				request.addOnCompleteListener(task -> {
					try {
						if (task.isSuccessful()) {

							ReviewInfo reviewInfo = task.getResult();
							Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
							flow.addOnCompleteListener(task3 -> {
								try {
									// The event name records whether the launch task succeeded,
									// e.g. IN_APP_REVIEW_true.
									GoogleAnalyticsManager.trackEvent(activity, "GAME_SCREEN", "IN_APP_REVIEW_" + task3.isSuccessful());
								} catch (Exception e) {
									logError(e);
								}
							});
						}
					} catch (Exception e) {
						logError(e);
					}
				});
			} catch (Exception e) {
				logError(e);
			}
		});
	}

	public static void setStorageValue(Context context, Constants.Storage key, String value) {
		try {
			SharedPreferences sharedPref = context.getSharedPreferences(Constants.Storage.PREF_NAME_MTG_TV.name(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(key.name(), value);
			// apply writes to disk in the background, so a read right after this returns the new
			// value from memory while the file write may still be pending.
			editor.apply();
		} catch (Exception e) {
			Utils.logError(e);
		}
	}
}
