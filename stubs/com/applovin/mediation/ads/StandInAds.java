// Part of the AppLovin MAX stand-in (ad service, not rebuilt here). Loads fill and shows complete by
// default; only a test's own call makes the next load fail or the next rewarded show end unrewarded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;

public final class StandInAds {
    private static MaxError nextLoadError;
    private static boolean nextShowUnrewarded;

    public static synchronized void failNextLoad(MaxError error) {
        nextLoadError = error;
    }

    public static synchronized void endNextShowUnrewarded() {
        nextShowUnrewarded = true;
    }

    static synchronized MaxError takeLoadError() {
        MaxError error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    static synchronized boolean takeUnrewarded() {
        boolean unrewarded = nextShowUnrewarded;
        nextShowUnrewarded = false;
        return unrewarded;
    }

    /** The ad service answers on the main thread, as the real one does. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The SDK keeps the application context; views made without one use it. */
    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
