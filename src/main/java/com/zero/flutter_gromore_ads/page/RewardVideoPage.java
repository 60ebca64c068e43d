/*
 * Loads, caches and shows reward video ads for Flutter calls, trying the ids in posIdList in turn.
 * The public loadAd reads the call arguments and then does one of two things: it shows an ad
 * already held by RewardAdManager, or it only fills that cache. The private loadAd builds the
 * AdSlot and starts a request, with this object as listener. Results come back through
 * onRewardVideoAdLoad, onRewardVideoCached and onError, which show the ad, store it or move on to
 * the next id. RewardAdManager is shared state: its size gates every request, and its hashKey2adId
 * and currentShowingAdId tie each ad to the position id it came from.
 */
package com.zero.flutter_gromore_ads.page;

import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.google.gson.Gson;
import com.zero.flutter_gromore_ads.bean.CustomData;
import com.zero.flutter_gromore_ads.event.AdRewardEvent;
import com.zero.flutter_gromore_ads.load.RewardAdManager;
import com.zero.flutter_gromore_ads.utils.LogUtil;
import com.zero.flutter_gromore_ads.utils.RewardBundleModel;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频页面
 */
public class RewardVideoPage extends BaseAdPage implements TTAdNative.RewardVideoAdListener,
        TTRewardVideoAd.RewardAdInteractionListener {
    private static final String TAG = "RewardVideoPage";

    /**
     * Set once this page has presented an ad and never cleared in this class, so later loads on
     * the same page go into the cache instead of playing.
     */
    private boolean isShow = false;

    /**
     * True when the call only warms the cache; false when the caller wants an ad played as soon as
     * one is available.
     */
    private boolean isPreLoad = true;

    /**
     * Index into posIdList of the id being requested; onError advances it, and the private loadAd
     * stops once it passes the end.
     */
    private int currentIndexOfPosId = 0;

    private TTRewardVideoAd rewardVideoAd;

    private String userId;

    /**
     * JSON text from Flutter, rewritten before every request so that its adId names the position
     * id being loaded.
     */
    private String customData;


    @Override
    public void loadAd(MethodCall methodCall) {
        customData = methodCall.argument("customData");
        userId = methodCall.argument("userId");
        isPreLoad = methodCall.argument("isPreLoad");
        //缓存为空时，从最后一个posId开始加载
        if (RewardAdManager.getInstance().getSize() == 0) {
            // With three ids the index becomes 2, so a failure there sends the error event and the
            // next index, 3, ends the chain; only a non-empty cache leaves the index where it was.
            currentIndexOfPosId = posIdList.size() - 1;
            posId = String.valueOf(posIdList.get(currentIndexOfPosId));
        }
        // Play mode shows a cached ad right away, then calls the private loadAd, which requests a
        // replacement only if the cache is empty at that point.
        if (!isPreLoad) {
            TTRewardVideoAd cachedAd = RewardAdManager.getInstance().getAd();
            if (cachedAd != null) {
                rewardVideoAd = cachedAd;
                rewardVideoAd.setRewardAdInteractionListener(this);
                rewardVideoAd.setRewardPlayAgainInteractionListener(this);
                rewardVideoAd.showRewardVideoAd(activity);
                sendEvent("onAdPresent");
                isShow = true;
                // Looks up the position id recorded in onRewardVideoCached for this ad object, so
                // later callbacks and the reward event report where the ad came from.
                RewardAdManager.getInstance().currentShowingAdId = RewardAdManager.getInstance().hashKey2adId.get(rewardVideoAd.hashCode());
            }
            loadAd();
        } else {
            // Preload requests only when nothing is cached, so repeated preload calls don't stack
            // requests.
            if (RewardAdManager.getInstance().getSize() == 0) {
                loadAd();
            }
        }
    }

    private void loadAd() {
        // Guard shared by every path: no request while an ad is cached, none when there are no
        // ids, and none once the index has run past the last id.
        if (RewardAdManager.getInstance().getSize() <= 0
                && posIdList != null && posIdList.size() != 0) {
            if (currentIndexOfPosId < posIdList.size()) {
                posId = String.valueOf(posIdList.get(currentIndexOfPosId));
                LogUtil.e(TAG, "--------ccc--:正在加载，广告位id：" + posId);
                // The Gson round trip adds adId for the current id; the same text then goes to
                // each adapter's extra object and to media extra.
                CustomData customDataClass = new Gson().fromJson(customData, CustomData.class);
                customDataClass.adId = posId;
                customData = new Gson().toJson(customDataClass);
                adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setAdCount(1)
                        .setOrientation(1) //期望视频的播放方向
                        .setExpressViewAcceptedSize(500, 500)
                        .setUserID(userId)//用户id
                        .setMediationAdSlot(new MediationAdSlot.Builder()
                                .setExtraObject("baidu", customData)
                                .setExtraObject("gdt", customData)
                                .setExtraObject("ks", customData)
                                .setExtraObject("pangle", customData)
                                .setMuted(true)
                                .setVolume(0.7f)
                                .build())
                        .setMediaExtra(customData)
                        .build();
                // Results arrive asynchronously on this object's RewardVideoAdListener callbacks.
                ad.loadRewardVideoAd(adSlot, this);
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        LogUtil.e(TAG, "onError code:" + code + " msg:" + message);
        // Only a failure on the last id reaches Flutter; with ids [a, b, c] and a start at index
        // 0, errors on a and b just move on, while an error on c sends the error event and index 3
        // stops the retries.
        if (currentIndexOfPosId == posIdList.size() - 1) {
            sendErrorEvent(code, message);
        }
        LogUtil.e(TAG, "--------ccc--:加载失败，广告位id：" + posId + "，错误码：" + code + "，错误信息：" + message);

        currentIndexOfPosId++;
        loadAd();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.i(TAG, "onRewardVideoAdLoad");
        // In play mode the loaded ad is kept and wired to this page but not shown yet; showing
        // waits for onRewardVideoCached, so Flutter only gets onAdLoaded here.
        if (!isPreLoad) {
            if (!isShow) {
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(this);
                rewardVideoAd.setRewardPlayAgainInteractionListener(this);
                sendEvent("onAdLoaded");
            }
        }
        LogUtil.e(TAG, "--------ccc--:视频加载成功，广告位id：" + posId);
    }

    @Override
    public void onRewardVideoCached() {
        Log.i(TAG, "onRewardVideoCached");
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.i(TAG, "onRewardVideoCached ttRewardVideoAd");
        // Records which position id produced this ad object, keyed by its hash code, so it can be
        // named when it is taken from the cache later.
        RewardAdManager.getInstance().hashKey2adId.put(ad.hashCode(), posId);
        // In play mode the first ad is shown here, using the one kept by onRewardVideoAdLoad
        // rather than the argument, and a refill is requested; every other case, including preload
        // and loads after a show, stores the ad in RewardAdManager.
        if (!isPreLoad && !isShow) {
            if (rewardVideoAd != null) {
                rewardVideoAd.showRewardVideoAd(activity);
            }
            RewardAdManager.getInstance().currentShowingAdId = posId;
            sendEvent("onAdPresent");
            isShow = true;
            loadAd();
        } else {
            LogUtil.e(TAG, "--------ccc--:视频缓存，缓存的广告位id：" + posId);
            RewardAdManager.getInstance().putAd(ad);
        }
    }

    @Override
    public void onAdShow() {
        Log.i(TAG, "onAdShow");
        LogUtil.e(TAG, "--------ccc--:视频展示，广告位id：" + RewardAdManager.getInstance().currentShowingAdId);
        sendEvent("onAdExposure");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.i(TAG, "onAdVideoBarClick");
        LogUtil.e(TAG, "--------ccc--:视频点击，广告位id：" + RewardAdManager.getInstance().currentShowingAdId);
        sendEvent("onAdClicked");
    }

    @Override
    public void onAdClose() {
        Log.i(TAG, "onAdClose");
        LogUtil.e(TAG, "--------ccc--:视频关闭，广告位id：" + RewardAdManager.getInstance().currentShowingAdId);
        sendEvent("onAdClosed");
        // After this, onRewardArrived cannot read the ecpm and loses that entry through its catch.
        rewardVideoAd = null;
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
        sendEvent("onAdComplete");
    }

    @Override
    public void onVideoError() {
        Log.i(TAG, "onVideoError");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // Only logs; the reward event to Flutter is sent from onRewardArrived.
        String resultString = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
        LogUtil.e(TAG, "onRewardVerify " + resultString);
        LogUtil.e(TAG, "--------ccc--:奖励回调验证，广告位id：" + RewardAdManager.getInstance().currentShowingAdId
                + "，奖励数量：" + rewardAmount
                + "，奖励名称：" + rewardName
                + "，错误码：" + errorCode
                + "，错误信息：" + errorMsg
        );

    }

    /**
     * 激励视频结果回调
     *
     * @param verify     当前的激励视频广告是否是有效奖励
     * @param rewardType 奖励类型
     * @param bundle     奖励相关参数
     */
    @Override
    public void onRewardArrived(boolean verify, int rewardType, Bundle bundle) {
        // Reads the amount, name and server error fields out of the SDK bundle for both the log
        // and the event.
        RewardBundleModel rewardBundleModel = new RewardBundleModel(bundle);

        String logString = "rewardType：" + rewardType +
                " verify:" + verify +
                " amount:" + rewardBundleModel.getRewardAmount() +
                " name:" + rewardBundleModel.getRewardName() +
                " errorCode:" + rewardBundleModel.getServerErrorCode() +
                " errorMsg:" + rewardBundleModel.getServerErrorMsg();

        LogUtil.e(TAG, "onRewardArrived " + logString + bundle.toString());
        Map<String, Object> map = new HashMap<>();
        // Taken from the shared currentShowingAdId set when the ad was presented, not from the ad
        // object itself.
        String adId = RewardAdManager.getInstance().currentShowingAdId;
        // Any failure here, including rewardVideoAd already cleared, is swallowed so the reward
        // event is still sent; extra then holds only the entries put before it.
        try {
            map.put("adnName", bundle.get("adnName"));
            map.put("ecpm", rewardVideoAd.getMediationManager().getShowEcpm().getEcpm());
            LogUtil.e(TAG, "--------ccc--:接到奖励，广告位id：" + adId + " logString:" + logString + "，adnName：" + bundle.get("adnName") + "，ecpm：" + rewardVideoAd.getMediationManager().getShowEcpm().getEcpm());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map as JSON, for example adnName and ecpm, or just adnName if reading the ecpm
        // failed.
        String extra = new Gson().toJson(map);
        AdRewardEvent adRewardEvent = new AdRewardEvent(
                adId, rewardType, verify, rewardBundleModel.getRewardAmount(), rewardBundleModel.getRewardName(),
                rewardBundleModel.getServerErrorCode(), rewardBundleModel.getServerErrorMsg(), extra, userId);
        // The event also carries the userId received in the original load call.
        sendEvent(adRewardEvent);
    }

    @Override
    public void onSkippedVideo() {
        Log.i(TAG, "onSkippedVideo");
        sendEvent("onAdSkip");
    }
}
