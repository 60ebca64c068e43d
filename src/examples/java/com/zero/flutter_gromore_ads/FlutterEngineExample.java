/*
 * Acts as the engine for the ads plugin: it attaches the plugin with one messenger and view
 * registry, prints every event after sending "listen" on the event channel, then calls the plugin
 * channel as Dart would. It loads a banner and creates its platform view, loads and shows a splash
 * and builds the activity that call starts, advancing the clock past its countdown, shows reward
 * video twice, and ends with a bad code and an unknown method.
 */
package com.zero.flutter_gromore_ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zero.flutter_gromore_ads.page.AdSplash2Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's part: attaches the plugin, listens for events, and drives banner, splash and
 * reward video as the Dart side would, printing each answer and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEngineExample {
    /**
     * Shared by the plugin binding, the host handlers and call(), so each message and reply passes
     * through it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformViewRegistry registry = new PlatformViewRegistry();
        FlutterGromoreAdsPlugin plugin = new FlutterGromoreAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, registry));
        // The activity provider is a lambda, so the plugin gets this same activity whenever it
        // asks.
        plugin.onAttachedToActivity(() -> activity);
        messenger.setHostHandler("flutter_gromore_ads_event", (call, r) -> System.out.println("  event " + call.arguments));
        messenger.send("flutter_gromore_ads_event", new MethodCall("listen", null), null);
        System.out.println("engine: plugin attached, listening on flutter_gromore_ads_event");

        Object codes = call("loadBannerAd", "posId", "102345678", "interval", 30, "width", 320, "height", 50, "autoClose", true, "count", 2);
        // The "/1" suffix matches the view id 1 passed to create below, so this handler prints
        // that view's own messages.
        messenger.setHostHandler("flutter_gromore_ads_banner_preload/1", (call, r) -> System.out.println("  view 1 " + call.method + " " + call.arguments));
        System.out.println("engine: create banner view 1 for the newest of " + codes);
        PlatformView banner = registry.getViewFactory("flutter_gromore_ads_banner_preload")
                .create(activity, 1, args("posId", "102345678", "width", 320, "height", 50, "autoClose", true));
        idle(0);
        ViewGroup frame = (ViewGroup) banner.getView();
        System.out.println("  view 1 shows " + frame.getChildCount() + " banner, " + frame.getChildAt(0).getLayoutParams().width
                + "x" + frame.getChildAt(0).getLayoutParams().height + " px");
        banner.dispose();

        Object splashKey = call("loadSplashAd", "posId", "102345679", "timeout", 3.5, "logo", "");
        // The key the load returned is passed back; if the load answered with an error it is null
        // here.
        call("showSplashAd", "posId", "102345679", "adHashKey", splashKey, "logo", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("engine: started " + intent.getComponent().getShortClassName() + " with " + intent.getExtras());
        AdSplash2Activity splash = Robolectric.buildActivity(AdSplash2Activity.class, intent).setup().get();
        // Advances the clock 6 s so the splash page's timed work runs, then drains whatever became
        // due.
        idle(6000);
        System.out.println("  splash page finished after its countdown: " + splash.isFinishing());

        String customData = "{\"adId\":\"\"}";
        call("showRewardVideoAd", "posId", "102345680", "posIdList", Arrays.asList("102345680"), "isPreLoad", true, "customData", customData, "userId", "user-1");
        call("showRewardVideoAd", "posId", "102345680", "posIdList", Arrays.asList("102345680"), "isPreLoad", false, "customData", customData, "userId", "user-1");

        // A non-numeric code and a zero interval; whatever the plugin answers, success, error or
        // notImplemented, call() prints it.
        call("loadBannerAd", "posId", "not-a-code", "interval", 0, "width", 320, "height", 50, "autoClose", false, "count", 1);
        call("unknownMethod");
    }

    /**
     * Pairs alternate key then value: an odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Calls the plugin as Dart would, prints the answer and returns it (null for an error). */
    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = args(keyValues);
        System.out.println("engine: " + method + " " + args);
        // A one-element array lets the anonymous Result store the answer, since it cannot assign a
        // local variable.
        Object[] answer = new Object[1];
        messenger.send("flutter_gromore_ads", new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
                System.out.println("  answer " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("  error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println("  notImplemented");
            }
        });
        // Replies may be posted to the main looper, so draining it lets answer[0] be set before it
        // is returned; it stays null after an error, notImplemented, or no reply yet.
        idle(0);
        return answer[0];
    }

    private static void idle(long millis) {
        // With 0 the clock stays put and only tasks already due run.
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
