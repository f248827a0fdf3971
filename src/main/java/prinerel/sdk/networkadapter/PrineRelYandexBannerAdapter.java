/*
 * Adapts Yandex Mobile Ads banner and native ads to the PrineRel banner interface and its bidding
 * contract. A load method picks the ad format and builds a request with parameters from
 * PrineRelYandexAdRequestProvider. When setBiddingLoadToken has stored a non-empty token, the
 * request also carries that token as bidding data. SDK listeners keep the loaded object in the
 * inherited mAd and report ready, fail, click and impression events to the base class.
 * getBannerAdView and getNativeAdView cast that stored mAd back to the type their own load path
 * stored, so each must follow its matching load. Bid price is kept divided by 100 and scaled back
 * up when read.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelUtil;
import prinerel.sdk.interfaces.PrineRelBannerInterface;
import prinerel.sdk.interfaces.PrineRelBiddingInterface;
import prinerel.sdk.listener.PrineRelBiddingListener;
import prinerel.sdk.model.PrineRelBannerResponseItem;
import prinerel.sdk.model.S2SBidItem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRelYandexBannerAdapter extends PrineRelBannerInterface implements PrineRelBiddingInterface {

    /**
     * Price as stored by setBiddingPrice, already divided by 100; getBiddingPrice scales it back
     * up.
     */
    private double bidPrice;
    /**
     * Bid token from setBiddingLoadToken. When it is non-empty, the banner or native request
     * carries it as bidding data; an empty string counts as no token.
     */
    private String adm;

    /**
     * Rebuilt on each getNativeAdView call and handed to NativeAd.bindNativeAd.
     */
    private NativeAdViewBinder nativeAdViewBinder;

    /**
     * Creates the banner with PrineRel's application context, so the activity reference is not
     * used here. Returning true only means the request was sent; the outcome arrives later through
     * the listener. False means the zone size was rejected before any request was made.
     */
    @Override
    protected boolean loadBanner(WeakReference<Activity> activityRef) {
        BannerAdView mAdView = new BannerAdView(PrineRel.getInstance().getContext());
        mAdView.setAdUnitId(mBannerResponseItem.AdSpaceId);

        // ZoneSize picks the Yandex size: 250 gives a 300x250 inline banner and 50 gives a sticky
        // banner 320 wide. Any other value, such as 90, logs an error and fails the load at once
        // by returning false.
        if (mBannerResponseItem.ZoneSize == 250)
            mAdView.setAdSize(BannerAdSize.inlineSize(PrineRel.getInstance().getContext(), 300, 250));
        else if (mBannerResponseItem.ZoneSize == 50)
            mAdView.setAdSize(BannerAdSize.stickySize(PrineRel.getInstance().getContext(), 320));
        else {
            PrineRelLog.e("Yandex doesn't support 320x90 sized banner");
            return false;
        }

        // A plain request is built first and replaced only when a token exists, so both carry the
        // same parameters and differ only in bidding data.
        AdRequest adRequest = new AdRequest.Builder().setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).build();
        if (adm != null && adm.length() > 0) {
            PrineRelLog.i("Yandex banner ad is loading with adm(bidID) : " + adm);
            adRequest = new AdRequest.Builder().setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).setBiddingData(adm).build();
        }
        mAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                // The view is stored only on success, so getBannerAdView has it from this point
                // on.
                PrineRelYandexBannerAdapter.this.mAd = mAdView;
                // The first successful load reports ready. When the inherited hasResponse is
                // already set, a later load of the same view is reported as a refresh instead.
                if (!PrineRelYandexBannerAdapter.this.hasResponse)
                    PrineRelYandexBannerAdapter.this.onAmrReady();
                else
                    PrineRelYandexBannerAdapter.this.onAmrAdRefreshed();
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                // A null error is mapped to code -1 and an empty description, so the failure is
                // still reported.
                PrineRelYandexBannerAdapter.this.onAmrFail(mBannerResponseItem, error == null ? -1 : error.getCode(), "onAdFailedToLoad: " + (error == null ? "" : error.getDescription()));

            }

            @Override
            public void onAdClicked() {
                PrineRelYandexBannerAdapter.this.onAmrClick();
            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
                onAdNetworkImpression();
            }

        });
        mAdView.loadAd(adRequest);
        return true;
    }

    /**
     * Native ads are accepted only for zone size 250; any other size returns false before a loader
     * is created. The loaded NativeAd is kept in mAd for getNativeAdView and getAdInfo. Success is
     * always reported as ready, with no refresh branch as in the banner path.
     */
    @Override
    protected boolean loadNative(WeakReference<Activity> activityRef) {

        if (mBannerResponseItem.ZoneSize != 250) {
            PrineRelLog.w("Only MEDIUM_RECTANGLE (250) zone size is supported for YANDEX ..!");
            return false;
        }

        NativeAdLoader adLoader = new NativeAdLoader(PrineRel.getInstance().getContext());
        adLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final NativeAd ad) {
                mAd = ad;
                PrineRelYandexBannerAdapter.this.onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                PrineRelYandexBannerAdapter.this.onAmrFail(mBannerResponseItem, error.getCode(), error.getDescription());
            }
        });
        // Same pattern as the banner request: the parameters are always sent, and the token is
        // added only when it is non-empty.
        NativeAdRequestConfiguration requestConfiguration = new NativeAdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).build();
        if (adm != null && adm.length() > 0) {
            PrineRelLog.i("YANDEX/ADFOX native ads is loading with adm(bidID) : " + adm);
            requestConfiguration = new NativeAdRequestConfiguration.Builder(mBannerResponseItem.AdSpaceId)
                    .setBiddingData(adm)
                    .setParameters(PrineRelYandexAdRequestProvider.getAdRequestParameters(mBannerResponseItem)).build();
        }
        adLoader.loadAd(requestConfiguration);

        return true;
    }

    /**
     * Hands back the BannerAdView stored by the banner listener, cast to View; before a successful
     * load this is whatever mAd holds, possibly null.
     */
    @Override
    protected View getBannerAdView(WeakReference<Activity> activityRef) {
        return (View) mAd;
    }

    /**
     * Inflates the publisher layout, wraps it in a Yandex NativeAdView and swaps the main image
     * view for a MediaView. It then binds the ad's assets and returns the wrapper. Returns null
     * when the main image or warning view is missing, or when binding throws NativeAdException.
     * Requires mAd to hold the NativeAd from loadNative.
     */
    @Override
    protected View getNativeAdView(LayoutInflater layoutInflater, PrineRelViewBinder vb, WeakReference<Activity> activityRef, ViewGroup container) {

        View view = layoutInflater.inflate(vb.layoutId, container, false);
        NativeAdView nativeAdView = new NativeAdView(PrineRel.getInstance().getContext());
        View mainView = view.findViewById(vb.mainImageId);
        View domainView = view.findViewById(vb.warningId);

        // Both views are needed: the main image is replaced by the media view below, and the
        // warning view is hidden after its parent is shown.
        if (mainView == null || domainView == null) {
            PrineRelLog.e("YANDEX/ADFOX mainImage, domain view is null or activity is null ..!");
            return null;
        }
        // The inflated layout is placed inside the wrapper, and the wrapper is what callers
        // receive.
        nativeAdView.addView(view);

        ((NativeAd) mAd).setNativeAdEventListener(new NativeAdEventListener() {
            @Override
            public void onAdClicked() {
                onAmrClick();
            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
                onAdNetworkImpression();
            }
        });
        // With adjustNativeAdsRatio on and exactly one side set, the other side is derived at a
        // 1.91:1 width-to-height ratio with integer math. Height 250 with width 0 gives width
        // 250*191/100 = 477; width 300 with height 0 gives height 30000/191 = 157. Zero or below,
        // which includes MATCH_PARENT and WRAP_CONTENT, counts as unset; if both or neither side
        // is set, nothing changes.
        final ViewGroup.LayoutParams params = mainView.getLayoutParams();
        if (PrineRel.getInstance().getConfiguration().adjustNativeAdsRatio()) {
            if (params.height > 0 && params.width <= 0)
                params.width = params.height * 191 / 100;
            else if (params.height <= 0 && params.width > 0) {
                params.height = params.width * 100 / 191;
            }
        }
        // The MediaView takes the main image's index and layout params in the same parent. The
        // original is then removed and its id moved over, so the later
        // findViewById(vb.mainImageId) casts to MediaView find the new view.
        MediaView mediaView = new MediaView(mainView.getContext());
        ((ViewGroup) mainView.getParent()).addView(mediaView, ((ViewGroup) mainView.getParent()).indexOfChild(mainView), params);
        ((ViewGroup) mainView.getParent()).removeView(mainView);
        mediaView.setId(vb.mainImageId);

        // A failure here, for example a warning view with no parent, is only printed and does not
        // stop the binding.
        try {
            ((ViewGroup) domainView.getParent()).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With a non-empty warning in the ad, the layout's text view is bound as the warning and
        // no body is bound. Otherwise the same text view shows the body and the warning view is
        // set to null.
        if (((NativeAd) mAd).getAdAssets().getWarning() != null && ((NativeAd) mAd).getAdAssets().getWarning().length() >= 1) {
            nativeAdViewBinder = new NativeAdViewBinder.Builder(nativeAdView)
                    .setCallToActionView(((TextView) view.findViewById(vb.callToActionId)))
                    .setIconView(((ImageView) view.findViewById(vb.iconImageId)))
                    .setMediaView(((MediaView) view.findViewById(vb.mainImageId)))
                    .setTitleView(((TextView) view.findViewById(vb.titleId)))
                    .setSponsoredView(((TextView) view.findViewById(vb.attributionId)))
                    .setFeedbackView(view.findViewById(vb.privacyIconId))
                    .setDomainView(((TextView) view.findViewById(vb.domainId)))
                    .setPriceView((TextView) view.findViewById(vb.priceId))
                    .setWarningView(((TextView) view.findViewById(vb.textId)))
                    .build();
        } else {
            nativeAdViewBinder = new NativeAdViewBinder.Builder(nativeAdView)
                    .setBodyView(((TextView) view.findViewById(vb.textId)))
                    .setCallToActionView(((TextView) view.findViewById(vb.callToActionId)))
                    .setIconView(((ImageView) view.findViewById(vb.iconImageId)))
                    .setMediaView(((MediaView) view.findViewById(vb.mainImageId)))
                    .setTitleView(((TextView) view.findViewById(vb.titleId)))
                    .setSponsoredView(((TextView) view.findViewById(vb.attributionId)))
                    .setFeedbackView(view.findViewById(vb.privacyIconId))
                    .setDomainView(((TextView) view.findViewById(vb.domainId)))
                    .setPriceView((TextView) view.findViewById(vb.priceId))
                    .setWarningView(null)
                    .build();
        }
        // The view under vb.warningId is hidden in both branches; any warning is shown through the
        // text view instead.
        View removedViewLineProgress = view.findViewById(vb.warningId);
        removedViewLineProgress.setVisibility(View.GONE);
        // If binding throws NativeAdException, null is returned rather than a half-bound view.
        try {
            ((NativeAd) mAd).bindNativeAd(nativeAdViewBinder);
            // For the ADFOX network, text and a button described in the ad's info JSON override
            // the bound body and call-to-action after binding.
            if ("ADFOX".equals(mBannerResponseItem.Network)) {
                processAdditionalText(((NativeAd) mAd).getInfo(), (TextView) view.findViewById(vb.callToActionId), (TextView) view.findViewById(vb.textId));
            }
            nativeAdView.setVisibility(View.VISIBLE);
        } catch (NativeAdException e) {
            e.printStackTrace();
            PrineRelLog.e("YANDEX/ADFOX native view has an exception..!");
            return null;
        }
        view.setVisibility(View.VISIBLE);
        return nativeAdView;
    }

    /**
     * Loads use PrineRel's application context, so no activity is needed.
     */
    @Override
    public boolean isActivityRequiredForLoad(Activity activity) {
        return false;
    }

    @Override
    protected void destroyBanner() {
        if (mAd != null)
            ((BannerAdView) mAd).destroy();
    }

    @Override
    protected void destroyNative() {
        super.destroyNative();
    }

    @Override
    public void setBiddingLoadToken(String adJsonString) {
        adm = adJsonString;
    }

    /**
     * Stores the price divided by 100, and zero stays zero: 3500 becomes 35.0.
     */
    @Override
    public void setBiddingPrice(double bidPriceValue) {
        bidPrice = (bidPriceValue == 0) ? 0 : bidPriceValue / 100.0; // bid 3500 to 35$
    }

    /**
     * Bidding rounds and win, loss and billing notices do nothing for this network; price and
     * token come in only through the setters.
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

    /**
     * Scales the stored price by BidScore, or by 100 when there is no response item. For example,
     * 35.0 with BidScore 90 gives 3150, and 35.0 with no item gives back 3500.
     */
    @Override
    public double getBiddingPrice() {
        return bidPrice * (mBannerResponseItem == null ? 100 : mBannerResponseItem.BidScore);
    }

    /**
     * No server-to-server bid data is kept, and the getter below returns null.
     */
    @Override
    public void setS2SNetworksData(S2SBidItem s2SBidItem) {

    }

    @Override
    public S2SBidItem getS2SNetworkData() {
        return null;
    }

    /**
     * Builds a JSON string by hand from the native ad's assets; a banner ad or no ad gives an
     * empty string. Sponsored, title, body and call-to-action text go through
     * PrineRelUtil.escapeJSONString. Icon and image are reported only as Exists or N/A.
     */
    @Override
    public String getAdInfo() {

        if (mAd == null)
            return "";

        if (mAd instanceof NativeAd) {
            return String.format("{\"Network\":\"%s\",\"Placement\":\"%s\",\"Advertiser\":\"%s\",\"AdId\":\"%s\",\"Title\":\"%s\",\"Body\":\"%s\",\"Icon\":\"%s\",\"Image\":\"%s\",\"CTAText\":\"%s\",\"CTAUrl\":\"%s\"}",
                    mBannerResponseItem.Network,
                    mBannerResponseItem.PlacementId,
                    PrineRelUtil.escapeJSONString(((NativeAd) mAd).getAdAssets().getSponsored()),
                    ((NativeAd) mAd).getAdType().getValue(),
                    PrineRelUtil.escapeJSONString(((NativeAd) mAd).getAdAssets().getTitle()),
                    PrineRelUtil.escapeJSONString(((NativeAd) mAd).getAdAssets().getBody()),
                    (((NativeAd) mAd).getAdAssets().getIcon() != null ? "Exists" : "N/A"),
                    (((NativeAd) mAd).getAdAssets().getImage() != null ? "Exists" : "N/A"),
                    PrineRelUtil.escapeJSONString(((NativeAd) mAd).getAdAssets().getCallToAction()),
                    ((NativeAd) mAd).getAdAssets().getDomain());
        }
        return "";
    }

    /**
     * Reads info as a JSON object whose content array names element keys in the same object, such
     * as {"content":["text","button"],"text":{"value":"Hi"},"button":{"label":"Go","link":"..."}}.
     * A text element fills and shows textView from its value. A button element sets the
     * call-to-action label and makes a click open its link. Unknown keys are skipped. Any parse
     * error ends the loop and is only printed, leaving the views as they were bound.
     */
    private void processAdditionalText(String info, final TextView callToActionView, final TextView textView) {
        try {

            JSONObject jsonObject = new JSONObject(info);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);
                final JSONObject elementConfiguration = jsonObject.getJSONObject(s);
                if ("text".equals(s)) {
                    textView.setText(elementConfiguration.getString("value"));
                    textView.setVisibility(View.VISIBLE);
                } else if ("button".equals(s)) {
                    callToActionView.setText(elementConfiguration.getString("label"));
                    callToActionView.setVisibility(View.VISIBLE);
                    // The link is read only on click. If it is missing, the click fails there and
                    // is printed, and no click is reported because onAmrClick runs after
                    // startActivity.
                    callToActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String url = elementConfiguration.getString("link");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                callToActionView.getContext().startActivity(intent);
                                onAmrClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
