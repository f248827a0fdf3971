package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.app.android.AndroidLauncher;
import com.app.android.R;
import com.app.storage.PreferenceManager;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts AndroidLauncher as the system would and drives the main looper, on which the GPU
 * stand-in draws libGDX's frames; finds and works the game's actors as a player would.
 */
public class GameTestSupport {

    /**
     * Returns only once Main reports the "main" screen. It fails with an AssertionError after 10 s
     * of wall time.
     */
    public static ActivityController<AndroidLauncher> launch() {
        // Sends android.util.Log output to the console, so a failing run shows the app's log.
        ShadowLog.stream = System.out;
        // Must come before setup: the static preferences field would otherwise carry over from an
        // earlier launch in the same JVM.
        newProcess();
        // The host's media player needs to be told what the music file holds. It is told an hour,
        // not the file's 2 s: Robolectric's player leaves more looper messages on each loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Each launch starts online, so an earlier setOnline(false) can't leak into it.
        setOnline(true);
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // main() is null until libGDX sets Gdx.app, so the null check comes before the screen is
        // read.
        runUntil(() -> main() != null && "main".equals(main().screen), 10);
        return controller;
    }

    /**
     * What a new process starts without: the preferences PreferenceManager keeps open.
     */
    public static void newProcess() {
        try {
            Field preferences = PreferenceManager.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            // Static field, so the target is null; the value null clears it.
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the interstitial and the rewarded ad have loaded.
     */
    public static void waitForAds(AndroidLauncher launcher) {
        // The rewarded ad is looked up by its unit name. The manager check only shows the launcher
        // has created its manager.
        runUntil(() -> launcher.interstitialManager != null && launcher.interstitialManager.isInterstitialReady()
                && rewardedManager(launcher) != null && MaxRewardedAd.getInstance("local-rewarded").isReady(), 10);
    }

    /**
     * Read by reflection because the field can't be reached directly from this package.
     */
    private static Object rewardedManager(AndroidLauncher launcher) {
        try {
            Field field = AndroidLauncher.class.getDeclaredField("rewardedManager");
            field.setAccessible(true);
            return field.get(launcher);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Main main() {
        // Null before libGDX sets Gdx.app; the cast assumes the listener is Main.
        return Gdx.app == null ? null : (Main) Gdx.app.getApplicationListener();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A capability set with no transport type is what the app gets when offline; online
        // differs only by Wi-Fi.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Replaces the capabilities of the current active network rather than removing the
        // network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Advances the main looper by the given time in frame-sized steps.
     */
    public static void run(Duration time) {
        // 16 ms is one frame at about 60 Hz. The loop runs whole steps: 1000 ms gives 63 steps, or
        // 1008 ms of looper time. Zero runs none.
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static void frames() {
        // 200 ms runs 13 steps, or 208 ms of looper time.
        run(Duration.ofMillis(200));
    }

    /**
     * Drives the looper a frame at a time until the condition holds. Wall time passes between
     * frames, as libGDX measures a frame's time on the wall clock, and background threads get time
     * to post to the looper.
     */
    public static void runUntil(BooleanSupplier condition, int seconds) {
        // The limit is on wall time, not looper time. The long multiply keeps large second counts
        // from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before each step, so one already true costs no frame.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + " s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                // The sleep is what lets wall time pass between frames.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static TextButton button(String text) {
        TextButton found = find(main().stage.getRoot(), TextButton.class, text);
        if (found == null) throw new AssertionError("no button " + text);
        return found;
    }

    /**
     * True when a label on the stage holds the text.
     */
    public static boolean shows(String text) {
        return find(main().stage.getRoot(), Label.class, text) != null;
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type, String text) {
        // A hidden actor is skipped with its whole subtree, so the texts of a closed dialog don't
        // count.
        if (!actor.isVisible()) return null;
        if (type.isInstance(actor)) {
            // Any matching type other than TextButton or Label fails this cast. The match is by
            // substring, so "Coins: 1" also matches "Coins: 10". The first match in child order
            // wins.
            CharSequence content = actor instanceof TextButton ? ((TextButton) actor).getText() : ((Label) actor).getText();
            if (content.toString().contains(text)) return type.cast(actor);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Touches the middle of the actor as a finger does: down and up through the activity, with
     * frames between, then lets frames run.
     */
    public static void tap(Actor actor) {
        // Centre in the actor's own coordinates: a 200×80 actor gives (100, 40).
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        main().stage.stageToScreenCoordinates(point);
        int[] view = new int[2];
        // dispatchTouchEvent takes window coordinates, so the game view's offset in the window is
        // added.
        activity().findViewById(R.id.app).getLocationInWindow(view);
        point.add(view[0], view[1]);
        // Down and up share one down time, as one gesture does.
        long down = SystemClock.uptimeMillis();
        activity().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // Frames run between down and up so libGDX sees the press before the release.
        run(Duration.ofMillis(100));
        activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        frames();
    }

    public static void tap(String buttonText) {
        tap(button(buttonText));
    }

    /**
     * Taps the image drawn with the given texture, such as a toggle that has no text.
     */
    public static void tapImage(String texture) {
        Texture wanted = main().assetManager.get(texture, Texture.class);
        Image found = findImage(main().stage.getRoot(), wanted);
        if (found == null) throw new AssertionError("no image " + texture);
        tap(found);
    }

    private static Image findImage(Actor actor, Texture texture) {
        if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture() == texture) {
            return (Image) actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Image found = findImage(child, texture);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity activity() {
        // Gdx.app is the activity itself under the Android backend.
        return (Activity) Gdx.app;
    }

    /**
     * Presses and releases a key as a remote does: through the activity, with frames between,
     * then lets frames run.
     */
    public static void key(int keycode) {
        keyDown(keycode);
        run(Duration.ofMillis(100));
        keyUp(keycode);
        frames();
    }

    public static void keyDown(int keycode) {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
    }

    public static void keyUp(int keycode) {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
    }
}
