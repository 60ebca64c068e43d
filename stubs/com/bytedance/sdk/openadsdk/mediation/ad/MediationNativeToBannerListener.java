// Stand-in for the ad SDK's native-to-banner listener (the stand-in only serves express banners).
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public abstract class MediationNativeToBannerListener {
    /** No view of its own: the ad service then renders the banner itself. */
    public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo data) {
        return null;
    }
}
