/*
 * Checks how AndroidLauncher is wired up after launch: its application class, the game view inside
 * the app frame, the banner holder, a crash handler that drops one kind of window error and
 * forwards the rest, the consent flow, and refreshing the game on resume.
 */
package com.app.android;

import static com.app.GameTestSupport.frames;
import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.main;
import static com.app.GameTestSupport.runUntil;
import static com.app.GameTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.app.storage.PreferenceManager;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startsTheGameInsideTheAppFrameWithTheCrashHandler() {
        List<Throwable> passedOn = new ArrayList<>();
        // The previous handler is restored in finally, so the recording handler never outlives
        // this test.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before launch, so the launcher's own handler can forward to it and the list
        // records what gets passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        try {
            AndroidLauncher launcher = launch().get();
            assertTrue(launcher.getApplication() instanceof ApplicationManager);
            ViewGroup gameFrame = launcher.findViewById(R.id.app);
            assertTrue(gameFrame.getChildAt(0) instanceof GLSurfaceView20);
            assertTrue(launcher.findViewById(R.id.admob) instanceof RelativeLayout);
            assertTrue(main() != null);

            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), new WindowManager.BadTokenException("Unable to add window"));
            // A BadTokenException is dropped and never reaches the earlier handler.
            assertEquals(0, passedOn.size());
            RuntimeException other = new RuntimeException("boom");
            handler.uncaughtException(Thread.currentThread(), other);
            // Any other throwable is forwarded unchanged, exactly once.
            assertEquals(List.of(other), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void theConsentFormShowsUntilConsentIsObtained() {
        AndroidLauncher launcher = launch().get();
        // The consent status is polled until it reports 3.
        runUntil(() -> UserMessagingPlatform.getConsentInformation(launcher).getConsentStatus() == 3, 5);
    }

    @Test
    public void resumingTheAppRefreshesTheGame() {
        ActivityController<AndroidLauncher> controller = launch();
        PreferenceManager.addCoins(3);
        // The coins were added behind the game's back, so the label still shows 0 until pause and
        // resume make the game reread them.
        assertTrue(shows("Coins: 0"));
        controller.pause().resume();
        frames();
        assertTrue(shows("Coins: 3"));
    }
}
