/*
 * Drives the ad plugin the way the Flutter engine and Dart would, through its method channel, its
 * event channel and a platform-view factory. The ad loaders answer through posts to the main
 * looper, so each call idles the looper before it reads the reply. Each test then checks the
 * reply, the events the plugin sent (recorded in order and read as "adId:action") and the ad
 * managers' caches. The caches are process-wide singletons, so attach empties the reward cache
 * before each test.
 */
package com.zero.flutter_gromore_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.zero.flutter_gromore_ads.load.BannerAdManager;
import com.zero.flutter_gromore_ads.load.RewardAdManager;
import com.zero.flutter_gromore_ads.load.SplashAdManager;
import com.zero.flutter_gromore_ads.page.AdSplash2Activity;
import com.zero.flutter_gromore_ads.utils.UIUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FlutterGromoreAdsPluginTest {
    /**
     * Carries the plugin channel, the event channel and each banner view's channel; a host handler
     * stands in for the Dart side of a channel.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    /**
     * Holds every event map the plugin sent, in arrival order. Tests clear it to look only at the
     * events that follow.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();
    private Activity activity;

    /** Attaches the plugin as the engine does and listens on the event channel as Dart does. */
    @Before
    public void attach() {
        while (RewardAdManager.getInstance().getAd() != null) ; // the cache is shared across tests
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterGromoreAdsPlugin plugin = new FlutterGromoreAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, registry));
        // The activity is supplied through a lambda and read when the plugin asks for it.
        plugin.onAttachedToActivity(() -> activity);
        messenger.setHostHandler("flutter_gromore_ads_event", (c, r) -> events.add((Map<?, ?>) c.arguments));
        // Sending "listen" plays the part of Dart subscribing. The handler set just above then
        // records each event map the plugin sends back.
        messenger.send("flutter_gromore_ads_event", new MethodCall("listen", null), null);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Even positions are keys and odd positions are values, so map("a", 1, "b", 2) gives {a=1,
        // b=2}. An odd count throws at the last key.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Calls the plugin's method channel, runs the main looper; an error answer is "error CODE". */
    private Object call(String method, Object... keyValues) {
        // The anonymous Result can only write into an effectively final holder, hence the one-slot
        // array. "no answer" remains if the plugin has not replied by the time the looper is idle.
        Object[] answer = {"no answer"};
        messenger.send("flutter_gromore_ads", new MethodCall(method, map(keyValues)), new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String msg, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        // Loader answers are posted to the main looper, so an async reply arrives only while the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    private List<String> actions() {
        // A missing adId prints as "null", and an empty one leaves just ":action".
        return events.stream().map(e -> e.get("adId") + ":" + e.get("action")).collect(Collectors.toList());
    }

    private Object loadBanner(String posId, int count) {
        // Every banner load uses the same 300×150 dp size, 30 interval and autoClose.
        return call("loadBannerAd", "posId", posId, "interval", 30, "width", 300, "height", 150, "autoClose", true, "count", count);
    }

    private Object showReward(boolean isPreLoad, String... posIds) {
        // The first id is the position, and the full list is what the plugin can fall back through
        // when a load fails.
        return call("showRewardVideoAd", "posId", posIds[0], "posIdList", Arrays.asList(posIds), "isPreLoad", isPreLoad, "customData", "{}", "userId", "u1");
    }

    @Test
    public void bannersLoadIntoTheManagerAndTheViewShowsTheNewest() {
        // The reply holds one hash code per loaded ad, and the last of them belongs to the ad the
        // manager now serves as newest.
        List<?> codes = (List<?>) loadBanner("1001", 2);
        TTNativeExpressAd newest = BannerAdManager.getInstance().getLastAd();
        assertEquals(2, codes.size());
        assertEquals(codes.get(1), newest.hashCode());
        // A load of two ads still sends a single onAdLoaded event.
        assertEquals(Arrays.asList("1001:onAdLoaded"), actions());

        List<MethodCall> viewCalls = new ArrayList<>();
        // The view channel name is the factory type plus "/" and the view id, 7 here.
        messenger.setHostHandler("flutter_gromore_ads_banner_preload/7", (c, r) -> viewCalls.add(c));
        PlatformView view = registry.getViewFactory("flutter_gromore_ads_banner_preload")
                .create(activity, 7, map("posId", "1001", "width", 300, "height", 150));
        // Rendering posts its callbacks, so setSize and the present and exposure events only
        // arrive after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = (ViewGroup) view.getView();
        assertSame(newest.getExpressAdView(), frame.getChildAt(0));
        // Layout sizes are in pixels, converted from the requested dp.
        assertEquals(UIUtils.dp2px(activity, 300), frame.getChildAt(0).getLayoutParams().width);
        assertEquals(UIUtils.dp2px(activity, 150), frame.getChildAt(0).getLayoutParams().height);
        assertEquals("setSize", viewCalls.get(0).method);
        // setSize reports the width back to Dart in dp. The 0.5 tolerance absorbs the px rounding,
        // e.g. 300 dp → 300 px at density 1 → 300.0.
        assertEquals(300.0, (double) viewCalls.get(0).argument("width"), 0.5);
        assertEquals(Arrays.asList("1001:onAdLoaded", "1001:onAdPresent", "1001:onAdExposure"), actions());

        // the poll picks up a newer banner within a second
        loadBanner("1002", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(BannerAdManager.getInstance().getLastAd().getExpressAdView(), frame.getChildAt(0));
        view.dispose();
        // Disposing removes the ad view from the frame, so the frame is empty afterwards.
        assertEquals(0, frame.getChildCount());
    }

    /**
     * The xxhdpi qualifier sets density 3, so a size mixed up between dp and px cannot pass by
     * chance.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void splashLoadsThenShowsInItsOwnPage() {
        // The timeout is sent as a double. The reply is the key under which the manager keeps the
        // loaded ad.
        Object code = call("loadSplashAd", "posId", "2001", "timeout", 3.0, "logo", "");
        assertNotNull(SplashAdManager.getInstance().getAd((int) code));
        // "no_such_logo" names no resource, so the page hides its logo view, as checked below.
        assertEquals(true, call("showSplashAd", "posId", "2001", "adHashKey", code, "logo", "no_such_logo"));

        // The page is started from the host activity, so that activity's shadow holds the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdSplash2Activity page = Robolectric.buildActivity(AdSplash2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = page.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        // sized from the screen: the express size is in dp
        assertEquals(UIUtils.getRealHeight(page), container.getChildAt(0).getLayoutParams().height, 1);
        assertEquals(View.GONE, page.findViewById(R.id.splash_ad_logo).getVisibility());
        // Showing takes the ad out of the manager, so the same key cannot show it a second time.
        assertNull(SplashAdManager.getInstance().getAd((int) code));
        assertFalse(page.isFinishing());

        // The click cancels the 5 s countdown and reports the click, after which the page
        // finishes.
        container.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("2001:onAdLoaded", "2001:onAdPresent", "2001:onAdExposure", "2001:onAdClicked"), actions());
    }

    @Test
    public void rewardPreloadFillsTheCacheAndShowPlaysItThenRefills() {
        // A preload fills the cache without showing anything. The load events are then cleared so
        // that only the show's events remain.
        showReward(true, "3001");
        assertEquals(1, RewardAdManager.getInstance().getSize());
        events.clear();

        // The cached ad is shown and a replacement is loaded, so the size goes 1 → 0 → 1.
        showReward(false, "3001");
        assertEquals(1, RewardAdManager.getInstance().getSize());
        assertEquals(Arrays.asList("3001:onAdPresent", "3001:onAdExposure", "3001:onAdComplete", "3001:onAdReward", "3001:onAdClosed"), actions());
        // Index 3 is the onAdReward event in the list checked above.
        Map<?, ?> reward = events.get(3);
        assertEquals(true, reward.get("verify"));
        assertEquals(1, reward.get("rewardAmount"));
        assertEquals("u1", reward.get("userId"));
        // "extra" arrives as a JSON string, not a map, and carries the ad network name and the
        // ecpm.
        Map<?, ?> extra = new Gson().fromJson((String) reward.get("extra"), Map.class);
        assertEquals("pangle", extra.get("adnName"));
        assertNotNull(extra.get("ecpm"));
    }

    @Test
    public void failedLoadsAnswerAnErrorAndSendAnErrorEvent() {
        // "bad" is not all digits, so the load fails with 40001, and the plugin answers with that
        // code.
        assertEquals("error 40001", loadBanner("bad", 1));
        // An empty posId fails the same way, and its event carries an empty adId, hence
        // ":onAdError" below.
        assertEquals("error 40001", call("loadSplashAd", "posId", "", "timeout", 3.0));
        assertEquals(Arrays.asList("bad:onAdError", ":onAdError"), actions());
        // The code arrives as an Integer, so it equals the int literal.
        assertEquals(40001, events.get(0).get("errCode"));
        assertNotNull(events.get(0).get("errMsg"));
    }

    @Test
    public void rewardLoadFailingOnEveryIdReportsOnlyTheLastError() {
        showReward(true, "3001");
        events.clear();
        // shows the cached ad, then the refill falls back from x1 to x2, both failing
        showReward(false, "x1", "x2");
        // Only error events are kept, because the show of the cached ad also sends events.
        List<String> errors = actions().stream().filter(a -> a.endsWith("onAdError")).collect(Collectors.toList());
        // x1's failure sends no event. An error is reported only after the last id in the list
        // fails.
        assertEquals(Arrays.asList("x2:onAdError"), errors);
        // Both refill loads failed, so the ad taken for the show is not replaced.
        assertEquals(0, RewardAdManager.getInstance().getSize());
    }

    @Test
    public void splashPageWithoutAKeptAdClosesAtOnce() {
        Intent unknownKey = new Intent(activity, AdSplash2Activity.class).putExtra("adHashKey", 42);
        // Key 42 matches no kept ad, so the page closes during setup.
        assertTrue(Robolectric.buildActivity(AdSplash2Activity.class, unknownKey).setup().get().isFinishing());
        // An intent with no key behaves the same way.
        assertTrue(Robolectric.buildActivity(AdSplash2Activity.class).setup().get().isFinishing());
    }

    /** Presses Back; true when it reached Activity's own handling, which tracks it to close on release. */
    private static boolean backReachesActivity(Activity page) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true both when the page swallows Back and when Activity handles it, so
        // the return value alone cannot tell the two apart.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        // Activity's own Back handling calls startTracking, which sets this flag. A handler that
        // only swallows the key leaves it unset.
        return (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0;
    }

    @Test
    public void backIsBlockedForFiveSecondsAfterTheAdShows() {
        // This load passes no logo.
        Object code = call("loadSplashAd", "posId", "2001", "timeout", 3.0);
        Intent intent = new Intent(activity, AdSplash2Activity.class).putExtra("adHashKey", (int) code);
        AdSplash2Activity page = Robolectric.buildActivity(AdSplash2Activity.class, intent).setup().get();
        assertFalse(backReachesActivity(page));
        // At 4.9 s the 5 s block still holds, and the page is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(backReachesActivity(page));
        assertFalse(page.isFinishing());
        // Another 0.2 s brings the time to 5.1 s, past the block, so Back now reaches Activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(backReachesActivity(page));
    }
}
