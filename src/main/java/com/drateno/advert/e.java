package com.drateno.advert;

/**
 * Hears how loading an ad ended.
 */
public interface e {

    /**
     * Success. A failure comes through the four-argument overload instead.
     */
    void a(String code);

    /**
     * @param configErrorCode 5 when the config lacks a value, 6 for a network error
     */
    void a(int configErrorCode, int adErrorCode, String message, String code);
}
