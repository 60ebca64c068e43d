// Stand-in for the ad SDK's reward video: "plays" at once and grants its reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationManager;

public class TTRewardVideoAd {
    private final MediationManager mediationManager = new MediationManager(false, "100");
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in has no play-again round, so this listener is never called. */
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
    }

    /**
     * The activity is ignored. Every callback runs in one posted step with a fixed reward of 1
     * "coin", where the SDK opens a player and reports as the video plays.
     */
    public void showRewardVideoAd(Activity activity) {
        TTAdManager.post(() -> {
            RewardAdInteractionListener l = listener;
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, 1, "coin", 0, "");
            Bundle reward = new Bundle();
            reward.putInt("rewardAmount", 1);
            reward.putString("rewardName", "coin");
            reward.putInt("serverErrorCode", 0);
            reward.putString("serverErrorMsg", "");
            reward.putString("adnName", "pangle");
            l.onRewardArrived(true, 0, reward);
            l.onAdClose();
        });
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean verify, int rewardType, Bundle bundle);

        void onSkippedVideo();
    }
}
