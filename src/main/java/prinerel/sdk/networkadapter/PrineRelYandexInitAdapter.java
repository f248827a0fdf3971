/*
 * Connects the PrineRel SDK to the Yandex Mobile Ads library: it starts Yandex with identifiers
 * and the consent setting, and fetches Yandex bidder tokens for ad zones. initialize must run
 * first; it stores appId and ownerId for their getters and sets
 * isInitAdNetworkCompletedSuccessfully, a flag held by the base class. getBuyerId maps a zone's
 * ZoneType, Type and ZoneSize to a Yandex ad type, then hands the loaded token or the error back
 * through the given listener.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.interfaces.PrineRelS2SInitInterface;
import prinerel.sdk.listener.PrinerelResponseListener;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.common.AdType;
import com.yandex.mobile.ads.common.BidderTokenLoadListener;
import com.yandex.mobile.ads.common.BidderTokenLoader;
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

public class PrineRelYandexInitAdapter extends PrineRelS2SInitInterface {

    /**
     * Set from initParams2[1] by initialize; stays null when fewer than two parameters arrive.
     */
    public String appId;
    public String ownerId;

    public PrineRelYandexInitAdapter() {
        super(true, 2, 16, true, "banner_banner", "banner_native", "fullscreen_banner", "fullscreen_video");
    }


    @Override
    public String getVersion() {
        return MobileAds.getLibraryVersion();
    }

    @Override
    public void initialize(Activity activity, String[] initParams2) {
        // Marked initialized before the try, so the adapter counts as initialized even when the
        // setup below throws.
        setAsInitialized();
        try {

            // Index 0 is not read here; a null array throws at .length and the catch turns that
            // into a failure report.
            if (initParams2.length > 1)
                appId = initParams2[1];

            if (initParams2.length > 2)
                ownerId = initParams2[2];

            if (PrineRelLog.isAdNetworkLogsEnabled()) {
                MobileAds.enableLogging(true);
            }

            // Consent is pushed to Yandex only when no CMP is present; with a CMP this adapter
            // leaves the consent setting untouched.
            if (!PrineRel.getInstance().hasCMP()) {
                MobileAds.setUserConsent(PrineRel.getInstance().getConfiguration().showPersonalizedAdForGDPR());
            }

            MobileAds.initialize(PrineRel.getInstance().getContext(), new InitializationListener() {
                @Override
                public void onInitializationCompleted() {
                    isInitAdNetworkCompletedSuccessfully = true;
                    // Success listeners are posted to the main thread whatever thread Yandex calls
                    // back on, while the failure path below notifies on the calling thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendSuccessToInitListeners();
                        }
                    });
                    PrineRelLog.log("Yandex initialized successfully");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PrineRelLog.e("Please check YANDEX API Key");
            isInitAdNetworkCompletedSuccessfully = false;
            sendFailToInitListeners();
        }
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String getMinSdkVersion() {
        return "3.2.0";
    }

    @Override
    public void getBuyerId(PrineRelBannerResponseItem prineRelBannerResponseItem, final PrinerelResponseListener<String> responseListener) {
        BidderTokenRequestConfiguration.Builder builder = null;

        // For example, ZoneType fullscreen with Type video asks for a REWARDED token, while
        // fullscreen with a Type other than banner or video leaves builder null.
        if (prineRelBannerResponseItem.ZoneType.equals("fullscreen")) {
            if (prineRelBannerResponseItem.Type.equals("banner")) {
                builder = new BidderTokenRequestConfiguration.Builder(AdType.INTERSTITIAL);
            } else if (prineRelBannerResponseItem.Type.equals("video")) {
                builder = new BidderTokenRequestConfiguration.Builder(AdType.REWARDED);
            }
        } else {
            if (prineRelBannerResponseItem.Type.equals("banner")) {
                BannerAdSize size = null;
                // ZoneSize 50 gives a sticky banner 320 wide and 250 gives one 300 wide.
                switch (prineRelBannerResponseItem.ZoneSize) {
                    case 50:
                        size = BannerAdSize.stickySize(PrineRel.getInstance().getContext(), 320);
                        break;
                    case 250:
                        size = BannerAdSize.stickySize(PrineRel.getInstance().getContext(), 300);
                       break;
                }
                builder = new BidderTokenRequestConfiguration.Builder(AdType.BANNER).setBannerAdSize(size);
            } else {
                // Outside fullscreen, every Type other than banner is requested as native.
                builder = new BidderTokenRequestConfiguration.Builder(AdType.NATIVE);
            }
        }

        if (builder != null) {
            BidderTokenLoader.loadBidderToken(PrineRel.getInstance().getContext(), builder.build(), new BidderTokenLoadListener() {
                @Override
                public void onBidderTokenLoaded(@NonNull String token) {
                    responseListener.onResponse(token);
                }

                @Override
                public void onBidderTokenFailedToLoad(@NonNull String reason) {
                    responseListener.onError(reason, null);
                }
            });
        } else {
            // Reached only for fullscreen zones whose Type matched neither branch above.
            responseListener.onError("Unsupported Ad Type", null);
        }
    }

    @Override
    public String getAdapterVersion() {
        // Matches the suffix of the full version string returned below.
        return ".a49";
    }

    @Override
    public String getAdapterFullVersion() {
        return "7.18.1.a49";
    }
}
