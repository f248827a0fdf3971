// Stand-in for the Play Games Services v2 SDK (a sign-in service, not rebuilt here).
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {

    public static void initialize(Context context) {
    }
}
