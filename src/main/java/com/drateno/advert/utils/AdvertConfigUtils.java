package com.drateno.advert.utils;

import com.drateno.advert.onlineconfig.c;

public class AdvertConfigUtils {

    /**
     * The report switch: on when the online config says "ad_error_report": "on".
     */
    public static boolean isErrorReportEnabled() {
        // The match is exact and case-sensitive, so "On", "true" or an absent key give false.
        return "on".equals(c.b("ad_error_report"));
    }
}
