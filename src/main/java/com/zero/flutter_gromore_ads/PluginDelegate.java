/*
 * Routes each Dart method call by its name. Banner and splash loads go to a fresh load object,
 * which gets the Dart result to answer. Splash display starts a separate activity and passes the
 * call's arguments as extras. Reward video display goes to a fresh page object. Unknown names are
 * reported as not implemented. Every branch uses the activity that the plugin's activity callbacks
 * last set.
 */
package com.zero.flutter_gromore_ads;

import android.app.Activity;
import android.content.Intent;

import com.zero.flutter_gromore_ads.load.BannerAdLoad;
import com.zero.flutter_gromore_ads.load.SplashAdLoad;
import com.zero.flutter_gromore_ads.page.AdSplash2Activity;
import com.zero.flutter_gromore_ads.page.RewardVideoPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles the plugin's method calls; each load or show gets its own page object.
 */
public class PluginDelegate implements MethodChannel.MethodCallHandler {
    public final FlutterPlugin.FlutterPluginBinding bind;
    public Activity activity;

    public PluginDelegate(FlutterPlugin.FlutterPluginBinding bind) {
        this.bind = bind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "loadBannerAd":
                new BannerAdLoad().loadBannerAdList(activity, call, result);
                break;
            case "loadSplashAd":
                new SplashAdLoad().loadSplashAdList(activity, call, result);
                break;
            case "showSplashAd":
                Intent intent = new Intent(activity, AdSplash2Activity.class);
                intent.putExtra("posId", (String) call.argument("posId"));
                // Checked first because unboxing an absent argument to int would throw; without
                // this check the splash activity simply gets no hash extra.
                if (call.hasArgument("adHashKey")) {
                    intent.putExtra("adHashKey", (int) call.argument("adHashKey"));
                }
                intent.putExtra("logo", (String) call.argument("logo"));
                activity.startActivity(intent);
                // Success here only means the activity was started, not that any ad loaded or
                // showed.
                result.success(true);
                break;
            case "showRewardVideoAd":
                // isPreLoad in the call picks preload or show.
                new RewardVideoPage().showAd(activity, call);
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }
}
