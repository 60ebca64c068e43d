// Stand-in for the ad SDK's manager: makes the ad loader, which answers on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    /** Error code of a load whose code id is empty or not all digits. */
    static final int ERROR_CODE_ID = 40001;

    TTAdManager() {
    }

    /**
     * Nothing is fetched. The loader builds ads locally, checks only that the code id is all
     * digits, and posts every answer to the main looper.
     */
    public TTAdNative createAdNative(Context context) {
        return new Loader(context);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error message for a bad code id, or null when the id is all digits. */
    private static String badCodeId(String codeId) {
        return codeId == null || !codeId.matches("\\d+") ? "invalid code id: '" + codeId + "'" : null;
    }

    private static class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            String error = badCodeId(slot.getCodeId());
            post(() -> {
                if (error != null) {
                    listener.onError(ERROR_CODE_ID, error);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight()));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }

        @Override
        public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
            String error = badCodeId(slot.getCodeId());
            post(() -> {
                if (error != null) {
                    listener.onSplashLoadFail(new CSJAdError(ERROR_CODE_ID, error));
                    return;
                }
                listener.onSplashLoadSuccess();
                listener.onSplashRenderSuccess(new CSJSplashAd(slot.getExpressWidthDp(), slot.getExpressHeightDp()));
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            String error = badCodeId(slot.getCodeId());
            post(() -> {
                if (error != null) {
                    listener.onError(ERROR_CODE_ID, error);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }
    }
}
