package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

import com.drateno.sdk.kit.k;

/**
 * The base of the ad network adapters: keeps the privacy settings, the listeners of the current
 * load and show calls, and whether the SDK is started and each ad type set up.
 */
public abstract class b {

    /**
     * Null until a(k, Activity) runs; e() returns it from then on.
     */
    private k privacy;
    /**
     * The listeners of the current load and show calls. Each setter replaces the one before, and
     * each getter gives null until its setter has run.
     */
    private e interstitialLoadListener;
    private e videoLoadListener;
    private c interstitialShowListener;
    private c videoShowListener;
    /**
     * All three flags are false until their setters run.
     */
    private boolean sdkStarted;
    private boolean interstitialSetUp;
    private boolean videoSetUp;

    public abstract void a(Application application);

    public abstract void a(Activity activity);

    public abstract void b(Activity activity);

    public abstract void c(Activity activity);

    public abstract void d(Activity activity);

    /** The adapter's code. */
    public abstract String a();

    /** The adapter's version. */
    public abstract String h();

    /** The ad network SDK's version. */
    public abstract String i();

    /** Starts the ad network SDK. */
    public abstract void d(Activity activity, d listener);

    /** Sets up rewarded video. */
    public abstract void e(Activity activity, d listener);

    /** Sets up interstitial ads. */
    public abstract void b(Activity activity, d listener);

    /** Loads a rewarded video. */
    public abstract void c(Activity activity, e listener);

    /** Loads an interstitial ad. */
    public abstract void a(Activity activity, e listener);

    /** Whether a rewarded video is ready. */
    public abstract boolean j(Activity activity);

    /** Whether an interstitial ad is ready. */
    public abstract boolean f(Activity activity);

    /** Shows a rewarded video. */
    public abstract void d(Activity activity, c listener);

    /** Shows an interstitial ad. */
    public abstract void b(Activity activity, c listener);

    /**
     * Replaces any earlier settings. The activity is not kept.
     */
    public void a(k privacySettings, Activity activity) {
        privacy = privacySettings;
    }

    protected k e() {
        return privacy;
    }

    protected void a(e listener) {
        interstitialLoadListener = listener;
    }

    protected e f() {
        return interstitialLoadListener;
    }

    protected void b(e listener) {
        videoLoadListener = listener;
    }

    protected e g() {
        return videoLoadListener;
    }

    protected void c(c listener) {
        interstitialShowListener = listener;
    }

    protected c d() {
        return interstitialShowListener;
    }

    protected void d(c listener) {
        videoShowListener = listener;
    }

    protected c j() {
        return videoShowListener;
    }

    protected void c(boolean started) {
        sdkStarted = started;
    }

    protected void d(boolean setUp) {
        interstitialSetUp = setUp;
    }

    /**
     * False until d(true), so an interstitial counts as not set up by default.
     */
    protected boolean o() {
        return interstitialSetUp;
    }

    protected void f(boolean setUp) {
        videoSetUp = setUp;
    }

    /**
     * Reads the flag that f(boolean) sets, not d(boolean).
     */
    protected boolean q() {
        return videoSetUp;
    }
}
