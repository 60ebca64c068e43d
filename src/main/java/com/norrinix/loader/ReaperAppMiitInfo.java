/*
 * Holds the details an app discloses before download as final values. The constructor sets them
 * once and the getters only read them back. No field is checked or defaulted, so null or empty
 * strings and a null permission list pass straight through to whatever reads them.
 */
package com.norrinix.loader;

import java.util.List;

/**
 * The details an app must disclose before its download: icon, name, description, version,
 * developer, privacy policy uri and the permissions it asks for.
 */
public class ReaperAppMiitInfo {
    private final String iconUrl;
    private final String appName;
    private final String appDesc;
    private final String versionName;
    private final String authorName;
    private final String privacyAgreement;
    private final List<ReaperPermission> permissions;

    public ReaperAppMiitInfo(String iconUrl, String appName, String appDesc, String versionName,
                             String authorName, String privacyAgreement, List<ReaperPermission> permissions) {
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.appDesc = appDesc;
        this.versionName = versionName;
        this.authorName = authorName;
        this.privacyAgreement = privacyAgreement;
        // The list is kept by reference, so later changes to the caller's list show up through
        // getPermissions.
        this.permissions = permissions;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public List<ReaperPermission> getPermissions() {
        return permissions;
    }
}
