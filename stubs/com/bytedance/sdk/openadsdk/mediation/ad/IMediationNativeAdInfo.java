// Stand-in for the ad SDK's native ad info handed to a native-to-banner listener.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationNativeAdInfo {
}
