package com.drateno.advert;

/**
 * Hears how starting an SDK or setting up an ad type ended.
 */
public interface d {

    /**
     * Success. A failure comes through the four-argument overload instead.
     */
    void a(String code);

    /**
     * @param configErrorCode 5 when the config lacks a value, 6 for a network error
     */
    void a(int configErrorCode, int adErrorCode, String message, String code);
}
