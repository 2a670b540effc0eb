package com.drateno.nohttp;

import com.drateno.nohttp.rest.f;

public class k {

    /**
     * A text request to url with the given method.
     */
    public static f b(String url, n method) {
        // Only builds the request. Nothing is sent until execute() is called.
        return new f(url, method);
    }
}
