/*
 * Returns a uniformly random coin reward from 1 to 5.
 */
package com.app.android;

import java.util.Random;

public class CoinUtil {
    private static final Random random = new Random();

    public static int nextCoinReward() {
        return random.nextInt(5) + 1;
    }
}
