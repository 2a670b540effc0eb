/*
 * Gathers device facts from Build, Settings, telephony and Play services, plus the locale's
 * country and language. Each value comes straight from its source, except getDeviceId, which uses
 * the UUID that UuidUtils keeps in preferences.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class DeviceUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI, or "" where the app is not permitted to read it.
     */
    public static String getImei(Context context) {
        try {
            // Needs a phone-state permission; without it the SecurityException below gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getGaid(Context context) {
        // A blocking Play services call, not meant for the main thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static String getDeviceId(Context context) {
        // Not a hardware id: a random UUID that lives only as long as the app's preferences.
        return UuidUtils.getUuid(context);
    }

    public static String getCountryCode(Context context) {
        return locale(context).getCountry();
    }

    public static String getLanguageCode(Context context) {
        return locale(context).getLanguage();
    }

    private static Locale locale(Context context) {
        // The first of the configured locales, e.g. fr-CA gives country "CA" and language "fr".
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
