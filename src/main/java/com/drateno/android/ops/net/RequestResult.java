package com.drateno.android.ops.net;

/**
 * The outcome of a request: the body the server answered with.
 */
public class RequestResult {

    /**
     * Final and set once, so a result can be handed between threads as it is.
     */
    private final String response;

    public RequestResult(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
