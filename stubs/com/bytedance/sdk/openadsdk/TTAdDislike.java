// Stand-in for the ad SDK's dislike dialog: a plain list of reasons.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class TTAdDislike {
    /**
     * These reasons are fixed, while the SDK's dialog lists the reasons that come with the ad.
     */
    private static final String[] REASONS = {"不感兴趣", "重复看到", "内容质量差"};
    private final Activity activity;
    private DislikeInteractionCallback callback;

    TTAdDislike(Activity activity) {
        this.activity = activity;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(REASONS, (d, which) -> callback.onSelected(which, REASONS[which], false))
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        callback.onShow();
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
