// Stand-in for the Mintegral ad SDK: the interstitial video callbacks.
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {

    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String errMsg);

    void onAdShow();

    void onAdClose(boolean isCompleteView);

    void onAdCloseWithIVReward(boolean isCompleteView, int rewardAlertStatus);

    void onShowFail(String errMsg);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onEndcardShow(String placementId, String unitId);
}
