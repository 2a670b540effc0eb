/*
 * Receives a finished request's result, whose response holds the server's body.
 */
package com.drateno.android.ops.net;

public interface RequestCompleteCallback {

    void onYodo1RequestComplete(RequestResult result);
}
