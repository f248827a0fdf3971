/*
 * Process-wide singleton that loads, keeps ready and shows three Audience Network ad formats:
 * interstitial, rewarded video and rewarded interstitial. init stores the activity, creates the
 * retry helper and, after the SDK reports a successful start, posts a delayed load of all three
 * formats. Each format repeats the same cycle. The load method builds the ad and its listener
 * once. The refresh method drops a stale retry unless backoff still applies. The check method
 * either requests a load or posts a retry on the main-looper handler. The SDK callbacks then flip
 * the loading, showing and scheduled flags and reschedule. The show methods fall back from
 * rewarded video to rewarded interstitial to interstitial, and callers hear back through
 * FacebookOnlyAdCompleteListener. init must run first, because loads and checks dereference
 * activity and retryHelper.
 */
package com.app.android.ads.facebook_direct;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.app.android.GoogleAnalyticsManager;
import com.app.android.R;
import com.app.android.Utils;
import com.app.android.ads.AdRetryHelper;
import com.app.android.ads.AdType;
import com.app.android.ads.RewardedNextAction;
import com.app.android.config.Configs;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedInterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.concurrent.TimeUnit;

public class FacebookOnly {

    /**
     * Set by init. Used to construct ads, read ad unit ids from resources, log analytics events
     * and reach the UI thread.
     */
    private Activity activity;
    /**
     * SDK ad objects. A load method creates each one and the matching destroy method nulls it, so
     * null means "not built yet".
     */
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Each listener is built once together with its ad and passed again on every later loadAd, so
     * reloads keep reporting into the same flags.
     */
    private InterstitialAdListener interstitialListener;
    private RewardedVideoAdListener rewardedVideoListener;
    private RewardedInterstitialAdListener rewardedInterstitialListener;
    /**
     * Caller callbacks, stored just before an ad is shown. The close or dismiss callback notifies
     * the stored callback and then nulls it, so one show notifies one caller.
     */
    private FacebookOnlyAdCompleteListener interstitialCompleteListener;
    private FacebookOnlyAdCompleteListener rewardedCompleteListener;
    private FacebookOnlyAdCompleteListener rewardedInterstitialCompleteListener;
    /**
     * Every retry task and the post-init preload are posted here, so a single
     * removeCallbacksAndMessages(null) in releaseAll cancels all of them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in init. For each format it supplies a backoff delay in seconds and records load
     * failures and successes.
     */
    private AdRetryHelper retryHelper;
    private static final FacebookOnly INSTANCE = new FacebookOnly();
    /**
     * Per format: Loading means a loadAd request is in flight, Scheduled means a retry task is
     * posted, Showing means the ad is on screen, and Created means the ad and its listener have
     * been built.
     */
    private boolean interstitialLoading = false, interstitialScheduled = false, interstitialShowing = false,
            rewardedLoading = false, rewardedScheduled = false, rewardedShowing = false,
            rewardedInterLoading = false, rewardedInterScheduled = false, rewardedInterShowing = false, interstitialCreated = false, rewardedCreated = false, rewardedInterCreated = false;
    /**
     * The scheduled flag is cleared before the check runs so that the check may post a new retry.
     * The runnables are fixed instances so removeCallbacks can cancel exactly them.
     */
    private final Runnable interstitialRetryTask = () -> {
        try {
            interstitialScheduled = false;
            checkInterstitialAd();
        } catch (Exception e) {
            interstitialScheduled = false;
            Utils.logException(e);
        }
    };
    private final Runnable rewardedRetryTask = () -> {
        try {
            rewardedScheduled = false;
            checkRewardedAd();
        } catch (Exception e) {
            rewardedScheduled = false;
            Utils.logException(e);
        }
    };
    private final Runnable rewardedInterRetryTask = () -> {
        try {
            rewardedInterScheduled = false;
            checkRewardedInterAd();
        } catch (Exception e) {
            rewardedInterScheduled = false;
            Utils.logException(e);
        }
    };

    /**
     * Cancels the pending retry, destroys the SDK ad and resets every flag. Because
     * interstitialCreated becomes false, the next loadInterstitial builds a new ad and listener.
     */
    private void destroyInterstitial() {
        try {
            handler.removeCallbacks(interstitialRetryTask);
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            interstitialListener = null;
            interstitialCompleteListener = null;
            interstitialLoading = false;
            interstitialScheduled = false;
            interstitialShowing = false;
            interstitialCreated = false;
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same teardown for rewarded video; the next loadRewarded rebuilds from scratch.
     */
    private void destroyRewarded() {
        try {
            handler.removeCallbacks(rewardedRetryTask);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            rewardedVideoListener = null;
            rewardedCompleteListener = null;
            rewardedLoading = false;
            rewardedScheduled = false;
            rewardedShowing = false;
            rewardedCreated = false;
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same teardown for the rewarded interstitial; the next loadRewardedInter rebuilds from
     * scratch.
     */
    private void destroyRewardedInter() {
        try {
            handler.removeCallbacks(rewardedInterRetryTask);
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd.destroy();
                rewardedInterstitialAd = null;
            }
            rewardedInterstitialListener = null;
            rewardedInterstitialCompleteListener = null;
            rewardedInterLoading = false;
            rewardedInterScheduled = false;
            rewardedInterShowing = false;
            rewardedInterCreated = false;
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    private FacebookOnly() {
        // Private constructor to prevent instantiation

    }

    public static FacebookOnly getInstance() {
        return INSTANCE;
    }

    /**
     * Decides the next step for the interstitial. Active backoff posts a retry; a missing ad is
     * built; an idle ad that is unloaded or invalidated gets a loadAd; if a load is already in
     * flight, a watchdog retry is posted.
     */
    private void checkInterstitialAd() {
        try {
            var delay = retryHelper.getRetryDelaySeconds(AdType.fbInterstitial);
            // While the helper reports backoff, for example 30, the check only reposts itself 30
            // seconds later and touches nothing else.
            if (delay > 0) {
                handler.removeCallbacks(interstitialRetryTask);
                interstitialScheduled = true;
                handler.postDelayed(interstitialRetryTask, TimeUnit.SECONDS.toMillis(delay));
                return;
            }
            if (interstitialAd == null) {
                loadInterstitial();
            } else if (!interstitialLoading && !interstitialShowing && (!interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated())) {
                interstitialLoading = true;
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
                GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INTER_LOAD_REQ");
            } else if ((!interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) && !interstitialShowing && !interstitialScheduled) {
                scheduleInterstitialRetry(20);
            }
        } catch (Exception e) {
            // Clears the loading flag so that a thrown loadAd does not block every later load
            // attempt.
            interstitialLoading = false;
            Utils.logException(e);
        }
    }

    /**
     * Same decision sequence as checkInterstitialAd, applied to the rewarded video.
     */
    private void checkRewardedAd() {
        try {
            var delay = retryHelper.getRetryDelaySeconds(AdType.fbRewarded);
            if (delay > 0) {
                handler.removeCallbacks(rewardedRetryTask);
                rewardedScheduled = true;
                handler.postDelayed(rewardedRetryTask, TimeUnit.SECONDS.toMillis(delay));
                return;
            }
            if (rewardedVideoAd == null) {
                loadRewarded();
            } else if (!rewardedLoading && !rewardedShowing && (!rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated())) {
                rewardedLoading = true;
                rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoListener).build());
                GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_LOAD_REQ");
            } else if ((!rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated()) && !rewardedShowing && !rewardedScheduled) {
                scheduleRewardedRetry(20);
            }
        } catch (Exception e) {
            rewardedLoading = false;
            Utils.logException(e);
        }
    }

    /**
     * Same decision sequence as checkInterstitialAd, applied to the rewarded interstitial.
     */
    private void checkRewardedInterAd() {
        try {
            var delay = retryHelper.getRetryDelaySeconds(AdType.fbRewardedInter);
            if (delay > 0) {
                handler.removeCallbacks(rewardedInterRetryTask);
                rewardedInterScheduled = true;
                handler.postDelayed(rewardedInterRetryTask, TimeUnit.SECONDS.toMillis(delay));
                return;
            }
            // A missing listener is also treated as "not built", which sends control to
            // loadRewardedInter.
            if ((rewardedInterstitialAd == null || rewardedInterstitialListener == null)) {
                loadRewardedInter();
            } else if (!rewardedInterLoading && !rewardedInterShowing && (!rewardedInterstitialAd.isAdLoaded() || rewardedInterstitialAd.isAdInvalidated())) {
                rewardedInterLoading = true;
                rewardedInterstitialAd.loadAd(rewardedInterstitialAd.buildLoadAdConfig().withAdListener(rewardedInterstitialListener).build());
                GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_INTER_LOAD_REQ");
            } else if ((!rewardedInterstitialAd.isAdLoaded() || rewardedInterstitialAd.isAdInvalidated()) && !rewardedInterShowing && !rewardedInterScheduled) {
                scheduleRewardedInterRetry(20);
            }
        } catch (Exception e) {
            rewardedInterLoading = false;
            Utils.logException(e);
        }
    }

    /**
     * The delay is the larger of the helper backoff and minDelay. A backoff of 0 with minDelay 2
     * gives 2000 ms; a backoff of 30 with minDelay 20 gives 30 s. Removing the task first leaves
     * at most one copy pending.
     */
    private void scheduleInterstitialRetry(int minDelay) {
        try {
            var delay = Math.max(retryHelper.getRetryDelaySeconds(AdType.fbInterstitial), minDelay);
            handler.removeCallbacks(interstitialRetryTask);
            interstitialScheduled = true;
            handler.postDelayed(interstitialRetryTask, TimeUnit.SECONDS.toMillis(delay));
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same delay rule as scheduleInterstitialRetry, for the rewarded interstitial task.
     */
    private void scheduleRewardedInterRetry(int minDelay) {
        try {
            var delay = Math.max(retryHelper.getRetryDelaySeconds(AdType.fbRewardedInter), minDelay);
            handler.removeCallbacks(rewardedInterRetryTask);
            rewardedInterScheduled = true;
            handler.postDelayed(rewardedInterRetryTask, TimeUnit.SECONDS.toMillis(delay));
        } catch (Exception e) {
            Utils.logException(e);
        }
    }
    /**
     * Same delay rule as scheduleInterstitialRetry, for the rewarded video task.
     */
    private void scheduleRewardedRetry(int minDelay) {
        try {
            var delay = Math.max(retryHelper.getRetryDelaySeconds(AdType.fbRewarded), minDelay);
            handler.removeCallbacks(rewardedRetryTask);
            rewardedScheduled = true;
            handler.postDelayed(rewardedRetryTask, TimeUnit.SECONDS.toMillis(delay));
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * On the first call it builds the ad from the resource id and its listener, marks it created,
     * and then refreshes, which reaches checkInterstitialAd and issues loadAd. Later calls only
     * refresh.
     */
    public void loadInterstitial() {
        try {
            if (interstitialCreated) {
                refreshInterstitial();
            } else {
                interstitialAd = new InterstitialAd(activity, activity.getString(R.string.facebook_interstitial_id));
                interstitialListener = new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // Records the error code with the helper before rescheduling, so the
                            // delay read in scheduleInterstitialRetry(0) comes from the helper
                            // alone. The failure event is logged in finally, so it is sent even if
                            // this block throws.
                            retryHelper.onLoadFailed(AdType.fbInterstitial, adError.getErrorCode());
                            interstitialLoading = false;
                            interstitialShowing = false;
                            scheduleInterstitialRetry(0);
                        } catch (Exception e) {
                            Utils.logException(e);
                        } finally {
                            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "META_INTER_LOAD_FAIL" + adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // A successful load resets the helper for this format and cancels any
                        // pending retry, since the ad is now ready.
                        interstitialLoading = false;
                        retryHelper.onLoadSuccess(AdType.fbInterstitial);
                        if (interstitialScheduled) {
                            handler.removeCallbacks(interstitialRetryTask);
                            interstitialScheduled = false;
                        }
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INTER_LOADED");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        try {
                            interstitialShowing = false;
                            if (interstitialCompleteListener != null) {
                                interstitialCompleteListener.onAdComplete(AdType.Interstitial, RewardedNextAction.rewardedEarned);
                                interstitialCompleteListener = null;
                            }
                            scheduleInterstitialRetry(2);
                        } catch (Exception e) {
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // While this flag is true, checks skip reloading and showInterstitial
                        // answers at once instead of showing again.
                        interstitialShowing = true;
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INTER_SHOWN_" + ad.getPlacementId());
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                interstitialCreated = true;
                refreshInterstitial();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    public void loadRewarded() {
        try {
            if (rewardedCreated) {
                refreshRewarded();
            } else {
                rewardedVideoAd = new RewardedVideoAd(activity, activity.getString(R.string.facebook_rewarded_id));
                rewardedVideoListener = new RewardedVideoAdListener() {
                    // Belongs to the reused listener, so it is reset at each impression; otherwise
                    // a completion from an earlier show would carry over to the next one.
                    boolean rewardEarned = false;

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // Records the failure code with the helper, clears the flags and
                            // retries after the helper delay with no minimum. The event is logged
                            // in finally either way.
                            retryHelper.onLoadFailed(AdType.fbRewarded, adError.getErrorCode());
                            rewardedLoading = false;
                            rewardedShowing = false;
                            scheduleRewardedRetry(0);
                        } catch (Exception e) {
                            Utils.logException(e);
                        } finally {
                            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "META_REWARDED_LOAD_FAIL" + adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Resets the helper for this format and cancels any pending retry now that
                        // the video is ready.
                        rewardedLoading = false;
                        retryHelper.onLoadSuccess(AdType.fbRewarded);
                        if (rewardedScheduled) {
                            handler.removeCallbacks(rewardedRetryTask);
                            rewardedScheduled = false;
                        }
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_LOADED");

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // The impression marks the start of a show: it clears the reward from any
                        // previous show and blocks reloads while the video is on screen.
                        rewardEarned = false;
                        rewardedShowing = true;
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_SHOWN");

                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        try {
                            rewardedShowing = false;
                            if (rewardedCompleteListener != null) {
                                // Maps the completion flag to the caller's next action. A video
                                // closed before onRewardedVideoCompleted reports
                                // rewardedNotEarned.
                                rewardedCompleteListener.onAdComplete(AdType.Rewarded, rewardEarned ? RewardedNextAction.rewardedEarned : RewardedNextAction.rewardedNotEarned);
                                rewardedCompleteListener = null;
                            }
                            scheduleRewardedRetry(2);
                        } catch (Exception e) {
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        // Set only when the SDK reports the video played to completion; it is read
                        // when the video closes.
                        rewardEarned = true;

                    }
                };
                rewardedCreated = true;
                refreshRewarded();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    public void loadRewardedInter() {
        try {
            if (rewardedInterCreated) {
                refreshRewardedInter();
            } else {
                // Built the same way as the rewarded video: ad and listener are created once, then
                // refreshRewardedInter starts the first load.
                rewardedInterstitialAd = new RewardedInterstitialAd(activity, activity.getString(R.string.facebook_rewarded_interstitial_id));
                rewardedInterstitialListener = new RewardedInterstitialAdListener() {
                    boolean rewardEarned = false;

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // Records the failure code, clears the flags and retries after the
                            // helper delay. The failure event is logged in finally.
                            retryHelper.onLoadFailed(AdType.fbRewardedInter, adError.getErrorCode());
                            rewardedInterLoading = false;
                            rewardedInterShowing = false;
                            scheduleRewardedInterRetry(0);
                        } catch (Exception e) {
                            Utils.logException(e);
                        } finally {
                            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "META_REWARDED_INTER_LOAD_FAIL" + adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Resets the helper for this format and cancels any pending retry after a
                        // successful load.
                        rewardedInterLoading = false;
                        retryHelper.onLoadSuccess(AdType.fbRewardedInter);
                        if (rewardedInterScheduled) {
                            handler.removeCallbacks(rewardedInterRetryTask);
                            rewardedInterScheduled = false;
                        }
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_INTER_LOADED");

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Clears the previous reward and marks the ad as showing when its
                        // impression is logged.
                        rewardEarned = false;
                        rewardedInterShowing = true;
                        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_INTER_SHOWN");
                    }

                    @Override
                    public void onRewardedInterstitialCompleted() {
                        rewardEarned = true;

                    }

                    @Override
                    public void onRewardedInterstitialClosed() {
                        try {
                            rewardedInterShowing = false;
                            if (rewardedInterstitialCompleteListener != null) {
                                // Reports AdType.Rewarded, not a separate type, so callers handle
                                // this format the same way as the rewarded video.
                                rewardedInterstitialCompleteListener.onAdComplete(AdType.Rewarded, rewardEarned ? RewardedNextAction.rewardedEarned : RewardedNextAction.rewardedNotEarned);
                                rewardedInterstitialCompleteListener = null;
                            }
                            scheduleRewardedInterRetry(2);
                        } catch (Exception e) {
                            Utils.logException(e);
                        }
                    }
                };
                rewardedInterCreated = true;
                refreshRewardedInter();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Clears every task posted on the handler, including a pending post-init preload, and then
     * tears down all three formats.
     */
    public void releaseAll() {
        try {
            handler.removeCallbacksAndMessages(null);
            destroyInterstitial();
            destroyRewarded();
            destroyRewardedInter();
            interstitialLoading = false;
            interstitialShowing = false;
            interstitialScheduled = false;
            interstitialCreated = false;
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Each call replaces the activity and creates a new retry helper, which discards earlier
     * backoff state.
     */
    public void init(Activity activity, DirectAdInitListener listener) {

        this.activity = activity;
        retryHelper = new AdRetryHelper(activity);
        GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INIT_CALLED");
        try {


            // When the SDK is already started, success is reported but no preload is posted, so
            // ads load only when a load, refresh or show method is called.
            if (AudienceNetworkAds.isInitialized(activity)) {
                if (listener != null) listener.onInitResult(true);
                GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_ALREADY_INITIALIZED");

            } else {
                AudienceNetworkAds.buildInitSettings(activity)
                        .withInitListener((result) -> {
                            // The preload runs whether or not a listener was passed in.
                            try {
                                if (listener != null) listener.onInitResult(result.isSuccess());
                                // The event name combines the SDK result message with the success
                                // flag.
                                GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INIT_STATUS_" + result.getMessage() + "_" + result.isSuccess());
                                if (result.isSuccess()) {
                                    // Waits 3 seconds after successful init before loading,
                                    // rewarded first, on the class handler, so releaseAll
                                    // clears the posted loads.
                                    handler.postDelayed(() -> {
                                        try {
                                            loadRewarded();
                                            loadRewardedInter();
                                            loadInterstitial();
                                        } catch (Exception e) {
                                            Utils.logException(e);
                                        }
                                    }, 3000);
                                }
                            } catch (Exception e) {
                                Utils.logException(e);
                            }
                        })
                        .initialize();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * If a retry is pending and backoff still applies, the pending retry is kept. Otherwise the
     * retry is cancelled and the check runs at once; for example, a 20-second watchdog retry with
     * a helper delay of 0 is replaced by an immediate check.
     */
    public void refreshInterstitial() {
        try {
            if (interstitialScheduled) {
                if (retryHelper.getRetryDelaySeconds(AdType.fbInterstitial) > 0)
                    return;

                else {
                    handler.removeCallbacks(interstitialRetryTask);
                    interstitialScheduled = false;
                }
            }
            checkInterstitialAd();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same rule as refreshInterstitial, for the rewarded video.
     */
    public void refreshRewarded() {
        try {
            if (rewardedScheduled) {
                if (retryHelper.getRetryDelaySeconds(AdType.fbRewarded) > 0)
                    return;

                else {
                    handler.removeCallbacks(rewardedRetryTask);
                    rewardedScheduled = false;
                }
            }
            checkRewardedAd();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same rule as refreshInterstitial, for the rewarded interstitial.
     */
    public void refreshRewardedInter() {
        try {
            if (rewardedInterScheduled) {
                if (retryHelper.getRetryDelaySeconds(AdType.fbRewardedInter) > 0)
                    return;

                else {
                    handler.removeCallbacks(rewardedInterRetryTask);
                    rewardedInterScheduled = false;
                }
            }
            checkRewardedInterAd();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * The caller gets showInterstitialAds right away when ads are disabled, when the ad is missing
     * or not ready, or when an interstitial is already on screen. Only a shown ad defers the
     * callback to onInterstitialDismissed.
     */
    public void showInterstitial(FacebookOnlyAdCompleteListener listener) {
        try {
            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_INTER_SHOW_REQ");
            if (!Configs.isAdsEnabled()) {
                if (listener != null)
                    listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);

            } else if (!interstitialShowing) {
                // A missing ad means none has been built yet, so after answering the caller it
                // starts building and loading one.
                if (interstitialAd == null) {
                    if (listener != null)
                        listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);
                    loadInterstitial();
                } else if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                    activity.runOnUiThread(() -> {
                        try {
                            // The callback is stored inside the UI-thread task just before show,
                            // so the dismiss callback finds it.
                            interstitialCompleteListener = listener;
                            interstitialAd.show();
                        } catch (Exception e) {
                            Utils.logException(e);
                            if (listener != null)
                                listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);
                    // An ad that exists without the created flag is torn down and rebuilt; a
                    // created one is only refreshed.
                    if (!interstitialCreated) {
                        destroyInterstitial();
                        loadInterstitial();
                    } else {
                        refreshInterstitial();
                    }
                }
            } else if (listener != null)
                listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);
        } catch (Exception e) {
            Utils.logException(e);
            // Clearing the stored callback means a later dismiss cannot notify the caller a second
            // time after this catch has already notified it.
            interstitialCompleteListener = null;
            if (listener != null)
                listener.onAdComplete(AdType.Interstitial, RewardedNextAction.showInterstitialAds);
        }
    }

    /**
     * The caller gets an immediate answer when ads are disabled or a video is already on screen.
     * Otherwise, a video that is not ready hands the same callback to showRewardedInter.
     */
    public void showRewarded(FacebookOnlyAdCompleteListener listener) {
        try {
            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_SHOW_REQ");
            if (!Configs.isAdsEnabled()) {
                if (listener != null)
                    listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);
            } else if (!rewardedShowing) {
                // Falls back to the rewarded interstitial when the rewarded video is not ready
                if (rewardedVideoAd == null) {
                    // The fallback is tried first, then loading of the video starts so it can be
                    // ready next time.
                    showRewardedInter(listener);
                    loadRewarded();
                } else if (rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                    activity.runOnUiThread(() -> {
                        try {
                            // Stored on the UI thread just before show so that
                            // onRewardedVideoClosed can notify it. If show throws, the rewarded
                            // interstitial is tried instead.
                            rewardedCompleteListener = listener;
                            rewardedVideoAd.show();
                        } catch (Exception e) {
                            Utils.logException(e);
                            showRewardedInter(listener);
                        }
                    });
                } else {
                    // Shows the fallback, then either rebuilds or refreshes the video depending on
                    // the created flag.
                    showRewardedInter(listener);
                    if (!rewardedCreated) {
                        destroyRewarded();
                        loadRewarded();
                    } else
                        refreshRewarded();

                }
            } else if (listener != null)
                listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);
        } catch (Exception e) {
            Utils.logException(e);
            // Drops the stored callback before answering so that a close callback cannot report to
            // this caller again.
            rewardedCompleteListener = null;
            if (listener != null)
                listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);
        }
    }

    /**
     * The last fallback is a plain interstitial. Its callback is wrapped so the caller still sees
     * AdType.Rewarded with the interstitial's next action, so a dismissed fallback interstitial
     * reaches the caller as Rewarded with rewardedEarned.
     */
    public void showRewardedInter(FacebookOnlyAdCompleteListener listener) {
        try {
            GoogleAnalyticsManager.logEvent(activity, "META_ONLY", "FB_REWARDED_INTER_SHOW_REQ");
            if (!Configs.isAdsEnabled()) {
                if (listener != null)
                    listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);
            } else if (!rewardedInterShowing) {
                // Falls back to a plain interstitial when the rewarded interstitial is not ready
                if (rewardedInterstitialAd == null) {
                    showInterstitial((type, nextAction) -> {
                        if (listener != null) listener.onAdComplete(AdType.Rewarded, nextAction);
                    });
                    // Starts building and loading the rewarded interstitial after handing the
                    // caller to the interstitial.
                    loadRewardedInter();
                } else if (rewardedInterstitialAd.isAdLoaded() && (!rewardedInterstitialAd.isAdInvalidated())) {
                    // The callback is stored before show so that onRewardedInterstitialClosed can
                    // deliver the reward result.
                    rewardedInterstitialCompleteListener = listener;
                    rewardedInterstitialAd.show(rewardedInterstitialAd.buildShowAdConfig().withAppOrientation(6).build());
                } else {
                    showInterstitial((type, nextAction) -> {
                        if (listener != null) listener.onAdComplete(AdType.Rewarded, nextAction);
                    });

                    // Rebuilds the ad when it exists without the created flag, and otherwise only
                    // refreshes it.
                    if (!rewardedInterCreated) {
                        destroyRewardedInter();
                        loadRewardedInter();
                    } else
                        refreshRewardedInter();

                }
            } else if (listener != null)
                listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);

        } catch (Exception e) {
            Utils.logException(e);
            // Clears the stored callback so that a close callback does not notify this caller
            // after the catch has already done so.
            rewardedInterstitialCompleteListener = null;
            if (listener != null) {
                listener.onAdComplete(AdType.Rewarded, RewardedNextAction.showInterstitialAds);
            }
        }

    }

}
