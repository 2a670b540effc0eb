package com.drateno.advert.onlineconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online config that the config server sends and the game hands to the SDK, for example
 * {"Platform_VideoAd": {"mintegral_gp": {"ad_mintegral_gp_appid": "..."}}, "ad_error_report": "on"}.
 */
public class c {

    /**
     * a(...) reads each constant's name as a top-level key, so renaming a constant changes which
     * section is read.
     */
    public enum a_2 {
        Platform_VideoAd,
        Platform_InterstitialAd
    }

    /**
     * Replaced whole and never edited, so a reader sees either the old or the new config. It is
     * empty until a(String) runs.
     */
    private static volatile JSONObject config = new JSONObject();

    /**
     * Parsing finishes before the assignment, so bad JSON throws and the previous config stays.
     */
    public static void a(String json) throws JSONException {
        config = new JSONObject(json);
    }

    /**
     * The value of key for the adapter and ad type, or "" when absent.
     */
    public static String a(a_2 type, String adapterCode, String key) {
        JSONObject platform = config.optJSONObject(type.name());
        JSONObject adapter = platform == null ? null : platform.optJSONObject(adapterCode);
        // Values that are not strings come back as text, so 42 gives "42".
        return adapter == null ? "" : adapter.optString(key);
    }

    /**
     * The value of a top-level key, or "" when absent.
     */
    public static String b(String key) {
        return config.optString(key);
    }
}
