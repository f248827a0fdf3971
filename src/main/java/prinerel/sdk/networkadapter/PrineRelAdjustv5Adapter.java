/*
 * Bridges PrineRel to the Adjust v5 SDK. It reports version strings, copies Adjust's advertising
 * id into preferences and flags an analytics update when that id changes. It also reports banner
 * ad revenue to Adjust when the configuration enables revenue sharing.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAnalyticsManager;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.interfaces.PrineRelAdjustInterface;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnSdkVersionReadListener;

public class PrineRelAdjustv5Adapter implements PrineRelAdjustInterface
 {

     private String mAdjustId;
     private String mSDKVersion;

    @Override
    public String getAdapterVersion() {
        return "PRINEREL_internal.1.0.0";
    }

    @Override
    public String getSDKVersion() {
         // The version arrives through a callback, and this method returns whatever mSDKVersion
         // holds when it returns. That is the value just read if the listener ran synchronously,
         // otherwise the one cached by an earlier call.
         Adjust.getSdkVersion(new OnSdkVersionReadListener() {
             @Override
             public void onSdkVersionRead(String sdkVersion) {
                 mSDKVersion = sdkVersion;
             }
         });
         return mSDKVersion;
    }

    @Override
    public void setAdjustUserId() {
        Log.w("ADJUST", "v5 adapter setAdjustUserId");
        // The Adjust id is not read before PrineRel initialisation has started.
        if (!PrineRel.getInstance().isInitStarted()) {
            PrineRelLog.w("PrineRel must be init with configuration before using");
            return;
        }
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                mAdjustId = adid;
                if (mAdjustId == null) {
                    Log.w("PRINEREL_LOG", "Adjust user id is null");
                    return;
                }
                String currentId = PrineRelPreferences.getInstance().getAdjustUserId();
                // A null stored id never equals the new id, so the first id read is always saved
                // and triggers an update.
                if (!mAdjustId.equals(currentId)) {
                    PrineRelPreferences.getInstance().setAdjustUserId(mAdjustId);
                    PrineRelAnalyticsManager.getInstance().setIsUpdateRequestRequired();
                }
            }
        });
    }

    @Override
    public void setRevenue(PrineRelBannerResponseItem prineRelBannerResponseItem) {
        if (PrineRel.getInstance().getConfiguration().isAdjustRevenueShareEnabled() && prineRelBannerResponseItem != null)
        {
            try {
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("prinerel_sdk");
                // The 1.0 factor forces double arithmetic; a PureWeight of 250 gives 250 / 100 /
                // 1000 = 0.0025, reported in USD.
                double revenueValue = 1.0 * prineRelBannerResponseItem.PureWeight / 100. / 1000.0;
                adRevenue.setRevenue(revenueValue, "USD");
                adRevenue.setAdRevenueNetwork(prineRelBannerResponseItem.Network);
                adRevenue.setAdRevenueUnit(prineRelBannerResponseItem.ZoneId);
                adRevenue.setAdRevenuePlacement(prineRelBannerResponseItem.AdSpaceId);
                adRevenue.setAdImpressionsCount(1);
                Adjust.trackAdRevenue(adRevenue);

                PrineRelLog.i("Adjust revenue sent - zone : " + prineRelBannerResponseItem.ZoneId + " - revenue : " + revenueValue);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
}
