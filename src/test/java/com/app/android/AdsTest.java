package com.app.android;

import static com.app.GameTestSupport.frames;
import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.runUntil;
import static com.app.GameTestSupport.setOnline;
import static com.app.GameTestSupport.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.app.android.ads.AdRetryHelper;
import com.app.android.ads.AdType;
import com.app.android.ads.InterstitialManager;
import com.app.android.config.Configs;
import com.app.android.config.FirebaseRemoteConfigs;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.StandInAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adsStartFromTheRemoteConfigDefaultsThenTheUpdateCheckRuns() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        // These values hold after start and before any fetch changes them. The offline fetch below
        // lowers interstitialCount from 2 to 1.
        assertTrue(Configs.bannerEnabled);
        assertTrue(Configs.rewardedEnabled);
        assertEquals(2, Configs.interstitialCount);
        assertEquals(1, Configs.gameOverInterstitialCount);
        assertEquals(6000, Configs.adCloseDelay);
        RelativeLayout bannerHolder = launcher.findViewById(R.id.admob);
        assertTrue(bannerHolder.getChildAt(0) instanceof MaxAdView);
        // The holder becomes fully visible only after the banner loads. Compare the 0.01 alpha
        // asserted when the load fails.
        runUntil(() -> bannerHolder.getAlpha() == 1f, 5);
        // The stored fetch interval of "1800" shows that the config fetch ran and saved its
        // setting.
        runUntil(() -> "1800".equals(Utils.getStorageValue(launcher, Constants.Storage.FIREBASE_CONFIG_FETCH_INTERVAL)), 5);
        // The update check is detected through its Play Core log line, polled since it follows the
        // config step.
        runUntil(() -> ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("AppUpdateService")), 5);

        // Offline the fetch fails: the fallback is applied and the result delivered once.
        setOnline(false);
        // A one-element array lets the callback lambda count its calls.
        int[] received = {0};
        FirebaseRemoteConfigs.fetchRemoteConfig(launcher, false, () -> received[0]++);
        frames();
        // Exactly one delivery, even though the fetch failed.
        assertEquals(1, received[0]);
        assertEquals(1, Configs.interstitialCount);
    }

    @Test
    public void aSecondRewardRequestLeavesTheShownAdsRewardToItsCaller() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        MaxRewardedAd ad = MaxRewardedAd.getInstance("local-rewarded");
        int[] coins = {0};
        // Both requests pass the ready check before either show runs: the coin ad is the one shown.
        launcher.watchAdsCoins(reward -> coins[0] = reward);
        // This repair request follows straight after and leaves the coin ad's reward to the coin
        // caller.
        launcher.showRewardedAdToFixCar();
        runUntil(() -> coins[0] != 0, 5);
        assertTrue(coins[0] >= 1 && coins[0] <= 5);

        // A repair request while the coin ad is on screen.
        coins[0] = 0;
        // The shown ad reloads before the next request can find it ready.
        runUntil(ad::isReady, 5);
        launcher.watchAdsCoins(reward -> coins[0] = reward);
        // Tasks run one at a time so the loop stops while the ad is on screen. Idling the looper
        // would run the whole show. The cap of 100 tasks makes the test fail instead of spinning
        // forever.
        for (int task = 0; !ad.isShowing(); task++) {
            assertTrue(task < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // This repair request arrives while the coin ad is showing, and the coins still reach the
        // coin caller.
        launcher.showRewardedAdToFixCar();
        runUntil(() -> coins[0] != 0, 5);
        assertTrue(coins[0] >= 1 && coins[0] <= 5);
    }

    @Test
    public void theBannerStaysHiddenWhenItsLoadFails() {
        // The failure is queued before launch, so it hits the first load, which the assertions
        // show is the banner's.
        StandInAds.failNextLoad(new MaxError(204, 0));
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        RelativeLayout bannerHolder = launcher.findViewById(R.id.admob);
        assertTrue(bannerHolder.getChildAt(0) instanceof MaxAdView);
        // The holder stays at 0.01 alpha and never reaches 1. The delta of 0 makes the comparison
        // exact.
        assertEquals(0.01f, bannerHolder.getAlpha(), 0);
    }

    @Test
    public void interstitialsArePacedAndARewardedShowRestartsTheCount() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        InterstitialManager interstitials = launcher.interstitialManager;
        int[] completed = {0};
        launcher.admobInterstitial(false, () -> completed[0]++);
        frames();
        // Inside the first seconds after start the show is skipped, but counted and completed.
        assertEquals(1, completed[0]);
        assertEquals(1, interstitials.mInterstitialAdsShownCount);

        // With no start-up delay, the counter alone decides whether a show happens.
        Configs.initialAdShowingDelay = 0;
        launcher.admobInterstitial(false, () -> completed[0]++);
        frames();
        // The count climbs from 1 to 2. With interstitialCount at 2, the next call shows the ad
        // and resets the count to 0.
        assertEquals(2, interstitials.mInterstitialAdsShownCount);
        assertTrue(interstitials.isInterstitialReady());
        launcher.admobInterstitial(false, () -> completed[0]++);
        runUntil(() -> completed[0] == 3, 5);
        assertEquals(0, interstitials.mInterstitialAdsShownCount);
        // Shown just now: the gap between shows holds the next one back.
        runUntil(interstitials::isInterstitialReady, 5);
        // The true flag takes the game-over path, which still completes the callback (4 in total)
        // and counts 1.
        launcher.admobInterstitial(true, () -> completed[0]++);
        frames();
        assertEquals(4, completed[0]);
        assertEquals(1, interstitials.mGameOverInterstitialAdsShownCount);

        launcher.watchAdsCoins(coins -> { });
        // Asking for rewarded coins resets the game-over count to 0.
        runUntil(() -> interstitials.mGameOverInterstitialAdsShownCount == 0, 5);
    }

    @Test
    public void aFailedLoadWaitsLongerForNoFillThanForOtherErrors() {
        Configs.noFillAdLoadDelay = 90;
        Configs.otherErrorAdLoadDelay = 45;
        // A fresh helper on the application context keeps no waits from the launcher.
        AdRetryHelper retry = new AdRetryHelper(org.robolectric.RuntimeEnvironment.getApplication());
        retry.onFail(AdType.Interstitial, new MaxError(204, 0));
        retry.onFail(AdType.Rewarded, new MaxError(-1, 1001));
        retry.onFail(AdType.Banner, new MaxError(-1, 0));
        runUntil(() -> retry.getWaitSeconds(AdType.Banner) > 0 && retry.getWaitSeconds(AdType.Rewarded) > 0, 5);
        // Code 204 gets the 90 s no-fill wait, and so does -1 with 1001. The bound of 89 allows a
        // second to pass before the read.
        assertTrue(retry.getWaitSeconds(AdType.Interstitial) >= 89);
        assertTrue(retry.getWaitSeconds(AdType.Rewarded) >= 89);
        long otherError = retry.getWaitSeconds(AdType.Banner);
        // -1 with 0 gets the 45 s other-error wait, so 44 or 45 seconds remain.
        assertTrue(otherError >= 44 && otherError <= 45);
        retry.onSuccess(AdType.Interstitial);
        // A success clears the interstitial's wait to zero.
        runUntil(() -> retry.getWaitSeconds(AdType.Interstitial) == 0, 5);
    }
}
