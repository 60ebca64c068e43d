/*
 * Routes each start command to the per-application download manager by the uuid extra, then stops
 * itself for that start id.
 */
package com.norrinix.cache.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrinix.DownloadNotification;
import com.norrinix.Logger;

/**
 * Receives the download notification's button: PAUSE pauses the download of the uuid, START resumes
 * it, or installs it when it has finished.
 */
public class ReaperDownloadNotifyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String uuid = intent.getStringExtra(DownloadNotification.EXTRA_UUID);
            AdCacheFileDownloadManager manager = AdCacheFileDownloadManager.getInstance(this);
            Logger.d(DownloadNotification.TAG, "service " + intent.getAction() + " " + uuid);
            if (DownloadNotification.ACTION_DOWNLOAD_PAUSE.equals(intent.getAction())) {
                manager.pause(uuid);
            } else if (DownloadNotification.ACTION_DOWNLOAD_START.equals(intent.getAction())) {
                // START on a finished download installs it; otherwise it resumes, which does
                // nothing unless the download is paused.
                if (manager.isCompleted(uuid)) {
                    manager.install(uuid);
                } else {
                    manager.resume(uuid);
                }
            }
        }
        // stopSelf with the start id stops the service only if no newer command has arrived;
        // START_NOT_STICKY keeps it from being recreated with a null intent after being killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
