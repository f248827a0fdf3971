/*
 * Initializes the Inneractive SDK for PrineRel and tells waiting ad adapters when it is ready.
 * initialize marks the adapter as started and then takes one of two paths. If the SDK is not yet
 * initialized, it starts initialization with the PrineRel context and the first entry of params,
 * then applies privacy settings. Otherwise it flags success and notifies listeners at once. The
 * SDK callback sets isInitAdNetworkCompletedSuccessfully, which full-screen loads check before
 * requesting ads. The version methods report the SDK's own version and this adapter's.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelPrivacyUtilities;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class PrineRelFyberInitAdapter extends PrineRelAdNetworkInitInterface {

    public PrineRelFyberInitAdapter() {
        super(true, 1, 14, true, "fullscreen_banner", "fullscreen_video", "banner_banner");
    }

    @Override
    public String getVersion() {
        return InneractiveAdManager.getVersion();
    }

    @Override
    public String getAdapterFullVersion() {
        // The full version is the base string followed by the suffix from getAdapterVersion, which
        // begins with a dot.
        return "8.4.0" + getAdapterVersion();
    }

    @Override
    public String getAdapterVersion() {
        return ".a49";
    }

    @Override
    public String getMinSdkVersion() {
        return "3.2.0";
    }

    @Override
    public void initialize(Activity activity, String[] params) {
        // Marked as initialized before the asynchronous SDK call, so this state holds even if
        // initialization later fails.
        setAsInitialized();
        // When the SDK was already initialized elsewhere, waiting adapters are told of success
        // at once.
        if (!InneractiveAdManager.wasInitialized()) {
            InneractiveAdManager.initialize(PrineRel.getInstance().getContext(), params[0], new OnFyberMarketplaceInitializedListener() {
                @Override
                public void onFyberMarketplaceInitialized(final FyberInitStatus status) {
                    if (status == FyberInitStatus.SUCCESSFULLY) {
                        isInitAdNetworkCompletedSuccessfully = true;
                        // Success listeners are posted to the main looper, while failure listeners
                        // below are called directly on the callback's own thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                sendSuccessToInitListeners();
                            }
                        });
                    } else {
                        sendFailToInitListeners();
                        PrineRelLog.e("Inneractive could not be initialized : " + status);
                    }
                }
            });

            try {
                // Privacy settings are applied right after initialize is called, and only on this
                // branch; an exception from either lookup is printed and skips any settings not
                // yet applied.
                InneractiveAdManager.setGdprConsent(PrineRelPrivacyUtilities.isPrivacyEnabledForGDPR("FYBER"));
                // The US privacy string sent depends only on whether CCPA privacy is enabled for
                // FYBER.
                String usPrivacyString = PrineRelPrivacyUtilities.isPrivacyEnabledForCCPA("FYBER") ? "1YNN" : "1YYN";
                InneractiveAdManager.setUSPrivacyString(usPrivacyString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // On this path, listeners are notified synchronously on the calling thread, unlike the
            // posted success path above.
            isInitAdNetworkCompletedSuccessfully = true;
            sendSuccessToInitListeners();
        }
    }
}
