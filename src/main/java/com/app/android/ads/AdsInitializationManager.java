/*
 * Starts ads as soon as it is constructed. Remote config is fetched through AppExecutors, and its
 * completion checks Configs.isAdsEnabled. If ads are enabled, consent and Meta settings are
 * applied and the AppLovin SDK is initialized with the interstitial, rewarded and banner unit ids;
 * if not, the listener hears false. The listener hears true from the SDK's completion callback,
 * and false when ads are disabled or setup throws. Because the constructor starts this work, the
 * listener must be supplied at construction.
 */
package com.app.android.ads;

import android.app.Activity;
import android.net.Uri;

import com.app.android.R;
import com.app.android.Utils;
import com.app.android.config.Configs;
import com.app.android.config.FirebaseRemoteConfigs;
import com.app.utils.AppExecutors;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;
import java.util.List;

public class AdsInitializationManager {

    final Activity activity;
    final AdsInitializationListener listener;

    public AdsInitializationManager(Activity activity, AdsInitializationListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Called last in the constructor, after both fields are assigned, because the callbacks
        // read them.
        loadConfigThenInitialize();
    }

    private void loadConfigThenInitialize() {
        AppExecutors.run(() -> {
            // The TV flag goes to the config fetch, and the completion runnable then chooses
            // between initializing and reporting false.
            FirebaseRemoteConfigs.fetchRemoteConfig(activity, Utils.isTelevision(activity), () -> {
                try {
                    if (Configs.isAdsEnabled()) {
                        initializeSdk();
                    } else {
                        listener.onInitializationCompleted(false);
                    }
                } catch (Exception e) {
                    Utils.logError(e);
                    listener.onInitializationCompleted(false);
                }
            });
        });
    }

    private void initializeSdk() {
        try {
            // Set Consent
            AppLovinPrivacySettings.setHasUserConsent(true);
            AppLovinPrivacySettings.setDoNotSell(false);

            // Meta / Facebook Audience Network Settings
            AdSettings.setDataProcessingOptions(new String[]{});
            AdSettings.setVideoAutoplay(true);
            AdSettings.setVideoAutoplayOnMobile(true);

            // Initialize AppLovin SDK
            AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
            settings.setMuted(false);
            // The same terms URL is used for both the privacy policy and the terms of service.
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(activity.getString(R.string.terms_condition_url)));
            settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(activity.getString(R.string.terms_condition_url)));
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            // The three ad unit ids are handed to the builder along with the SDK key.
            List<String> list = new ArrayList<>();
            list.add(activity.getString(R.string.applovin_interstitial_id));
            list.add(activity.getString(R.string.applovin_rewarded_id));
            list.add(activity.getString(R.string.applovin_banner_id));
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(activity.getString(R.string.applovin_sdk_key))
                    .setMediationProvider("max")
                    .setAdUnitIds(list)
                    .build();

            AppLovinSdk.getInstance(activity).initialize(initConfig, config -> {
                try {
                    // True is reported whatever the returned SDK configuration contains.
                    if (listener != null)
                        listener.onInitializationCompleted(true);
                } catch (Exception e) {
                    Utils.logError(e);
                }
            });
        } catch (Exception e) {
            Utils.logError(e);
            // Only exceptions thrown while setting up, before initialize returns, reach this
            // point.
            if (listener != null) listener.onInitializationCompleted(false);
        }
    }
}
