/*
 * Shows a splash ad that was loaded earlier, in a full-screen page of its own. onCreate hides the
 * system UI, inflates the layout, and then initData reads the intent extras posId, adHashKey and
 * an optional logo name. initData takes the ad from SplashAdManager by that key, shows it in the
 * container and drops it from the manager. The activity becomes the ad's listener and forwards
 * show, click and close to AdEventHandler as AdEvents tagged with posId, closing itself with a
 * fade on click or close. Back presses are swallowed until canClosePage turns true five seconds
 * after the ad is handed to the container.
 */
package com.zero.flutter_gromore_ads.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.zero.flutter_gromore_ads.R;
import com.zero.flutter_gromore_ads.event.AdEvent;
import com.zero.flutter_gromore_ads.event.AdEventHandler;
import com.zero.flutter_gromore_ads.load.SplashAdManager;
import com.zero.flutter_gromore_ads.utils.StatusBarUtils;
import com.zero.flutter_gromore_ads.utils.UIUtils;

/**
 * @Desc 开屏广告的独立页面
 */
public class AdSplash2Activity extends AppCompatActivity implements CSJSplashAd.SplashAdListener {
    private final String TAG = AdSplash2Activity.class.getSimpleName();
    private FrameLayout ad_container;
    private AppCompatImageView ad_logo;
    private String posId;
    /**
     * Checked by onKeyDown; it stays false until the delayed task at the end of initData sets it.
     */
    private boolean canClosePage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.hideBottomUIMenu(this);
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_ad_splash);
        initView();
        initData();
    }

    private void initView() {
        ad_container = (FrameLayout) findViewById(R.id.splash_ad_container);
        ad_logo = (AppCompatImageView) findViewById(R.id.splash_ad_logo);
    }

    private void initData() {
        posId = getIntent().getStringExtra("posId");
        // -1 is both the default when the extra is absent and the value that triggers finish()
        // below.
        int adHashKey = getIntent().getIntExtra("adHashKey", -1);
        if (adHashKey == -1) {
            finish();
        }
        String adLogoName = getIntent().getStringExtra("logo");
        boolean hasLogo = !TextUtils.isEmpty(adLogoName);
        if (hasLogo) {
            // getMipmapId returns 0 when no mipmap with that name exists, so id > 0 means the logo
            // resource was found.
            int id = getMipmapId(adLogoName);
            hasLogo = id > 0;
            if (hasLogo) {
                //横幅方式展示加载图部分
                ad_logo.setVisibility(View.VISIBLE);
                ad_logo.setImageResource(id);
            } else {
                Log.e(TAG, "Logo 名称不匹配或不在 mipmap 文件夹下，展示全屏");
            }
        }
        int logoHeight = UIUtils.getRealHeight(this);
        //如果没有logo，则全屏展示
        if (!hasLogo) {
            ad_logo.setVisibility(View.GONE);
        } else {
            logoHeight = ad_logo.getLayoutParams().height;
        }
        Log.i(TAG, "loadAd adKey:" + adHashKey);
        // The ad must already be stored in SplashAdManager under this key; if it is missing, the
        // page closes without sending any event.
        CSJSplashAd ad = SplashAdManager.getInstance().getAd(adHashKey);
        if (ad == null) {
            finish();
            return;
        }
        showSplashAd(ad);
        // The manager entry is dropped only after the ad has been handed to the container.
        SplashAdManager.getInstance().removeAd(adHashKey);
        //延迟一段时间后，才可以点击返回键关闭页面
        ad_container.postDelayed(() -> {
            canClosePage = true;
        }, 5 * 1000);
    }


    //关闭页面
    private void finishPage() {
        finish();
        // Called right after finish() so the close uses a fade instead of the default window
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    //屏蔽物理返回键/Home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (canClosePage) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Returning true consumes the key, so the default Back handling, which would finish
            // the page, does not run.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * getIdentifier searches this app's package and returns 0 when no resource matches, for
     * example a name with no mipmap of that name.
     */
    private int getMipmapId(String name) {
        return getResources().getIdentifier(name, "mipmap", getPackageName());
    }


    public void showSplashAd(CSJSplashAd ad) {
        Log.d(TAG, "onSplashAdLoad");
        //如果页面关闭了，则直接关闭广告
        if (isFinishing()) {
            AdEventHandler.getInstance().sendEvent(new AdEvent(posId, "onAdClosed"));
            finishPage();
        } else {
            ad.showSplashView(ad_container);
            // Set after showSplashView; the callbacks below all report under this page's posId.
            ad.setSplashAdListener(this);
            AdEventHandler.getInstance().sendEvent(new AdEvent(posId, "onAdPresent"));
        }
    }

    @Override
    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
        Log.d(TAG, "onSplashLoadSuccess");
        AdEventHandler.getInstance().sendEvent(new AdEvent(posId, "onAdExposure"));
    }

    @Override
    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
        Log.d(TAG, "onSplashAdClick");
        AdEventHandler.getInstance().sendEvent(new AdEvent(posId, "onAdClicked"));
        finishPage();
    }

    @Override
    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
        Log.d(TAG, "onSplashAdClose");
        // The int close type is not used; every close is reported as onAdClosed and ends the page.
        AdEventHandler.getInstance().sendEvent(new AdEvent(posId, "onAdClosed"));
        finishPage();
    }
}
