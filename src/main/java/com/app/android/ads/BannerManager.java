/*
 * Places one auto-refreshing banner at the bottom of a caller-supplied RelativeLayout and controls
 * whether it shows through the container's alpha. createBannerAd attaches and loads the ad view,
 * then queues the hide step, which drops the container to alpha 0.01. A load or display callback
 * later raises it to 1 and resizes it to the ad's size, while load failure, display failure and
 * hide callbacks lower it again. All alpha and layout changes go to the main looper through one
 * Handler, so they apply in the order they were posted. destroyBannerAds detaches the view and
 * destroys it; the view itself is created once, in the constructor.
 */
package com.app.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.app.android.GoogleAnalyticsManager;
import com.app.android.R;
import com.app.android.Utils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class BannerManager implements MaxAdViewAdListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable;


    private final MaxAdView mBannerAdView;
    private final RelativeLayout mRootView;
    private final Activity context;

    public BannerManager(Activity context, RelativeLayout mRootView) {
        this.mRootView = mRootView;
        this.context = context;
        // The hide step lowers the container to alpha 0.01 only if it is not already there.
        mHideRunnable = () -> {
            try {
                if (mRootView != null && mRootView.getAlpha() != 0.01f) {
                    mRootView.setAlpha(0.01f);
                }
            } catch (Exception e) {
                Utils.logError(e);
            }
        };

        mBannerAdView = new MaxAdView(context.getString(R.string.applovin_banner_id), MaxAdFormat.BANNER);
    }

    public void createBannerAd() {
        try {
            mBannerAdView.setListener(this);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = AppLovinSdkUtils.isTablet(context) ? 90 : 50;

            // Banner height on phones and tablets is 50 and 90, respectively
            int heightPx = AppLovinSdkUtils.dpToPx(context, height);

            mBannerAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

            mBannerAdView.setBackgroundColor(Color.WHITE);
            mBannerAdView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Clearing first keeps a single banner view in the container if this method is called
            // again.
            mRootView.removeAllViews();

            mRootView.addView(mBannerAdView);

            // Load the ad
            mBannerAdView.startAutoRefresh();
            mBannerAdView.loadAd();
            // Posted after loadAd, and the Handler runs posts in order, so the container starts
            // nearly invisible until a load or display callback raises it.
            mHandler.post(mHideRunnable);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }



    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        try {
            mHandler.post(mHideRunnable);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        // A display is treated like a load: both show the container and resize it.
        onAdLoadComplete(ad);
    }

    @Override
    public void onAdExpanded(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        try {
            mHandler.post(mHideRunnable);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        try {
            mHandler.post(mHideRunnable);
        } catch (Exception e) {
            Utils.logError(e);
        }

        // This sits outside the try, so the event is sent even if posting fails.
        GoogleAnalyticsManager.trackEvent(context, "BANNER_AD", "BANNER_LOAD_FAILED");
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        onAdLoadComplete(ad);
    }

    private void onAdLoadComplete(@NonNull MaxAd ad) {
        try {
        mHandler.post(() -> {
            try {
                // The alpha check means resizing happens only on a change from hidden to shown;
                // loads while the container is already at 1 keep its size.
                if (mRootView != null && mRootView.getAlpha() != 1.0f) {
                    mRootView.setAlpha(1f);

                    // Adds 4 px on each axis: a 320x50 dp ad at density 2 gives 644x104 px.
                    mRootView.getLayoutParams().width = AppLovinSdkUtils.dpToPx(context, ad.getSize().getWidth()) + 4;
                    mRootView.getLayoutParams().height = AppLovinSdkUtils.dpToPx(context, ad.getSize().getHeight()) + 4;
                    mRootView.invalidate();
                    // The params fields were changed in place, so requestLayout is needed for the
                    // new size to apply.
                    mRootView.requestLayout();
                }
            } catch (Exception e) {
                Utils.logError(e);
            }
        });
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public void destroyBannerAds() {
        try {
            if (mRootView != null) {
                // The view is detached from the container before it is destroyed.
                mRootView.removeAllViews();
            }
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

}
