// Stand-in for the Mintegral ad SDK (an ad service that is not served here): the members that the
// adapter calls. The SDK counts as started for the app whose Application it was started with.
package com.mintegral.msdk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private Application startedApp;
    private int consentStatus = -1;
    private final Map<String, Integer> privateInfoTypes = new HashMap<>();
    private boolean doNotTrack;

    public void setUserPrivateInfoType(Context context, String key, int type) {
        privateInfoTypes.put(key, type);
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /**
     * Starts the SDK when the map holds an app id and key.
     */
    public void init(Map<String, String> configuration, Application application) {
        String appId = configuration.get("appId");
        String appKey = configuration.get("appKey");
        if (appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty()) {
            startedApp = application;
        }
    }

    public boolean isStarted(Context context) {
        return startedApp != null && startedApp == context.getApplicationContext();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public Integer getUserPrivateInfoType(String key) {
        return privateInfoTypes.get(key);
    }

    public boolean getDoNotTrackStatus() {
        return doNotTrack;
    }
}
