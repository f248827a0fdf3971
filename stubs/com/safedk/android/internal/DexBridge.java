// Stand-in for SafeDK's application hook (an ad-safety service, not rebuilt here): does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
