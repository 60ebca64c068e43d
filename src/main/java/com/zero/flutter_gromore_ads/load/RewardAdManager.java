/*
 * Holds loaded reward video ads in one process-wide instance and hands them out oldest first. It
 * also exposes the id of the ad now showing and a map from hash keys to ad ids.
 */
package com.zero.flutter_gromore_ads.load;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdManager {
    private final String TAG = RewardAdManager.class.getSimpleName();

    private static RewardAdManager _instance;
    private final List<TTRewardVideoAd> rewardAdList = new ArrayList<>();

    public final Map<Integer, String> hashKey2adId = new HashMap<>();

    public static RewardAdManager getInstance() {
        synchronized (RewardAdManager.class) {
            if (_instance == null) {
                synchronized (RewardAdManager.class) {
                    _instance = new RewardAdManager();
                }
            }
        }
        return _instance;
    }

    // 正在播放广告的id
    public String currentShowingAdId = "";

    public void putAd(TTRewardVideoAd ad) {
        rewardAdList.add(ad);
    }

    /**
     * Removes and returns the first queued ad, or null when the queue is empty, so callers must
     * check.
     */
    public TTRewardVideoAd getAd() {
        if (rewardAdList.size() > 0) {
            TTRewardVideoAd ad = rewardAdList.get(0);
            rewardAdList.remove(ad);
            return ad;
        }
        return null;
    }

    public int getSize() {
        return rewardAdList.size();
    }
}
