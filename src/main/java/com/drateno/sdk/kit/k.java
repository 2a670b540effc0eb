package com.drateno.sdk.kit;

/**
 * The privacy choices that the game hands to the SDK.
 */
public class k {

    /**
     * Immutable, so the game changes a choice by handing over a new instance.
     */
    private final boolean userConsent;
    private final boolean doNotSell;
    private final boolean reportData;

    /**
     * @param userConsent the user consented to the use of personal data (GDPR)
     * @param doNotSell   the user opted out of the sale of personal information (CCPA)
     * @param reportData  the SDK may report data about the app, such as ad errors
     */
    public k(boolean userConsent, boolean doNotSell, boolean reportData) {
        this.userConsent = userConsent;
        this.doNotSell = doNotSell;
        this.reportData = reportData;
    }

    public boolean c() {
        return userConsent;
    }

    public boolean b() {
        return doNotSell;
    }

    /**
     * The default instance in Yodo1Advert has all three choices set to false.
     */
    public boolean isReportData() {
        return reportData;
    }
}
