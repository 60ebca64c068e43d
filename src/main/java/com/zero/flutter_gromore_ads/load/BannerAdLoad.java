/*
 * Requests banner express ads for a Flutter method call and answers that call with handles to the
 * loaded ads. loadBannerAdList keeps the channel result and passes the call to the base page's
 * showAd. loadAd turns the call's arguments into an ad slot and starts the load with this object
 * as listener. The SDK then calls onError, which replies with an error, or onNativeExpressAdLoad,
 * which files each ad in BannerAdManager under its hash code and replies with those codes, so Dart
 * can later name an ad by the number it got.
 */
package com.zero.flutter_gromore_ads.load;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.zero.flutter_gromore_ads.page.BaseAdPage;
import com.zero.flutter_gromore_ads.utils.UIUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class BannerAdLoad extends BaseAdPage implements TTAdNative.NativeExpressAdListener {
    private final String TAG = BannerAdLoad.class.getSimpleName();
    private int interval;
    private boolean autoClose;

    /**
     * Reply channel for the pending call; both load callbacks answer through it, so it must be set
     * before the load starts.
     */
    private MethodChannel.Result result;

    public void loadBannerAdList(Activity activity, MethodCall methodCall, MethodChannel.Result result) {
        this.result = result;
        showAd(activity, methodCall);
    }

    @Override
    public void loadAd(MethodCall methodCall) {

        /// 间隔
        interval = (int) methodCall.argument("interval");
        /// 尺寸
        int width = (int) methodCall.argument("width");
        // Each argument is unboxed by its cast, so a missing key throws a NullPointerException
        // here instead of falling back to a default.
        int height = (int) methodCall.argument("height");
        /// 是否自动关闭
        autoClose = (boolean) methodCall.argument("autoClose");
        /// 广告数量
        int count = (int) methodCall.argument("count");

        // The same dp size, converted to pixels, goes both to the Baidu request parameters carried
        // as an extra object and to the slot's accepted image size.
        RequestParameters parameters = new RequestParameters.Builder()
                .setWidth(UIUtils.dp2px(activity, width))
                .setHeight(UIUtils.dp2px(activity, height))
                .build();

        adSlot = new AdSlot.Builder()
                /// 广告位ID
                .setCodeId(posId)
                /// 广告尺寸
                .setImageAcceptedSize(UIUtils.dp2px(activity, width), UIUtils.dp2px(activity, height))
                .setUserID("1234")
                .setAdCount(count)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setExtraObject("key_baidu_request_parameters", parameters)
                        .setMediationNativeToBannerListener(new MediationNativeToBannerListener() {
                            // Only logs the native ad info and returns whatever the default
                            // listener builds from it.
                            @Override
                            public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo data) {
                                Log.i(TAG, "getMediationBannerViewFromNativeAd:"+data.toString());

                                return super.getMediationBannerViewFromNativeAd(data);
                            }
                        })
                        .build())
                .build();

        ad.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "onError code:" + code + " msg:" + message);
        sendErrorEvent(code, message);
        // The numeric code becomes the string error code, so code 20001 gives "20001", and the
        // message fills both the message and details slots.
        result.error("" + code, message, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        List<Object> ad_ids = new ArrayList<>();
        Log.i(TAG, "onBannerAdLoad");

        // A null or empty list is answered with an empty list and no onAdLoaded event.
        if ((ads == null) || (ads.size() == 0)) {
            result.success(ad_ids);
            return;
        }
        for (TTNativeExpressAd ad : ads) {
            // The ad's hash code is both the id in the reply list and the key under which
            // BannerAdManager holds the ad.
            int hashCode = ad.hashCode();
            ad_ids.add(hashCode);
            BannerAdManager.getInstance().putAd(hashCode, ad);
        }
        sendEvent("onAdLoaded");
        result.success(ad_ids);
    }
}
