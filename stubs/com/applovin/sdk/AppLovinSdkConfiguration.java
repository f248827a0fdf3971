// Stand-in for AppLovin's SDK configuration (ad service stand-in): what initialization hands back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
