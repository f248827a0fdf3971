// Stand-in for Meta Audience Network's ad settings (ad service, not rebuilt here): keeps what it is
// given.
package com.facebook.ads;

public class AdSettings {
    static String[] dataProcessingOptions = {};
    static boolean videoAutoplay, videoAutoplayOnMobile;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    public static void setVideoAutoplay(boolean autoplay) {
        videoAutoplay = autoplay;
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        videoAutoplayOnMobile = autoplay;
    }
}
