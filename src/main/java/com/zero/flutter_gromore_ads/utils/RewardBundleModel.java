/*
 * Wraps the SDK's reward Bundle and reads four fixed keys from it. As with any Bundle, a missing
 * int key reads as 0 and a missing string key reads as null.
 */
package com.zero.flutter_gromore_ads.utils;

import android.os.Bundle;

/**
 * Reads the reward details from the SDK's reward bundle.
 */
public class RewardBundleModel {
    private final Bundle bundle;

    public RewardBundleModel(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getRewardAmount() {
        return bundle.getInt("rewardAmount");
    }

    public String getRewardName() {
        return bundle.getString("rewardName");
    }

    public int getServerErrorCode() {
        return bundle.getInt("serverErrorCode");
    }

    public String getServerErrorMsg() {
        return bundle.getString("serverErrorMsg");
    }
}
