/*
 * Wraps one Inneractive banner behind the PrineRel banner base class. loadBanner first releases
 * any previous ad, then builds a spot with a view controller and requests the AdSpaceId of
 * mBannerResponseItem. When the request succeeds, the listener attaches event forwarding, binds a
 * new LinearLayout, stores it in mAd and reports readiness, after which getBannerAdView returns
 * that view. Impression, click and display-error events go to the base class callbacks, and
 * destroyBanner releases the controller and spot held in the two fields.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.interfaces.PrineRelBannerInterface;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUserConfig;

import java.lang.ref.WeakReference;

public class PrineRelFyberBannerAdapter extends PrineRelBannerInterface {

    /**
     * Controller and spot of the current request; each load replaces both, and destroyBanner
     * releases them.
     */
    private InneractiveAdViewUnitController controller;
    private InneractiveAdSpot spot;

    @Override
    protected boolean loadBanner(WeakReference<Activity> activity) {
        // A fresh spot and controller per load replace the earlier ones, which are destroyed
        // first.
        destroyBanner();
        controller = new InneractiveAdViewUnitController();

        spot = InneractiveAdSpotManager.get().createSpot();
        // The controller is attached before the request is made, so the success callback can bind
        // that same controller to a view.
        spot.addUnitController(controller);

        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // Event forwarding is set only after a request succeeds, so impressions and clicks
                // are reported only for a filled ad.
                controller.setEventsListener(new InneractiveAdViewEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot adSpot) {
                        onAdNetworkImpression();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot adSpot) {
                        onAmrClick();
                    }

                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {

                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {

                    }

                    @Override
                    public void onAdEnteredErrorState(final InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                        // A null display error still reports a failure, with an empty message
                        // after the prefix.
                        onAmrFail(mBannerResponseItem, "onAdEnteredErrorState: " + (error == null ? "" : error.getMessage()));
                    }

                    @Override
                    public void onAdResized(InneractiveAdSpot adSpot) {

                    }

                    @Override
                    public void onAdExpanded(InneractiveAdSpot adSpot) {

                    }

                    @Override
                    public void onAdCollapsed(InneractiveAdSpot adSpot) {

                    }
                });

                // The view is built from the PrineRel context, not the passed activity, so it is not
                // tied to that activity.
                LinearLayout bannerView = new LinearLayout(PrineRel.getInstance().getContext());
                controller.bindView(bannerView);
                // mAd is set before onAmrReady, so getBannerAdView already returns the view when
                // the base class reacts to readiness.
                mAd = bannerView;
                onAmrReady();
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                // A null error code is reported with an empty message rather than causing a
                // NullPointerException.
                onAmrFail(mBannerResponseItem, "onInneractiveFailedAdRequest: " + (errorCode == null ? "" : errorCode.toString()));
            }
        });

        final InneractiveAdRequest request = new InneractiveAdRequest(mBannerResponseItem.AdSpaceId);
        spot.requestAd(request);

        // true only means the request was started; the outcome arrives later through onAmrReady or
        // onAmrFail.
        return true;
    }

    @Override
    protected View getBannerAdView(WeakReference<Activity> activity) {
        // Returns whatever mAd holds, which is null until a request has succeeded; the activity
        // argument is not used.
        return (View) mAd;
    }

    @Override
    protected void destroyBanner() {
        // The null checks let this run on the first load, before any spot exists; the fields keep
        // their destroyed objects until the next load replaces them.
        if (controller != null) {
            controller.destroy();
        }
        if (spot != null) {
            spot.destroy();
        }
    }

    private InneractiveUserConfig getUserConfig() {
        // An age is set only when PrineRel reports a positive value; zero or a negative value
        // leaves the config's age unset.
        InneractiveUserConfig userConfig = new InneractiveUserConfig();
        if (PrineRel.getInstance().getAge() > 0) {
            userConfig.setAge(PrineRel.getInstance().getAge());
        }
        return userConfig;
    }


}
