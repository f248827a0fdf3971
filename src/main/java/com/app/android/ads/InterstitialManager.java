/*
 * Decides when an interstitial ad may be shown, shows it through a MAX interstitial instance and
 * keeps that instance loaded. A showInterstitial request first passes the time gate in
 * canShowInterstitial and then a count gate for its type. It then either posts the show to the
 * main looper or completes the caller's listener at once. The SDK callbacks set the display
 * timestamps, finish the stored listener or reward listener, and schedule reloads. All load
 * scheduling shares one main-looper Handler and one Runnable, with backoff taken from
 * AdRetryHelper. createInterstitialAd must run before any ad can show; until then, show requests
 * rebuild the instance.
 */
package com.app.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.app.OnAdCompleteListener;
import com.app.android.CustomToast;
import com.app.android.GoogleAnalyticsManager;
import com.app.android.R;
import com.app.android.Utils;
import com.app.android.config.Configs;
import com.app.garage.RewardListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class InterstitialManager implements MaxAdListener {
    private MaxInterstitialAd mInterstitialAd = null;
    /**
     * Counts SCREENCHANGE requests skipped since the last shown ad. It is public because
     * RewardedManager resets this counter and the GAMEOVER one to zero after it shows a rewarded
     * ad.
     */
    public int mInterstitialAdsShownCount = 0;
    /**
     * The same count, kept separately for GAMEOVER requests.
     */
    public int mGameOverInterstitialAdsShownCount = 0;
    final Activity context;
    /**
     * Main-looper Handler that carries both load retries and show tasks. scheduleAdLoad and
     * destroyInterstitialAds clear every pending task on it, and that includes posted show tasks.
     */
    final Handler retryHandler;
    /**
     * Sentinel for scheduleAdLoad that means post the load with no delay instead of computing a
     * backoff.
     */
    private static final int LOAD_IMMEDIATELY = -1;
    private final long appStartUpTimestamp;
    private long lastAdShownTimestamp;
    /**
     * False until the first onAdDisplayed; it selects which delay canShowInterstitial checks.
     */
    private boolean hasShownFirstAd;
    private final AdRetryHelper retryHelper;
    private RewardListener earnCoinListener;
    /**
     * Listener of the ad being shown. onAdHidden, onAdDisplayFailed or the next showInterstitial
     * completes it and then clears it, so these paths do not complete the same listener twice.
     */
    private OnAdCompleteListener onAdCompleteListener;
    /**
     * Set just before loadAd and cleared by either load callback or by destroy, so
     * loadInterstitialAds does not start a second load in the meantime.
     */
    private boolean isAdLoading = false;

    public InterstitialManager(Activity context) {
        this.context = context;

        retryHelper = new AdRetryHelper(context);
        retryHandler = new Handler(Looper.getMainLooper());

        appStartUpTimestamp = System.currentTimeMillis();
        lastAdShownTimestamp = 0L;
        hasShownFirstAd = false;
    }

    /**
     * Time gate for a show. Before any ad has been displayed, it needs
     * Configs.initialAdShowingDelay seconds since this manager was built; after that, it needs
     * Configs.betweenAdShowingDelay seconds since the last display. With an initial delay of 30, a
     * request 20 s after start returns false.
     */
    private boolean canShowInterstitial() {
        long currentTime = System.currentTimeMillis();
        // Nếu chưa show quảng cáo nào, kiểm tra khoảng cách với thời gian app khởi động
        if (!hasShownFirstAd && (currentTime - appStartUpTimestamp < TimeUnit.SECONDS.toMillis(Configs.initialAdShowingDelay))) {
            return false; // Chưa đủ thời gian từ lúc app khởi động
        }

        // Nếu đã show ít nhất một quảng cáo, kiểm tra khoảng cách giữa các lần show
        if (hasShownFirstAd && (currentTime - lastAdShownTimestamp < TimeUnit.SECONDS.toMillis(Configs.betweenAdShowingDelay))) {
            return false; // Chưa đủ thời gian từ lần show trước đó
        }

        return true; // Đủ điều kiện để show quảng cáo
    }

    /**
     * Replaces any pending task with one run of loadInterstitialAds. The delay is the largest of
     * the retry helper's wait, the given seconds and Configs.otherErrorAdLoadDelay; for example, a
     * wait of 10, given 5 and config 5 gives 10 s. LOAD_IMMEDIATELY posts with no delay, but
     * loadInterstitialAds still honours the helper's wait.
     */
    private void scheduleAdLoad(int errorDelaySeconds) {
        try {
            retryHandler.removeCallbacksAndMessages(null);
            if (errorDelaySeconds == LOAD_IMMEDIATELY) {
                retryHandler.post(delayedLoadRunnable);
                return;
            }
            long extraDelay = Math.max(retryHelper.getWaitSeconds(AdType.Interstitial), errorDelaySeconds);
            extraDelay = Math.max(extraDelay, Configs.otherErrorAdLoadDelay);
            retryHandler.postDelayed(delayedLoadRunnable, TimeUnit.SECONDS.toMillis(extraDelay));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * One shared Runnable, so every scheduling path posts the same object.
     */
    private final Runnable delayedLoadRunnable = () -> loadInterstitialAds();

    /**
     * Shows nothing. It counts the request as a skipped opportunity and completes the caller at
     * once, for when no ad can be shown.
     */
    private void showWaterfallInterstitialAd(InterstitialShowType showType, OnAdCompleteListener onAdCompleteListener) {
        updateCounterOnComplete(showType, RewardedNextAction.showInterstitialAds);
        if (onAdCompleteListener != null)
            onAdCompleteListener.onCompleted();
    }

    /**
     * The show runs later on the main looper, so the activity and the ad are checked there. If the
     * activity is finishing or the ad is missing or already showing, the task does nothing and any
     * stored listener stays stored.
     */
    private void startAdShowing(@NonNull final InterstitialShowType showType) {
        retryHandler.post(() -> {
            try {
                if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                    // The toast is skipped for IMMEDIATE requests.
                    if (showType != InterstitialShowType.IMMEDIATE) {
                        CustomToast.showToast(context, "Ad coming up!");
                    }

                    if (mInterstitialAd != null && !mInterstitialAd.isShowing()) {
                        if (Utils.isTelevision(context)) {
                            mInterstitialAd.showAd("TV_INTER", context);
                        } else {
                            mInterstitialAd.showAd("PHONE_INTER", context);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logError(e);
            }
        });
    }

    /**
     * showInterstitialAds adds one to the counter of the given type, and any other action resets
     * it to zero. IMMEDIATE has no counter and is left alone.
     */
    private void updateCounterOnComplete(InterstitialShowType showType, RewardedNextAction rewardedNextAction) {
        if (showType == InterstitialShowType.GAMEOVER) {
            mGameOverInterstitialAdsShownCount = (rewardedNextAction == RewardedNextAction.showInterstitialAds ? mGameOverInterstitialAdsShownCount + 1 : 0);
        } else if (showType == InterstitialShowType.SCREENCHANGE) {
            mInterstitialAdsShownCount = (rewardedNextAction == RewardedNextAction.showInterstitialAds ? mInterstitialAdsShownCount + 1 : 0);
        }
    }

    /**
     * Builds a fresh instance for the configured ad unit and starts loading it; callers destroy
     * the old instance first.
     */
    public void createInterstitialAd() {
        try {
            mInterstitialAd = new MaxInterstitialAd(context.getString(R.string.applovin_interstitial_id));
            mInterstitialAd.setListener(this);
            loadInterstitialAds();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public boolean isInterstitialReady() {
        try {
            return mInterstitialAd != null && mInterstitialAd.isReady();
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        isAdLoading = false;
        retryHelper.onSuccess(AdType.Interstitial);
    }

    /**
     * Reports the failure to the retry helper, then schedules a retry. The analytics event, with
     * the MAX error code appended, is sent in finally, so it goes out even if scheduling throws.
     */
    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        try {
            retryHelper.onFail(AdType.Interstitial, error);
            isAdLoading = false;
            scheduleAdLoad(Configs.otherErrorAdLoadDelay);
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            GoogleAnalyticsManager.trackEvent(context, "INTER_MANAGER", "INTER_LOAD_FAIL" + error.getCode());
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        // Cập nhật lại thời gian quảng cáo được show
        lastAdShownTimestamp = System.currentTimeMillis();
        // canShowInterstitial compares against these values.
        hasShownFirstAd = true;
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        // Releases both waiting callers: the reward listener gets -2, the same code as the
        // not-ready path, and the complete listener is finished. The reload then waits at least
        // Configs.otherErrorAdLoadDelay.
        try {
            if (earnCoinListener != null) {
                earnCoinListener.getReward(-2);
                earnCoinListener = null;
            }

            if (onAdCompleteListener != null) {
                onAdCompleteListener.onCompleted();
                onAdCompleteListener = null;
            }
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            scheduleAdLoad(Configs.otherErrorAdLoadDelay);
        }
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // Normal close: completes the caller, then gives the reward listener 1. Both are cleared,
        // so a later callback cannot repeat them.
        try {
            if (onAdCompleteListener != null) {
                onAdCompleteListener.onCompleted();
                onAdCompleteListener = null;
            }

            if (earnCoinListener != null) {
                earnCoinListener.getReward(1);
                earnCoinListener = null;
            }
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            // Ngay lập tức load lại Interstitial Ad khi ads bị đóng sau khi show
            scheduleAdLoad(LOAD_IMMEDIATELY);
        }
    }

    /**
     * Interstitial
     **/

    public void showInterstitialEarnCoin(RewardListener rewardListener) {
        // Results reach rewardListener in three ways. It gets 1 later from onAdHidden, and -2
        // later from onAdDisplayFailed or at once when the ad is not ready or not created. It gets
        // -1 at once when interstitials are not configured. Clearing the old listener first keeps
        // an earlier request from receiving this ad's result.
        earnCoinListener = null;
        if (Configs.isInterstitialConfigured()) {
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isReady()) {
                    earnCoinListener = rewardListener;
                    startAdShowing(InterstitialShowType.IMMEDIATE);
                } else {
                    // Starts a load for the next request and reports -2 now, without waiting for
                    // that load.
                    loadInterstitialAds();
                    rewardListener.getReward(-2);
                }
            } else {
                destroyInterstitialAds(); // Hủy ads trước khi gọi createInterstitialAd
                createInterstitialAd();
                rewardListener.getReward(-2);
            }
        } else {
            rewardListener.getReward(-1);
        }
    }

    /**
     * If the retry helper still asks for a wait, this re-posts itself after that many seconds.
     * Otherwise a load starts only when none is marked in progress and no ad is ready. While a
     * load is marked but no ad is ready yet, a later check is scheduled instead.
     */
    private void loadInterstitialAds() {
        try {
            long waitSeconds = retryHelper.getWaitSeconds(AdType.Interstitial);
            if (waitSeconds > 0) {
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(delayedLoadRunnable, TimeUnit.SECONDS.toMillis(waitSeconds));
                return;
            }

            if (mInterstitialAd != null && Configs.isInterstitialConfigured()) {
                if (isAdLoading || mInterstitialAd.isReady()) {
                    if (!mInterstitialAd.isReady()) {
                        scheduleAdLoad(Configs.otherErrorAdLoadDelay);
                    }
                } else {
                    isAdLoading = true;
                    mInterstitialAd.loadAd();
                }
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Cancels pending retries and show tasks, drops the loading flag and releases the SDK
     * instance. The manager then needs createInterstitialAd before it can show again.
     */
    public void destroyInterstitialAds() {
        try {
            retryHandler.removeCallbacksAndMessages(null);
            isAdLoading = false;
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            mInterstitialAd = null;
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Show interstitial ad
     */
    public void showInterstitial(@NonNull final InterstitialShowType showType, OnAdCompleteListener onAdCompleteListener) {
        try {
            // Inside the time gate's cooldown, the request counts as skipped and finishes at once.
            if (!canShowInterstitial()) {
                updateCounterOnComplete(showType, RewardedNextAction.showInterstitialAds);
                if (onAdCompleteListener != null) onAdCompleteListener.onCompleted();
                return;
            }

            // Hoàn tất listener cũ trước khi xử lý lần hiển thị mới
            if (this.onAdCompleteListener != null) {
                this.onAdCompleteListener.onCompleted();
                this.onAdCompleteListener = null;
            }

            // Drops any reward listener, so the hide of this ad pays no coin reward.
            earnCoinListener = null;
            if (Configs.isInterstitialConfigured()) {
                // Picks the limit and the counter by type. IMMEDIATE keeps limit 0 and check 1, so
                // it always passes. For SCREENCHANGE with a configured count of 3, requests at
                // counts 0, 1 and 2 are skipped and step the counter, and the request at count 3
                // may show an ad.
                int showCountLimit = 0;
                int showCountCheck = 1;
                showCountLimit = showType == InterstitialShowType.GAMEOVER ?
                        Configs.gameOverInterstitialCount :
                        showType == InterstitialShowType.SCREENCHANGE ? Configs.interstitialCount : showCountLimit;
                showCountCheck = showType == InterstitialShowType.GAMEOVER ?
                        mGameOverInterstitialAdsShownCount :
                        showType == InterstitialShowType.SCREENCHANGE ? mInterstitialAdsShownCount : showCountCheck;
                if (showCountCheck >= showCountLimit) {
                    if (mInterstitialAd != null) {
                        if (mInterstitialAd.isReady()) {
                            // rewardedEarned is not showInterstitialAds, so this resets the
                            // counter to zero before the show. The listener is completed later by
                            // the hide or display-failed callback.
                            updateCounterOnComplete(showType, RewardedNextAction.rewardedEarned);
                            this.onAdCompleteListener = onAdCompleteListener;
                            startAdShowing(showType);
                        } else {
                            // Not ready: finishes the caller as a skipped request and starts a
                            // load.
                            showWaterfallInterstitialAd(showType, onAdCompleteListener);
                            loadInterstitialAds();
                        }
                    } else {
                        // No instance: finishes the caller and rebuilds the ad, which also starts
                        // a load.
                        showWaterfallInterstitialAd(showType, onAdCompleteListener);
                        destroyInterstitialAds(); // Hủy ads trước khi gọi createInterstitialAd
                        createInterstitialAd();
                    }
                } else {
                    updateCounterOnComplete(showType, RewardedNextAction.showInterstitialAds);
                    if (onAdCompleteListener != null) onAdCompleteListener.onCompleted();
                }
            } else {
                // Interstitials not configured: the caller finishes and the counters stay as they
                // are.
                if (onAdCompleteListener != null) onAdCompleteListener.onCompleted();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }
}
