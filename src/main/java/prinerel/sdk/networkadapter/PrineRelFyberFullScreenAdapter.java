/*
 * Loads and shows one Inneractive full-screen ad for both the interstitial and video slots, since
 * the video methods simply delegate to the interstitial ones. loadInterstitial defers itself until
 * the network's init adapter reports success. It then builds a spot holding a full-screen unit
 * controller with a video content controller and requests the AdSpaceId of mBannerResponseItem. On
 * success it wires ad and video events to the base callbacks, stores the controller in mAd1 and
 * reports readiness. showInterstitial, destroyInterstitial and getAdInfo all read that stored
 * controller, so they depend on a load having succeeded first.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelInitializationListener;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class PrineRelFyberFullScreenAdapter extends PrineRelFullScreenInterface {

    {
        // Instance initializer: clears both inherited singleton flags on every instance, before
        // any load runs.
        isSingleton = false;
        isSingletonForIntAndRewardedBoth = false;
    }

    @Override
    protected void loadVideo() {
        loadInterstitial();
    }

    @Override
    protected void showVideo() {
        showInterstitial();
    }

    @Override
    protected void destroyVideo() {
        destroyInterstitial();
    }

    @Override
    public String getAdInfo() {
        try {
            // Builds localId*requestedSpotId from the stored controller's spot; for example, ids
            // L1 and S9 give L1*S9. A null or non-full-screen mAd1, or any exception, yields an
            // empty string.
            if (mAd1 != null) {
                if (mAd1 instanceof InneractiveFullscreenUnitController) {
                    return ((InneractiveFullscreenUnitController) mAd1).getAdSpot().getLocalUniqueId() + "*" + ((InneractiveFullscreenUnitController) mAd1).getAdSpot().getRequestedSpotId();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    protected void loadInterstitial() {
        // While initialization has not completed, the load is deferred instead of failed, and the
        // early return keeps a spot from being created before then.
        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("FYBER").isInitAdNetworkCompletedSuccessfully) {
            // Retry the load once the network has finished initializing
            PrineRelAdNetworkManager.getInstance().getInitAdapter("FYBER").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    loadInterstitial();
                }

                @Override
                public void onError(String message) {
                    // An initialization error fails this load, carrying the initializer's message
                    // after the prefix.
                    onAmrFail(mBannerResponseItem, "onError: " + message);
                }
            });
            return;
        }


        final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        final InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
        final InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();

        // The video controller is nested inside the unit controller, which is attached to the
        // spot; this ties the video events below to the ad this spot returns.
        controller.addContentController(videoController);
        spot.addUnitController(controller);

        final InneractiveAdRequest request = new InneractiveAdRequest(mBannerResponseItem.AdSpaceId);

        // The mute call is static, so it applies SDK-wide; this path only turns muting on and
        // never turns it back off.
        if (PrineRel.getInstance().isSoundMuted("FYBER")) {
            InneractiveAdManager.setMuteVideo(true);
        }

        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        onAdNetworkImpression();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        onAmrClick();
                    }

                    @Override
                    public void onAdWillOpenExternalApp(final InneractiveAdSpot inneractiveAdSpot) {

                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                        onAmrFail(mBannerResponseItem, "onAdEnteredErrorState: " + (adDisplayError == null ? "" : adDisplayError.getMessage()));
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

                    }

                    @Override
                    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                        // Dismissal is reported to the base class on its own, separately from
                        // video completion.
                        onAmrDismiss();
                    }
                });

                videoController.setEventsListener(new VideoContentListener() {

                    @Override
                    public void onProgress(int totalDurationMillis, int progressMillis) {
                    }

                    @Override
                    public void onCompleted() {
                        // Only completion is forwarded; progress and player errors are ignored.
                        onAmrComplete();
                    }

                    @Override
                    public void onPlayerError() {

                    }
                });

                // The controller is stored before onAmrReady, so show, destroy and getAdInfo can
                // find it once readiness is reported; each successful load overwrites it.
                mAd1 = controller;
                onAmrReady();
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                onAmrFail(mBannerResponseItem, "onInneractiveFailedAdRequest: " + inneractiveErrorCode.toString());
            }
        });

        spot.requestAd(request);
    }

    @Override
    protected void showInterstitial() {
        ((InneractiveFullscreenUnitController) mAd1).show(PrineRel.getInstance().getActivity());
    }

    @Override
    protected void destroyInterstitial() {
        ((InneractiveFullscreenUnitController) mAd1).destroy();
    }
}
