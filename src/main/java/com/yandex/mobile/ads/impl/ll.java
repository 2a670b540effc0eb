/*
 * Implements lk by wrapping the given ad of type v in a new u on each call, returned as t.
 */
package com.yandex.mobile.ads.impl;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.mediation.nativeads.t;
import com.yandex.mobile.ads.mediation.nativeads.u;
import com.yandex.mobile.ads.nativeads.v;

final class ll implements lk {

    @Override
    @NonNull
    public final t a(@NonNull final v ad) {
        return new u(ad);
    }

}
