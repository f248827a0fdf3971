/*
 * Tracks, for each ad type, the earliest time a new load is allowed, kept in its own preferences
 * file. onFail stores now plus a delay taken from Configs by error kind, and onSuccess clears that
 * time. getWaitSeconds reports the whole seconds left, or 0 when nothing is stored or the time has
 * passed. Both writes run on AppExecutors, so a read right after one may still see the old value.
 */
package com.app.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.app.android.Utils;
import com.app.android.config.Configs;
import com.app.utils.AppExecutors;
import com.applovin.mediation.MaxError;

import java.util.concurrent.TimeUnit;

public class AdRetryHelper {

    private final SharedPreferences prefs;

    public AdRetryHelper(@NonNull Context context) {
        prefs = context.getSharedPreferences("mtg_ad_retry_prefs", Context.MODE_PRIVATE);
    }

    private String getRetryKey(AdType adType) {
        // For example, Rewarded maps to "Rewarded_next_allowed".
        return adType.name() + "_next_allowed";
    }

    public long getWaitSeconds(@NonNull AdType adType) {
        try {
            long nextAllowed = prefs.getLong(getRetryKey(adType), 0);
            // Division truncates, so 2500 ms left gives 2; a missing key reads as 0, which is
            // already in the past.
            return Math.max(0, (nextAllowed - System.currentTimeMillis()) / 1000);
        } catch (Exception e) {
            Utils.logError(e);
        }
        return 0;
    }

    public void onSuccess(@NonNull AdType adType) {
        try {
            AppExecutors.run(() -> prefs.edit().remove(getRetryKey(adType)).apply());
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public void onFail(@NonNull AdType adType, @NonNull MaxError error) {
        try {
            // 204 is the no-fill error code
            long retrySeconds = error.getCode() == 204 || error.getMediatedNetworkErrorCode() == 1001 ? Configs.noFillAdLoadDelay : Configs.otherErrorAdLoadDelay;
            long nextAllowed = System.currentTimeMillis() + (retrySeconds != 0 ? TimeUnit.SECONDS.toMillis(retrySeconds) : 0);
            AppExecutors.run(() -> prefs.edit().putLong(getRetryKey(adType), nextAllowed).apply());
        } catch (Exception e) {
            Utils.logError(e);
        }
    }
}
