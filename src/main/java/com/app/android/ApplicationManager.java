/*
 * Application subclass that, only on TV devices, registers activity lifecycle callbacks watching
 * Yandex AdActivity and AppLovin full-screen ad activities. When Configs.hasAdCloseDelay is true,
 * starting or resuming such an activity wraps its window callback in AdForceCloseCallback and logs
 * an analytics event. Start also records the elapsed-realtime start time in a static map exposed
 * by getActivityStartTime. Destroying an ad activity removes its entry and logs a second event.
 */
package com.app.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;

import com.app.android.config.Configs;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.yandex.mobile.ads.common.AdActivity;

import java.util.HashMap;
import java.util.Map;

public class ApplicationManager extends Application {

    /**
     * Keyed by activity instance; entries are removed in onActivityDestroyed for ad activities.
     */
    private static final Map<Activity, Long> activityStartTimes = new HashMap<>();

    /**
     * Returns null for activities never recorded: non-ad activities, runs with the delay config
     * off, or activities already destroyed.
     */
    public static Long getActivityStartTime(Activity activity) {
        return activityStartTimes.get(activity);
    }

    /**
     * Resume repeats the install; the instanceof check in installAdForceCloseCallback makes it a
     * no-op when the window is already wrapped.
     */
    private void handleResumedActivity(Activity activity) {
        try {
            if (isAdActivity(activity) && Configs.hasAdCloseDelay())
                installAdForceCloseCallback(activity);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private boolean isAdActivity(Activity activity) {
        return activity instanceof AdActivity
                || activity instanceof AppLovinFullscreenActivity;
    }

    private void registerLifecycleCallbacks() {
        try {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    recordActivityStart(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    handleResumedActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    try {
                        if (isAdActivity(activity)) {
                            activityStartTimes.remove(activity);
                            GoogleAnalyticsManager.trackEvent(getApplicationContext(), "FORCE_AD_ACTION",
                                    activity instanceof AdActivity ? "AD_DESTROYED_YANDEX" : "AD_DESTROYED_MAX");
                        }
                    } catch (Exception e) {
                        Utils.logError(e);
                    }
                }

            });
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private void recordActivityStart(Activity activity) {
        try {
            if (isAdActivity(activity) && Configs.hasAdCloseDelay()) {
                activityStartTimes.put(activity, SystemClock.elapsedRealtime());
                installAdForceCloseCallback(activity);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * The wrapper receives the current callback, so it can pass calls on to it. The analytics
     * event is logged only when a new wrap is actually installed.
     */
    private void installAdForceCloseCallback(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && !(window.getCallback() instanceof AdForceCloseCallback)) {
            window.setCallback(new AdForceCloseCallback(activity, window.getCallback()));
            GoogleAnalyticsManager.trackEvent(getApplicationContext(), "FORCE_AD_ACTION",
                    activity instanceof AdActivity ? "AD_OPENED_YANDEX" : "AD_OPENED_MAX");
        }
    }

    @Override
    public void onTerminate() {
        activityStartTimes.clear();
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/app/android/ApplicationManager;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        try {
            boolean isDeviceAndroidTV = Utils.isTelevision(getApplicationContext());
            if (isDeviceAndroidTV)
                registerLifecycleCallbacks();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

}
