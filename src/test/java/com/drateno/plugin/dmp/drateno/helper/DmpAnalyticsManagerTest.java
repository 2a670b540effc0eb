/*
 * Checks DmpAnalyticsManager and Yodo1DmpSender by reading what they leave: rows in the events
 * table of DmpDatabase, preference values such as sessionid, terminaltime and duration, bodies the
 * local EndpointServer receives, and log lines under drateno. Host.foreground sets the app's
 * foreground state and the controller drives the activity lifecycle. Main-thread work runs only
 * when a test idles the main looper, and background work is waited for by polling.
 */
package com.drateno.plugin.dmp.drateno.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.drateno.Host;
import com.drateno.plugin.dmp.drateno.db.DmpDatabase;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.stub.EndpointServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DmpAnalyticsManagerTest {

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final DmpAnalyticsManager manager = DmpAnalyticsManager.getInstance();
    private EndpointServer server;

    @Before
    public void startServer() throws Exception {
        server = new EndpointServer();
        System.setProperty("drateno.dmp.url", server.url("dmp/events"));
    }

    @After
    public void stop() {
        Host.foreground(activity, false);
        manager.onPause(activity);
        server.stop();
    }

    /** Leaves the app for the background and comes back as if the last tick was that long ago. */
    private void backgroundFor(long millis) {
        Host.foreground(activity, false);
        controller.pause().stop();
        // Runs the work that pause and stop posted before the stored times are replaced.
        shadowOf(Looper.getMainLooper()).idle();
        // terminaltime is set millis before now. The tests expect 10 000 ms to keep the session
        // and 31 000 ms to start a new one, whose launch event carries the 42 stored in duration.
        PreferenceUtils.saveString(activity, "terminaltime", String.valueOf(System.currentTimeMillis() - millis));
        PreferenceUtils.saveString(activity, "duration", "42");
        Host.foreground(activity, true);
        controller.restart().resume();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Opens its own DmpDatabase on each call, and try-with-resources closes the cursor and the
        // helper after every poll.
        try (DmpDatabase database = new DmpDatabase(activity);
             Cursor cursor = database.getReadableDatabase().rawQuery("SELECT data FROM events ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    private void waitForRows(int count) throws InterruptedException {
        Host.until(() -> rows().size() == count);
    }

    /** Runs the main thread's messages until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Main-looper messages run here only when the test idles the looper, so each poll idles
        // first and then checks.
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    private void start() throws InterruptedException {
        Host.foreground(activity, true);
        manager.init(activity, "app");
        waitForRows(1);
    }

    @Test
    public void startsWithALaunchEvent() throws Exception {
        start();
        JSONObject launch = new JSONObject(rows().get(0));
        assertEquals("launch", launch.getString("type"));
        assertEquals("app", launch.getString("game_key"));
        assertEquals(PreferenceUtils.getString(activity, "sessionid"), launch.getString("event_session_id"));
        // Waits for the sender's inner-class threads to end so none runs into the next test.
        Host.threadsEnd(Yodo1DmpSender.class);
    }

    @Test
    public void keepsTheDurationAndTheSessionAcrossActivitiesAndAShortTripToTheBackground() throws Exception {
        start();
        // A second activity starts; after the wait and the idle, at least one tick is expected to
        // have stored terminaltime.
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getString(activity, "terminaltime").isEmpty());
        String session = PreferenceUtils.getString(activity, "sessionid");
        backgroundFor(10_000);
        // 300 ms gives a launch event, if one were stored, time to appear before the row count.
        Thread.sleep(300);
        assertEquals(session, PreferenceUtils.getString(activity, "sessionid"));
        assertEquals(1, rows().size());
    }

    @Test
    public void aLongTripStartsANewSessionWhoseLaunchEventCarriesTheLastOne() throws Exception {
        start();
        String first = PreferenceUtils.getString(activity, "sessionid");
        backgroundFor(31_000);
        waitForRows(2);
        JSONObject launch = new JSONObject(rows().get(1));
        assertNotEquals(first, launch.getString("event_session_id"));
        JSONObject last = new JSONObject(launch.getString("last_session_info"));
        assertEquals(first + " 42", last.getString("sessionid") + " " + last.getString("duration"));
    }

    @Test
    public void storesACustomEventWithoutItsNullValues() throws Exception {
        start();
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        // The null value must be left out of event_data, which is stored as a JSON string.
        data.put("boss", null);
        manager.trackEvent("level_up", data);
        waitForRows(2);
        JSONObject event = new JSONObject(rows().get(1));
        assertEquals("level_up", event.getString("event_name"));
        assertEquals("{\"level\":3}", event.getString("event_data"));
    }

    @Test
    public void theUploadTimerPostsTheEventsAndDeletesThemOnSuccess() throws Exception {
        start();
        // The test waits 5.2 s so the upload timer has fired, then idles until the rows are gone.
        Thread.sleep(5200);
        idleUntil(() -> rows().isEmpty());
        String body = server.take(1000);
        // The body is a JSON array holding only the launch event, so cutting its first and last
        // character turns "[{...}]" into the one object "{...}".
        assertEquals("launch", new JSONObject(body.substring(1, body.length() - 1)).getString("type"));
    }

    @Test
    public void aFailedUploadKeepsTheEventsForTheNext() throws Exception {
        Yodo1DmpSender sender = new Yodo1DmpSender();
        sender.init(activity, "app");
        sender.sendEvent("s", "one", new HashMap<>());
        // Under /none/ the local server answers 404, so this upload fails and its row must stay.
        System.setProperty("drateno.dmp.url", server.url("dmp/events").replace("/api/", "/none/"));
        sender.uploadEvents();
        idleUntil(() -> ShadowLog.getLogsForTag("drateno").stream().anyMatch(log -> log.msg.contains("upload failed")));
        assertEquals(1, rows().size());
        // With the path restored, the next upload is expected to send the kept row and delete it.
        System.setProperty("drateno.dmp.url", server.url("dmp/events"));
        sender.uploadEvents();
        server.take(5000);
        idleUntil(() -> rows().isEmpty());
    }

    @Test
    public void anEventStoredWhileAnUploadIsOutStays() throws Exception {
        Yodo1DmpSender sender = new Yodo1DmpSender();
        sender.init(activity, "app");
        sender.sendEvent("s", "sent", new HashMap<>());
        sender.uploadEvents();
        // Stored after uploadEvents was called but before the server has the body; only the sent
        // row is expected to be deleted.
        sender.sendEvent("s", "later", new HashMap<>());
        server.take(5000);
        idleUntil(() -> rows().size() == 1);
        assertEquals("later", new JSONObject(rows().get(0)).getString("event_name"));
    }

    @Test
    public void onDestroyClosesTheDatabase() throws Exception {
        start();
        // sender is static, as get(null) shows, and database is that sender's DmpDatabase.
        Field sender = DmpAnalyticsManager.class.getDeclaredField("sender");
        Field database = Yodo1DmpSender.class.getDeclaredField("database");
        sender.setAccessible(true);
        database.setAccessible(true);
        // The handle is taken before onDestroy, so the check is on this same connection.
        SQLiteDatabase open = ((DmpDatabase) database.get(sender.get(null))).getWritableDatabase();
        manager.onDestroy(activity);
        assertFalse(open.isOpen());
    }
}
