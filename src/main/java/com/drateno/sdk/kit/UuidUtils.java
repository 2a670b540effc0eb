package com.drateno.sdk.kit;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class UuidUtils {

    /**
     * An id made on first use and kept in preferences from then on.
     */
    public static synchronized String getUuid(Context context) {
        String uuid = PreferenceUtils.getString(context, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.saveString(context, "uuid", uuid);
        }
        return uuid;
    }
}
