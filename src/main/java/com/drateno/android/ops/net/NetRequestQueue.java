package com.drateno.android.ops.net;

import android.os.Handler;
import android.os.Looper;

import com.drateno.nohttp.rest.f;
import com.drateno.nohttp.rest.i;
import com.drateno.sdk.kit.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the calling thread and calls back on the calling thread's Looper.
 */
public class NetRequestQueue {

    private static final NetRequestQueue instance = new NetRequestQueue();

    /**
     * A cached pool runs requests in parallel and reuses idle threads, so callbacks may arrive in
     * any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NetRequestQueue getInstance() {
        return instance;
    }

    /**
     * @param what     handed back to the callback, to tell requests apart
     * @param flag     accepted for the callers' sake; it changes nothing here
     */
    public void add(final int what, final f request, final HttpCallback<String> callback, boolean flag) {
        // The calling thread needs a Looper. The callback is posted there and does not run on the
        // worker.
        final Handler caller = new Handler(Looper.myLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when sending throws, so onFailed then gets a null response.
                i<String> response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    Logger.logException("[NetRequestQueue] " + request.y(), e);
                }
                final i<String> result = response;
                // Only 2xx counts as success: 204 succeeds, while 304 and 404 fail.
                final boolean succeeded = result != null && result.code() / 100 == 2;
                caller.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            callback.onSucceed(what, result);
                        } else {
                            callback.onFailed(what, result);
                        }
                    }
                });
            }
        });
    }
}
