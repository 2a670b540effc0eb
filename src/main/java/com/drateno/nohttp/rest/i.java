package com.drateno.nohttp.rest;

/**
 * A response: its HTTP status and its body.
 */
public class i<T> {

    /**
     * Holds any status, errors included. f.execute() returns 4xx and 5xx here instead of throwing.
     */
    private final int code;
    private final T body;

    public i(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public T get() {
        return body;
    }
}
