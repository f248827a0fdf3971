/*
 * Hosts the libGDX game view and connects the game's requests to Android services: ads,
 * leaderboard scores, review prompts and update checks. onCreate sets up the window, installs a
 * crash filter, creates Main with this activity as its InterfaceListener, and starts a consent
 * info request. Once the game reports that loading is done, ad SDK setup runs when the main thread
 * is idle. The banner manager comes first, then the interstitial (300 ms later), then the rewarded
 * manager (600 ms later), followed by a Play Store update check. Rewarded results return to the
 * game through Main.handleFixCarResult on the GL thread or through the stored earnCoinListener.
 * Input dispatch overrides drop events that arrive off the main thread, and they log exceptions
 * instead of throwing.
 */
package com.app.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.app.InterfaceListener;
import com.app.Main;
import com.app.OnAdCompleteListener;
import com.app.android.ads.AdsInitializationManager;
import com.app.android.ads.BannerManager;
import com.app.android.ads.InterstitialManager;
import com.app.android.ads.InterstitialShowType;
import com.app.android.ads.RewardAdRewardType;
import com.app.android.ads.RewardedManager;
import com.app.android.ads.RewardedNextAction;
import com.app.android.config.Configs;
import com.app.android.config.InAppUpdateHelper;
import com.app.android.scoreboard.PlayGamesManager;
import com.app.garage.RewardListener;
import com.app.utils.AppExecutors;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AndroidLauncher extends AndroidApplication implements InterfaceListener {

    /**
     * Set once in onCreate from Utils.isTelevision and passed into Main's constructor.
     */
    public boolean isDeviceAndroidTV = false;
    private Main app;
    private RelativeLayout mRootView;
    /**
     * Volatile so the unlocked fast-path read in getOrCreatePlayGamesManager sees a fully built
     * instance created under the lock by another thread.
     */
    private volatile PlayGamesManager playGamesManager;
    private BannerManager bannerManager;
    /**
     * Read by the rewarded-ad callback to choose an interstitial fallback; it stays null when no
     * interstitial is configured.
     */
    public InterstitialManager interstitialManager;
    private RewardedManager rewardedManager;
    /**
     * Holds the pending coin-reward listener between watchAdsCoins and the rewarded callback. Each
     * place here that delivers a result to it then sets it to null, so a listener gets at most one
     * result from this class.
     */
    private RewardListener earnCoinListener;
    /**
     * Main-looper handler that runs all ad setup stages; onDestroy removes every pending callback
     * from it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InAppUpdateHelper updateHelper;

    /**
     * Runs on an AppExecutors thread, and any failure goes only to handledException. It is reached
     * after the rewarded stage of initializeAds, or from onGameLoadCompleted when ad init fails.
     */
    private void checkForPlayStoreUpdate() {
        AppExecutors.run(() -> {
            try {
                updateHelper = new InAppUpdateHelper(this);
                updateHelper.checkForUpdates();
            } catch (Exception e) {
                handledException(e);
            }
        });
    }

    private void enableFirebaseAnalytics() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Posts repairHero to the libGDX render thread, because game state belongs to that thread; it
     * does nothing before onCreate has created app.
     */
    private void fixHero() {
        try {
            if (app != null) Gdx.app.postRunnable(() -> app.repairHero());
        } catch (Exception e) {
            handledException(e);
        }
    }

    /**
     * Double-checked locking: the first null test skips the lock once a manager exists. When the
     * activity is destroyed, finishing or without window focus, or when construction throws, it
     * returns null without caching anything, so a later call can try again. Callers must handle
     * null.
     */
    private PlayGamesManager getOrCreatePlayGamesManager() {
        if (playGamesManager != null) {
            return playGamesManager;
        }
        synchronized (this) {
            if (playGamesManager == null) {
                if (isDestroyed() || isFinishing() || !hasWindowFocus()) {
                    return null;
                }
                try {
                    playGamesManager = new PlayGamesManager(this);
                } catch (Exception e) {
                    Utils.logError(e);
                    return null;
                }
            }
            return playGamesManager;
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null && getWindow() != null && getWindow().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Each stage is an idle handler that returns false, so it runs once the next time the main
     * queue goes idle and is then removed. The 300 ms and 600 ms delays count from when the outer
     * idle handler runs, which spaces out the creation of the three ad managers.
     */
    private void initializeAds() {
        try {
            mHandler.post(() -> Looper.myQueue().addIdleHandler(() -> {
                try {
                    if (Configs.bannerEnabled && bannerManager == null && !isDestroyed() && !isFinishing()) {
                        bannerManager = new BannerManager(this, mRootView);
                        // createBannerAd is posted separately so the banner request starts after
                        // this idle pass, not inside it.
                        mHandler.post(() -> {
                            try {
                                bannerManager.createBannerAd();
                            } catch (Exception e) {
                                Utils.logError(e);
                            }
                        });
                    }
                    mHandler.postDelayed(() -> Looper.myQueue().addIdleHandler(() -> {
                        try {
                            if (Configs.isInterstitialConfigured()) {
                                interstitialManager = new InterstitialManager(this);
                                interstitialManager.createInterstitialAd();
                            }
                        } catch (Exception e) {
                            Utils.logError(e);
                        }
                        return false;
                    }), 300);
                    mHandler.postDelayed(() -> Looper.myQueue().addIdleHandler(() -> {
                        try {
                            if (Configs.rewardedEnabled) {
                                // The reward callback may fire on any thread, so its handling is
                                // posted to the main handler. Result codes sent to the game: -2
                                // when the interstitial fallback is not ready, -3 when the reward
                                // was neither earned nor replaced by an interstitial, and -4 when
                                // handling throws.
                                rewardedManager = new RewardedManager(this, (nextAction, adRewardType) ->
                                        mHandler.post(() -> {
                                            try {
                                                if (adRewardType == RewardAdRewardType.FIX_CAR) {
                                                    // Example: FIX_CAR with showInterstitialAds while
                                                    // the interstitial is not ready goes to the else
                                                    // branch, and handleFixCarResult(-2) runs on the GL
                                                    // thread.
                                                    if (nextAction == RewardedNextAction.showInterstitialAds) {
                                                        if (interstitialManager != null && interstitialManager.isInterstitialReady()) {
                                                            interstitialManager.showInterstitial(InterstitialShowType.IMMEDIATE,
                                                                    () -> {
                                                                        // fixHero posts to the GL thread again, so
                                                                        // repairHero runs after a second hop through the
                                                                        // render queue.
                                                                        Gdx.app.postRunnable(this::fixHero);
                                                                    });
                                                        } else {
                                                            Gdx.app.postRunnable(() -> {
                                                                try {
                                                                    app.handleFixCarResult(-2);
                                                                } catch (Exception e) {
                                                                    Utils.logError(e);
                                                                }
                                                            });
                                                        }
                                                    } else if (nextAction == RewardedNextAction.rewardedEarned) {
                                                        fixHero();
                                                    } else {
                                                        Gdx.app.postRunnable(() -> {
                                                            try {
                                                                app.handleFixCarResult(-3);
                                                            } catch (Exception e) {
                                                                Utils.logError(e);
                                                            }
                                                        });
                                                    }
                                                } else if (adRewardType == RewardAdRewardType.EARN_COIN) {
                                                    if (nextAction == RewardedNextAction.showInterstitialAds) {
                                                        if (interstitialManager != null && interstitialManager.isInterstitialReady()) {
                                                            // The listener goes to the interstitial manager and
                                                            // is not cleared here, so the result is delivered
                                                            // from that path.
                                                            interstitialManager.showInterstitialEarnCoin(earnCoinListener);
                                                        } else if (earnCoinListener != null) {
                                                            earnCoinListener.getReward(-2);
                                                            earnCoinListener = null;
                                                        }
                                                    } else if (earnCoinListener != null) {
                                                        // Example: rewardedEarned gives
                                                        // CoinUtil.nextCoinReward(), a value from 1 to 5,
                                                        // and any other action gives -3.
                                                        earnCoinListener.getReward(
                                                                nextAction == RewardedNextAction.rewardedEarned
                                                                        ? CoinUtil.nextCoinReward() : -3);
                                                        earnCoinListener = null;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Utils.logError(e);
                                                // Every type other than EARN_COIN, including
                                                // FIX_CAR, reports -4 to the game.
                                                if (adRewardType != RewardAdRewardType.EARN_COIN) {
                                                    Gdx.app.postRunnable(() -> app.handleFixCarResult(-4));
                                                } else if (earnCoinListener != null) {
                                                    earnCoinListener.getReward(-4);
                                                    earnCoinListener = null;
                                                }
                                            }
                                        }));
                                rewardedManager.createRewardedAd();
                            }
                        } catch (Exception e) {
                            Utils.logError(e);
                        } finally {
                            // The update check runs after the rewarded stage whether it succeeded,
                            // failed or was disabled.
                            checkForPlayStoreUpdate();
                        }
                        return false;
                    }), 600);
                } catch (Exception e) {
                    Utils.logError(e);
                }
                return false;
            }));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private void setKeepScreenOn() {
        try {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            handledException(e);
        }
    }

    private void setupCrashHandler() {
        try {
            // The previous default handler is captured before it is replaced, so throwables that
            // match no filter still reach it.
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Known framework and SDK crashes are swallowed; anything else goes to the previous handler.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    if (throwable instanceof ActivityNotFoundException) {
                        String message = throwable.getMessage();
                        if (message != null && message.contains("ConsentActivity")) {
                            GoogleAnalyticsManager.trackEvent(getApplicationContext(), "CONSENT_SCREEN",
                                    "EXCEPTION_RECEIVED");
                            return;
                        }
                    }
                    if (throwable instanceof WindowManager.BadTokenException) {
                        String message = throwable.getMessage();
                        if (message != null && message.contains("Unable to add window")) {
                            return;
                        }
                    }
                    if (throwable instanceof NullPointerException) {
                        String message = throwable.getMessage();
                        if (message != null && (message.contains("InputDevice.getVendorId") || message.contains("onResolvePointerIcon"))) {
                            return;
                        }
                    }
                    // IllegalStateException is also a RuntimeException, so it passes these checks
                    // first and only reaches the next block if none of them matches.
                    if (throwable instanceof RuntimeException) {
                        String message = throwable.getMessage();
                        Throwable cause = throwable.getCause();
                        if (message != null && message.contains("GamesResolutionActivity")) {
                            // The handler can run on any thread, so the toast is posted to the UI
                            // thread and skipped once the activity is going away.
                            runOnUiThread(() -> {
                                if (!isDestroyed() && !isFinishing()) {
                                    CustomToast.showToast(this, "Leaderboard is temporarily unavailable.\nPlease try again later.");
                                }
                            });
                            return;
                        }
                        if (cause instanceof NullPointerException && message != null
                                && (message.contains("play-services-games") || message.contains("Preconditions.checkNotNull"))) {
                            return;
                        }
                    }
                    if (throwable instanceof IllegalStateException) {
                        String message = throwable.getMessage();
                        if (message != null && message.contains("VoiceInteractionService") && message.contains("app is in background")) {
                            return;
                        }
                    }
                    // When no previous handler exists, an unmatched throwable stops here.
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, throwable);
                    }
                } catch (Exception e) {
                    // If the filtering itself throws, the error is logged and the original
                    // throwable is not forwarded.
                    Utils.logError(e);
                }
            });
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private void submitScoreToGooglePlayGames(int scoreValue) {
        try {
            PlayGamesManager manager = getOrCreatePlayGamesManager();
            if (manager != null) {
                manager.submitScoreSilently(scoreValue);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void admobInterstitial(boolean gameover, OnAdCompleteListener listener) {
        // With no interstitial manager, the listener is completed at once so the game's
        // continuation still runs.
        mHandler.post(() -> {
            try {
                if (interstitialManager != null) {
                    interstitialManager.showInterstitial(
                            gameover ? InterstitialShowType.GAMEOVER : InterstitialShowType.SCREENCHANGE,
                            listener);
                } else if (listener != null) {
                    listener.onCompleted();
                }
            } catch (Exception e) {
                Utils.logError(e);
            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        try {
            // Events whose source device is null are reported as unhandled and never reach the
            // superclass.
            if (event != null && event.getDevice() == null) return false;
            // Events delivered off the main thread are reported as unhandled instead of being
            // dispatched.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) return false;
            return super.dispatchGenericMotionEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) return false;
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public void handledException(Exception e) {
        Utils.logError(e);
    }

    @Override
    public boolean isInternetAvailable() {
        return Utils.isNetworkAvailable(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed before any view setup, so errors from the later steps go
        // through the filter.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setupCrashHandler();
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        hideSoftKeyboard();
        setKeepScreenOn();
        setContentView(R.layout.main);
        // This layout container is later handed to BannerManager as the banner's parent view.
        mRootView = findViewById(R.id.admob);
        isDeviceAndroidTV = Utils.isTelevision(getApplicationContext());
        app = new Main(this, isDeviceAndroidTV);
        // Sensors are off, the wakelock is kept, and useGL30 false keeps the game on the GLES 2
        // backend.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useImmersiveMode = true;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useGyroscope = false;
        cfg.useWakelock = true;
        cfg.useGL30 = false;
        ViewGroup gameFrame = findViewById(R.id.app);
        gameFrame.addView(initializeForView(app, cfg));
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The consent result is handled by the ConsentHandler listeners; this method does not wait
        // for it.
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                new ConsentHandler.InfoUpdateListener(consentInformation, this),
                new ConsentHandler.InfoUpdateFailureListener());
    }

    @Override
    public void onGameLoadCompleted() {
        enableFirebaseAnalytics();
        mHandler.post(() -> Looper.myQueue().addIdleHandler(() -> {
            try {
                new AdsInitializationManager(this, isSuccess -> {
                    if (isSuccess) {
                        initializeAds();
                    } else {
                        checkForPlayStoreUpdate();
                    }
                });
            } catch (Exception e) {
                checkForPlayStoreUpdate();
                handledException(e);
            }
            return false;
        }));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        try {
            if (event != null && event.getDevice() == null) return false;
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) return false;
            return super.onGenericMotionEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) return false;
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) return false;
            return super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        try {
            super.onPointerCaptureChanged(hasCapture);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (app != null) Gdx.app.postRunnable(() -> app.onAppResumed());
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void saveScore(int score) {
        try {
            submitScoreToGooglePlayGames(score);
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                AppExecutors.run(this::checkAndRequestRating);
            } else {
                checkAndRequestRating();
            }
        } catch (Exception e) {
            handledException(e);
        }
    }

    @Override
    public void showRewardedAdToFixCar() {
        try {
            if (rewardedManager != null) {
                rewardedManager.showRewardedAdToFixCar();
            } else {
                Gdx.app.postRunnable(() -> {
                    try {
                        app.handleFixCarResult(-2);
                    } catch (Exception e) {
                        Utils.logError(e);
                    }
                });
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void watchAdsCoins(RewardListener listener) {
        runOnUiThread(() -> {
            if (listener == null) return;
            try {
                if (rewardedManager != null) {
                    earnCoinListener = listener;
                    rewardedManager.showRewardedAdToEarnCoin();
                } else {
                    listener.getReward(-4);
                }
            } catch (Exception e) {
                Utils.logError(e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            if (playGamesManager != null) {
                playGamesManager.reset();
                playGamesManager = null;
            }
            if (bannerManager != null) {
                bannerManager.destroyBannerAds();
                bannerManager = null;
            }
            if (interstitialManager != null) {
                interstitialManager.destroyInterstitialAds();
                interstitialManager = null;
            }
            if (rewardedManager != null) {
                rewardedManager.destroyRewardedAd();
                rewardedManager = null;
            }
            if (updateHelper != null) {
                updateHelper.unregisterInstallListener();
                updateHelper = null;
            }
            mHandler.removeCallbacksAndMessages(null);
            CustomToast.cancelToast();
        } catch (Exception e) {
            Utils.logError(e);
        } finally {
            super.onDestroy();
        }
    }

    public void checkAndRequestRating() {
        try {
            // Counts app usages and asks for a review once the count exceeds 10.
            String storageValue = Utils.getStorageValue(getApplicationContext(), Constants.Storage.USAGE_OPEN_COUNT);
            // Example: a stored "10" is not above 10, so "11" is written; the next call reads "11"
            // and requests a review. From then on every call requests a review without changing
            // the count. Empty storage writes "1", and a non-numeric value throws and is passed to
            // handledException.
            if (!storageValue.trim().isEmpty() && Integer.parseInt(storageValue) > 10) {
                Utils.requestInAppReview(this);
            } else {
                Utils.setStorageValue(getApplicationContext(), Constants.Storage.USAGE_OPEN_COUNT,
                        Integer.toString((!storageValue.trim().isEmpty() ? Integer.parseInt(storageValue) : 0) + 1));
            }
        } catch (Exception e) {
            handledException(e);
        }
    }

    @Override
    public void showLeaders(int score) {
        try {
            if (isDestroyed() || isFinishing()) return;
            PlayGamesManager manager = getOrCreatePlayGamesManager();
            if (manager != null) {
                CustomToast.showToast(this, "Opening the leaderboard…\nHang tight!");
                manager.signInAndSubmitScore(score, isSuccessful -> {
                    if (!isSuccessful) {
                        try {
                            CustomToast.showToast(this, "Leaderboard is not available!\nPlease try again later.");
                        } catch (Exception e) {
                            Utils.logError(e);
                        }
                    }
                });
            } else {
                CustomToast.showToast(this, "Leaderboard is temporarily unavailable.\nPlease try again later.");
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is reported to DetectTouchUtils under the libGDX package label before normal
        // dispatch.
        DetectTouchUtils.activityOnTouch("com.badlogic.gdx", me);
        return super.dispatchTouchEvent(me);
    }
}
