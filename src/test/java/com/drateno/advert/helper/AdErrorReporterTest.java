/*
 * Checks AdErrorReporter through what it leaves behind: the JSON array in preferences under
 * Yodo1ErrorUpdataMsg, the bodies the local EndpointServer receives, and log lines under the tag
 * drateno. Results arrive asynchronously, so every check polls through Host.until. Tests that
 * upload also wait for the reporter's inner-class threads to end. Each test starts with a privacy
 * value that allows reporting, the ad_error_report switch on, and drateno.feedback.url pointing at
 * a fresh server.
 */
package com.drateno.advert.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drateno.Host;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.onlineconfig.c;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.k;
import com.drateno.stub.EndpointServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdErrorReporterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AdErrorReporter reporter = AdErrorReporter.getInstance();
    private EndpointServer server;

    @Before
    public void reportingAllowed() throws Exception {
        Yodo1Advert.setPrivacy(new k(false, false, true));
        c.a("{'ad_error_report':'on'}");
        server = new EndpointServer();
        System.setProperty("drateno.feedback.url", server.url("hades/feedback"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String cache() {
        return PreferenceUtils.getString(context, "Yodo1ErrorUpdataMsg");
    }

    /** The cached entry for the placement, once it is there. */
    private JSONObject cached(String placement) throws Exception {
        // The placement is matched with its quotes, so a name that is only part of a longer one
        // doesn't end the wait early.
        Host.until(() -> cache().contains("\"" + placement + "\""));
        return entries(new JSONArray(cache()), placement).getJSONObject(0);
    }

    /**
     * Keeps the entries whose target equals the placement, in cache order; an entry without a
     * target makes getString throw JSONException.
     */
    private static JSONArray entries(JSONArray all, String placement) throws JSONException {
        JSONArray found = new JSONArray();
        for (int index = 0; index < all.length(); index++) {
            if (placement.equals(all.getJSONObject(index).getString("target"))) {
                found.put(all.getJSONObject(index));
            }
        }
        return found;
    }

    private static void logged(String text) throws InterruptedException {
        Host.until(() -> ShadowLog.getLogsForTag("drateno").stream().anyMatch(log -> log.msg.contains(text)));
    }

    /**
     * Caches one error, uploads it, and waits for the failure log. It then checks that the cache
     * still holds the error and waits for the reporter's threads, so none runs into the next test.
     */
    private void uploadFails(String placement) throws Exception {
        reporter.reportAdError(context, placement, 6, 0, "no fill", AdvertType.Video);
        cached(placement);
        reporter.uploadCachedErrors(context, "game");
        logged("Connect onFailed");
        assertFalse(cache().isEmpty());
        Host.threadsEnd(AdErrorReporter.class);
    }

    @Test
    public void recordsAnAdError() throws Exception {
        reporter.reportAdError(context, "b1", 6, 0, "no fill", AdvertType.Video);
        JSONObject entry = cached("b1");
        assertEquals("requestVideoAD", entry.getString("step_id"));
        assertEquals("1003", entry.getString("type_id"));
        assertEquals("no fill", entry.getString("type_des"));
        assertEquals("it", entry.getString("advice_solver"));
    }

    @Test
    public void recordsTheFieldsOfEachCodeOncePerPlacementAndAdType() throws Exception {
        // Expected: 6 with 404 and no message gives type 404 with a fixed text, and 6 with 404 and
        // a message keeps the message. 5 with 0 gives type 1000 with advice ops; two identical
        // Native calls give one entry, and Splash adds a second.
        reporter.reportAdError(context, "coded", 6, 404, "", AdvertType.Interstitial);
        reporter.reportAdError(context, "both", 6, 404, "gone", AdvertType.Banner);
        reporter.reportAdError(context, "missing", 5, 0, "", AdvertType.Native);
        reporter.reportAdError(context, "missing", 5, 0, "", AdvertType.Native);
        reporter.reportAdError(context, "missing", 5, 0, "", AdvertType.Splash);
        assertEquals("404 广告请求失败", cached("coded").getString("type_id") + " " + cached("coded").getString("type_des"));
        assertEquals("404 gone", cached("both").getString("type_id") + " " + cached("both").getString("type_des"));
        JSONObject missing = cached("missing");
        assertEquals("1000 缺少参数 ops", missing.getString("type_id") + " " + missing.getString("type_des")
                + " " + missing.getString("advice_solver"));
        Host.until(() -> cache().contains("requestSplashAD"));
        // Once the Splash entry is there, 200 ms lets a late duplicate write land before the
        // count.
        Thread.sleep(200);
        assertEquals(2, entries(new JSONArray(cache()), "missing").length());
    }

    @Test
    public void uploadsTheCachedErrorsAsOneSignedReportAndClearsTheCache() throws Exception {
        reporter.reportAdError(context, "b2", 5, 0, "", AdvertType.Interstitial);
        cached("b2");
        reporter.uploadCachedErrors(context, "game");
        // The upload is one JSON object holding record client_ad and a 32-character sign; under
        // data it holds the game key and the error array.
        JSONObject report = new JSONObject(server.take(10_000));
        assertEquals("client_ad", report.getString("record"));
        assertEquals(32, report.getString("sign").length());
        assertEquals("game", report.getJSONObject("data").getString("game_appkey"));
        assertEquals(1, entries(report.getJSONObject("data").getJSONArray("error"), "b2").length());
        Host.until(() -> cache().isEmpty());
        Host.threadsEnd(AdErrorReporter.class);
    }

    @Test
    public void keepsTheErrorsCachedBeforeARestart() throws Exception {
        // errorArray is static, as set with a null target; emptying it means the last run's entry
        // can only come from the preference string seeded next.
        Field errors = AdErrorReporter.class.getDeclaredField("errorArray");
        errors.setAccessible(true);
        errors.set(null, new JSONArray());
        PreferenceUtils.saveString(context, "Yodo1ErrorUpdataMsg", "[{\"target\":\"last run\"}]");
        reporter.reportAdError(context, "this run", 6, 0, "no fill", AdvertType.Video);
        cached("this run");
        assertEquals(1, entries(new JSONArray(cache()), "last run").length());
    }

    @Test
    public void sendsNothingWhenPrivacyForbidsTheSwitchIsOffOrNothingIsCached() throws Exception {
        // Nothing is cached yet, so the reporter is expected to log that and send nothing.
        reporter.uploadCachedErrors(context, "game");
        logged("no cached ad errors");
        // With this privacy value the error is still cached, but the upload after it must send
        // nothing; after that the switch is turned off while privacy allows again.
        Yodo1Advert.setPrivacy(new k(true, false, false));
        reporter.reportAdError(context, "unsent", 6, 0, "no fill", AdvertType.Video);
        cached("unsent");
        reporter.uploadCachedErrors(context, "game");
        Yodo1Advert.setPrivacy(new k(false, false, true));
        c.a("{'ad_error_report':'off'}");
        reporter.uploadCachedErrors(context, "game");
        // One null after a second covers all three uploads, since the server queues every body it
        // gets.
        assertNull(server.take(1000));
    }

    @Test
    public void keepsTheCacheWhenNoServerAnswers() throws Exception {
        server.stop();
        uploadFails("no server");
    }

    @Test
    public void keepsTheCacheWhenTheServerRefuses() throws Exception {
        // Swapping /api/ for /none/ leaves the server running on a path it has no handler for, so
        // it answers 404.
        System.setProperty("drateno.feedback.url", server.url("hades/feedback").replace("/api/", "/none/"));
        uploadFails("refused");
    }
}
