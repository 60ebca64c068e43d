package com.norrinix;

/**
 * The stages of a download and of the install that follows, as the download manager reports them.
 */
public interface DownloadCallback {
    void onDownloadPending(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadProgress(DownloadTask task, int percent);

    void onDownloadPause(String uuid);

    void onDownloadFailed(String uuid, Throwable throwable);

    void onDownloadComplete(String uuid, String absoluteFileName);

    void onInstallFailed(DownloadTask task);

    void onInstalling(DownloadTask task);

    void onInstalled(DownloadTask task);

    void onAppActive(DownloadTask task);
}
