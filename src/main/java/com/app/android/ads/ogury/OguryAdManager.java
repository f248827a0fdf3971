/*
 * Keeps one Ogury rewarded ad loaded and shows it on request, reporting the outcome through an
 * OguryAdListener. init sets privacy data and starts the SDK, and OguryStartListener then
 * schedules loadRunnable, which calls loadAd. Load errors are retried with exponential backoff. A
 * close or a show error reports to the pending listener and schedules a fresh load after five
 * seconds. Delayed work goes through one main-looper handler, and each ad callback clears that
 * handler's queue before posting again. destroy sets released, which makes init, loadAd and the
 * error, close and load callbacks return early.
 */
package com.app.android.ads.ogury;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.android.GoogleAnalyticsManager;
import com.app.android.R;
import com.app.android.Utils;
import com.app.android.config.Configs;
import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryReward;
import com.ogury.ad.OguryRewardedAd;
import com.ogury.ad.OguryRewardedAdListener;
import com.ogury.sdk.Ogury;

import java.util.concurrent.TimeUnit;

public class OguryAdManager {

    private static volatile OguryAdManager instance;

    Context context;

    private OguryRewardedAd rewardedAd;
    private OguryAdListener pendingListener;
    /**
     * Set while an SDK start retry is queued, so repeated start failures queue only one retry;
     * OguryStartListener reads and writes it.
     */
    boolean startRetryPending = false;

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from the moment a load is scheduled or requested until it loads or fails to start, so
     * showAd and loadAd don't begin a second load.
     */
    volatile boolean loading = false;
    volatile boolean released = false;
    private volatile boolean showing = false;

    private int retryCount = 0;

    /**
     * volatile plus the second check inside the lock means other threads see only a fully built
     * instance.
     */
    public static OguryAdManager getInstance() {
        if (instance == null) {
            synchronized (OguryAdManager.class) {
                if (instance == null) {
                    instance = new OguryAdManager();
                }
            }
        }
        return instance;
    }

    // Private constructor.
    private OguryAdManager() {
    }

    /**
     * Clears loading first because loadAd returns without doing anything while loading is true.
     */
    final Runnable loadRunnable = () -> {
        if (released) return;
        loading = false;
        loadAd();
    };

    // Exponential backoff: 2^n seconds, capped at 128 seconds.
    private long backoffDelay(int n) {
        // n is clamped to 7 before the power: n=1 gives 2000 ms, n=3 gives 8000 ms, and any n of 7
        // or more gives 128000 ms.
        try {
            long capped = TimeUnit.SECONDS.toMillis(128);
            return Math.min(TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(7, n))), capped);
        } catch (Exception e) {
            Utils.e(e);
        }
        return TimeUnit.SECONDS.toMillis(128);
    }


    private void loadAd() {
        try {
            if (released || loading || !Configs.isOguryEnabled()) return;

            // A loaded ad is kept for showAd; an unloaded one is detached so its callbacks stop
            // touching this manager before it is replaced.
            if (rewardedAd != null) {
                if (rewardedAd.isLoaded()) return;
                try {
                    rewardedAd.setListener(null);
                } catch (Exception ignore) {
                }
                rewardedAd = null;
            }

            loading = true;

            rewardedAd = new OguryRewardedAd(context, context.getString(R.string.ogury_rewarded_ad_id));
            rewardedAd.setListener(new OguryRewardedAdListener() {
                // Each load builds a new listener, so this flag starts false for every ad.
                boolean rewarded = false;

                @Override
                public void onAdError(OguryRewardedAd oguryRewardedAd, OguryAdError oguryAdError) {
                    try {
                        if (released) return;
                        switch (oguryAdError.getType()) {
                            case LOAD_ERROR -> {
                                // retryCount runs 1 to 7, giving delays of 2, 4, 8 up to 128
                                // seconds; onAdLoaded resets it to 0.
                                retryCount = Math.min(retryCount + 1, 7);
                                handler.removeCallbacksAndMessages(null);
                                // Kept true during the wait so showAd doesn't start a parallel
                                // load.
                                loading = true;
                                handler.postDelayed(loadRunnable, backoffDelay(retryCount));
                            }

                            case SHOW_ERROR -> {
                                showing = false;
                                // Notified once and cleared, so no later callback can report to
                                // the same caller again.
                                if (pendingListener != null) {
                                    pendingListener.onResult(0);
                                    pendingListener = null;
                                }
                                handler.removeCallbacksAndMessages(null);
                                loading = true;
                                handler.postDelayed(loadRunnable, 5000);
                            }
                        }
                    } catch (Exception e) {
                        Utils.e(e);
                    }
                }

                @Override
                public void onAdClosed(OguryRewardedAd oguryRewardedAd) {
                    try {
                        if (released) return;

                        showing = false;
                        if (pendingListener != null) {
                            // 2 only if onAdRewarded fired before the close, otherwise 1.
                            pendingListener.onResult(rewarded ? 2 : 1);
                            pendingListener = null;
                        }
                        handler.removeCallbacksAndMessages(null);
                        loading = true;
                        handler.postDelayed(loadRunnable, 5000);
                    } catch (Exception e) {
                        Utils.e(e);
                    }
                }

                @Override
                public void onAdLoaded(OguryRewardedAd oguryRewardedAd) {
                    if (released) return;
                    // Drops any queued load, since this ad is ready.
                    handler.removeCallbacksAndMessages(null);
                    retryCount = 0;
                    loading = false;
                }

                @Override
                public void onAdClicked(OguryRewardedAd oguryRewardedAd) {
                }

                @Override
                public void onAdRewarded(OguryRewardedAd oguryRewardedAd, OguryReward oguryReward) {
                    rewarded = true;
                }

                @Override
                public void onAdImpression(OguryRewardedAd oguryRewardedAd) {
                    GoogleAnalyticsManager.logEvent(context, "OGURY_AD_MANAGER", "OGURY_AD_SHOWN");
                }


            });

            rewardedAd.load();
        } catch (Exception e) {
            // Cleared so a later showAd or retry can try again.
            loading = false;
            Utils.e(e);
        }
    }


    public void destroy() {
        try {
            // Set first so callbacks arriving during teardown return early.
            released = true;
            handler.removeCallbacksAndMessages(null);

            if (rewardedAd != null) {
                try {
                    rewardedAd.setListener(null);
                } catch (Exception ignore) {
                }
                rewardedAd = null;
            }

            pendingListener = null;
            loading = false;
            showing = false;
            // Lets getInstance build a fresh manager; this object stays released.
            instance = null;
        } catch (Exception e) {
            Utils.e(e);
        }
    }

    public void init(Context context) {
        if (released) return;
        // The application context is stored so the singleton holds no reference to an activity.
        this.context = context.getApplicationContext();
        try {
            if (Configs.isOguryEnabled()) {
                Ogury.setPrivacyData(
                        this.context,
                        "us_optout",
                        false
                );

                Ogury.start(
                        this.context,
                        this.context.getString(R.string.ogury_asset_key),
                        new OguryStartListener(this)
                );
            }
        } catch (Exception e) {
            Utils.e(e);
        }
    }


    public void showAd(OguryAdListener listener) {
        try {
            GoogleAnalyticsManager.logEvent(context, "OGURY_AD_MANAGER", "OGURY_SHOW_REQUEST");
            if (released) {
                if (listener != null) listener.onResult(0);
                return;
            }

            if (!Configs.isOguryEnabled()) {
                if (listener != null) listener.onResult(0);
                return;
            }

            // A second request while an ad is on screen fails at once instead of replacing
            // pendingListener.
            if (showing) {
                if (listener != null) listener.onResult(0);
                return;
            }

            // pendingListener is stored before show so the close or show-error callback finds it.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                pendingListener = listener;
                showing = true;
                rewardedAd.show();
                return;
            }

            // With no ad ready the caller gets 0 at once and doesn't wait; a load starts unless
            // one is already pending.
            if (listener != null) listener.onResult(0);

            if (!loading) {
                loadAd();
            }
        } catch (Exception e) {
            // Resets showing so a failed show doesn't block later requests.
            showing = false;
            Utils.e(e);
        }
    }
}
