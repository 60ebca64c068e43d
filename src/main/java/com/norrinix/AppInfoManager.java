package com.norrinix;

import com.norrinix.loader.ReaperAppMiitInfo;

/**
 * Holds the app info the install dialog hands to the permission screen.
 */
public class AppInfoManager {
    private static final AppInfoManager INSTANCE = new AppInfoManager();
    private ReaperAppMiitInfo appInfo;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(ReaperAppMiitInfo appInfo) {
        this.appInfo = appInfo;
    }

    public ReaperAppMiitInfo getAppInfo() {
        return appInfo;
    }
}
