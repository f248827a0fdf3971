/*
 * Holds the fields of one tracked event, which PrineRelEventManager formats into stored JSON,
 * along with string constants that can be used for EventType.
 */
package prinerel.sdk.model;

import org.json.JSONObject;

public class PrineRelEventData {

    public String EventName;
    public String Currency;
    /**
     * Formatted with %f, so 2 is stored as 2.000000.
     */
    public double Value;
    public JSONObject Properties;
    public String EventType;

    public static class EventTypeValues {

        public static final String Source   = "source";
        public static final String Sink     = "sink";
        public static final String User     = "user";
        public static final String Design   = "design";
        public static final String Monitor  = "monitor";
        public static final String Log      = "log";
        public static final String ScreenView      = "screen_view";
    }
}
