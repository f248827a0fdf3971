/*
 * Adapts Yandex Mobile Ads interstitial and rewarded ads to the PrineRel full-screen interface and
 * its bidding contract. Each load method builds a configuration for the response item's ad space,
 * with parameters from PrineRelYandexAdRequestProvider. When a stored bid token is non-empty, the
 * configuration also carries it. The loaded ad is kept in its own field before the base class is
 * told it is ready. Show methods attach an event listener and present the kept ad in PrineRel's
 * current activity, so a show must follow a successful load of the same kind. Bid prices are
 * stored divided by 100 and read back scaled by BidScore.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.interfaces.PrineRelBiddingInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelBiddingListener;
import prinerel.sdk.model.PrineRelBannerResponseItem;
import prinerel.sdk.model.S2SBidItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

public class PrineRelYandexFullScreenAdapter extends PrineRelFullScreenInterface implements PrineRelBiddingInterface {

    /**
     * Rewarded ad from the last successful loadVideo; destroyVideo detaches its listener and
     * clears it.
     */
    private RewardedAd mRewardedAd;
    private double bidPrice;
    /**
     * Bid token; when non-empty it is sent as bidding data with either load.
     */
    private String adm;

    /**
     * Interstitial from the last successful loadInterstitial; destroyInterstitial detaches its
     * listener and clears it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Uses PrineRel's application context; nothing is returned, and the result arrives only
     * through the listener.
     */
    @Override
    protected void loadInterstitial() {
        InterstitialAdLoader adLoader = new InterstitialAdLoader(PrineRel.getInstance().getContext());
        adLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                PrineRelYandexFullScreenAdapter.this.onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) {
                // The null checks keep the failure reportable with code -1 and an empty
                // description.
                PrineRelYandexFullScreenAdapter.this.onAmrFail(mBannerResponseItem, error == null ? -1 : error.getCode(), "onInterstitialFailedToLoad: " + (error == null ? "" : error.getDescription()));
            }
        });
        // A plain configuration is built first and replaced only when a token exists, so both
        // carry the same parameters.
        AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).build();
        if (adm != null && adm.length() > 0) {
            PrineRelLog.i("Yandex interstitial load with adm(signaldata) : " + adm);
            adRequestConfiguration = new AdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                    .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem))
                    .setBiddingData(adm).build();
        }
        adLoader.loadAd(adRequestConfiguration);
    }

    /**
     * Same flow as loadInterstitial, for rewarded ads; a failure is also logged with the error's
     * full text.
     */
    @Override
    protected void loadVideo() {

        RewardedAdLoader adLoader = new RewardedAdLoader(PrineRel.getInstance().getContext());
        adLoader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                PrineRelYandexFullScreenAdapter.this.onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) {
                PrineRelLog.e("Yandex onAdFailedToLoad : " + error.toString());
                PrineRelYandexFullScreenAdapter.this.onAmrFail(mBannerResponseItem, error.getCode(), "onAdFailedToLoad: " + error.getDescription());
            }
        });

        AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).build();

        if (adm != null && adm.length() > 0) {
            PrineRelLog.i("Yandex video load with adm(signaldata) : " + adm);
            adRequestConfiguration = new AdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                    .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem))
                    .setBiddingData(adm).build();
        }
        adLoader.loadAd(adRequestConfiguration);
    }

    @Override
    protected void showInterstitial() {
        // Showing needs the current activity from PrineRel; when it or the response item is missing,
        // a show failure is reported and the ad is left untouched.
        if (PrineRel.getInstance().getActivity() == null || mBannerResponseItem == null) {
            onAmrFailToShow(mBannerResponseItem, "Activity is not ready yet ..!");
            return;
        }
        // The listener is attached at show time, so dismiss, click, impression and show-failure
        // events reach the base class only once the ad is shown here.
        mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdFailedToShow(@NonNull AdError adError) {
                PrineRelYandexFullScreenAdapter.this.onAmrFailToShow(mBannerResponseItem, adError.getDescription());
            }

            @Override
            public void onAdDismissed() {
                PrineRelYandexFullScreenAdapter.this.onAmrDismiss();
            }

            @Override
            public void onAdClicked() {
                PrineRelYandexFullScreenAdapter.this.onAmrClick();
            }

            @Override
            public void onAdImpression(@Nullable ImpressionData impressionData) {
                onAdNetworkImpression();
            }
        });
        mInterstitialAd.show(PrineRel.getInstance().getActivity());
    }

    /**
     * Same checks and flow as showInterstitial, for the rewarded ad. A granted reward is also
     * reported as completion, and show failures pass the error's full text rather than its
     * description.
     */
    @Override
    protected void showVideo() {

        if (PrineRel.getInstance().getActivity() == null || mBannerResponseItem == null) {
            onAmrFailToShow(mBannerResponseItem, "Activity is not ready yet ..!");
            return;
        }

        mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdFailedToShow(@NonNull AdError adError) {
                PrineRelYandexFullScreenAdapter.this.onAmrFailToShow(mBannerResponseItem, adError.toString());
            }

            @Override
            public void onAdDismissed() {
                PrineRelYandexFullScreenAdapter.this.onAmrDismiss();
            }

            @Override
            public void onAdClicked() {

                PrineRelYandexFullScreenAdapter.this.onAmrClick();
            }

            @Override
            public void onAdImpression(@Nullable ImpressionData impressionData) {
                onAdNetworkImpression();
            }

            @Override
            public void onRewarded(@NonNull final Reward reward) {
                PrineRelYandexFullScreenAdapter.this.onAmrComplete();
            }
        });
        mRewardedAd.show(PrineRel.getInstance().getActivity());

    }

    /**
     * The listener is detached before the reference is dropped, so a later callback from the SDK
     * has no listener from this adapter to call.
     */
    @Override
    protected void destroyInterstitial() {
        mInterstitialAd.setAdEventListener(null);
        mInterstitialAd = null;
    }

    @Override
    protected void destroyVideo() {
        mRewardedAd.setAdEventListener(null);
        mRewardedAd = null;
    }

    @Override
    public void setBiddingLoadToken(String adJsonString) {
        adm = adJsonString;
    }

    @Override
    public void setBiddingPrice(double bidPriceValue) {
        // Stores the price divided by 100, and zero stays zero: 3500 becomes 35.0.
        bidPrice = (bidPriceValue == 0) ? 0 : bidPriceValue / 100.0; // bid 3500 to 35$
    }

    /**
     * Bidding rounds and notices do nothing for this network; only the setters feed price and
     * token.
     */
    @Override
    public void bid(PrineRelBiddingListener prineRelBiddingListener) {

    }

    @Override
    public void sendWinNotice(double prineRelBidPrice) {

    }

    @Override
    public void sendLossNotice(double prineRelBidPrice, int reason) {

    }

    @Override
    public void sendBillingNotice(double prineRelBidPrice) {

    }

    @Override
    public String getBiddingLoadToken() {
        return adm;
    }

    @Override
    public double getBiddingPrice() {
        // Scales the stored price by BidScore, or by 100 with no response item. For example, 35.0
        // with BidScore 90 gives 3150, and 35.0 with no item gives 3500.
        return bidPrice * (mBannerResponseItem == null ? 100 : mBannerResponseItem.BidScore);
    }

    @Override
    public void setS2SNetworksData(S2SBidItem s2SBidItem) {

    }

    @Override
    public S2SBidItem getS2SNetworkData() {
        return null;
    }

    /**
     * Returns the SDK's info text for the kept ad, checking the rewarded ad first, so when both
     * are set the rewarded info wins. Any exception, such as from a null info, yields an empty
     * string.
     */
    @Override
    public String getAdInfo() {
        try {
            if (mRewardedAd != null) {
                return mRewardedAd.getInfo().toString();
            } else if (mInterstitialAd != null) {
                return mInterstitialAd.getInfo().toString();
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }
}
