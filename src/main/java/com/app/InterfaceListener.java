package com.app;

import com.app.garage.RewardListener;

/**
 * What the game asks of the platform that hosts it (AndroidLauncher on Android). Calls may come
 * from the libGDX render thread; results go back to the game through Gdx.app.postRunnable.
 */
public interface InterfaceListener {

    /**
     * Shows an interstitial paced as a game-over (true) or a screen change (false) show; the
     * listener runs once the ad is closed or skipped.
     */
    void admobInterstitial(boolean gameover, OnAdCompleteListener listener);

    /**
     * Reports an exception the game caught; the game carries on.
     */
    void handledException(Exception e);

    boolean isInternetAvailable();

    /**
     * Called once the game has loaded its assets and shows its first screen.
     */
    void onGameLoadCompleted();

    /**
     * Called once per finished run, before the game-over interstitial.
     */
    void saveScore(int score);

    /**
     * Answers with Main.repairHero() or Main.handleFixCarResult(code).
     */
    void showRewardedAdToFixCar();

    /**
     * The listener gets the coins earned, or a negative code: -2 no ad, -3 not watched to the end,
     * -4 ads still loading.
     */
    void watchAdsCoins(RewardListener listener);

    /**
     * Gets the last run's score, or 0 before any run.
     */
    void showLeaders(int score);
}
