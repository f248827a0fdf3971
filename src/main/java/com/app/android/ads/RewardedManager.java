/*
 * Requests from showRewardedAdToEarnCoin and showRewardedAdToFixCar go through
 * showRewardedAdInternal. It posts the show to the main looper, claims isShowingRewarded and
 * records the request's reward type. onAdHidden or onAdDisplayFailed then reports the result for
 * that type and clears it, while a request that cannot show gets showInterstitialAds at once.
 * Loads are guarded by isAdLoading, by the SDK's own loading and ready state, and by the wait from
 * AdRetryHelper, and one main-looper Handler carries both retries and shows. createRewardedAd must
 * run first; until then, requests get showInterstitialAds and loads do nothing.
 */
package com.app.android.ads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.app.android.AndroidLauncher;
import com.app.android.GoogleAnalyticsManager;
import com.app.android.R;
import com.app.android.Utils;
import com.app.android.config.Configs;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the MAX rewarded ad. It reports each show request once through onRewardedAdResult and
 * reloads with backoff.
 */
public class RewardedManager implements MaxRewardedAdListener {
    private MaxRewardedAd rewardedAd;
    /**
     * Set only by onUserRewarded and cleared when a show starts, so it describes the current show.
     */
    private boolean isRewardEarned = false;
    final AdRewardListener listener;
    final AndroidLauncher context;
    private final AdRetryHelper retryHelper;
    private final Handler retryHandler;
    /**
     * Sentinel for scheduleAdLoad that means post the load at once.
     */
    private static final int LOAD_IMMEDIATELY = -1;
    private boolean isAdLoading = false;
    /**
     * Claimed with compareAndSet when a show starts. It is released by hide, display failure,
     * destroy or an error in the show task, so only one rewarded show runs at a time.
     */
    private final AtomicBoolean isShowingRewarded = new AtomicBoolean(false);
    /**
     * Type of the request whose ad is on screen. Null means no result is pending, so the hide and
     * display-failed callbacks report nothing.
     */
    private RewardAdRewardType adRewardType;

    public RewardedManager(AndroidLauncher context, AdRewardListener listener) {
        this.context = context;
        this.listener = listener;

        retryHelper = new AdRetryHelper(context);
        retryHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces pending tasks, including a posted show, with one load. The load runs after the
     * largest of the helper's wait, the given seconds and Configs.otherErrorAdLoadDelay, or at
     * once for LOAD_IMMEDIATELY.
     */
    private void scheduleAdLoad(int errorDelaySeconds) {
        try {
            retryHandler.removeCallbacksAndMessages(null);
            if (errorDelaySeconds == LOAD_IMMEDIATELY) {
                retryHandler.post(delayedLoadRunnable);
                return;
            }
            long extraDelay = Math.max(retryHelper.getWaitSeconds(AdType.Rewarded), errorDelaySeconds);
            extraDelay = Math.max(extraDelay, Configs.otherErrorAdLoadDelay);
            retryHandler.postDelayed(delayedLoadRunnable, TimeUnit.SECONDS.toMillis(extraDelay));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private final Runnable delayedLoadRunnable = this::loadRewardedAd;

    public void createRewardedAd() {
        try {
            // The instance is fetched by ad unit id, and the listener is set to this before the
            // first load.
            rewardedAd = MaxRewardedAd.getInstance(context.getString(R.string.applovin_rewarded_id));
            rewardedAd.setListener(this);
            loadRewardedAd();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public void destroyRewardedAd() {
        try {
            retryHandler.removeCallbacksAndMessages(null);
            isAdLoading = false;
            // Also releases the show claim, so a later request can take it.
            isShowingRewarded.set(false);
            if (rewardedAd != null) {
                rewardedAd.destroy();
                rewardedAd = null;
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        isAdLoading = false;
        retryHelper.onSuccess(AdType.Rewarded);
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        try {
            retryHelper.onFail(AdType.Rewarded, error);
            isAdLoading = false;
            scheduleAdLoad(Configs.otherErrorAdLoadDelay);
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            // Sends two events, one with the mediated network's code and one with MAX's own code.
            GoogleAnalyticsManager.trackEvent(context, "REWARDED_MANAGER", "REWARDED_LOAD_FAIL" + error.getMediatedNetworkErrorCode());
            GoogleAnalyticsManager.trackEvent(context, "REWARDED_MANAGER", "REWARDED_LOAD_FAILMAX" + error.getCode());
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {
        GoogleAnalyticsManager.trackEvent(context, "REWARDED_MANAGER", "REWARDED_AD_SHOWN");
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError error) {
        // The ad never appeared, so the request gets showInterstitialAds instead of a reward
        // result, and the reload waits at least Configs.otherErrorAdLoadDelay.
        try {
            isShowingRewarded.set(false);
            if (adRewardType != null && listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, adRewardType);
            }
            adRewardType = null;
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            scheduleAdLoad(Configs.otherErrorAdLoadDelay);
        }
    }

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {}

    @Override
    public void onAdHidden(@NonNull MaxAd maxAd) {
        try {
            isShowingRewarded.set(false);
            if (adRewardType != null && listener != null) {
                // onUserRewarded, when it runs, sets isRewardEarned before the ad is hidden, so
                // this reports earned or not earned correctly.
                listener.onRewardedAdResult(isRewardEarned ? RewardedNextAction.rewardedEarned : RewardedNextAction.rewardedNotEarned, adRewardType);
            }
            adRewardType = null;
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            // Ngay lập tức load lại Rewarded Ad khi ads bị đóng sau khi show
            scheduleAdLoad(LOAD_IMMEDIATELY);
        }
    }

    @Override
    public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
        isRewardEarned = true;
    }

    /**
     * Rewarded + Interstitial
     **/

    public void showRewardedAdToEarnCoin() {
        try {
            // Clears any reward type left from an earlier request before a new show starts; the
            // type of an ad still on screen stays, so its reward is reported.
            if (!isShowingRewarded.get()) adRewardType = null;
            // When rewarded ads are disabled, the caller gets showInterstitialAds at once; an
            // exception on this path also falls back to that.
            if (Configs.rewardedEnabled) {
                showRewardedAdInternal(RewardAdRewardType.EARN_COIN);
            } else if (listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, RewardAdRewardType.EARN_COIN);
            }
        } catch (Exception e) {
            Utils.logError(e);
            if (listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, RewardAdRewardType.EARN_COIN);
            }
        }
    }

    /**
     * Same flow as showRewardedAdToEarnCoin, with the FIX_CAR type.
     */
    public void showRewardedAdToFixCar() {
        try {
            if (!isShowingRewarded.get()) adRewardType = null;
            if (Configs.rewardedEnabled) {
                showRewardedAdInternal(RewardAdRewardType.FIX_CAR);
            } else if (listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, RewardAdRewardType.FIX_CAR);
            }
        } catch (Exception e) {
            Utils.logError(e);
            if (listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, RewardAdRewardType.FIX_CAR);
            }
        }
    }

    private void showRewardedAdInternal(RewardAdRewardType rewardAdType) {
        try {
            // Readiness is checked here so the caller can be answered at once, and checked again
            // in the posted task.
            if (rewardedAd != null && rewardedAd.isReady()) {
                // The posted task below checks the ad and the activity again, because either may
                // change before it runs; the request state is set only when its ad is shown.
                retryHandler.post(() -> {
                    try {
                        if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                            if (rewardedAd != null && rewardedAd.isReady()) {
                                // Another show holds the flag: this request gets
                                // showInterstitialAds, and the on-screen ad's type is left alone.
                                if (!isShowingRewarded.compareAndSet(false, true)) {
                                    if (listener != null) {
                                        listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
                                    }
                                    return;
                                }
                                // Reset before showing, because onUserRewarded only ever sets it
                                // to true.
                                isRewardEarned = false;
                                adRewardType = rewardAdType;

                                if (Utils.isTelevision(context)) {
                                    rewardedAd.showAd("TV_REWARD", context);
                                } else {
                                    rewardedAd.showAd("PHONE_REWARD", context);
                                }

                                // A rewarded show restarts both interstitial counters at zero, so
                                // the next interstitial again needs the full configured count of
                                // skipped requests.
                                if (context.interstitialManager != null) {
                                    context.interstitialManager.mInterstitialAdsShownCount = 0;
                                    context.interstitialManager.mGameOverInterstitialAdsShownCount = 0;
                                }
                            } else {
                                if (listener != null) {
                                    listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
                            }
                        }
                    } catch (Exception e) {
                        // Releases the claim and drops the type, so a failed show does not block
                        // later requests.
                        isShowingRewarded.set(false);
                        if (listener != null) {
                            listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
                        }
                        adRewardType = null;
                        Utils.logError(e);
                    }
                });

            } else {
                // No ready ad: answers now and starts a load for the next request.
                if (listener != null) {
                    listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
                }
                loadRewardedAd(); // Gọi load ngay khi cần
            }
        } catch (Exception e) {
            Utils.logError(e);
            if (listener != null) {
                listener.onRewardedAdResult(RewardedNextAction.showInterstitialAds, rewardAdType);
            }
        }
    }

    /**
     * Defers by the helper's wait when it is positive. Otherwise it calls loadAd only if no load
     * is marked or running and no ad is ready. When only the local flag says loading and the SDK
     * reports neither loading nor ready, a later check is scheduled.
     */
    public void loadRewardedAd() {
        try {
            long waitSeconds = retryHelper.getWaitSeconds(AdType.Rewarded);
            if (waitSeconds > 0) {
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(delayedLoadRunnable, TimeUnit.SECONDS.toMillis(waitSeconds));
                return;
            }

            if (rewardedAd != null && Configs.rewardedEnabled) {
                if (isAdLoading || rewardedAd.isLoading() || rewardedAd.isReady()) {
                    if (!rewardedAd.isLoading() && !rewardedAd.isReady()) {
                        scheduleAdLoad(Configs.otherErrorAdLoadDelay);
                    }
                } else {
                    isAdLoading = true;
                    rewardedAd.loadAd();
                }
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }
}
