package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.i;

/**
 * Both methods run on the Looper of the thread that called NetRequestQueue.add.
 */
public interface HttpCallback<T> {

    /** The server answered with a 2xx status. */
    void onSucceed(int what, i<T> response);

    /** The request could not be sent (response null) or the server answered otherwise. */
    void onFailed(int what, i<T> response);
}
