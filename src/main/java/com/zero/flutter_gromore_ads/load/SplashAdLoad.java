/*
 * Loads one splash ad for a Flutter method call and answers the call once the ad has rendered.
 * loadSplashAdList stores the activity and channel result before calling the base page's showAd,
 * and loadAd sizes the slot to the screen and starts a preload with this object as listener. A
 * successful load only emits an onAdLoaded event. A successful render stores the ad in
 * SplashAdManager under its hash code and replies with that code, while a load or render failure
 * replies with an error.
 */
package com.zero.flutter_gromore_ads.load;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.zero.flutter_gromore_ads.event.AdErrorEvent;
import com.zero.flutter_gromore_ads.event.AdEvent;
import com.zero.flutter_gromore_ads.event.AdEventHandler;
import com.zero.flutter_gromore_ads.page.BaseAdPage;
import com.zero.flutter_gromore_ads.utils.UIUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SplashAdLoad extends BaseAdPage implements TTAdNative.CSJSplashAdListener {

    private final String TAG = SplashAdLoad.class.getSimpleName();

    Activity activity;

    private MethodChannel.Result result;

    public void loadSplashAdList(Activity activity, MethodCall methodCall, MethodChannel.Result result) {
        this.activity = activity;
        this.result = result;
        showAd(activity, methodCall);
    }

    /**
     * The timeout arrives in seconds as a double and is scaled to milliseconds, so 3.5 becomes
     * 3500; a missing key fails on unboxing.
     */
    @Override
    public void loadAd(MethodCall methodCall) {
        // 超时时间
        int timeout = (int) ((double) methodCall.argument("timeout") * 1000);

        int width = UIUtils.getScreenWidthInPx(activity);
        int widthDp = (int) UIUtils.getScreenWidthDp(activity);
        // The real screen height, in px. The image size takes it in px, and the express size, like
        // its width, in dp.
        int realHeight = UIUtils.getRealHeight(activity);
        // logo
        String logoUrl = methodCall.argument("logo");
        // With a logo, the ad area shrinks by 96dp in pixels; at density 3 that is 288px, so a
        // 2400px screen leaves 2112px.
        if (!TextUtils.isEmpty(logoUrl)) {
            // 为底部LOGO留出96dp的高度空间
            realHeight -= UIUtils.dp2px(activity, 96);
        }

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The express height is the pixel height divided by the density, so 2112px at density 3
        // gives 704dp.
        adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true) // 是否支持 Deeplink 优化
                .setImageAcceptedSize(width, realHeight)
                .setExpressViewAcceptedSize(widthDp, realHeight / activity.getResources().getDisplayMetrics().density)
                .setMediationAdSlot(new MediationAdSlot.Builder().build())
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        adNative.loadSplashAd(adSlot, this, timeout);
    }

    @Override
    public void onSplashLoadSuccess() {
        Log.d(TAG, "onSplashLoadSuccess");
        AdEventHandler.getInstance().sendEvent(new AdEvent(this.posId, "onAdLoaded"));
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        // Only a load failure emits an error event; a render failure just replies to the call.
        AdEventHandler.getInstance().sendEvent(new AdErrorEvent(this.posId, error.getCode(), error.getMsg()));
        // A failing reply is caught and printed so it does not escape the SDK callback.
        try {
            result.error("" + error.getCode(), error.getMsg(), error.getMsg());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        SplashAdManager.getInstance().putAd(ad.hashCode(), ad);
        result.success(ad.hashCode());
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        try {
            result.error("" + error.getCode(), error.getMsg(), error.getMsg());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
