package com.drateno.nohttp;

/**
 * HTTP request methods.
 */
public enum n {
    /**
     * The constant's name is sent as the HTTP method, so it must be spelled exactly as HTTP spells
     * it.
     */
    POST
}
