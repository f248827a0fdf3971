/*
 * Exercises the Android services the launcher reaches. It covers the Play Games leaderboard, which
 * needs window focus and then submits and opens scores, the review prompt driven by the stored
 * open count, the key-driven force close that TV builds put on full-screen ad activities, and the
 * Play Core review and update calls. Results are read through Robolectric's record of started
 * activities, shown toasts and log lines.
 */
package com.app.android;

import static com.app.GameTestSupport.frames;
import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.app.android.config.Configs;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.android.gms.games.LeaderboardsClient;
import com.yandex.mobile.ads.common.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Takes the next activity started for result, checks that it is the leaderboard view with
     * request code 9004, and returns its "best_score" extra, or -1 when the extra is missing.
     */
    private static long leaderboardBest(AndroidLauncher launcher) {
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARD, started.intent.getAction());
        assertEquals(9004, started.requestCode);
        return started.intent.getLongExtra("best_score", -1);
    }

    /**
     * Scans every toast shown so far for a TextView whose text contains the given string.
     */
    private static boolean toasted(String text) {
        for (Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() instanceof TextView && ((TextView) toast.getView()).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLeaderboardSignsInSubmitsAndOpens() {
        ActivityController<AndroidLauncher> controller = launch();
        AndroidLauncher launcher = controller.get();
        // Without window focus the leaderboard can't open yet.
        launcher.showLeaders(10);
        frames();
        assertTrue(toasted("Leaderboard is temporarily unavailable"));

        // Window focus is granted before the second request, so the leaderboard can open this
        // time.
        controller.windowFocusChanged(true);
        launcher.showLeaders(1000);
        runUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null, 5);
        long best = leaderboardBest(launcher);
        // The submitted 1000 is the lower bound on the best score the leaderboard reports.
        assertTrue(best >= 1000);
        assertTrue(toasted("Opening the leaderboard"));

        // Signed in, a run's score is submitted without a prompt.
        launcher.saveScore((int) best + 500);
        launcher.showLeaders(1);
        runUntil(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null, 5);
        // Exactly the new score is reported, so it replaced the earlier best.
        assertEquals(best + 500, leaderboardBest(launcher));
    }

    @Test
    public void savedScoresAskForAReviewOnceMoreThanTenGamesWerePlayed() {
        AndroidLauncher launcher = launch().get();
        // The count is preset to 10, so the first save raises it to 11.
        Utils.setStorageValue(launcher, Constants.Storage.USAGE_OPEN_COUNT, "10");
        launcher.saveScore(5);
        runUntil(() -> "11".equals(Utils.getStorageValue(launcher, Constants.Storage.USAGE_OPEN_COUNT)), 5);
        launcher.saveScore(6);
        runUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("requestInAppReview")), 5);
        // The second save asks for a review and leaves the count at 11.
        assertEquals("11", Utils.getStorageValue(launcher, Constants.Storage.USAGE_OPEN_COUNT));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvAdsCloseByKeyOnceTheirDelayHasPassed() {
        // Both settings are static and are set before the ad activity is built, so its callback
        // reads a 6000 ms delay and close type 3.
        Configs.adCloseDelay = 6000;
        Configs.adCloseType = 3;
        AppLovinFullscreenActivity ad = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get();
        assertTrue(ad.getWindow().getCallback() instanceof AdForceCloseCallback);
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // BACK is consumed before the delay has passed. The toast reports the 6 seconds remaining
        // and the ad keeps running.
        assertTrue(ad.getWindow().getCallback().dispatchKeyEvent(backUp));
        frames();
        assertTrue(toasted("You can close the advertisement in 6 seconds"));
        assertFalse(ad.isFinishing());

        // Once 6 s of looper time pass, any key, here DPAD_DOWN, finishes the ad.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ad.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(ad.isFinishing());

        // An ad whose start was never recorded is finished at once.
        AdActivity yandex = Robolectric.buildActivity(AdActivity.class).create().get();
        // The callback is built directly with null, so no start time was ever recorded for this
        // activity.
        new AdForceCloseCallback(yandex, null).dispatchKeyEvent(backUp);
        assertTrue(yandex.isFinishing());
    }

    @Test
    public void reviewAndUpdateReachThePlayStore() {
        AndroidLauncher launcher = launch().get();
        Utils.requestInAppReview(launcher);
        new com.app.android.config.InAppUpdateHelper(launcher).checkForUpdates();
        // Both calls are confirmed through their Play Core log lines, polled together.
        runUntil(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlayCore");
            return logs.stream().anyMatch(log -> log.msg.contains("requestInAppReview"))
                    && logs.stream().anyMatch(log -> log.msg.contains("AppUpdateService"));
        }, 5);
    }
}
