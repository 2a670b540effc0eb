package com.drateno;

import android.app.Activity;

import com.drateno.advert.adapter.AdvertAdaptermintegral_gp;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.helper.AdErrorReporter;
import com.drateno.advert.onlineconfig.c;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.k;
import com.drateno.stub.EndpointServer;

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

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AdvertType type;

    /** Records each failure as the SDK's core would. */
    private final Calls calls = new Calls() {
        @Override
        public void a(int configErrorCode, int adErrorCode, String message, String code) {
            super.a(configErrorCode, adErrorCode, message, code);
            AdErrorReporter.getInstance().reportAdError(activity, code, configErrorCode, adErrorCode, message, type);
        }
    };

    private void step(String what, AdvertType adType, Runnable action) {
        type = adType;
        System.out.println("== " + what);
        calls.lines.clear();
        action.run();
        calls.lines.forEach(line -> System.out.println("   callback: " + line));
    }

    private void playAds(String appKey, String interstitialPlacement) throws Exception {
        c.a("{'ad_error_report':'on','Platform_VideoAd':{'mintegral_gp':{'ad_mintegral_gp_appid':'118690'," + appKey
                + "'ad_mintegral_gp_rewardUnitId':'146879','ad_mintegral_gp_rewardPlacementId':'138781'}},"
                + "'Platform_InterstitialAd':{'mintegral_gp':{'ad_mintegral_gp_interstitialUnitId':'146880'"
                + interstitialPlacement + "}}}");
        AdvertAdaptermintegral_gp adapter = new AdvertAdaptermintegral_gp();
        adapter.a(new k(true, false, true), activity);
        step("start the SDK", AdvertType.Video, () -> adapter.d(activity, (com.drateno.advert.d) calls));
        step("set up rewarded video", AdvertType.Video, () -> adapter.e(activity, (com.drateno.advert.d) calls));
        step("set up interstitial", AdvertType.Interstitial, () -> adapter.b(activity, (com.drateno.advert.d) calls));
        boolean interstitialSetUp = calls.lines.get(0).startsWith("done");
        step("load rewarded video", AdvertType.Video, () -> adapter.c(activity, (com.drateno.advert.e) calls));
        if (!adapter.j(activity)) {
            step("load rewarded video again", AdvertType.Video, () -> adapter.c(activity, (com.drateno.advert.e) calls));
        }
        if (interstitialSetUp) {
            step("load interstitial", AdvertType.Interstitial, () -> adapter.a(activity, (com.drateno.advert.e) calls));
        }
        System.out.println("== ready? rewarded video " + adapter.j(activity) + ", interstitial " + adapter.f(activity));
        step("show rewarded video", AdvertType.Video, () -> adapter.d(activity, (com.drateno.advert.c) calls));
        step("show interstitial", AdvertType.Interstitial, () -> adapter.b(activity, (com.drateno.advert.c) calls));
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("#### Mintegral ads, the app key and the interstitial placement left out of the config");
        playAds("", "");
        System.out.println("#### Mintegral ads");
        playAds("'ad_mintegral_gp_appkey':'7c22942b749fe6a6e361b675e96b3ee9',",
                ",'ad_mintegral_gp_interstitialPlacementId':'138782'");

        System.out.println("#### Ad error reports");
        Yodo1Advert.setPrivacy(new k(true, false, true));
        EndpointServer server = new EndpointServer();
        System.setProperty("drateno.feedback.url", server.url("hades/feedback"));
        Wait.until(() -> PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").contains("requestInterstitialAD"));
        System.out.println("== cached: " + PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg"));
        AdErrorReporter.getInstance().uploadCachedErrors(activity, "game-key");
        System.out.println("== the server received: " + server.take(10_000));
        Wait.until(() -> PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").isEmpty());
        System.out.println("== cached after the upload: \"" + PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg") + "\"");
        server.stop();
    }
}
