// Stand-in for AppLovin's full-screen ad activity (ad service stand-in): an Activity that a dismiss
// finishes.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {

    public void dismiss(String reason) {
        finish();
    }
}
