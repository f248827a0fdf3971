/*
 * Builds a one-line message for each ad failure, either from a numeric load error code or from a
 * Facebook AdError, and logs it as an Exception. Both public methods catch any exception raised
 * while building the message, such as a null adType, and log that exception in place of the
 * message.
 */
package com.app.android.ads;

import com.app.android.Utils;
import com.facebook.ads.AdError;

/**
 * Helpers that turn ad-load failures into exceptions passed to Utils.logError, so they are
 * reported rather than thrown.
 */
public class AdsUtils {

    // Maps an PrineRel load error code to its symbolic name.
    private static String describeErrorCode(int errorCode) {
        try {
            switch (errorCode) {
                case 300:
                    return "AD_ERROR_FREQ_CAP";
                case 301:
                    return "AD_ERROR_FREQ_CAP_ON_SHOWN";
                case 302:
                    return "AD_ERROR_TAG_PASSIVE";
                case 303:
                    return "AD_ERROR_ZONE_PASSIVE";
                case 400:
                    return "AD_ERROR_NO_FILL";
                case 401:
                    return "AD_ERROR_WATERFALL_EMPTY";
                case 500:
                    return "AD_ERROR_CONNECTION";
                case 501:
                    return "AD_ERROR_TOO_MANY_REQUEST";
                default:
                    // Codes outside the listed set still get a readable label, for example 404
                    // gives "Other Code: 404".
                    return "Other Code: " + errorCode;
            }
        } catch (Exception e) {
            return e.getMessage() + "Error Code: " + e;
        }
    }

    public static void logLoadError(AdType adType, int errorCode) {
        try {
            // For code 400 and a constant named banner, the text ends "Message = AD_ERROR_NO_FILL,
            // Type = BANNER, Code = 400", keeping both the name and the raw code.
            Utils.logError(new Exception(" Error PrineRel LoadError Message = " + AdsUtils.describeErrorCode(errorCode) + ", Type = " + adType.name().toUpperCase() + ", Code = " + errorCode));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public static void logMetaError(AdType adType, String placementId, AdError adError) {
        try {
            // A null placementId prints as "null", while a null adError throws here and the catch
            // logs that exception instead.
            Utils.logError(new Exception("Error Meta AdError | Placement = " + placementId + ", Type = " + adType.name().toUpperCase() + ", ErrorCode = " + adError.getErrorCode() + ", ErrorMessage = " + adError.getErrorMessage()));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

}
