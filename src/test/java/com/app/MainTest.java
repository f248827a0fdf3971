/*
 * Plays the game through GameTestSupport the way a player would. Each test launches the launcher
 * with PreferenceManager's cached preferences cleared, taps buttons or sends keys through the
 * activity, and checks what the stage shows along with the state held in Main and
 * PreferenceManager. Ad outcomes are set up before each show through StandInAds, whose queued
 * failure or unrewarded ending applies to the next load or show. The private wreck helper drives a
 * run until it crashes, and the run tests then either watch an ad or give up.
 */
package com.app;

import static com.app.GameTestSupport.frames;
import static com.app.GameTestSupport.key;
import static com.app.GameTestSupport.keyDown;
import static com.app.GameTestSupport.keyUp;
import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.main;
import static com.app.GameTestSupport.run;
import static com.app.GameTestSupport.runUntil;
import static com.app.GameTestSupport.setOnline;
import static com.app.GameTestSupport.shows;
import static com.app.GameTestSupport.tap;
import static com.app.GameTestSupport.tapImage;
import static com.app.GameTestSupport.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.app.android.AndroidLauncher;
import com.app.android.Constants;
import com.app.android.Utils;
import com.app.storage.PreferenceManager;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.StandInAds;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void loadsTheMainScreenAndATouchOpensTheGarage() {
        // launch returns only once Main reports the "main" screen, so the assertions below read a
        // screen that has been built.
        launch();
        // newProcess cleared the preferences handle, so the balance is read fresh and starts at
        // zero.
        assertEquals(0, PreferenceManager.getCoinBalance());
        assertTrue(shows("Coins: 0"));
        assertEquals("hero", main().selectedCar.carName);
        // The frame id is taken before the time passes, so the difference counts only the frames
        // drawn during that second.
        long frame = Gdx.graphics.getFrameId();
        run(Duration.ofSeconds(1));
        // One second in 16 ms steps is 63 looper idles (0, 16, … 992). Requiring more than 30
        // frames shows that rendering keeps running on the looper and does not draw just once per
        // call.
        assertTrue(Gdx.graphics.getFrameId() > frame + 30);
        // tap maps the button's centre from stage to window coordinates and sends the touch
        // through the activity, not straight to the stage.
        tap("GARAGE");
        assertEquals("garage", main().screen);
        assertTrue(shows("Monster SUV"));
    }

    @Test
    public void theCoinsButtonCreditsAWatchedAd() {
        AndroidLauncher launcher = launch().get();
        tap("GARAGE");
        // The ads are awaited after opening the garage, so "+ COINS" finds a rewarded ad ready.
        waitForAds(launcher);
        tap("+ COINS");
        // The reward and its dialog arrive after the show, so the test polls with wall time rather
        // than asserting at once.
        runUntil(() -> shows("Congratulations!"), 5);
        int coins = PreferenceManager.getCoinBalance();
        // The test doesn't fix the amount. It accepts 1 to 5 and then checks that the dialog and
        // the coin label both match the stored balance.
        assertTrue(coins >= 1 && coins <= 5);
        assertTrue(shows("You have earned\n" + coins + " coins!"));
        assertTrue(shows("Coins: " + coins));
        assertFalse(shows("Loading..."));
    }

    @Test
    public void theCoinsButtonExplainsEveryAdThatPaysNothing() {
        AndroidLauncher launcher = launch().get();
        tap("GARAGE");
        // The ads have not been awaited yet, so this first tap meets unloaded ads.
        tap("+ COINS");
        assertTrue(shows("Ads are loading..."));
        tap("OK");

        // Going offline replaces the network capabilities with ones that have no Wi-Fi transport.
        // Connectivity is restored before waiting, so the ads can load.
        setOnline(false);
        tap("+ COINS");
        assertTrue(shows("No internet connection"));
        tap("OK");
        setOnline(true);

        waitForAds(launcher);
        // The next show ends without a reward. Together with the failed reload queued below, this
        // leaves no rewarded ad ready for the following tap.
        StandInAds.endNextShowUnrewarded();
        StandInAds.failNextLoad(new MaxError(204, 0)); // the rewarded ad's reload after this show
        tap("+ COINS");
        runUntil(() -> shows("Ad Not Fully Watched"), 5);
        tap("OK");

        // No rewarded ad: the ready interstitial pays one coin.
        StandInAds.failNextLoad(new MaxError(-1, 0)); // the interstitial's reload after its show
        // Only the interstitial is ready now, and it pays exactly one coin, so the balance goes
        // from 0 to 1.
        tap("+ COINS");
        runUntil(() -> shows("You have earned\n1 coins!"), 5);
        tap("OK");
        assertEquals(1, PreferenceManager.getCoinBalance());

        // Both reloads failed, so nothing is ready and the balance stays at 1.
        tap("+ COINS");
        runUntil(() -> shows("No Ads Available"), 5);
        assertEquals(1, PreferenceManager.getCoinBalance());
    }

    @Test
    public void theGarageSelectsAndBuysCarsThatARestartRemembers() {
        ActivityController<AndroidLauncher> controller = launch();
        tap("GARAGE");
        // ">" moves to the next car. Classic Truck is free, so SELECT is offered instead of BUY.
        tap(">");
        assertTrue(shows("Classic Truck"));
        assertTrue(shows("FREE"));
        tap("SELECT");
        runUntil(() -> shows("Car Selected!"), 2);
        tap("OK");
        assertEquals("main", main().screen);
        // The garage's "Classic Truck" is stored under the car name "hero_main".
        assertEquals("hero_main", main().selectedCar.carName);

        // The garage reopens on the selected car, so one ">" reaches the next one.
        tap("GARAGE");
        assertTrue(shows("Classic Truck"));
        tap(">");
        assertTrue(shows("Price: 5 coins"));
        tap("BUY");
        runUntil(() -> shows("Not Enough Coins"), 2);
        // With 0 coins and a price of 5, the shortfall shown is 5.
        assertTrue(shows("You need 5 more coins"));
        tap("OK");
        // 7 coins minus the price of 5 leaves the 2 asserted after the purchase.
        PreferenceManager.addCoins(7);
        tap("BUY");
        runUntil(() -> shows("Purchase Successful"), 2);
        tap("OK");
        assertEquals(2, PreferenceManager.getCoinBalance());

        // The activity is torn down fully. launch then clears PreferenceManager's cached
        // preferences, so the car and the balance below must come back from storage.
        controller.pause().stop().destroy();
        launch();
        // "hero5" is the name behind Low Rider, the car just bought, which is also asserted as
        // OWNED below.
        assertEquals("hero5", main().selectedCar.carName);
        assertTrue(shows("Coins: 2"));
        tap("GARAGE");
        assertTrue(shows("Low Rider"));
        assertTrue(shows("OWNED"));
    }

    @Test
    public void leavingTheGarageGoesThroughAScreenChangeInterstitial() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        tap("GARAGE");
        tap("BACK");
        // The screen change waits for the interstitial step to finish, so the screen is polled
        // instead of checked right after the tap.
        runUntil(() -> "main".equals(main().screen), 5);
        assertFalse(shows("Loading..."));
        // Within the first 45 seconds the show is skipped and counted.
        assertEquals(1, launcher.interstitialManager.mInterstitialAdsShownCount);
    }

    @Test
    public void aWreckedRunGoesOnOnceAnAdRepairsTheHero() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        tap("PLAY");
        assertEquals("run", main().screen);
        wreck();
        // Holding the gas moved the car forward far enough to score before the crash.
        assertTrue(main().score > 0);
        StandInAds.failNextLoad(new MaxError(204, 0)); // the rewarded ad's reload after this show
        tap("Watch Ads");
        // The repair clears the wrecked flag and resets damage to exactly zero.
        runUntil(() -> !main().wrecked, 5);
        assertEquals(0, main().damage, 0);

        // Without a rewarded ad, the ready interstitial repairs the hero.
        wreck();
        tap("Watch Ads");
        runUntil(() -> !main().wrecked, 5);
        assertEquals("run", main().screen);
        // The run continues after the repair instead of ending.
        assertFalse(main().runOver);
    }

    @Test
    public void aRunThatIsNotRepairedEndsWithItsScore() {
        AndroidLauncher launcher = launch().get();
        waitForAds(launcher);
        tap("PLAY");
        wreck();
        StandInAds.endNextShowUnrewarded();
        tap("Watch Ads");
        runUntil(() -> shows("Ad Not Fully Watched"), 5);
        tap("OK");
        // Declining or failing to earn the repair ends the run on the game-over screen with the
        // final score.
        runUntil(() -> "gameover".equals(main().screen), 5);
        assertTrue(shows("Score: " + main().score));
        // The stored open count reaches "1" after the first game over and "2" after the second.
        // Both are polled instead of read at once.
        runUntil(() -> "1".equals(Utils.getStorageValue(launcher, Constants.Storage.USAGE_OPEN_COUNT)), 5);

        tap("PLAY AGAIN");
        wreck();
        // "Not Now" skips the ad and goes straight to game over.
        tap("Not Now");
        runUntil(() -> "gameover".equals(main().screen), 5);
        runUntil(() -> "2".equals(Utils.getStorageValue(launcher, Constants.Storage.USAGE_OPEN_COUNT)), 5);
    }

    /**
     * Holds the gas until the wheels give up and the crash dialog shows, then lets go.
     */
    private static void wreck() {
        // Only the key-down is sent, so the gas stays held until keyUp below.
        keyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The time to crash depends on the driving, so this allows up to 60 s of wall time.
        runUntil(() -> main().wrecked, 60);
        // The dialog follows the wrecked flag, so it is polled separately.
        runUntil(() -> shows("Oops, Crash!"), 2);
        // Releasing the gas before returning keeps it from being held through the caller's next
        // tap or key.
        keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        frames();
    }

    @Test
    public void soundSettingsSwitchTheMusicAndTheEffects() {
        // Music is on by default, so the player is already running after launch.
        launch();
        assertTrue(main().music.isPlaying());
        tap("SOUND");
        // The dimmed screen around the dialog takes the touch.
        tap("PLAY");
        // Staying on the main screen proves the tap at PLAY never reached the button behind the
        // dialog.
        assertEquals("main", main().screen);
        // The toggles have no text, so they are found by the identity of their texture loaded
        // through the asset manager.
        tapImage("btnMusicOn.png");
        tapImage("btnSfxOn.png");
        tap("CLOSE");
        assertFalse(main().musicOn);
        assertFalse(main().sfxOn);
        assertFalse(main().music.isPlaying());
        // Both settings are read with a default of true, so false means the dialog actually wrote
        // them.
        assertFalse(main().settings.getBoolean("music", true));
        assertFalse(main().settings.getBoolean("sfx", true));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvKeysWorkTheScreensAndTheDialogs() {
        AndroidLauncher launcher = launch().get();
        assertTrue(main().tv);
        // From the initial focus, one step right and Enter open the garage.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("garage", main().screen);
        key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> "main".equals(main().screen), 5);

        // Enter on SOUND only opens the dialog; one Enter in it toggles the focused music once.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> shows("Sounds & Music"), 2);
        assertTrue(main().settings.getBoolean("music", true));
        key(KeyEvent.KEYCODE_ENTER);
        // BACK closes the dialog without toggling again, so music stays off.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shows("Sounds & Music"));
        assertFalse(main().musicOn);
        assertFalse(main().settings.getBoolean("music", true));

        // Letting go of the gas leaves "Watch Ads" focused, and Enter there repairs the hero.
        waitForAds(launcher);
        // Two steps left take focus from SOUND back to PLAY.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("run", main().screen);
        wreck();
        // Enter acts on the button left focused when the gas was released.
        key(KeyEvent.KEYCODE_ENTER);
        runUntil(() -> !main().wrecked, 5);
        assertFalse(main().runOver);
    }
}
