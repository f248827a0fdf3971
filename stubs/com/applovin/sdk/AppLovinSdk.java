// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): initialization completes on
// the main looper without reaching any server.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("AppLovinSdk", "initialized: key " + config.sdkKey + ", " + config.mediationProvider + ", ad units " + config.adUnitIds);
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
}
