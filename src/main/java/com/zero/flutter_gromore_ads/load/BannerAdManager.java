/*
 * Process-wide store of loaded banner ads, keyed by an int hash. It also remembers the key of the
 * most recent putAd, so the banner view can fetch that ad without knowing its key. A putAd under
 * an existing key replaces that ad and still makes it the newest.
 */
package com.zero.flutter_gromore_ads.load;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded banner ads by hashCode; the banner view shows the newest one.
 */
public class BannerAdManager {
    private static BannerAdManager _instance;
    private final Map<Integer, TTNativeExpressAd> bannerAdMap = new HashMap<>();
    private Integer lastHash;

    public static BannerAdManager getInstance() {
        synchronized (BannerAdManager.class) {
            if (_instance == null) {
                _instance = new BannerAdManager();
            }
        }
        return _instance;
    }

    public void putAd(int hash, TTNativeExpressAd ad) {
        bannerAdMap.put(hash, ad);
        lastHash = hash;
    }

    public TTNativeExpressAd getLastAd() {
        // Before any putAd, lastHash is null, and HashMap.get returns null for it.
        return bannerAdMap.get(lastHash);
    }
}
