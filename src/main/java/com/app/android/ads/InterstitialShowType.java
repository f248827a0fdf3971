/*
 * Interstitial request kinds; IMMEDIATE alone has no counter or limit.
 */
package com.app.android.ads;

public enum InterstitialShowType {
    GAMEOVER,
    IMMEDIATE,
    SCREENCHANGE,
}
