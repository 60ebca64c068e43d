/*
 * Process-wide store of splash ads, keyed by an int hash. A putAd under an existing key replaces
 * the earlier ad. getAd returns null for a key that is unknown or already removed. removeAd drops
 * the entry once the ad has been taken.
 */
package com.zero.flutter_gromore_ads.load;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Rendered splash ads by hashCode, kept until the splash page takes them.
 */
public class SplashAdManager {
    private static SplashAdManager _instance;
    private final Map<Integer, CSJSplashAd> splashAdMap = new HashMap<>();

    public static SplashAdManager getInstance() {
        synchronized (SplashAdManager.class) {
            if (_instance == null) {
                _instance = new SplashAdManager();
            }
        }
        return _instance;
    }

    public void putAd(int hash, CSJSplashAd ad) {
        splashAdMap.put(hash, ad);
    }

    public CSJSplashAd getAd(int hash) {
        return splashAdMap.get(hash);
    }

    public void removeAd(int hash) {
        splashAdMap.remove(hash);
    }
}
