// Stand-in for the Yandex ads SDK (its maker's code, not fetched): turns a native ad into the
// mediation's native ad.
package com.yandex.mobile.ads.impl;

import com.yandex.mobile.ads.mediation.nativeads.t;
import com.yandex.mobile.ads.nativeads.v;

public interface lk {

    t a(v ad);
}
