/*
 * Collects every callback as text, so a test can read or print what a call produced.
 */
package com.drateno;

import com.drateno.advert.c;
import com.drateno.advert.d;
import com.drateno.advert.e;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records each start, set-up, load and show callback as a line, for the tests and the example.
 */
public class Calls implements d, e, c {

    /**
     * A copy-on-write list lets callbacks add from other threads while the test iterates or clears
     * it.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    @Override
    public void a(String code) {
        // One method serves both d and e, since both declare a(String) with the same signature.
        lines.add("done " + code);
    }

    @Override
    public void a(int configErrorCode, int adErrorCode, String message, String code) {
        // Likewise shared by d and e; e.g. "failed 5 0 msg code".
        lines.add("failed " + configErrorCode + " " + adErrorCode + " " + message + " " + code);
    }

    @Override
    public void a(int event, String code) {
        lines.add("event " + event + " " + code);
    }

    @Override
    public void a(int event, String message, String code) {
        lines.add("event " + event + " " + message + " " + code);
    }
}
