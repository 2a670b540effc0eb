// Stand-in for the Yandex ads SDK: a native ad as the mediation sees it.
package com.yandex.mobile.ads.mediation.nativeads;

public interface t {
}
