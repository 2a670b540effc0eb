package com.drateno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the example ask of the Android host: waiting for what the SDK does on its own
 * threads, and moving the app between the foreground and the background.
 */
public class Host {

    /**
     * One entry for this app's own process replaces the shadow ActivityManager's whole process
     * list; any entry set earlier is dropped.
     */
    public static void foreground(Activity activity, boolean foreground) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checks once more after the 10 s deadline, so a condition met just at the last poll still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until no thread is left running the tasks and callbacks that the class declares inside. */
    public static void threadsEnd(Class<?> owner) throws InterruptedException {
        // Only frames of nested, anonymous or lambda classes match, since their names start with
        // the owner's name and $; frames of the owner itself don't count.
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$")));
    }
}
