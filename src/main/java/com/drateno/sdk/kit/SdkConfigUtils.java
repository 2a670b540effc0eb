/*
 * Every lookup returns "" rather than null when the value is absent.
 */
package com.drateno.sdk.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the SDK's settings that the game declares as meta-data in its manifest.
 */
public class SdkConfigUtils {

    /**
     * The class of the activity that launches the app, or "" when there is none.
     */
    public static String getLauncherActivityName(Activity activity) {
        // Null when the package declares no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    }

    public static String getChannel(Context context) {
        return metaData(context, "drateno_channel");
    }

    public static String getSdkType(Context context) {
        return metaData(context, "drateno_sdk_type");
    }

    public static String getSdkVersion(Context context) {
        return metaData(context, "drateno_sdk_version");
    }

    private static String metaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; values may be Integer, Boolean or
            // String, hence toString, e.g. a numeric 5 gives "5".
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed, so this path is not expected in practice.
            return "";
        }
    }
}
