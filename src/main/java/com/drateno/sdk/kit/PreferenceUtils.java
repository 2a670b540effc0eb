/*
 * Reads and writes strings in one private SharedPreferences file shared by the SDK's helpers.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("drateno_sdk", Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a following getString already
        // sees the value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }
}
