// Stand-in for AppLovin MAX's reward (ad service stand-in).
package com.applovin.mediation;

public class MaxReward {
}
