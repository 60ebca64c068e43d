/*
 * Carries a reward video's reward outcome to Dart as an onAdReward event. toMap puts each field
 * under a key spelled like the field, on top of the base adId and action keys.
 */
package com.zero.flutter_gromore_ads.event;

import java.util.HashMap;

/**
 * A reward video's reward, sent as the action "onAdReward"; extra is a JSON string.
 */
public class AdRewardEvent extends AdEvent {
    public final int rewardType;
    public final boolean verify;
    public final int rewardAmount;
    public final String rewardName;
    /**
     * These are the reward's own error code and message, sent inside the reward event rather than
     * as a separate onAdError event.
     */
    public final int errCode;
    public final String errMsg;
    public final String extra;
    public final String userId;

    public AdRewardEvent(String adId, int rewardType, boolean verify, int rewardAmount, String rewardName,
                         int errCode, String errMsg, String extra, String userId) {
        super(adId, "onAdReward");
        this.rewardType = rewardType;
        this.verify = verify;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.extra = extra;
        this.userId = userId;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("rewardType", rewardType);
        map.put("verify", verify);
        map.put("rewardAmount", rewardAmount);
        map.put("rewardName", rewardName);
        map.put("errCode", errCode);
        map.put("errMsg", errMsg);
        // extra goes through unparsed, as the same JSON string it was built with.
        map.put("extra", extra);
        map.put("userId", userId);
        return map;
    }
}
