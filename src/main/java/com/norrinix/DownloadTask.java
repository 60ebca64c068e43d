package com.norrinix;

/**
 * One app download: the URL its file is fetched from (the download key), the channel that asks for
 * it, the names shown for it, and the package the finished file installs.
 */
public class DownloadTask {
    private final String uuid;
    private final String downloadKey;
    private final String channel;
    private final String appName;
    private final String title;
    private final String packageName;
    private long totalSize;

    public DownloadTask(String uuid, String downloadKey, String channel, String appName, String title,
                        String packageName) {
        this.uuid = uuid;
        this.downloadKey = downloadKey;
        this.channel = channel;
        this.appName = appName;
        this.title = title;
        this.packageName = packageName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The file's size in bytes, set by the download manager once the server tells it; 0 until then.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "DownloadTask{uuid=" + uuid + ", url=" + downloadKey + ", channel=" + channel
                + ", appName=" + appName + ", packageName=" + packageName + ", totalSize=" + totalSize + "}";
    }
}
