/*
 * Expects ll, used as an lk, to wrap a given v in a u that returns that same v, with a new u on
 * each call.
 */
package com.yandex.mobile.ads.impl;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.yandex.mobile.ads.mediation.nativeads.u;
import com.yandex.mobile.ads.nativeads.v;

import org.junit.Test;

public class llTest {

    @Test
    public void wrapsTheGivenAdInANewU() {
        v ad = new v() {
        };
        lk wrapper = new ll();
        u first = (u) wrapper.a(ad);
        assertSame(ad, first.a());
        assertNotSame(first, wrapper.a(ad));
    }
}
