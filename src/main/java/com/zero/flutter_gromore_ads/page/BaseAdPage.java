/*
 * Shared base for ad pages. showAd records the activity and the call's ids, creates an SDK ad
 * loader for that activity, then hands the call to the subclass's loadAd. The send helpers tag
 * every event with posId and pass it to the shared event handler, which drops the event when Dart
 * is not listening.
 */
package com.zero.flutter_gromore_ads.page;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zero.flutter_gromore_ads.event.AdErrorEvent;
import com.zero.flutter_gromore_ads.event.AdEvent;
import com.zero.flutter_gromore_ads.event.AdEventHandler;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

/**
 * Base of the ad loads and pages: keeps the call's ad ids and sends events for them.
 */
public abstract class BaseAdPage {
    protected Activity activity;
    protected String posId;
    protected List<Object> posIdList;
    protected AdSlot adSlot;
    protected TTAdNative ad;

    public void showAd(Activity activity, MethodCall call) {
        this.activity = activity;
        this.posId = call.argument("posId");
        if (call.hasArgument("posIdList")) {
            // posIdList stays null when the call has no such argument.
            this.posIdList = call.argument("posIdList");
        }
        ad = TTAdSdk.getAdManager().createAdNative(activity);
        // Called last, so a subclass's loadAd can rely on activity, posId and ad already being
        // set.
        loadAd(call);
    }

    public abstract void loadAd(MethodCall call);

    public void sendEvent(String action) {
        sendEvent(new AdEvent(posId, action));
    }

    public void sendEvent(AdEvent event) {
        AdEventHandler.getInstance().sendEvent(event);
    }

    public void sendErrorEvent(int code, String msg) {
        sendEvent(new AdErrorEvent(posId, code, msg));
    }
}
