package com.drateno;

import android.app.Activity;

import com.drateno.advert.adapter.AdvertAdaptermintegral_gp;
import com.drateno.advert.onlineconfig.c;
import com.drateno.sdk.kit.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's side of the SDK under Robolectric and prints what comes back:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private final Calls calls = new Calls();

    private void step(String what, Runnable action) {
        System.out.println("== " + what);
        calls.lines.clear();
        action.run();
        calls.lines.forEach(line -> System.out.println("   callback: " + line));
    }

    private void playAds(Activity activity, String appKey) throws Exception {
        c.a("{'Platform_VideoAd':{'mintegral_gp':{'ad_mintegral_gp_appid':'118690'," + appKey
                + "'ad_mintegral_gp_rewardUnitId':'146879','ad_mintegral_gp_rewardPlacementId':'138781'}},"
                + "'Platform_InterstitialAd':{'mintegral_gp':{'ad_mintegral_gp_interstitialUnitId':'146880',"
                + "'ad_mintegral_gp_interstitialPlacementId':'138782'}}}");
        AdvertAdaptermintegral_gp adapter = new AdvertAdaptermintegral_gp();
        adapter.a(new k(true, false, true), activity);
        step("start the SDK", () -> adapter.d(activity, (com.drateno.advert.d) calls));
        if (!calls.lines.get(0).startsWith("done")) {
            return;
        }
        step("set up rewarded video", () -> adapter.e(activity, (com.drateno.advert.d) calls));
        step("set up interstitial", () -> adapter.b(activity, (com.drateno.advert.d) calls));
        step("load rewarded video", () -> adapter.c(activity, (com.drateno.advert.e) calls));
        step("load interstitial", () -> adapter.a(activity, (com.drateno.advert.e) calls));
        System.out.println("== ready? rewarded video " + adapter.j(activity) + ", interstitial " + adapter.f(activity));
        step("show rewarded video", () -> adapter.d(activity, (com.drateno.advert.c) calls));
        step("show interstitial", () -> adapter.b(activity, (com.drateno.advert.c) calls));
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("#### Mintegral ads");
        playAds(activity, "'ad_mintegral_gp_appkey':'7c22942b749fe6a6e361b675e96b3ee9',");
        System.out.println("#### Mintegral ads, the app key left out of the config");
        playAds(activity, "");
    }
}
