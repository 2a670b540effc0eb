// Stand-in for the Mintegral ad SDK: an interstitial video that loads once the SDK is started and
// plays through at once when shown.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.MIntegralSDKFactory;

/**
 * Unlike Mintegral's handler, which loads over the network, this stub calls the listener back
 * before load or show returns.
 */
public class MTGInterstitialVideoHandler {

    private final Context context;
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (!MIntegralSDKFactory.getMIntegralSDK().isStarted(context)) {
            listener.onVideoLoadFail("the SDK is not started");
            return;
        }
        ready = true;
        listener.onLoadSuccess(placementId, unitId);
        listener.onVideoLoadSuccess(placementId, unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onShowFail("no ad is ready");
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onVideoComplete(placementId, unitId);
        listener.onAdClose(true);
    }
}
