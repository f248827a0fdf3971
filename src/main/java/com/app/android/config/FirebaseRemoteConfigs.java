/*
 * Loads ad settings from Firebase Remote Config into the static fields of Configs, then signals
 * the caller. fetchRemoteConfig reads the last stored fetch interval and applies it along with the
 * bundled defaults. It then fetches and activates, and copies either the TV or the smartphone ad
 * values into Configs. Each path ends by calling deliverConfigurationResult, which runs the
 * callback on the main thread and stores the interval for the next fetch. If loading the defaults
 * or the fetch fails or is cancelled, a fallback is applied instead: ads off on TV, and ads on
 * with counts of 1 on smartphones.
 */
package com.app.android.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.android.Constants;
import com.app.android.R;
import com.app.android.Utils;
import com.app.utils.AppExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.atomic.AtomicLong;

public class FirebaseRemoteConfigs {

    /**
     * Fallback after a failed or cancelled defaults load or fetch. On TV, resetConfigs turns all
     * ads off. Other devices enable banner and rewarded ads and set both interstitial counts to 1.
     * The delay and close fields keep their current values.
     */
    private static void applyConfigFallback(boolean isTV) {
        if (isTV) {
            resetConfigs();
        } else {
            Configs.bannerEnabled = true;
            Configs.rewardedEnabled = true;
            Configs.interstitialCount = 1;
            Configs.gameOverInterstitialCount = 1;
        }
    }

    /**
     * Restores the no-ads state: with interstitialCount back at 100 and both flags false,
     * Configs.isAdsEnabled() returns false.
     */
    private static void resetConfigs() {
        Configs.bannerEnabled = false;
        Configs.rewardedEnabled = false;
        Configs.interstitialCount = 100;
        Configs.gameOverInterstitialCount = 100;
    }

    public static void fetchRemoteConfig(Context context, boolean isTV, OnConfigurationReceived onConfigurationReceived) {
        try {
            // Read before any Firebase call so the failure paths below can still deliver and
            // re-store this same interval.
            final long fetchInterval = getFetchIntervalSeconds(context);
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Firebase serves cached values instead of contacting the server when the last fetch
            // is newer than this many seconds.
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(fetchInterval);
            firebaseRemoteConfig.setConfigSettingsAsync(builder.build());
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).
                    addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            // The failure and cancel listeners below apply the fallback and
                            // deliver the result, keeping the stored interval.
                            Utils.logError(new Exception("FirebaseRemoteConfig.setDefaultsAsync() failed."));
                        } else {
                            try {
                                // AtomicLong lets the lambda replace the interval. It keeps the
                                // stored value unless config_fetch_interval is read, so an
                                // exception before that line still delivers the old interval.
                                final AtomicLong remoteFetchInterval = new AtomicLong(fetchInterval);
                                firebaseRemoteConfig.fetchAndActivate()
                                        .addOnCompleteListener(fetchTask -> {
                                            // A failed or cancelled fetch is delivered by the
                                            // failure and cancel listeners below.
                                            if (!fetchTask.isSuccessful()) return;
                                            try {
                                                if (isTV) {
                                                    // A remote value of 74 turns all TV ads off; any
                                                    // other value copies the four TV ad settings.
                                                    if ((int) firebaseRemoteConfig.getLong("tv_ads_disabled_app_version") == 74) {
                                                        resetConfigs();
                                                    } else {
                                                        Configs.bannerEnabled = firebaseRemoteConfig.getBoolean("tv_banner");
                                                        Configs.rewardedEnabled = firebaseRemoteConfig.getBoolean("tv_rewarded");
                                                        Configs.interstitialCount = (int) firebaseRemoteConfig.getLong("tv_interstitial_count");
                                                        Configs.gameOverInterstitialCount = (int) firebaseRemoteConfig.getLong("tv_gameover_interstitial_count");
                                                    }
                                                } else {
                                                    // Same check, made against the smartphone key.
                                                    if ((int) firebaseRemoteConfig.getLong("smartphone_ads_disabled_app_version") == 74) {
                                                        resetConfigs();
                                                    } else {
                                                        Configs.bannerEnabled = firebaseRemoteConfig.getBoolean("smartphone_banner");
                                                        Configs.rewardedEnabled = firebaseRemoteConfig.getBoolean("smartphone_rewarded");
                                                        Configs.interstitialCount = (int) firebaseRemoteConfig.getLong("smartphone_fullscreen_interval");
                                                        Configs.gameOverInterstitialCount = (int) firebaseRemoteConfig.getLong("smartphone_fullscreen_game_over_interval");
                                                    }
                                                }
                                                // These delay and close settings are read from the
                                                // same keys whatever the device type.
                                                Configs.adCloseDelay = (int) firebaseRemoteConfig.getLong("tv_ad_close_delay");
                                                Configs.adCloseType = (int) firebaseRemoteConfig.getLong("tv_applovin_ad_close_type");
                                                Configs.noFillAdLoadDelay = (int) firebaseRemoteConfig.getLong("no_fill_next_ad_load_delay");
                                                Configs.otherErrorAdLoadDelay = (int) firebaseRemoteConfig.getLong("other_error_next_ad_load_delay");
                                                Configs.initialAdShowingDelay = (int) firebaseRemoteConfig.getLong("initial_ad_showing_delay_second");
                                                Configs.betweenAdShowingDelay = (int) firebaseRemoteConfig.getLong("between_ad_showing_delay_second");
                                                remoteFetchInterval.set(firebaseRemoteConfig.getLong("config_fetch_interval"));
                                            } catch (Exception e) {
                                                Utils.logError(e);
                                            } finally {
                                                // Delivery sits in finally, so the caller is
                                                // signalled even if reading a value throws. Any
                                                // values assigned before the exception stay set.
                                                deliverConfigurationResult(context, remoteFetchInterval.get(), onConfigurationReceived);
                                            }
                                        }).addOnFailureListener(e -> {
                                            applyConfigFallback(isTV);
                                            deliverConfigurationResult(context, fetchInterval, onConfigurationReceived);
                                        }).addOnCanceledListener(() -> {
                                            applyConfigFallback(isTV);
                                            deliverConfigurationResult(context, fetchInterval, onConfigurationReceived);
                                        });

                            } catch (Exception e) {
                                Utils.logError(e);
                                // No fallback is applied here, so Configs keeps whatever values it
                                // held before.
                                deliverConfigurationResult(context, fetchInterval, onConfigurationReceived);
                            }
                        }
                    }).addOnFailureListener(e -> {
                        applyConfigFallback(isTV);
                        deliverConfigurationResult(context, fetchInterval, onConfigurationReceived);
                    }).addOnCanceledListener(() -> {
                        applyConfigFallback(isTV);
                        deliverConfigurationResult(context, fetchInterval, onConfigurationReceived);
                    });
        } catch (Exception e) {
            Utils.logError(e);
            // A synchronous failure delivers the default interval of 1800 seconds rather than the
            // stored one.
            deliverConfigurationResult(context, 1800, onConfigurationReceived);
        }
    }

    /**
     * Returns the stored interval in seconds, or 1800 when nothing is stored or the value is not a
     * number. For example, a stored "3600" gives 3600, while "abc" makes parseLong throw and gives
     * 1800.
     */
    private static long getFetchIntervalSeconds(Context context) {
        final long defaultInterval = 1800;  // 30 minutes in seconds
        try {
            String storedValue = Utils.getStorageValue(context, Constants.Storage.FIREBASE_CONFIG_FETCH_INTERVAL);
            if (TextUtils.isEmpty(storedValue)) {
                return defaultInterval;
            }

            return Long.parseLong(storedValue);
        } catch (Exception e) {
            Utils.logError(e);
            return defaultInterval;
        }
    }

    private static void deliverConfigurationResult(Context context, long fetchInterval, OnConfigurationReceived onConfigurationReceived) {
        try {
            if (onConfigurationReceived != null) {
                try {
                    // Off the main thread the callback is posted to the main looper, so in both
                    // branches it runs on the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(onConfigurationReceived::onReceived);
                    } else {
                        onConfigurationReceived.onReceived();
                    }
                } catch (Exception e) {
                    Utils.logError(e);
                }
            }
        } finally {
            // In finally so the interval is stored even if the callback throws; the write is
            // handed to AppExecutors.run rather than done inline.
            AppExecutors.run(() -> Utils.setStorageValue(context, Constants.Storage.FIREBASE_CONFIG_FETCH_INTERVAL, String.valueOf(fetchInterval)));
        }
    }

}
