// Stand-in for Yandex Mobile Ads' ad activity (ad service, not rebuilt here): a plain Activity.
package com.yandex.mobile.ads.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
