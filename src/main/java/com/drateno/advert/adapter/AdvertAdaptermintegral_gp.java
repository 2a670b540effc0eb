/*
 * Adapts the Mintegral rewarded and interstitial video SDK to the base class b. Setup reads the
 * app and unit ids from c.a, builds the SDK handlers and reports to the passed listener, using a()
 * as the network name. Load and show calls first store their listeners through the base class and
 * then call the handler. Two anonymous SDK listeners turn SDK events into numeric codes on the
 * objects returned by g(), j(), f() and d(). Privacy state from e() is pushed to the SDK before
 * init and before each load. Readiness is read from the handlers each time it is asked for.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.drateno.advert.b;
import com.drateno.advert.d;
import com.drateno.advert.onlineconfig.c;
import com.drateno.sdk.kit.e;
import com.drateno.sdk.kit.k;

import java.util.Map;

/**
 * Bridges the Mintegral SDK to the drateno listeners. Init must run before the rewarded and
 * interstitial setup methods, which build the handlers that load, readiness checks and show use.
 */
public class AdvertAdaptermintegral_gp extends b {

    /**
     * Shared by every rewarded handler that the setup method builds. Load results go to g() and
     * display events go to j(), and each call is skipped when that getter returns null.
     */
    private final RewardVideoListener rewardVideoListener = new RewardVideoListener() {

        // Left empty because only onVideoLoadSuccess forwards a load success.
        @Override
        public void onLoadSuccess(String placementId, String unitId) {

        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onVideoLoadSuccess, placementId: " + placementId + ", unitId" + unitId);
            if (g() != null) {
                // Reports success with only the network name, which is mintegral_gp from a().
                g().a(a());
            }
        }

        @Override
        public void onVideoLoadFail(String errMsg) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onVideoLoadFail, message: " + errMsg);
            if (g() != null) {
                // A load failure is forwarded as codes 6 and 0 plus the SDK message, while setup
                // failures in this class use 5.
                g().a(6, 0, errMsg, a());
            }

        }

        @Override
        public void onAdShow() {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onAdShow");
            if (j() != null) {
                // Code 4 marks the ad as shown. onShowFail also uses 4, but through the overload
                // that carries the message.
                j().a(4, a());
            }

        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            // The reward name and amount only reach e.a. The close is forwarded as code 0 whether
            // or not the view completed.
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onAdClose, isCompleteView:" + isCompleteView + ", rewardName: " + rewardName + ", rewardAmount: " + rewardAmount);
            if (j() != null) {
                j().a(0, a());
            }
        }

        @Override
        public void onShowFail(String errMsg) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onShowFail, message: " + errMsg);
            if (j() != null) {
                j().a(4, errMsg, a());
            }

        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onVideoAdClicked, placementId: " + placementId + ", unitId" + unitId);
            if (j() != null) {
                // Clicks map to code 2 for both ad types.
                j().a(2, a());
            }

        }

        @Override
        public void onVideoComplete(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onVideoComplete, placementId: " + placementId + ", unitId" + unitId);
            if (j() != null) {
                // Code 5 is sent only for rewarded videos, because the interstitial
                // onVideoComplete forwards nothing.
                j().a(5, a());
            }

        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] RewardVideo onEndcardShow, placementId: " + placementId + ", unitId" + unitId);
        }
    };

    /**
     * Interstitial counterpart of rewardVideoListener. Load results go to f() and display events
     * go to d(), with the same codes, except that completion and end card are not forwarded.
     */
    private final InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {

        @Override
        public void onLoadSuccess(String placementId, String unitId) {

        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {

            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoLoadSuccess, placementId: " + placementId + ", unitId" + unitId);
            if (f() != null) {
                f().a(a());
            }
        }

        @Override
        public void onVideoLoadFail(String errMsg) {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onInterstitialVideoLoadFail, message: " + errMsg);
            if (f() != null) {
                f().a(6, 0, errMsg, a());
            }

        }

        @Override
        public void onAdShow() {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onAdShow");
            if (d() != null) {
                d().a(4, a());
            }

        }

        @Override
        public void onAdClose(boolean isCompleteView) {

            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onAdClose, isCompleteView: " + isCompleteView);
            if (d() != null) {
                d().a(0, a());
            }
        }

        @Override
        public void onAdCloseWithIVReward(boolean isCompleteView, int rewardAlertStatus) {
            // Not forwarded, because onAdClose already reports the close.
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onAdCloseWithIVReward");
        }

        @Override
        public void onShowFail(String errMsg) {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onShowFail, message: " + errMsg);
            if (d() != null) {
                d().a(4, errMsg, a());
            }
        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoAdClicked, placementId: " + placementId + ", unitId" + unitId);
            if (d() != null) {
                d().a(2, a());
            }
        }

        @Override
        public void onVideoComplete(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoComplete, placementId: " + placementId + ", unitId" + unitId);
        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
            e.a("[AdvertAdaptermintegral_gp] InterstitialVideo onEndcardShow, placementId: " + placementId + ", unitId" + unitId);
        }
    };
    /**
     * Null until the rewarded setup method gets past its checks, and replaced each time it does.
     */
    private MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Null until the interstitial setup method gets past its checks, and replaced each time it
     * does.
     */
    private MTGInterstitialVideoHandler interstitialVideoHandler;

    // Passes the GDPR consent and CCPA opt-out state to the Mintegral SDK
    private void applyPrivacy(Activity activity) {
        // When e() gives no settings, no SDK privacy call is made at all.
        k privacySettings = e();
        if (privacySettings != null) {
            MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
            // Consent is a single flag, with true giving 1 and false giving 0. That same value
            // goes to both SDK calls below.
            int status = privacySettings.c() ? 1 : 0;
            mIntegralSDK.setUserPrivateInfoType(activity, "authority_all_info", status);
            mIntegralSDK.setConsentStatus(activity, status);
            if (privacySettings.c())
                e.a("[AdvertAdaptermintegral_gp] (GDPR) The user has consented");
            else e.a("[AdvertAdaptermintegral_gp] (GDPR) The user has not consented");
            // setDoNotTrackStatus is called only when b() is true, so this method never passes
            // false to it.
            if (privacySettings.b()) {
                mIntegralSDK.setDoNotTrackStatus(privacySettings.b());
                e.a("[AdvertAdaptermintegral_gp] (CCPA) The user has opted out of the sale of their personal information");
            } else
                e.a("[AdvertAdaptermintegral_gp] (CCPA) The user has not opted out of the sale of their personal information");
        } else {
            e.a("[AdvertAdaptermintegral_gp] Privacy Settings was not obtained");
        }
    }

    /**
     * These lifecycle hooks from b do nothing in this adapter.
     */
    @Override
    public void a(Application application) {

    }

    @Override
    public void a(Activity activity) {

    }

    @Override
    public void b(Activity activity) {

    }

    @Override
    public void c(Activity activity) {

    }

    @Override
    public void d(Activity activity) {

    }

    @Override
    public String a() {
        return "mintegral_gp";
    }

    /**
     * Both version getters return the same fixed string.
     */
    @Override
    public String h() {
        return "14.2.21";
    }

    @Override
    public String i() {
        return "14.2.21";
    }

    @Override
    public void a(k privacySettings, Activity activity) {
        super.a(privacySettings, activity);
    }

    @Override
    public void d(Activity activity, d listener) {

        // A null listener ends setup with nothing initialised and no flag set.
        if (listener == null) {
            return;
        }

        String appId = c.a(c.a_2.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_appid");
        String appKey = c.a(c.a_2.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_appkey");

        // Falls back to the interstitial config only when both values are empty. For example,
        // appId set but appKey empty under the video config skips the fallback and fails at the
        // next check.
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(appKey)) {
            appId = c.a(c.a_2.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_appid");
            appKey = c.a(c.a_2.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_appkey");
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            e.a("[AdvertAdaptermintegral_gp] Initialize sdk failure, AppID or AppKey is null");
            // Setup failures use code 5, and here the message is empty.
            listener.a(5, 0, "", a());
            return;
        }

        MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
        // Privacy state is applied before init, so the SDK already has it when init runs.
        applyPrivacy(activity);
        Map<String, String> map = mIntegralSDK.getMTGConfigurationMap(appId, appKey);
        mIntegralSDK.init(map, activity.getApplication());
        // c(true) is reached only on success, since every failure path returns before it.
        c(true);

        e.a("[AdvertAdaptermintegral_gp] Initialize sdk successful, AppID: " + appId + ", AppKey: " + appKey);
        listener.a(a());
    }

    @Override
    public void e(Activity activity, d listener) {

        if (listener == null) {
            return;
        }

        // When q() is true the call returns without any listener callback and keeps the existing
        // handler.
        if (q()) {
            return;
        }

        String videoUnitId = c.a(c.a_2.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_rewardUnitId");
        String videoPlacementId = c.a(c.a_2.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_rewardPlacementId");

        // The unit id is checked before the placement id, so when both are missing only the
        // unit-id failure is reported.
        if (TextUtils.isEmpty(videoUnitId)) {
            e.a("[AdvertAdaptermintegral_gp] Initialize rewarded video ad failure, videoUnitId is null");
            listener.a(5, 0, "videoUnitId is null", a());
            return;
        }

        if (TextUtils.isEmpty(videoPlacementId)) {
            e.a("[AdvertAdaptermintegral_gp] Initialize rewarded video ad failure, videoPlacementId is null");
            listener.a(5, 0, "videoPlacementId is null", a());
            return;
        }

        // Replaces any earlier handler; the shared listener is attached before the ready flag is
        // set.
        rewardVideoHandler = new MTGRewardVideoHandler(activity, videoPlacementId, videoUnitId);
        rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
        f(true);
        e.a("[AdvertAdaptermintegral_gp] Initialize rewarded video ad successful, videoPlacementId: " + videoPlacementId + " videoUnitId: " + videoUnitId);
        listener.a(a());
    }

    @Override
    public void b(Activity activity, d listener) {

        if (listener == null) {
            return;
        }

        // Same early return as the rewarded setup, but gated by o() and also without any callback.
        if (o()) {
            return;
        }

        String interUnitId = c.a(c.a_2.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_interstitialUnitId");
        String interPlacementId = c.a(c.a_2.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_interstitialPlacementId");

        // Same check order as the rewarded setup, with the unit id first.
        if (TextUtils.isEmpty(interUnitId)) {
            e.a("[AdvertAdaptermintegral_gp] Initialize interstitial ad failure, interUnitId is null");
            listener.a(5, 0, "interUnitId is null", a());
            return;
        }

        if (TextUtils.isEmpty(interPlacementId)) {
            e.a("[AdvertAdaptermintegral_gp] Initialize interstitial ad failure, interPlacementId is null");
            listener.a(5, 0, "interPlacementId is null", a());
            return;
        }

        // Replaces any earlier handler; the shared listener is attached before the ready flag is
        // set.
        interstitialVideoHandler = new MTGInterstitialVideoHandler(activity, interPlacementId, interUnitId);
        interstitialVideoHandler.setInterstitialVideoListener(interstitialVideoListener);
        d(true);
        e.a("[AdvertAdaptermintegral_gp] Initialize interstitial ad successful, interPlacementId: " + interPlacementId + " interUnitId: " + interUnitId);
        listener.a(a());
    }

    @Override
    public void c(Activity activity, com.drateno.advert.e listener) {

        // Stores the listener first so load callbacks from rewardVideoListener reach it.
        b(listener);

        e.a("[AdvertAdaptermintegral_gp] Loading rewarded video ad...");

        // Privacy is re-applied on every load, so any change in e() since init reaches the SDK
        // before the request.
        applyPrivacy(activity);

        // Skips the request if an ad is already ready. The handler must have been built by the rewarded
        // setup method first.
        if (!j(activity)) {
            rewardVideoHandler.load();
        }
    }

    @Override
    public void a(Activity activity, com.drateno.advert.e listener) {

        // Stores the listener first so load callbacks from interstitialVideoListener reach it.
        a(listener);

        e.a("[AdvertAdaptermintegral_gp] Loading interstitial ad...");

        // Privacy is re-applied here in the same way as in the rewarded load.
        applyPrivacy(activity);

        // Skips the request if an ad is already ready. The handler must have been built by the interstitial
        // setup method first.
        if (!f(activity)) {
            interstitialVideoHandler.load();
        }
    }

    /**
     * Ignores activity. Answers false before a handler exists, and otherwise whatever the handler
     * reports at this moment.
     */
    @Override
    public boolean j(Activity activity) {

        if (rewardVideoHandler != null) {
            return rewardVideoHandler.isReady();
        }

        return false;
    }

    /**
     * Interstitial twin of j(Activity), answering false until the interstitial setup has built a
     * handler.
     */
    @Override
    public boolean f(Activity activity) {

        if (interstitialVideoHandler != null) {
            return interstitialVideoHandler.isReady();
        }

        return false;
    }

    @Override
    public void d(Activity activity, com.drateno.advert.c showListener) {

        // The show listener is stored before the readiness check, so it is replaced even when
        // nothing is shown.
        d(showListener);

        e.a("[AdvertAdaptermintegral_gp] Showing rewarded video ad...");

        // When not ready, the call ends here and this method makes no call to the show listener.
        if (j(activity)) {
            rewardVideoHandler.show("1");
        }

    }

    @Override
    public void b(Activity activity, com.drateno.advert.c showListener) {

        c(showListener);

        e.a("[AdvertAdaptermintegral_gp] Showing interstitial ad...");

        // Same guard as the rewarded show, but the interstitial show takes no argument.
        if (f(activity)) {
            interstitialVideoHandler.show();
        }

    }
}
