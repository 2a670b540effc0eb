// Stand-in for the Yandex ads SDK: the mediation's native ad around a native ad.
package com.yandex.mobile.ads.mediation.nativeads;

import com.yandex.mobile.ads.nativeads.v;

public class u implements t {

    private final v ad;

    public u(v ad) {
        this.ad = ad;
    }

    public v a() {
        return ad;
    }
}
