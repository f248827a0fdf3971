// Stand-in for SafeDK's touch detection (an ad-safety service, not rebuilt here): touches are not
// reported anywhere.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {

    public static void activityOnTouch(String packageName, MotionEvent event) {
    }
}
