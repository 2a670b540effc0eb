/*
 * Builds analytics events and stores them in a local database, then uploads the stored events and
 * deletes them once the server accepts them. init must run first because it creates the database
 * that every other method uses. sendEvent and sendLaunchEvent turn their inputs into DmpEvent
 * rows. The async launch path first fetches the advertising id on its own thread. uploadEvents
 * sends the rows returned by markEventsReported as one JSON array to the endpoint in the
 * drateno.dmp.url property, and a successful answer with error code 0 calls deleteReportedEvents.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.android.ops.net.HttpCallback;
import com.drateno.android.ops.net.NetRequestQueue;
import com.drateno.android.ops.net.RequestCompleteCallback;
import com.drateno.android.ops.net.RequestResult;
import com.drateno.plugin.dmp.drateno.constants.DmpEvent;
import com.drateno.plugin.dmp.drateno.db.DmpDatabase;
import com.drateno.nohttp.k;
import com.drateno.nohttp.n;
import com.drateno.nohttp.rest.f;
import com.drateno.nohttp.rest.i;
import com.drateno.sdk.kit.AppUtils;
import com.drateno.sdk.kit.DeviceUtils;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.TimeUtils;
import com.drateno.sdk.kit.UuidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1DmpSender implements RequestCompleteCallback {

    /**
     * Used as the Context for the game version in sendEvent.
     */
    private Activity activity;

    private DmpDatabase database;
    private String gameKey;
    /**
     * Filled by sendLaunchEventAsync and empty until then. It is written only into launch events.
     */
    private String gaid = "";
    private String extraInfo = "";
    private String sessionId = "";

    void init(Activity activity, String gameKey) {
        this.activity = activity;
        this.gameKey = gameKey;
        database = new DmpDatabase(activity);
    }

    /**
     * Posts the stored events to the DMP endpoint, the drateno.dmp.url property; on success
     * onYodo1RequestComplete deletes them, on failure they go with the next upload.
     */
    void uploadEvents() {
        // With no endpoint property set, nothing is marked or sent.
        String url = System.getProperty("drateno.dmp.url");
        if (TextUtils.isEmpty(url)) {
            Logger.log("[Yodo1AnalyticsForDrateno] no DMP endpoint is set");
            return;
        }
        // Returns without a request when there is nothing to send.
        List<String> events = database.markEventsReported();
        if (events.isEmpty()) {
            return;
        }
        f request = k.b(url, n.POST);
        // Each stored string becomes one element, so two rows {"a":1} and {"b":2} give the body
        // [{"a":1},{"b":2}].
        request.c("[" + TextUtils.join(",", events) + "]", "application/json;charset=UTF-8");
        NetRequestQueue.getInstance().add(101, request, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, i<String> response) {
                // Passes the response body to the request-complete handler below, which decides
                // from the body whether to delete the rows.
                onYodo1RequestComplete(new RequestResult(response.get()));
            }

            @Override
            public void onFailed(int what, i<String> response) {
                Logger.log("[Yodo1AnalyticsForDrateno] upload failed, the events are kept");
            }
        }, false);
    }


    /**
     * 发送 launch 事件
     *
     * @param launchSessionID 启动会话id
     * @param lastSessionId   上一次的会话id
     * @param lastDuration    上一次持续时间
     */
    private void sendLaunchEvent(Context context, String launched, String launchSessionID, String lastSessionId, String lastDuration) {
        try {
            JSONObject sessionObj = new JSONObject();
            // Packs the previous session into lastSessionInfo. An empty lastDuration is sent as
            // "0", so {"sessionid": previous id, "duration": "0"}.
            sessionObj.put("sessionid", lastSessionId);
            sessionObj.put("duration", TextUtils.isEmpty(lastDuration) ? "0" : lastDuration);

            DmpEvent eventEntity = new DmpEvent();
            eventEntity.setSessionId(sessionId);
            // The event session id is the new launch session. setSessionId gets this object's
            // sessionId field.
            eventEntity.setEventSessionId(launchSessionID);
            eventEntity.setTimestamp(launched);
            eventEntity.setOs("android");
            eventEntity.setUuid(UuidUtils.getUuid(context));
            eventEntity.setGameKey(gameKey);
            eventEntity.setOsVersion(DeviceUtils.getOsVersion());
            eventEntity.setDeviceName(DeviceUtils.getDeviceName());
            eventEntity.setDeviceBrand(DeviceUtils.getDeviceBrand());
            eventEntity.setPackageName(AppUtils.getPackageName(context));
            eventEntity.setGameVersion(AppUtils.getVersionName(context));
            eventEntity.setGaid(gaid);
            eventEntity.setAndroidId(DeviceUtils.getAndroidId(context));
            eventEntity.setImei(DeviceUtils.getImei(context));
            eventEntity.setLastSessionInfo(sessionObj.toString());
            // 类型
            eventEntity.setType("launch");

            Logger.log("[Yodo1AnalyticsForDrateno] launch: " + eventEntity.toString());
            // The event is only stored here; it is sent later by uploadEvents.
            database.insertEvent(eventEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onDestroy(Activity activity) {
        try {
            // Any failure while closing is logged and not rethrown.
            database.close();
        }catch (Exception e) {
            Logger.logException("[Yodo1AnalyticsForDrateno] ", e);
        }
    }


    public void sendEvent(String eventSessionId, String eventName, HashMap<String, Object> eventData) {

        JSONObject eventDataJson = new JSONObject();
        try {
            // Null values are skipped. A value JSONObject rejects, such as a NaN double, ends the
            // loop, but the entries already added are kept and the event is still stored.
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                if (entry.getValue() != null) {
                    eventDataJson.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DmpEvent eventEntity = new DmpEvent();
        eventEntity.setSessionId(sessionId);
        eventEntity.setEventSessionId(eventSessionId);
        eventEntity.setTimestamp(TimeUtils.now() + "");
        eventEntity.setGameKey(gameKey);
        eventEntity.setEventName(eventName);
        eventEntity.setEventData(eventDataJson.toString());
        eventEntity.setGameVersion(AppUtils.getVersionName(activity));
        // 类型
        eventEntity.setType("event");

        Logger.log("[Yodo1AnalyticsForDrateno] event: " + eventEntity.toString());
        database.insertEvent(eventEntity);
    }

    /**
     * The advertising id is fetched on this thread before the launch event is built, so that event
     * carries it. A failure keeps the previous gaid value.
     */
    public void sendLaunchEventAsync(final Context context, final String launched, final String launchSessionID, final String lastSessionId, final String lastDuration) {

        new Thread(new Runnable()
        {
            @Override
            public void run() {

                Looper.prepare();

                try {
                    gaid = DeviceUtils.getGaid(context);
                } catch (Exception e) {
                    Logger.logException("[Yodo1AnalyticsForDrateno] ", e);
                }

                sendLaunchEvent(context, launched, launchSessionID, lastSessionId, lastDuration);

                // No answer is awaited here: the loop handles what is queued, then the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }


    @Override
    public void onYodo1RequestComplete(RequestResult result) {
        String response = result.getResponse();
        // An empty body keeps the events in the database.
        if (TextUtils.isEmpty(response)) {
            Logger.log("[Yodo1AnalyticsForDrateno] acme游戏事件 上报失败  返回数据为空 ");
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            // optInt gives 0 when error_code is absent, so a JSON answer without that field counts
            // as success.
            int errorCode = responseJson.optInt("error_code");
            if (errorCode != 0) {
                return;
            }

            Logger.log("[Yodo1AnalyticsForDrateno] acme游戏事件 上报成功 ");

            // Deletion happens only after error code 0. A body that is not JSON goes to the catch,
            // and the events stay.
            database.deleteReportedEvents();

        } catch (Exception e) {
            Logger.log("[Yodo1AnalyticsForDrateno] onYodo1RequestComplete exception");
        }
    }
}
