/*
 * Builds the mediation parameters attached to Yandex ad requests. These are the network name,
 * PrineRel's version as the mediation SDK version and the adapter version. For ADFOX zones it adds
 * the owner id, taken from the zone's AdSpaceId.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import java.util.HashMap;
import java.util.Map;

public class PrineRelYandexAdRequestProvider {

    private static final String ADAPTER_NETWORK_NAME_KEY = "adapter_network_name";
    private static final String ADAPTER_NETWORK_SDK_VERSION_KEY = "adapter_network_sdk_version";
    private static final String ADAPTER_VERSION_KEY = "adapter_version";
    private static final String ADF_OWNER_ID = "adf_ownerid";
    private static final String ADAPTER_NETWORK_NAME = "prinerel";
    private static PrineRelYandexInitAdapter initAdapter;

    static public Map<String, String> getAdRequestParameters(PrineRelBannerResponseItem zone) {
        // Looked up once, using the first zone's network, and kept in a static field. The cast
        // throws if that network's init adapter is a different type.
        if (initAdapter == null) {
            initAdapter = (PrineRelYandexInitAdapter) PrineRelAdNetworkManager.getInstance().getInitAdapter(zone.Network);
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(ADAPTER_NETWORK_NAME_KEY, ADAPTER_NETWORK_NAME);
        // Mediation SDK version.
        parameters.put(ADAPTER_NETWORK_SDK_VERSION_KEY, PrineRel.getInstance().getVersion());
        // Version of adapter for mediation SDK.
        parameters.put(ADAPTER_VERSION_KEY, ".a49");
        // The constant comes first, so a null Network just skips the owner id.
        if ("ADFOX".equals(zone.Network)) {
            parameters.put(ADF_OWNER_ID, zone.AdSpaceId);
        }

        return parameters;
    }
}
