/*
 * Keeps one download manager per application, with one Entry per task uuid holding the file
 * cacheDir/uuid.apk, the bytes written and the pause and completion flags. start and resume queue
 * download on a single worker, which asks for the file from the written offset with a Range
 * header, appends, and checks the pause flag before each write; pause only sets that flag. Each
 * stage updates the task's notification, then every callback. A finished file goes to the system
 * installer through a FileProvider URI, and a package-added broadcast for the task's package
 * reports it installed.
 */
package com.norrinix.cache.downloader;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.norrinix.DownloadCallback;
import com.norrinix.DownloadNotification;
import com.norrinix.DownloadTask;
import com.norrinix.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each task's file into the app's cache on one worker thread, reports every stage to the
 * task's notification and then to the registered callbacks, and hands finished files to the installer.
 */
public class AdCacheFileDownloadManager {
    private static final String TAG = "AdCacheFileDownloadManager";
    private static AdCacheFileDownloadManager instance;

    private final Context context;
    /**
     * One worker means downloads run one at a time in queued order; a second task waits until the
     * first ends, fails or pauses.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lets report iterate on the worker while callbacks are added or removed
     * elsewhere.
     */
    private final CopyOnWriteArrayList<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * This class never removes entries, so a finished or failed uuid still answers isCompleted,
     * install and a later start.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    /** One download: its file, the bytes already on disk and where it stands. */
    private static class Entry {
        final DownloadTask task;
        final File file;
        final DownloadNotification notification;
        volatile long downloaded;
        volatile boolean paused;
        volatile boolean completed;

        Entry(DownloadTask task, File file, DownloadNotification notification) {
            this.task = task;
            this.file = file;
            this.notification = notification;
        }
    }

    private interface Report {
        void to(DownloadCallback callback);
    }

    private AdCacheFileDownloadManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, and a filter without that scheme would not
        // match them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data != null) {
                    onPackageAdded(data.getSchemeSpecificPart());
                }
            }
        }, filter);
    }

    /** One manager per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized AdCacheFileDownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AdCacheFileDownloadManager(app);
        }
        return instance;
    }

    public void addDownloadCallback(DownloadCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void removeDownloadCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    /** Reports pending, then downloads on the worker; a known uuid continues its partial file. */
    public void start(final DownloadTask task) {
        Entry e = entries.get(task.getUuid());
        // A known uuid keeps its entry, so its file and byte count carry over and the download
        // resumes instead of restarting.
        if (e == null) {
            e = new Entry(task, new File(context.getCacheDir(), task.getUuid() + ".apk"),
                    new DownloadNotification(context, task.getUuid()));
            entries.put(task.getUuid(), e);
        }
        // Clearing the flag lets a start after a pause run; a start while a run is in progress
        // queues another, which returns at once if the first completed.
        e.paused = false;
        final Entry entry = e;
        entry.notification.onDownloadUpdate(entry.task);
        report(c -> c.onDownloadPending(task));
        executor.execute(() -> download(entry));
    }

    /** The worker stops at its next chunk and reports the pause. */
    public void pause(String uuid) {
        Entry e = entries.get(uuid);
        // A completed download cannot be paused; if the queued run has not begun yet, it reports
        // the pause without connecting.
        if (e != null && !e.completed) {
            e.paused = true;
        }
    }

    /** Continues a paused download where its file stopped. */
    public void resume(String uuid) {
        final Entry e = entries.get(uuid);
        // Acts only on a paused, unfinished entry, so a repeated resume does nothing once paused
        // is cleared.
        if (e != null && !e.completed && e.paused) {
            e.paused = false;
            executor.execute(() -> download(e));
        }
    }

    public boolean isCompleted(String uuid) {
        Entry e = entries.get(uuid);
        return e != null && e.completed;
    }

    /** Hands a finished file to the system installer through the file provider's content URI. */
    public void install(String uuid) {
        final Entry e = entries.get(uuid);
        if (e == null || !e.completed) {
            return;
        }
        // The authority must match a FileProvider declared for the app, else getUriForFile throws;
        // the read grant lets the installer open the cache file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".reaper.fileprovider", e.file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            report(c -> c.onInstalling(e.task));
        } catch (ActivityNotFoundException ex) {
            Logger.e("no installer for " + e.task + ": " + ex);
            // Flagged so the notification's button sends START again, which retries the install.
            e.notification.showDownloading();
            report(c -> c.onInstallFailed(e.task));
        }
    }

    private void onPackageAdded(String packageName) {
        for (final Entry e : entries.values()) {
            // Every completed entry whose package matches is reported, so two tasks for one
            // package both hear it.
            if (e.completed && packageName.equals(e.task.getPackageName())) {
                e.notification.removeNotification();
                report(c -> c.onInstalled(e.task));
            }
        }
    }

    private void download(final Entry e) {
        final String uuid = e.task.getUuid();
        if (e.completed) {
            return;
        }
        // A pause that arrived before this run began is reported without opening a connection.
        if (e.paused) {
            reportPause(e);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(e.task.getDownloadKey()).openConnection();
            if (e.downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + e.downloaded + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                e.downloaded = 0; // the server sent the whole file again
            }
            long length = conn.getContentLength();
            // Resumed at 26624 with a content length of 38912, total is 65536; an unknown length
            // (-1) leaves total 0 and every percent 0.
            long total = length > 0 ? e.downloaded + length : 0;
            e.task.setTotalSize(total);
            Logger.d(TAG, "start " + e.task + " at " + e.downloaded);
            e.notification.onDownloadUpdate(e.task);
            report(c -> c.onDownloadStart(e.task));
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(e.file, e.downloaded > 0)) {
                byte[] buf = new byte[8192];
                int n;
                int last = -1;
                while ((n = in.read(buf)) != -1) {
                    // Checked after a read but before the write, so the bytes just read are
                    // dropped and not counted; the resume asks for them again.
                    if (e.paused) {
                        reportPause(e);
                        return;
                    }
                    out.write(buf, 0, n);
                    e.downloaded += n;
                    // For example 26624 * 100 / 65536 gives 40, in long arithmetic so large files
                    // do not overflow.
                    final int percent = total > 0 ? (int) (e.downloaded * 100 / total) : 0;
                    // Reports only when the whole percent changes, so at most 101 times per run.
                    if (percent != last) {
                        last = percent;
                        e.notification.updateProgress(e.task, percent);
                        report(c -> c.onDownloadProgress(e.task, percent));
                    }
                }
            }
            // Set before the notification and callbacks, so isCompleted is already true inside
            // them.
            e.completed = true;
            final String path = e.file.getAbsolutePath();
            e.notification.showCompleted();
            report(c -> c.onDownloadComplete(uuid, path));
        } catch (final IOException ex) {
            Logger.e("download failed " + e.task + ": " + ex);
            // The entry survives with its byte count, so a later start continues from there.
            e.notification.cancelNotification();
            report(c -> c.onDownloadFailed(uuid, ex));
        } finally {
            // Also runs on the pause return inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void reportPause(Entry e) {
        final String uuid = e.task.getUuid();
        e.notification.showPaused();
        report(c -> c.onDownloadPause(uuid));
    }

    /**
     * Runs the callbacks on the calling thread: the worker for download stages, the caller's
     * thread for start and install.
     */
    private void report(Report report) {
        for (DownloadCallback callback : callbacks) {
            report.to(callback);
        }
    }
}
