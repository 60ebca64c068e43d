/*
 * Adds the failure's code and message to the base event's map. Dart receives adId, action set to
 * onAdError, errCode and errMsg.
 */
package com.zero.flutter_gromore_ads.event;

import java.util.HashMap;

/**
 * A failed load or render, sent as the action "onAdError".
 */
public class AdErrorEvent extends AdEvent {
    public final int errCode;
    public final String errMsg;

    public AdErrorEvent(String adId, int errCode, String errMsg) {
        super(adId, "onAdError");
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public HashMap<String, Object> toMap() {
        // Starting from the base map keeps the common keys spelled the same in every event type.
        HashMap<String, Object> map = super.toMap();
        map.put("errCode", errCode);
        map.put("errMsg", errMsg);
        return map;
    }
}
