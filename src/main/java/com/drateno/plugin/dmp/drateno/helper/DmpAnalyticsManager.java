/*
 * Tracks play sessions and foreground time for analytics, and hands events and periodic uploads to
 * the sender. init registers for activity lifecycle callbacks and runs onResume. When the app
 * comes back from the background, onResume either continues the saved session or starts a new one
 * and records a launch event, then starts two timers. The timers post messages to a main-thread
 * handler, which uploads events every five minutes, adds elapsed seconds to the duration every
 * five seconds, or stops the timers. When the app goes to the background, onActivityStopped leads
 * to onPause, which saves the duration and stops the timers. Session state is static and is
 * mirrored in the preference keys "sessionid", "duration" and "terminaltime".
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.sdk.kit.AppUtils;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.SdkConfigUtils;
import com.drateno.sdk.kit.TimeUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DmpAnalyticsManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first getInstance call.
     */
    private static DmpAnalyticsManager instance;
    private String appKey;
    /**
     * Set by init; until then every public entry point returns early.
     */
    private boolean enabled = false;

    /**
     * The activity given to init. It is used as the Context for preferences and foreground checks,
     * and nothing shown replaces it.
     */
    private static Activity currentActivity;
    /**
     * Created when the class loads, but it has no database until init calls sender.init.
     */
    private static Yodo1DmpSender sender = new Yodo1DmpSender();

    /**
     * appKey followed by the creation time in milliseconds.
     */
    private static String sessionId;
    /**
     * When the duration was last saved. onResume compares it with now to decide whether the
     * session continues.
     */
    private static long terminalTime;
    /**
     * Start of the interval not yet added to totalDuration; each refresh resets it to now.
     */
    private static long lastTickMillis;
    /**
     * Foreground time of the current session, in whole seconds.
     */
    private static long totalDuration = 0;
    /**
     * Makes the first refresh after a new session replace totalDuration instead of adding to it.
     */
    private static boolean isNewSession = false;
    /**
     * onResume does nothing unless this is true. init sets it to true so that its own onResume
     * call runs.
     */
    private static boolean inBackground = false;

    private static Timer periodicUploadTimer;
    private static Timer refreshTimer;

    private static TimerTask uploadTask;
    private static TimerTask refreshTask;

    /**
     * Message codes shared by the timer tasks and MessageHandler.
     */
    private static final int HANDLER_MESSAGE_UPLOAD = 5000;
    private static final int HANDLER_MESSAGE_REFRESH = 5001;
    private static final int HANDLER_MESSAGE_STOP = 5002;

    /**
     * Handles the timers' messages on the main thread.
     */
    static class MessageHandler extends Handler {

        /**
         * Binding to the main looper makes handleMessage run on the main thread, even though the
         * timers post from their own threads.
         */
        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MESSAGE_UPLOAD) {
                sender.uploadEvents();
            } else if (msg.what == HANDLER_MESSAGE_REFRESH) {
                updateDuration();
            } else if (msg.what == HANDLER_MESSAGE_STOP) {
                stopTimers();
            }
        }
    }

    /**
     * Set by init.
     */
    private static MessageHandler handler = null;

    public static DmpAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new DmpAnalyticsManager();
        }
        return instance;
    }

    /**
     * Starts analytics for the game: opens the event database, registers the lifecycle callbacks
     * and starts the first session.
     */
    public void init(Activity activity, String appKey) {
        // Order matters. The handler and sender must exist before onResume starts timers that post
        // to them, and enabled must be true or onResume returns early.
        this.appKey = appKey;
        currentActivity = activity;
        handler = new MessageHandler();
        sender.init(activity, appKey);
        enabled = true;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        inBackground = true;
        onResume(activity);
    }

    private void startRefreshTimer() {

        // Runs on the Timer thread, so it only posts a message. The duration work happens on the
        // main thread.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = HANDLER_MESSAGE_REFRESH;
                handler.sendMessage(message);
            }
        };

        refreshTimer = new Timer();
        // First refresh after 1 s, then one every 5 s.
        refreshTimer.schedule(refreshTask, 1000, 5000);
    }

    private void startUploadTimer() {
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                Logger.log("[Yodo1AnalyticsManage] 发送数据");

                Message message = new Message();
                message.what = HANDLER_MESSAGE_UPLOAD;
                handler.sendMessage(message);
            }
        };

        periodicUploadTimer = new Timer();
        Logger.log("[Yodo1AnalyticsManage] 开启定时上传");
        // First upload after 5 s, then one every 5 minutes.
        periodicUploadTimer.schedule(uploadTask, 5000, 5 * 60 * 1000);
    }

    private static void updateDuration() {
        // If the app is found in the background, the timers are stopped through a message and this
        // interval is not added.
        if (!AppUtils.isForeground(currentActivity)) {
            Logger.log("[Yodo1AnalyticsManage] onPause  应用在后台 停止数据刷新");
            handler.sendEmptyMessage(HANDLER_MESSAGE_STOP);
            inBackground = true;
            return;
        }

        terminalTime = TimeUtils.now();
        // Integer division drops the leftover milliseconds. Example: lastTickMillis 10000 and now
        // 15500 give diff 5, and the 500 ms are lost because lastTickMillis moves to 15500.
        long diff = (terminalTime - lastTickMillis) / 1000;
        lastTickMillis = terminalTime;
        if (isNewSession) {
            totalDuration = diff;
            isNewSession = false;
        } else {
            totalDuration += diff;
        }
        Logger.log("[Yodo1AnalyticsManage] total duration: " + totalDuration + " seconds");
        // Saved on every tick, so a restart or resume can restore the total and the time it was
        // saved.
        PreferenceUtils.saveString(currentActivity, "duration", String.valueOf(totalDuration));
        PreferenceUtils.saveString(currentActivity, "terminaltime", String.valueOf(terminalTime));

    }

    /**
     * Pending upload and refresh messages are removed first, so nothing already queued runs after
     * the stop. Cancelled timers cannot be rescheduled, so they are set to null and onResume makes
     * new ones.
     */
    private static void stopTimers() {

        handler.removeMessages(HANDLER_MESSAGE_UPLOAD);
        handler.removeMessages(HANDLER_MESSAGE_REFRESH);

        if (periodicUploadTimer != null) {
            periodicUploadTimer.cancel();
            periodicUploadTimer = null;
        }

        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

    }

    /**
     * Ignored until init. Otherwise the event is stored with the current sessionId on a new thread
     * that has its own looper.
     */
    public void trackEvent(final String eventName, final HashMap<String, Object> eventData) {
        if (!enabled) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();

                if (sender != null) {
                    sender.sendEvent(sessionId, eventName, eventData);
                }

                Looper.loop();
            }
        }).start();
    }

    public void onPause(Activity activity) {
        if (!enabled) {
            return;
        }

        // Pausing while the app is still in the foreground, such as when switching between its own
        // activities, is not treated as leaving.
        if (AppUtils.isForeground(activity)) {
            Logger.log("[Yodo1AnalyticsManage] 应用在前台, 不处理onPause");
            return;
        }

        inBackground = true;

        Logger.log("[Yodo1AnalyticsManage] onPause...");
        // Folds the last interval into the saved duration before the timers stop, so the time up
        // to leaving is kept.
        updateDuration();
        stopTimers();
    }

    public void onResume(Activity activity) {
        if (!enabled) {
            return;
        }

        // Prevents a second resume while the app is still in the foreground, which would start a
        // second pair of timers.
        if (!inBackground) {
            Logger.log("[Yodo1AnalyticsManage] onResume...  应用没有到过后台 不处理 resume");
            return;
        }

        Logger.log("[Yodo1AnalyticsManage] onResume...");
        inBackground = false;

        try {
            lastTickMillis = TimeUtils.now();
            // Restores the state saved by updateDuration and by any earlier session.
            sessionId = PreferenceUtils.getString(currentActivity, "sessionid");
            terminalTime = TimeUtils.toLong(PreferenceUtils.getString(currentActivity, "terminaltime"));
            String lastDuration = PreferenceUtils.getString(currentActivity, "duration");
            totalDuration = TimeUtils.toLong(lastDuration);
            String lastTimeSessionId = sessionId;

            // Example: terminal time 100000 and now 120000 give 20 s, which is within 30 s, and
            // the saved id is not empty, so the session and its saved total continue. At 140000
            // the gap is 40 s, and a new session starts. No saved id always means a new session.
            boolean sameSession = lastTickMillis - terminalTime <= 30 * 1000
                    && !TextUtils.isEmpty(lastTimeSessionId);

            boolean newSession = !sameSession;

            Logger.log("[Yodo1AnalyticsManage] Need new session id ？ : " + newSession);

            if (newSession) {
                lastTimeSessionId = sessionId;
                // For example, appKey "abc" and now "123456" give "abc123456".
                sessionId = generateSessionId(appKey, TimeUtils.now() + "");
                PreferenceUtils.saveString(currentActivity, "sessionid", sessionId);
                totalDuration = 0;
                PreferenceUtils.saveString(currentActivity, "duration", "0");
                isNewSession = true;
                Logger.log("[Yodo1AnalyticsManage] onResume saveLaunchEvent lastDuration : " + lastDuration + " ,  lastTimeSessionId : " + lastTimeSessionId);

                Logger.log("[Yodo1AnalyticsManage] onResume newSession , sessionId : " + sessionId);

                // The launch event carries the previous id and the duration string read before the
                // reset, so the last session's length is reported once.
                sender.sendLaunchEventAsync(activity, lastTickMillis + "", sessionId, lastTimeSessionId, lastDuration);
            }

            // Timers start on every effective resume, and onPause or a background refresh stops
            // them.
            startUploadTimer();
            startRefreshTimer();

        } catch (Exception | Error ignored) {
        }
    }

    public void onDestroy(Activity activity) {
        if (!enabled) {
            return;
        }
        Logger.log("[Yodo1AnalyticsManage] onDestroy...");

        if (sender != null) {
            sender.onDestroy(activity);
        }
    }

    /**
     * Compares the activity's class name with the launcher activity name from the SDK config; a
     * null activity is never the launcher.
     */
    private boolean isLauncherActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        String activityName = activity.getClass().getName();
        String launchName = SdkConfigUtils.getLauncherActivityName(activity);

        return activityName.equals(launchName);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes of the launcher activity are ignored here. For any other activity, onResume runs
        // only when the app is in the foreground.
        if (isLauncherActivity(activity)) {
            return;
        }

        if (AppUtils.isForeground(activity)) {
            Logger.log("[Yodo1AnalyticsManage] 触发onActivityResumed的activity = " + activity.getClass().getSimpleName());
            onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        // Stops of the launcher activity are ignored. For other activities, the app counts as
        // leaving only when it is no longer in the foreground.
        if (isLauncherActivity(activity)) {
            return;
        }


        if (!AppUtils.isForeground(activity)) {
            Logger.log("[Yodo1AnalyticsManage] 应用退至后台 触发onActivityStopped的activity = " + activity.getClass().getSimpleName());
            onPause(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Plain concatenation, so two sessions started in the same millisecond with the same key share
     * an id.
     */
    private static String generateSessionId(String appId, String timestamp) {
        return appId + timestamp;
    }
}
