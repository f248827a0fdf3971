// Stand-in for AppLovin's initialization configuration (ad service stand-in).
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    String mediationProvider;
    List<String> adUnitIds = new ArrayList<>();

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(new AppLovinSdkInitializationConfiguration(sdkKey));
    }

    public static class Builder {
        private final AppLovinSdkInitializationConfiguration config;

        Builder(AppLovinSdkInitializationConfiguration config) {
            this.config = config;
        }

        public Builder setMediationProvider(String mediationProvider) {
            config.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            config.adUnitIds = new ArrayList<>(adUnitIds);
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return config;
        }
    }
}
