/*
 * Records ad load failures as JSON entries in a static array that is saved to preferences, and
 * later uploads the cached list in one signed report. reportAdError hands each failure to a cached
 * thread pool, where it is deduplicated by ad code and type, filled with step and error fields,
 * merged with any cache from an earlier run and saved. uploadCachedErrors checks the game key, the
 * privacy flag and the report switch, then on a new looper thread reads the cache, wraps it with
 * app and device fields and passes it to sendReport. The success callback drops the sent entries
 * from the array and saves the rest. The array and the preference key are shared by both paths and
 * guarded by the class lock.
 */
package com.drateno.advert.helper;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.utils.AdvertConfigUtils;
import com.drateno.android.ops.net.HttpCallback;
import com.drateno.android.ops.net.NetRequestQueue;
import com.drateno.nohttp.k;
import com.drateno.nohttp.n;
import com.drateno.nohttp.rest.f;
import com.drateno.nohttp.rest.i;
import com.drateno.sdk.kit.AppUtils;
import com.drateno.sdk.kit.DeviceUtils;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.NetworkUtils;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.SdkConfigUtils;
import com.drateno.sdk.kit.SignUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdErrorReporter {

    /**
     * Static and shared by every report; each new error is appended here and the whole array is
     * written back to preferences, so the stored list only grows until an upload succeeds and the
     * entries it sent are dropped.
     */
    private static JSONArray errorArray = new JSONArray();
    /**
     * Keys of the form advertCode + "&" + type name, such as "p1&Video". Nothing shown removes a
     * key, so each pair is recorded at most once while this instance lives.
     */
    private List<String> reportedKeys = new ArrayList<>();
    /**
     * A cached pool may run several record tasks at the same time, which is why each task takes
     * the class lock.
     */
    private Executor executor = Executors.newCachedThreadPool();

    /**
     * Holder idiom: the instance is built when SingletonHolder is first loaded, and the JVM makes
     * that class initialisation happen once.
     */
    public static AdErrorReporter getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdErrorReporter instance = new AdErrorReporter();
    }

    private AdErrorReporter() {
    }

    /**
     * Returns at once after logging. The entry reaches preferences only when the queued task runs,
     * so an upload started right after this call may not include it.
     */
    public void reportAdError(final Context context, final String advertCode, final int configErrorCode, final int adErrorCode, final String adErrorMessage, final AdvertType advertType) {
        Logger.log("[Yodo1ErrorUpdataHelper] AdvertCode:" + advertCode + ", advertType: " + advertType + ", adErrorCode: " + adErrorCode +
                ", adErrorMessage: " + adErrorMessage);


            Runnable recordTask = new Runnable() {
                public void run() {
                // The pool can run several of these tasks on different threads: one at a time
                // touches this list and the array, so that no entry is lost between adding and saving.
                synchronized (AdErrorReporter.class) {
                // Duplicates are checked before anything is built, so a repeated failure for the
                // same code and type never changes the stored entry or its time.
                if(reportedKeys.contains(advertCode + "&" + advertType.name())){
                        //如果这次的上报信息中已经包含此异常信息，重复的就不再保留
                        Logger.log("[Yodo1ErrorUpdataHelper] 当前上报信息中已经包含此异常信息，重复信息将不再保存");
                }else{
                        // The key is added before the JSON work. If building or saving the entry
                        // then fails, this pair is still treated as reported.
                        reportedKeys.add(advertCode + "&" + advertType.name());
                        JSONObject errorObject = new JSONObject();
                        try {
                            errorObject.put("target", advertCode); //广告位ID
                            errorObject.put("time", System.currentTimeMillis());
                            // A type outside these five gets no step_id or step_des.
                            if (advertType == AdvertType.Interstitial) {
                                errorObject.put("step_id", "requestInterstitialAD"); //流程编码
                                errorObject.put("step_des", "请求插屏广告"); //流程描述
                            }
                            else if (advertType == AdvertType.Video) {
                                errorObject.put("step_id", "requestVideoAD"); //流程编码
                                errorObject.put("step_des", "请求视频广告"); //流程描述
                            }
                            else if (advertType == AdvertType.Banner) {
                                errorObject.put("step_id", "requestBannerAD"); //流程编码
                                errorObject.put("step_des", "展示Banner广告"); //流程描述
                            }
                            else if (advertType == AdvertType.Splash) {
                                errorObject.put("step_id", "requestSplashAD"); //流程编码
                                errorObject.put("step_des", "展示开屏广告"); //流程描述
                            }
                            else if (advertType == AdvertType.Native) {
                                errorObject.put("step_id", "requestNativeAD"); //流程编码
                                errorObject.put("step_des", "请求原生广告"); //流程描述
                            }
                            // Only config codes 6 and 5 add type fields; any other value leaves
                            // the entry with just target, time and step.
                            if(configErrorCode == 6) { //根据不同的adErrorCode和adErrorMessage封装字段进行上报
                                // Example: code 0 with message "timeout" gives type_id "1003" and
                                // type_des "timeout". Code 3 with an empty message takes the next
                                // branch: type_id 3 and type_des "广告请求失败". Code 0 with an empty
                                // message falls to the last branch.
                                if(adErrorCode == 0 &(!TextUtils.isEmpty(adErrorMessage))){ //错误码是0，以message为准
                                    errorObject.put("type_id", "1003"); //异常编码
                                    errorObject.put("type_des", adErrorMessage); //异常描述
                                }else if(adErrorCode != 0 & (TextUtils.isEmpty(adErrorMessage))){
                                    errorObject.put("type_id", adErrorCode);
                                    errorObject.put("type_des", "广告请求失败");
                                }else{
                                    errorObject.put("type_id", adErrorCode );
                                    errorObject.put("type_des", adErrorMessage);
                                }
                                errorObject.put("advice_solver", "it");
                            }
                            else if(configErrorCode == 5){
                                errorObject.put("type_id", "1000");
                                errorObject.put("type_des", "缺少参数");
                                errorObject.put("advice_solver", "ops");
                            }
                            // After a restart the array starts empty: it takes up what the last
                            // run left cached, so that saving it keeps those errors.
                            if (errorArray.length() == 0) {
                                String cached = PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg");
                                if (!TextUtils.isEmpty(cached)) {
                                    // If the cached text fails to parse, the catch below drops
                                    // this entry and nothing is saved.
                                    errorArray = new JSONArray(cached);
                                }
                            }
                            errorArray.put(errorObject);
                            // Saves the full array each time, so the stored value always mirrors
                            // every entry not yet sent.
                            PreferenceUtils.saveString(context, "Yodo1ErrorUpdataMsg", errorArray.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                }

                }
            };

            executor.execute(recordTask);


    }

    /**
     * 上传本地存储的错误信息
     */
    public void uploadCachedErrors(final Context context, final String gameKey){
        // A null context or empty game key returns before any thread starts.
        if(context == null || TextUtils.isEmpty(gameKey)){ //游戏ID为空，不上报消息
            return;
        }

        // Both the privacy flag and the remote switch must be on. Either one off stops the upload
        // and leaves the cache as it is.
        boolean isReportData = Yodo1Advert.getPrivacy().isReportData();
        if(!isReportData){
            Logger.log("[Yodo1ErrorUpdataHelper] Stop report ad errors, privacy isReportData: "+ isReportData);
            return;
        }

        if(!AdvertConfigUtils.isErrorReportEnabled()){
            Logger.log("[Yodo1ErrorUpdataHelper] Stop report ad errors, the report switch is off");
            return;
        }

        Runnable uploadTask = new Runnable() {
            public void run() {

                // each upload runs on a new thread, whose looper the answer's callback quits
                Looper.prepare();
                // Reads the cached list on the upload thread; an empty value means nothing has been
                // recorded or the last upload cleared it.
                String messageJson = PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg");
                if(TextUtils.isEmpty(messageJson)){
                    Logger.log("[Yodo1ErrorUpdataHelper] Stop report ad errors, no cached ad errors.");
                    return;
                }

                String netType;
                int net = NetworkUtils.getNetworkType(context);
                 // Maps the kit's network code to a label: 1 gives "wifi", 2 gives "4g", 3 gives
                 // "2g", and any other value gives "net_error".
                 if(net == 1){
                netType= "wifi";
                }else if(net == 2){
                netType= "4g";
                }else if(net == 3){
                netType= "2g";
                }else{
                     netType= "net_error";
                 }

                String gaid;
                try {
                    // A failure reading the advertising id sends an empty string rather than
                    // stopping the report.
                    gaid = DeviceUtils.getGaid(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    gaid = "";
                }

                JSONObject requestObj = new JSONObject();
                JSONObject paramsJson = new JSONObject();
                try {
                    // Parsing happens inside the try, so a corrupt cache ends in the catch, and no
                    // request is sent.
                    JSONArray errorJsonArray = new JSONArray(messageJson);
                    paramsJson.put("game_appkey", gameKey);
                    paramsJson.put("game_version", AppUtils.getVersionName(context));

                    paramsJson.put("channel", SdkConfigUtils.getChannel(context));
                    paramsJson.put("sdk_type", SdkConfigUtils.getSdkType(context)); //sdk标示
                    paramsJson.put("sdk_version", SdkConfigUtils.getSdkVersion(context));

                    paramsJson.put("os", "android");
                    paramsJson.put("os_version", DeviceUtils.getOsVersion());

                    paramsJson.put("device_id", DeviceUtils.getDeviceId(context));
                    paramsJson.put("device_name", DeviceUtils.getDeviceName());
                    paramsJson.put("device_country_code", DeviceUtils.getCountryCode(context));

                    paramsJson.put("device_language_code", DeviceUtils.getLanguageCode(context));
                    paramsJson.put("android_gaid", gaid);
                    paramsJson.put("android_id", DeviceUtils.getAndroidId(context));
                    paramsJson.put("android_imei", DeviceUtils.getImei(context));

                    paramsJson.put("network", netType);

                    paramsJson.put("error", errorJsonArray);

                    long timeStamp = System.currentTimeMillis();

                    requestObj.put("record", "client_ad");
                    // The signature covers "client_ad", the timestamp and a fixed suffix. The same
                    // timeStamp value goes into the timestamp field, so the two always agree.
                    requestObj.put("sign", SignUtils.sign("client_ad" + timeStamp+"SIGN_SALT_PLACEHOLDER"));
                    requestObj.put("timestamp", timeStamp);
                    requestObj.put("data", paramsJson);
                    // Passes how many cached entries this body carries, so the success callback
                    // removes exactly that many from the front of the array.
                    sendReport(context, requestObj, errorJsonArray.length());
                } catch (JSONException e) {
                    Logger.log("[Yodo1ErrorUpdataHelper] Report ad errors exception...");
                    e.printStackTrace();
                    // Quitting before Looper.loop() makes the loop return at once, so the thread
                    // ends.
                    Looper.myLooper().quit();
                }

                // Waits for the answer's callback, which quits this loop and so ends the thread.
                Looper.loop();
            }
        };

        // Each call starts a separate thread. Two quick calls can both read the same cache and
        // send it twice.
        new Thread(uploadTask).start();
    }

    /**
     * @param sent how many of the cached entries, the oldest, this report carries
     */
    private void sendReport(final Context context, JSONObject bodyObject, final int sent){

        // Returns without a callback, so the waiting upload thread is not quit by this path.
        if(context == null || bodyObject == null || TextUtils.isEmpty(bodyObject.toString())){
            return;
        }
        // The endpoint can be overridden by the drateno.feedback.url system property; otherwise
        // the default address is used.
        String errorHost = System.getProperty("drateno.feedback.url", "https://api.acme.example/hades/feedback");
        f request = k.b(errorHost, n.POST);
        request.c(bodyObject.toString(), "text/plain;charset=UTF-8");

        Logger.log("[Yodo1ErrorUpdataHelper] Request body: " + bodyObject.toString());
        Logger.log("[Yodo1ErrorUpdataHelper] Sending POST request to " + request.y());

        NetRequestQueue.getInstance().add(100, request, new HttpCallback<String>() {

            @Override
            public void onSucceed(int what, i<String> response) {
                Logger.log("[Yodo1ErrorUpdataHelper] Connect onSucceed, what: " + what + ", the response: " + (response == null ? "null" : response.get()));
               // Only on success are the sent entries dropped; errors added between reading the
               // cache and this callback stay cached for the next upload.
               synchronized (AdErrorReporter.class) {
                   // Removes from the front, where the oldest entries sit. Example: the array
                   // holds 5 entries, and the upload sent the 3 that were cached when it read
                   // preferences. Three removals leave the 2 added since, and those are saved.
                   for (int index = 0; index < sent; index++) {
                       errorArray.remove(0);
                   }
                   // An empty array is saved as "", which makes the next upload stop early at its
                   // empty-cache check.
                   PreferenceUtils.saveString(context, "Yodo1ErrorUpdataMsg", errorArray.length() == 0 ? "" : errorArray.toString());
               }
               Looper.myLooper().quit();

            }

            @Override
            public void onFailed(int what, i<String> response) {
                Logger.log("[Yodo1ErrorUpdataHelper] Connect onFailed, what: " + what + ", the response: "  + (response == null ? "null" : response.get()));
                // Failure changes neither the array nor the cache, so the same entries are sent
                // again on the next upload.
                Looper.myLooper().quit();

            }

        }, false);

    }
}
