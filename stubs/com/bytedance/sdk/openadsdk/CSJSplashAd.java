// Stand-in for the ad SDK's splash ad: a plain view with a 5 s countdown.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private final Runnable countdownOver = () -> listener.onSplashAdClose(this, 1);

    CSJSplashAd() {
    }

    public void showSplashView(ViewGroup container) {
        View v = new View(container.getContext());
        v.setOnClickListener(clicked -> {
            handler.removeCallbacks(countdownOver);
            listener.onSplashAdClick(this);
        });
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
