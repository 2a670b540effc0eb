/*
 * Drives the adapter through start, set-up, load and show twice: once with a config lacking the
 * app key and interstitial placement, once with both. It then uploads the error reports cached
 * from those runs to a stub server and waits for the cache to empty. Finally it tracks DMP events
 * across a background and foreground cycle until the upload empties the event table. Each step
 * clears the recorded callbacks first, then prints what arrived during that step.
 */
package com.drateno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.drateno.advert.adapter.AdvertAdaptermintegral_gp;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.helper.AdErrorReporter;
import com.drateno.advert.onlineconfig.c;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.plugin.dmp.drateno.db.DmpDatabase;
import com.drateno.plugin.dmp.drateno.helper.DmpAnalyticsManager;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.k;
import com.drateno.stub.EndpointServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * Plays the game's side of the SDK under Robolectric and prints what comes back:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * setup() takes the activity through create, start and resume, the state the later pause and
     * restart begin from.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    /**
     * The current step's ad type; the failure hook reads it, so step must set it before running
     * the action.
     */
    private AdvertType type;

    /** Records each failure as the SDK's core would. */
    private final Calls calls = new Calls() {
        @Override
        public void a(int configErrorCode, int adErrorCode, String message, String code) {
            super.a(configErrorCode, adErrorCode, message, code);
            // Forwards each failure, with the running step's ad type, to the error reporter whose
            // cached text the error-report section later waits on.
            AdErrorReporter.getInstance().reportAdError(activity, code, configErrorCode, adErrorCode, message, type);
        }
    };

    private void step(String what, AdvertType adType, Runnable action) {
        type = adType;
        System.out.println("== " + what);
        // Only callbacks delivered while action runs are printed; any arriving later are cleared
        // by the next step.
        calls.lines.clear();
        action.run();
        calls.lines.forEach(line -> System.out.println("   callback: " + line));
    }

    private void playAds(String appKey, String interstitialPlacement) throws Exception {
        // org.json accepts these single-quoted keys and values. Empty appKey and
        // interstitialPlacement drop those two entries; otherwise appKey must end with a comma and
        // interstitialPlacement start with one.
        c.a("{'ad_error_report':'on','Platform_VideoAd':{'mintegral_gp':{'ad_mintegral_gp_appid':'118690'," + appKey
                + "'ad_mintegral_gp_rewardUnitId':'146879','ad_mintegral_gp_rewardPlacementId':'138781'}},"
                + "'Platform_InterstitialAd':{'mintegral_gp':{'ad_mintegral_gp_interstitialUnitId':'146880'"
                + interstitialPlacement + "}}}");
        AdvertAdaptermintegral_gp adapter = new AdvertAdaptermintegral_gp();
        // Consent given and reporting allowed, handed to the adapter before the SDK starts.
        adapter.a(new k(true, false, true), activity);
        // The casts pick an overload: Calls implements d, e and c, so d(Activity, d) and
        // d(Activity, c) would both match.
        step("start the SDK", AdvertType.Video, () -> adapter.d(activity, (com.drateno.advert.d) calls));
        step("set up rewarded video", AdvertType.Video, () -> adapter.e(activity, (com.drateno.advert.d) calls));
        step("set up interstitial", AdvertType.Interstitial, () -> adapter.b(activity, (com.drateno.advert.d) calls));
        // Read right after the interstitial set-up step, while lines holds only its callbacks; a
        // first line starting with done means set-up succeeded, else the interstitial load is
        // skipped.
        boolean interstitialSetUp = calls.lines.get(0).startsWith("done");
        step("load rewarded video", AdvertType.Video, () -> adapter.c(activity, (com.drateno.advert.e) calls));
        // One retry when the first load left no rewarded video ready.
        if (!adapter.j(activity)) {
            step("load rewarded video again", AdvertType.Video, () -> adapter.c(activity, (com.drateno.advert.e) calls));
        }
        if (interstitialSetUp) {
            step("load interstitial", AdvertType.Interstitial, () -> adapter.a(activity, (com.drateno.advert.e) calls));
        }
        System.out.println("== ready? rewarded video " + adapter.j(activity) + ", interstitial " + adapter.f(activity));
        // Both shows run whatever the readiness printed above, so the show path is exercised even
        // when nothing loaded.
        step("show rewarded video", AdvertType.Video, () -> adapter.d(activity, (com.drateno.advert.c) calls));
        step("show interstitial", AdvertType.Interstitial, () -> adapter.b(activity, (com.drateno.advert.c) calls));
    }

    @Test
    public void play() throws Exception {
        // Sends Android log output, Logger's lines included, to standard output.
        ShadowLog.stream = System.out;
        System.out.println("#### Mintegral ads, the app key and the interstitial placement left out of the config");
        playAds("", "");
        System.out.println("#### Mintegral ads");
        playAds("'ad_mintegral_gp_appkey':'7cad8b70657811087aa2a5b70792e85a',",
                ",'ad_mintegral_gp_interstitialPlacementId':'138782'");

        System.out.println("#### Ad error reports");
        // Reporting allowed in privacy; the last config from playAds also has ad_error_report on,
        // the switch AdvertConfigUtils reads.
        Yodo1Advert.setPrivacy(new k(true, false, true));
        EndpointServer server = new EndpointServer();
        // Both URLs go into system properties before anything uploads.
        System.setProperty("drateno.feedback.url", server.url("hades/feedback"));
        System.setProperty("drateno.dmp.url", server.url("dmp/events"));
        Host.until(() -> PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").contains("requestInterstitialAD"));
        System.out.println("== cached: " + PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg"));
        AdErrorReporter.getInstance().uploadCachedErrors(activity, "game-key");
        System.out.println("== the server received: " + server.take(10_000));
        // An emptied cache confirms the upload completed.
        Host.until(() -> PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").isEmpty());
        System.out.println("== cached after the upload: \"" + PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg") + "\"");

        System.out.println("#### DMP analytics");
        Host.foreground(activity, true);
        DmpAnalyticsManager analytics = DmpAnalyticsManager.getInstance();
        analytics.init(activity, "game-key");
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        // A null value beside an integer exercises event data with mixed and missing values.
        data.put("boss", null);
        analytics.trackEvent("level_up", data);
        HashMap<String, Object> purchase = new HashMap<>();
        purchase.put("item", "sword");
        analytics.trackEvent("purchase", purchase);
        // Sleeps, then idles the main Looper so work posted to it meanwhile runs; under
        // Robolectric it runs only when idled.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== to the background and back");
        // The cycle: foreground off, activity paused and stopped, posted work flushed, then
        // foreground on and the activity restarted and resumed.
        Host.foreground(activity, false);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Host.foreground(activity, true);
        controller.restart().resume();
        System.out.println("== waiting for the first upload");
        Thread.sleep(5200);
        // Opens DmpDatabase's events table to count rows; each check idles the main Looper so work
        // posted there can run.
        SQLiteDatabase events = new DmpDatabase(activity).getReadableDatabase();
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return DatabaseUtils.queryNumEntries(events, "events") == 0;
        });
        System.out.println("== the server received: " + server.take(1000));
        // Zero means the upload succeeded and deleteReportedEvents removed every row sent.
        System.out.println("== rows left: " + DatabaseUtils.queryNumEntries(events, "events"));
        // Tear-down: the manager's onDestroy, then the stub server stops.
        analytics.onDestroy(activity);
        server.stop();
    }
}
