/*
 * Flutter platform view that shows the latest banner held by BannerAdManager instead of loading
 * one itself. The constructor opens a MethodChannel per view id, wraps the creation params in a
 * MethodCall, reads interval and autoClose, and calls showAd. It then starts a Handler loop that
 * calls loadAd once per second, and loadAd binds and renders the manager's last ad only when it
 * differs from the current one. onRenderSuccess places the ad view in the FrameLayout, sized from
 * the Flutter width and height when they are given, and reports the rendered size back through
 * "setSize". dispose stops the loop, unregisters the lifecycle callbacks and destroys the ad.
 */
package com.zero.flutter_gromore_ads.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zero.flutter_gromore_ads.PluginDelegate;
import com.zero.flutter_gromore_ads.load.BannerAdManager;
import com.zero.flutter_gromore_ads.utils.LogUtil;
import com.zero.flutter_gromore_ads.utils.UIUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

class PreLoadBannerAdView extends BaseAdPage implements PlatformView, TTNativeExpressAd.AdInteractionListener {
    private final String TAG = PreLoadBannerAdView.class.getSimpleName();
    private final FrameLayout frameLayout;
    private MethodChannel methodChannel;
    private TTNativeExpressAd bannerAd;
    private boolean autoClose;
    /**
     * Seconds; loadAd passes it to the ad in milliseconds, and 0 leaves setSlideIntervalTime
     * uncalled.
     */
    private int interval;
    private final MethodCall mMethodCall;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Each message calls loadAd and re-posts itself 1000 ms later, so the manager is polled once
     * per second until disposeAd clears the queue.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadAd(mMethodCall);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1000);
            return false;
        }
    });

    PreLoadBannerAdView(Context context, int id, Map<String, Object> creationParams, PluginDelegate pluginDelegate) {
        frameLayout = new FrameLayout(context);
        methodChannel = new MethodChannel(pluginDelegate.bind.getBinaryMessenger(), "flutter_gromore_ads_banner_preload/" + id);
        // Wrapping creationParams in a MethodCall lets loadAd and onRenderSuccess use the same
        // hasArgument/argument lookups; the method name is only a label.
        mMethodCall = new MethodCall("PreLoadBannerAdView", creationParams);
        // argument() is unboxed straight into int and boolean; absent keys leave the defaults 0
        // and false.
        if (mMethodCall.hasArgument("interval")) interval = mMethodCall.argument("interval");
        if (mMethodCall.hasArgument("autoClose")) autoClose = mMethodCall.argument("autoClose");
        showAd(pluginDelegate.activity, mMethodCall);
        // Activity.registerActivityLifecycleCallbacks exists only from API 29 (Q); on older
        // devices lifecycleCallbacks stays null and disposeAd skips unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks();
        }
        // Starts the polling loop, with the first loadAd one second after construction.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1000);
    }


    private void registerActivityLifecycleCallbacks() {
        activity.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Only the host activity's destruction clears the container; the ad object itself
                // is not destroyed here.
                if (activity == PreLoadBannerAdView.this.activity) {
                    removeAd();
                }
            }
        });
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    private void removeAd() {
        //移除广告
        frameLayout.removeAllViews();
    }

    @Override
    public void dispose() {
        disposeAd();
    }

    @Override
    public void loadAd(MethodCall methodCall) {
        LogUtil.i(TAG, "loadAd loadAd");
        // Returns early when the manager has no ad or when its last ad is already bound here, so
        // the once-per-second poll renders each new ad only once.
        if (BannerAdManager.getInstance().getLastAd() == null || bannerAd == BannerAdManager.getInstance().getLastAd()) {
            return;
        }
        this.bannerAd = BannerAdManager.getInstance().getLastAd();
        this.bannerAd.setExpressInteractionListener(this);
        bindDislikeAction(this.bannerAd);
        if (interval > 0) {
            // For example, interval 30 gives setSlideIntervalTime(30000).
            this.bannerAd.setSlideIntervalTime(interval * 1000);
        }
        LogUtil.i(TAG, "loadAd id:" + posId + this.bannerAd + "isExpress:" + bannerAd.getMediationManager().isExpress());
        //开始渲染视图
        bannerAd.render();
    }

    private void disposeAd() {
        // A null token removes every pending message, which ends the polling loop before the ad is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (lifecycleCallbacks != null) {
            activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        frameLayout.removeAllViews();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onAdDismiss() {
        LogUtil.i(TAG, "onAdDismiss");
        sendEvent("onAdClosed");
        // Without autoClose the view stays in place after dismissal and only the event is sent.
        if (this.autoClose) {
            disposeAd();
        }
    }

    @Override
    public void onAdClicked(View view, int i) {
        LogUtil.i(TAG, "onAdClicked");
        sendEvent("onAdClicked");
    }

    @Override
    public void onAdShow(View view, int i) {
        LogUtil.i(TAG, "onAdShow");
        sendEvent("onAdExposure");
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        Log.e(TAG, "onRenderFail code:" + code + " msg:" + message);
        sendErrorEvent(code, message);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        LogUtil.i(TAG, "onRenderSuccess: view==" + view);
        if (bannerAd == null || activity == null) {
            return;
        }
        View adView = bannerAd.getExpressAdView();
        if (adView == null) {
            return;
        }
        // An express ad view can have only one parent, so it is detached from any earlier
        // container before addView.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        frameLayout.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            // Flutter sends dp values; for example, width 300 and height 50 are converted by
            // dp2px. A width of 0 or less keeps WRAP_CONTENT, and a non-int value throws, is
            // caught, and leaves WRAP_CONTENT.
            if (mMethodCall != null && mMethodCall.hasArgument("width") && mMethodCall.hasArgument("height")) {
                int widthDp = (int) mMethodCall.argument("width");
                int heightDp = (int) mMethodCall.argument("height");
                if (widthDp > 0) {
                    layoutParams.height = UIUtils.dp2px(activity, heightDp);//这段代码是为了适配flutter传入的宽高
                    layoutParams.width = UIUtils.dp2px(activity, widthDp);//这段代码是为了适配flutter传入的宽高
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameLayout.addView(adView, layoutParams);
        LogUtil.i(TAG, "onRenderSuccess width:" + width + " height:" + height);
        sendEvent("onAdPresent");
        // Sends the size passed to onRenderSuccess, not the layout params, so Flutter can resize
        // the platform view.
        setFlutterViewSize(width, height);
    }

    private void bindDislikeAction(TTNativeExpressAd ad) {
        TTAdDislike dislike = ad.getDislikeDialog(activity);
        // If the ad gives no dislike dialog, dislike choices are not handled.
        if (dislike == null) return;
        dislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // Picking a dislike reason is handled like a dismissal: onAdClosed is sent and,
                // with autoClose, the view is torn down.
                onAdDismiss();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    private void setFlutterViewSize(float width, float height) {
        Map<String, Double> viewSizeMap = new HashMap<>();
        viewSizeMap.put("width", Double.valueOf(width));
        viewSizeMap.put("height", Double.valueOf(height));
        // The channel is created in the constructor; invokeMethod sends the map with "width" and
        // "height" as doubles.
        if (methodChannel != null) {
            methodChannel.invokeMethod("setSize", viewSizeMap);
        }
    }
}
