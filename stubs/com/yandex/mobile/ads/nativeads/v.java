// Stand-in for the Yandex ads SDK: a native ad.
package com.yandex.mobile.ads.nativeads;

public interface v {
}
