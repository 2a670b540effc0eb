/*
 * Checks AdvertAdaptermintegral_gp against the Mintegral classes under Robolectric. Each test
 * builds an ad config with config, calls the adapter's one-letter methods in a fixed order, and
 * compares the text lines that one Calls object records. That order is d after the app id and key
 * are set, e and b after the unit and placement ids, then c and a, then d and b again with the
 * second listener type. Expected lines read "done", "failed" with two numbers and a message, or
 * "event" with a number, each ending in the adapter name.
 */
package com.drateno.advert.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.Calls;
import com.drateno.advert.onlineconfig.c;
import com.drateno.sdk.kit.k;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertAdaptermintegralGpTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdvertAdaptermintegral_gp adapter = new AdvertAdaptermintegral_gp();
    private final Calls calls = new Calls();
    /**
     * One Calls object serves as both listener types, d and c, so every callback lands in the same
     * lines list in arrival order.
     */
    private final com.drateno.advert.d setUp = calls;
    private final com.drateno.advert.c shown = calls;
    private final MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();

    /**
     * Both parts go into one JSON text under the key mintegral_gp; an empty part gives an empty
     * object, so config(APP, "") leaves the interstitial block as {}.
     */
    private static void config(String video, String interstitial) throws Exception {
        c.a("{'Platform_VideoAd':{'mintegral_gp':{" + video + "}},"
                + "'Platform_InterstitialAd':{'mintegral_gp':{" + interstitial + "}}}");
    }

    private static final String APP = "'ad_mintegral_gp_appid':'id','ad_mintegral_gp_appkey':'key'";
    private static final String VIDEO = "'ad_mintegral_gp_rewardUnitId':'vu','ad_mintegral_gp_rewardPlacementId':'vp'";
    private static final String INTER = "'ad_mintegral_gp_interstitialUnitId':'iu','ad_mintegral_gp_interstitialPlacementId':'ip'";

    /**
     * Brings the adapter to where both ad types can load, then clears the lines so a test sees
     * only what follows.
     */
    private void startAndSetUp() throws Exception {
        config(APP + "," + VIDEO, INTER);
        adapter.d(activity, setUp);
        adapter.e(activity, calls);
        adapter.b(activity, setUp);
        calls.lines.clear();
    }

    @Test
    public void startsTheSdkWithTheVideoConfig() throws Exception {
        config(APP, "");
        adapter.d(activity, setUp);
        assertEquals(List.of("done mintegral_gp"), calls.lines);
        assertTrue(sdk.isStarted(activity));
    }

    @Test
    public void fallsBackToTheInterstitialConfigOnlyWhenBothVideoValuesAreEmpty() throws Exception {
        // There are three rounds on one adapter. In the first the video block is empty and the id
        // and key sit in the interstitial block; then the video block holds just the app id, first
        // with the interstitial block and then without. Only the first round is expected to
        // succeed.
        config("", APP);
        adapter.d(activity, setUp);
        config("'ad_mintegral_gp_appid':'id'", APP);
        adapter.d(activity, setUp);
        config("'ad_mintegral_gp_appid':'id'", "");
        adapter.d(activity, setUp);
        assertEquals(Arrays.asList("done mintegral_gp", "failed 5 0  mintegral_gp", "failed 5 0  mintegral_gp"),
                calls.lines);
    }

    @Test
    public void setsUpBothAdTypesAndEachMissingIdGivesItsOwnError5() throws Exception {
        config(VIDEO, INTER);
        adapter.e(activity, calls);
        adapter.b(activity, setUp);
        assertEquals(List.of("done mintegral_gp", "done mintegral_gp"), calls.lines);
        calls.lines.clear();
        String[][] cases = {
                {"'ad_mintegral_gp_rewardPlacementId':'vp'", "", "videoUnitId is null"},
                {"'ad_mintegral_gp_rewardUnitId':'vu'", "", "videoPlacementId is null"},
                {"", "'ad_mintegral_gp_interstitialPlacementId':'ip'", "interUnitId is null"},
                {"", "'ad_mintegral_gp_interstitialUnitId':'iu'", "interPlacementId is null"},
        };
        for (String[] each : cases) {
            config(each[0], each[1]);
            // A new adapter per case, so no case starts from an ad type that an earlier case set
            // up.
            AdvertAdaptermintegral_gp fresh = new AdvertAdaptermintegral_gp();
            if (each[0].isEmpty()) {
                fresh.b(activity, setUp);
            } else {
                fresh.e(activity, calls);
            }
            assertEquals("failed 5 0 " + each[2] + " mintegral_gp", calls.lines.remove(0));
        }
    }

    @Test
    public void loadsBothAdTypesWhichAreThenReady() throws Exception {
        startAndSetUp();
        assertFalse(adapter.j(activity));
        assertFalse(adapter.f(activity));
        adapter.c(activity, calls);
        adapter.a(activity, calls);
        assertEquals(List.of("done mintegral_gp", "done mintegral_gp"), calls.lines);
        assertTrue(adapter.j(activity));
        assertTrue(adapter.f(activity));
    }

    @Test
    public void aLoadBeforeTheSdkIsStartedFailsWithError6() throws Exception {
        // No app id or key is configured, so the SDK never starts for this Application; isStarted
        // compares the Application, so a start made in another test does not count.
        config(VIDEO, "");
        adapter.e(activity, calls);
        adapter.c(activity, calls);
        // Index 1, since index 0 holds the done line from e.
        assertEquals("failed 6 0 the SDK is not started mintegral_gp", calls.lines.get(1));
        assertFalse(adapter.j(activity));
    }

    @Test
    public void showsBothAdTypesOnce() throws Exception {
        startAndSetUp();
        adapter.c(activity, calls);
        adapter.a(activity, calls);
        calls.lines.clear();
        // The handlers call show, complete and close before show returns. The test expects three
        // event lines from the video and two from the interstitial, and expects j and f to turn
        // false as each handler clears its ready flag.
        adapter.d(activity, shown);
        assertEquals(List.of("event 4 mintegral_gp", "event 5 mintegral_gp", "event 0 mintegral_gp"), calls.lines);
        calls.lines.clear();
        adapter.b(activity, shown);
        assertEquals(List.of("event 4 mintegral_gp", "event 0 mintegral_gp"), calls.lines);
        assertFalse(adapter.j(activity));
        assertFalse(adapter.f(activity));
    }

    @Test
    public void handsConsentAndOptOutToTheSdk() throws Exception {
        // The SDK object is one static instance, so the flag is reset first and a value left by
        // another test can't satisfy the check below.
        sdk.setDoNotTrackStatus(false);
        adapter.a(new k(true, true, false), activity);
        startAndSetUp();
        assertEquals(1, sdk.getConsentStatus());
        assertEquals(Integer.valueOf(1), sdk.getUserPrivateInfoType("authority_all_info"));
        assertTrue(sdk.getDoNotTrackStatus());

        adapter.a(new k(false, false, false), activity);
        adapter.c(activity, calls);
        assertEquals(0, sdk.getConsentStatus());
        assertEquals(Integer.valueOf(0), sdk.getUserPrivateInfoType("authority_all_info"));
        assertTrue(sdk.getDoNotTrackStatus());
    }
}
