/*
 * Builds one event as a JSON object whose keys are fixed snake_case names, one per setter, each
 * holding a string. Setting a key again replaces its value. toString gives the JSON text that
 * DmpDatabase stores and later returns for upload.
 */
package com.drateno.plugin.dmp.drateno.constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One DMP event, kept as the JSON object that is stored and uploaded.
 */
public class DmpEvent {

    private final JSONObject json = new JSONObject();

    /**
     * Turns JSONObject's checked JSONException into an unchecked IllegalArgumentException, so the
     * setters declare no exceptions.
     */
    private void put(String key, String value) {
        try {
            // With Android's JSONObject, a null value removes the key rather than storing a null,
            // so a setter given null leaves the field out of the event.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setSessionId(String value) {
        put("session_id", value);
    }

    public void setEventSessionId(String value) {
        put("event_session_id", value);
    }

    public void setTimestamp(String value) {
        put("timestamp", value);
    }

    public void setOs(String value) {
        put("os", value);
    }

    public void setUuid(String value) {
        put("uuid", value);
    }

    public void setGameKey(String value) {
        put("game_key", value);
    }

    public void setOsVersion(String value) {
        put("os_version", value);
    }

    public void setDeviceName(String value) {
        put("device_name", value);
    }

    public void setDeviceBrand(String value) {
        put("device_brand", value);
    }

    public void setPackageName(String value) {
        put("package_name", value);
    }

    public void setGameVersion(String value) {
        put("game_version", value);
    }

    public void setGaid(String value) {
        put("gaid", value);
    }

    public void setAndroidId(String value) {
        put("android_id", value);
    }

    public void setImei(String value) {
        put("imei", value);
    }

    public void setLastSessionInfo(String value) {
        put("last_session_info", value);
    }

    public void setType(String value) {
        put("type", value);
    }

    public void setEventName(String value) {
        put("event_name", value);
    }

    public void setEventData(String value) {
        put("event_data", value);
    }

    @Override
    public String toString() {
        // Compact JSON text, e.g. {"event_name":"level_up","type":"..."}; this exact string is
        // stored as the row's data.
        return json.toString();
    }
}
