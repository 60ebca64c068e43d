// Stand-in for the ad SDK's express banner: renders a plain view of the slot's size.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationManager;

public class TTNativeExpressAd {
    private final Context context;
    private final int width;
    private final int height;
    private final MediationManager mediationManager = new MediationManager(true, "100");
    private AdInteractionListener listener;
    private View view;
    private TTAdDislike dislike;

    TTNativeExpressAd(Context context, int widthPx, int heightPx) {
        this.context = context;
        this.width = widthPx;
        this.height = heightPx;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** A single view: there is nothing to slide. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public void render() {
        View v = new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        v.setOnClickListener(clicked -> listener.onAdClicked(clicked, 0));
        view = v;
        TTAdManager.post(() -> {
            if (view != v) {
                return; // destroyed or rendered again meanwhile
            }
            float density = context.getResources().getDisplayMetrics().density;
            listener.onRenderSuccess(v, width / density, height / density);
            listener.onAdShow(v, 0);
        });
    }

    public void destroy() {
        view = null;
    }

    public View getExpressAdView() {
        return view;
    }

    /** One dialog an ad, so the callback set by one caller hears the choice shown by another. */
    public TTAdDislike getDislikeDialog(Activity activity) {
        if (dislike == null && activity != null) {
            dislike = new TTAdDislike(activity);
        }
        return dislike;
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float widthDp, float heightDp);
    }
}
