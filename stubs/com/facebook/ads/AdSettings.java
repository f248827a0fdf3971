// Stand-in for Meta Audience Network's ad settings (ad service, not rebuilt here): no Meta ad
// plays here, so the settings change nothing.
package com.facebook.ads;

public class AdSettings {

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
