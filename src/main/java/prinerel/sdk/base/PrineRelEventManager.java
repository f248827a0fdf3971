/*
 * Buffers tracked events as JSON strings in PrineRelPreferences and uploads them together in one
 * request. trackEvent formats and stores an event, then calls scheduleEventsSender, which arms at
 * most one Timer at a time. When the timer fires it runs sendEvents, or it reschedules if a send
 * is still in progress. sendEvents reads the stored strings and joins them into an events array
 * along with the app, user and version fields, then posts the result. Success clears storage and
 * resets the failure count; failure raises the count and reschedules. The timer thread and the
 * response callbacks share alreadyScheduled, sendingEvents, latestSendingTime and
 * sendingErrorCount.
 */
package prinerel.sdk.base;

import prinerel.sdk.base.request.PrineRelGenericRequest;
import prinerel.sdk.listener.PrinerelResponseListener;
import prinerel.sdk.model.PrineRelEventData;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues tracked events through PrineRelPreferences and uploads them in one batch per send, with a
 * single pending timer and a back-off that grows with consecutive failures.
 */
public class PrineRelEventManager {

    /**
     * Placeholders in order: timestamp in seconds, name, type, value printed with six decimals,
     * currency, and a last fragment that is either empty or a ready-made ",\"properties\":{...}"
     * tail.
     */
    private static final String EVENTS_DATA_FORMAT = "{\"time_stamp\":%d,\"name\":\"%s\",\"type\":\"%s\",\"value\":%f,\"currency\":\"%s\"%s}";

    private static PrineRelEventManager instance;
    private static final Object lock = new Object();

    private long eventsSendPeriod = 15000;
    private volatile boolean alreadyScheduled;
    private volatile boolean sendingEvents;
    private long latestSendingTime;
    private final long errorCountFactor = 10000;
    private int sendingErrorCount = 0;

    /**
     * Creates the single instance lazily, checking again inside the lock so two first callers
     * cannot both construct one.
     */
    public static PrineRelEventManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PrineRelEventManager();
                }
            }
        }
        return instance;
    }

    private PrineRelEventManager() {
    }

    /**
     * Caps the failure count at 15, so the back-off adds at most 15 * 10000 = 150000 ms to the
     * base period.
     */
    private void onResponseError() {
        sendingErrorCount = Math.min(15, sendingErrorCount+1);
        scheduleEventsSender();
    }

    private synchronized void scheduleEventsSender() {

        // Only one timer may be pending; later calls rely on the pending send picking up newly
        // stored events. Synchronized, as trackEvent and the timer thread both call it.
        if (alreadyScheduled)
            return;

        alreadyScheduled = true;

        // With two failures and 5000 ms since the last send, the delay is 15000 + 20000 - 5000 =
        // 30000 ms. Before any send, latestSendingTime is 0, so the elapsed time is huge and the
        // 1000 ms floor applies.
        long scheduleMs = Math.max(1000, eventsSendPeriod + (sendingErrorCount * errorCountFactor) - (System.currentTimeMillis() - latestSendingTime));
        Timer sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Each timer runs one task; its thread ends once the task completes.
                sendTimer.cancel();
                // Cleared before sending so events tracked during this send can arm the next
                // timer.
                alreadyScheduled = false;

                if (!sendingEvents)
                    sendEvents();
                else {
                    // reschedule if previous one is still running
                    scheduleEventsSender();
                }
            }
        }, scheduleMs);
    }

    private void sendEvents() {

        try {

            sendingEvents = true;

            // With nothing stored, storage is cleared and no new timer is armed until the next
            // trackEvent.
            JSONArray jsonArray = PrineRelPreferences.getInstance().getEventsDataForSending();
            StringBuilder sb = new StringBuilder();
            if (jsonArray == null || jsonArray.length() <= 0) {
                PrineRelPreferences.getInstance().removeEventsData();
                sendingEvents = false;
                return;
            }

            // Updated only when there is something to send, so an empty run does not push back the
            // next back-off window.
            latestSendingTime = System.currentTimeMillis();

            for (int i = 0; i < jsonArray.length(); i++) {

                sb.append(jsonArray.getString(i));
                sb.append(",");
            }

            final String appId = PrineRel.getInstance().getAppId();
            final String userId = PrineRelAnalyticsManager.getInstance().getUserId();
            final String appVersion = PrineRelUtil.appVersion(PrineRel.getInstance().getContext(), true);
            // Each stored string is already a JSON object. Dropping the trailing comma makes the
            // joined text a valid array body.
            final String eventsPayload = sb.length() > 0 ? sb.substring(0, sb.length() - 1):"";

            final String data = String.format("{\"app_id\":\"%s\",\"user_id\":\"%s\",\"app_version\":\"%s\",\"events\":[%s]}", appId, userId, appVersion, eventsPayload);

            PrineRelLog.i("sendEvents Data : " + data);

            new PrineRelGenericRequest<>(PrineRelGenericRequest.RequestType.SEND_EVENTS, "", new PrinerelResponseListener<JSONObject>() {

                @Override
                public void onError(String message, Exception e) {

                    PrineRelLog.w("sendEvents request onError : " + message);
                    sendingEvents = false;
                    // reschedule later to try again
                    onResponseError();
                }

                @Override
                public void onResponse(JSONObject response) {

                    PrineRelLog.i("sendEvents onResponse : " + response.toString());
                    try {
                        // Counts as success whenever the key "Success" is present, whatever its
                        // value is.
                        if (response.has("Success")) {
                            sendingErrorCount = 0;
                            PrineRelPreferences.getInstance().removeEventsData();
                        } else {
                            PrineRelLog.e("sendEvents Response Fail: ", new Exception("sendEvents response : " + response.toString() + " data : " + data), true);
                            onResponseError();
                        }
                    } catch (Exception e) {
                        PrineRelLog.e("sendEvents Response Exception: ", e, true);
                        onResponseError();
                    }
                    sendingEvents = false;
                }
            }).go(data);
        } catch (IllegalStateException e) {
            // Local failures, such as a throw while building or starting the request, reschedule
            // without raising the failure count.
            sendingEvents = false;
            scheduleEventsSender();
        } catch (Exception e) {
            e.printStackTrace();
            sendingEvents = false;
            scheduleEventsSender();
        }
    }

    public void trackEvent(PrineRelEventData eventData) {

        // Stores nothing before initialisation has started, and nothing for an event without a
        // name.
        if (!PrineRel.getInstance().isInitStarted() || eventData == null || eventData.EventName == null ||eventData.EventName.isEmpty()) {
            PrineRelLog.w("Event could not be stored ..! " + (eventData != null ? eventData.EventName : ""));
            return;
        }

        // Server time arrives in milliseconds; dividing by 1000 gives seconds, for example
        // 1700000000123 becomes 1700000000.
        long timestamp = (PrineRelAnalyticsManager.getInstance().getCurrentTimeFromServer())/1000;

        // Locale.ENGLISH keeps the decimal point of %f a dot whatever the device locale is, so the
        // stored text stays valid JSON.
        String eventString = String.format(Locale.ENGLISH, EVENTS_DATA_FORMAT,  timestamp, eventData.EventName, eventData.EventType, eventData.Value, eventData.Currency == null? "" : eventData.Currency, eventData.Properties == null ? "":",\"properties\":"+eventData.Properties.toString());

        PrineRelPreferences.getInstance().keepEventsData(eventString);

        scheduleEventsSender();
    }
}
