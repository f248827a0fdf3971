/*
 * Callback telling a caller which ad format finished and what to do next.
 */
package com.app.android.ads.facebook_direct;

import com.app.android.ads.AdType;
import com.app.android.ads.RewardedNextAction;

public interface FacebookOnlyAdCompleteListener {
    void onAdComplete(AdType type, RewardedNextAction action);
}
