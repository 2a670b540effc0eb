/*
 * The kinds of ad; the example tags each step's reports with one.
 */
package com.drateno.advert.entity;

public enum AdvertType {
    Interstitial,
    Video,
    Banner,
    Splash,
    Native
}
