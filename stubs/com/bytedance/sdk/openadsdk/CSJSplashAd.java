// Stand-in for the ad SDK's splash ad: a plain view of the slot's express size with a 5 s countdown.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private final Runnable countdownOver = () -> listener.onSplashAdClose(this, 1);

    private final float widthDp;
    private final float heightDp;

    CSJSplashAd(float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Adds a blank clickable view sized from the slot's express dp times density, where the SDK
     * renders the fetched splash content.
     */
    public void showSplashView(ViewGroup container) {
        View v = new View(container.getContext());
        v.setOnClickListener(clicked -> {
            handler.removeCallbacks(countdownOver);
            listener.onSplashAdClick(this);
        });
        float density = container.getResources().getDisplayMetrics().density;
        container.addView(v, new ViewGroup.LayoutParams((int) (widthDp * density + 0.5f), (int) (heightDp * density + 0.5f)));
        // Posted: the listener is set right after this call.
        handler.post(() -> {
            listener.onSplashAdShow(this);
            handler.postDelayed(countdownOver, 5000);
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
