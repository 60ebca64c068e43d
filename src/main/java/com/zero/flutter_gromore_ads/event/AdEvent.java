package com.zero.flutter_gromore_ads.event;

import java.util.HashMap;

/**
 * An ad event for Dart: the ad id and what happened.
 */
public class AdEvent {
    public final String adId;
    public final String action;

    public AdEvent(String adId, String action) {
        this.adId = adId;
        this.action = action;
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adId", adId);
        map.put("action", action);
        return map;
    }
}
