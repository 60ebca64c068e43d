/*
 * Builds and refreshes a custom RemoteViews notification for one download, identified by a uuid,
 * whose button sends an intent to ReaperDownloadNotifyService. Each public show or update method
 * first sets the paused, downloading and finished flags through updateState, which cancels the
 * posted notification on certain transitions. It then calls updateNotification, which picks a
 * layout branch from those flags and posts the result through NotificationHelper. The task,
 * progress and notifyId fields carry state between calls. showCompleted, showDownloading and
 * showPaused reuse the stored task, so they draw nothing until onDownloadUpdate or updateProgress
 * has stored one.
 */
package com.norrinix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.norrinix.cache.downloader.ReaperDownloadNotifyService;
import com.norrinix.common.Device;
import com.norrinix.loader.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadNotification {
    public static final String TAG = "ReaperDownloadNotification";

    /**
     * These action strings and the two extras below make up the intent delivered to
     * ReaperDownloadNotifyService, which reads the uuid and notification id back out of it.
     */
    public static final String ACTION_DOWNLOAD_START = "com.reaper.fight.NOTIFY_DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.reaper.fight.NOTIFY_DOWNLOAD_PAUSE";
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_NOTIFY_ID = "notifyID";

    public Context context;
    public NotificationHelper notifier;
    /**
     * Read once in the constructor from the system setting; updateNotification also sets it to
     * false for a channel outside allowedChannels, and reset does not restore it.
     */
    public boolean enabled;
    public boolean downloading;
    public boolean paused;
    public boolean finished;
    public DownloadTask task;
    public int progress;
    /**
     * Zero means not yet assigned; updateNotification derives it lazily, and reset leaves it
     * unchanged so later updates reuse the same notification slot.
     */
    public int notifyId;
    public String uuid;
    /**
     * Time in milliseconds of the last progress redraw, used by updateProgress to throttle
     * refreshes to one every 500 ms.
     */
    public long lastUpdateTime;

    public List<String> allowedChannels =
            new ArrayList<>(Arrays.asList("huayi", "jx", "baxin"));

    public DownloadNotification(Context context, String uuid) {
        this.context = context;
        this.uuid = uuid;
        this.enabled = NotificationUtils.isNotificationEnabled(context);
        this.notifier = NotificationHelper.getInstance(context);
    }

    /**
     * Uses the package name as both the channel id and the channel name. On API levels below O
     * channels do not exist, so only the id is returned, which NotificationCompat.Builder accepts
     * and ignores there.
     */
    private String createChannel(int importance) {
        String id = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, id, importance);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return id;
    }

    /**
     * The action depends on the flags at build time, so updateState must run before this is
     * called. When any flag is set the action is START; with all three flags false it is PAUSE.
     */
    private Intent buildIntent() {
        Intent intent = new Intent(context, ReaperDownloadNotifyService.class);

        if (paused || downloading || finished) {
            Logger.debug(TAG, "ACTION_DOWNLOAD_START");
            intent.setAction(ACTION_DOWNLOAD_START);
        } else {
            Logger.debug(TAG, "ACTION_DOWNLOAD_PAUSE");
            intent.setAction(ACTION_DOWNLOAD_PAUSE);
        }

        intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
        intent.putExtra(EXTRA_UUID, uuid);
        return intent;
    }

    /**
     * Only checked below API O: a non-empty value for this system property selects the alternate
     * colour scheme in updateNotification. Otherwise it returns false.
     */
    private boolean isQikuDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String qikuVersion = Device.getSystemProperty("ro.qiku.version.release", "");
            if (!TextUtils.isEmpty(qikuVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forces progress to 100 before drawing, although the finished layout hides the progress bar.
     */
    public void showCompleted() {
        progress = 100;
        updateState(false, false, true);
        updateNotification(task);
    }

    public void showDownloading() {
        updateState(false, true, false);
        updateNotification(task);
    }

    public void showPaused() {
        updateState(true, false, false);
        updateNotification(task);
    }

    /**
     * Clears per-download state but keeps notifyId, uuid and enabled.
     */
    public void reset() {
        progress = 0;
        paused = false;
        downloading = false;
        finished = false;
        lastUpdateTime = 0;
        task = null;
    }

    /**
     * Cancels the posted notification and then clears state. removeNotification below does exactly
     * the same.
     */
    public void cancelNotification() {
        notifier.cancel(notifyId);
        reset();
    }

    public void removeNotification() {
        notifier.cancel(notifyId);
        reset();
    }

    /**
     * A null task is ignored entirely, which leaves the stored task and notifyId untouched.
     */
    private void updateNotification(DownloadTask task) {
        if (task == null) {
            return;
        }
        // The id comes from the identity hash of the download key object, not its content hash, so
        // it depends on which key instance is passed in first.
        if (notifyId == 0) {
            notifyId = System.identityHashCode(task.getDownloadKey());
        }

        if (!enabled) {
            return;
        }

        String channel = task.getChannel();
        // Once a task with an unlisted channel is seen, enabled stays false, so later updates for
        // this object return early at the check above.
        if (!allowedChannels.contains(channel)) {
            // Notifications are only shown for the listed channels
            enabled = false;
            return;
        }

        // The task is stored only after both checks pass, which is what later showCompleted,
        // showDownloading and showPaused calls redraw from.
        this.task = task;

        Intent intent = buildIntent();
        // Both tracking hooks receive the same context, request code, intent and flags as
        // getService. Using notifyId as the request code keeps each download's PendingIntent
        // separate, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        PushAutoTrackHelper.hookIntentGetService(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getService(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetService(pendingIntent, context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.reaper_appdownloader_notification_layout);
        remoteViews.setImageViewResource(R.id.app_icon, R.drawable.reaper_notification_downloading);
        remoteViews.setTextViewText(R.id.app_name,
                TextUtils.isEmpty(task.getAppName()) ? task.getTitle() : task.getAppName());
        remoteViews.setProgressBar(R.id.download_progress, 100, progress, false);
        String size = getSizeText(task);
        // On devices matched by isQikuDevice, text colours are set explicitly and the background
        // view is hidden; elsewhere the background stays visible.
        if (isQikuDevice()) {
            remoteViews.setTextColor(R.id.app_name,
                    context.getResources().getColor(android.R.color.white));
            remoteViews.setTextColor(R.id.done_text, Color.parseColor("#FF666666"));
            remoteViews.setTextColor(R.id.app_size, Color.parseColor("#FF666666"));
            remoteViews.setViewVisibility(R.id.background, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.background, View.VISIBLE);
        }

        // The finished layout makes the whole root clickable as well as the button, and swaps the
        // size text for done_text.
        if (finished) {
            remoteViews.setOnClickPendingIntent(R.id.download_notify_root, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.download_btn, pendingIntent);
            remoteViews.setViewVisibility(R.id.download_progress, View.GONE);
            remoteViews.setViewVisibility(R.id.download_status, View.GONE);
            remoteViews.setTextViewText(R.id.download_action,
                    context.getResources().getString(R.string.reaper_notification_download_done));

            remoteViews.setViewVisibility(R.id.app_size, View.GONE);
            remoteViews.setViewVisibility(R.id.done_text, View.VISIBLE);
        } else {
            // paused and downloading share this layout, including the download_end icon and the
            // status_pause status text; only the action label differs between them.
            if (paused || downloading) {
                remoteViews.setOnClickPendingIntent(R.id.download_btn, pendingIntent);
                remoteViews.setImageViewResource(R.id.app_icon,
                        R.drawable.reaper_notification_download_end);

                remoteViews.setViewVisibility(R.id.download_progress, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.download_status, View.VISIBLE);
                remoteViews.setTextViewText(R.id.download_status,
                        context.getResources().getString(R.string.reaper_notification_status_pause));
                if (paused) {
                    remoteViews.setTextViewText(R.id.download_action,
                            context.getResources()
                                    .getString(R.string.reaper_notification_download_pause));
                } else {
                    remoteViews.setTextViewText(R.id.download_action,
                            context.getResources()
                                    .getString(R.string.reaper_notification_download_retry));
                }

                remoteViews.setViewVisibility(R.id.done_text, View.GONE);
                // getSizeText returns null when the total size is unknown, so the size view is
                // hidden instead of showing empty text.
                if (!TextUtils.isEmpty(size)) {
                    remoteViews.setTextViewText(R.id.app_size, size);
                } else {
                    remoteViews.setViewVisibility(R.id.app_size, View.GONE);
                }
            } else {
                // With all three flags false (after onDownloadUpdate or updateProgress), the
                // status and action show the downloading strings.
                remoteViews.setOnClickPendingIntent(R.id.download_btn, pendingIntent);
                remoteViews.setViewVisibility(R.id.download_progress, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.download_status, View.VISIBLE);
                remoteViews.setTextViewText(R.id.download_status,
                        context.getResources()
                                .getString(R.string.reaper_notification_status_downloading));
                remoteViews.setTextViewText(R.id.download_action,
                        context.getResources()
                                .getString(R.string.reaper_notification_downloading));

                remoteViews.setViewVisibility(R.id.done_text, View.GONE);
                if (!TextUtils.isEmpty(size)) {
                    remoteViews.setTextViewText(R.id.app_size, size);
                } else {
                    remoteViews.setViewVisibility(R.id.app_size, View.GONE);
                }
            }
        }

        // setAutoCancel dismisses the notification when its content is tapped; the channel is
        // created or refreshed on every redraw.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createChannel(NotificationManager.IMPORTANCE_DEFAULT))
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.reaper_notification_icon)
                .setAutoCancel(true);
        notifier.show(notifyId, builder.build());
    }

    private String getSizeText(DownloadTask task) {
        long totalBytes = task.getTotalSize();
        if (totalBytes > 0) {
            // Estimates the downloaded bytes from the percentage. For example, 2,000,000 total
            // bytes at progress 25 gives 500,000, shown as the short-formatted pair
            // downloaded/total.
            long bytes = totalBytes * progress / 100;
            return Formatter.formatShortFileSize(context, bytes) + "/"
                    + Formatter.formatShortFileSize(context, totalBytes);
        }
        return null;
    }

    /**
     * Cancels the current notification before the flags change, so the next show posts fresh
     * instead of updating in place. For example, moving from downloading to paused fires both the
     * entering-paused and leaving-downloading checks, cancelling twice.
     */
    private void updateState(boolean paused, boolean downloading, boolean finished) {
        if (!this.paused && paused) {
            notifier.cancel(notifyId);
        }

        if (this.paused && !paused) {
            notifier.cancel(notifyId);
        }

        if (!this.downloading && downloading) {
            notifier.cancel(notifyId);
        }

        if (this.downloading && !downloading) {
            notifier.cancel(notifyId);
        }

        // Entering finished always cancels first, even when finished was already set.
        if (finished) {
            notifier.cancel(notifyId);
        }

        // The flags are assigned only after the comparisons above, which need the old values.
        this.paused = paused;
        this.downloading = downloading;
        this.finished = finished;
    }

    /**
     * Clears all three flags, which makes buildIntent choose the PAUSE action and
     * updateNotification draw the downloading layout.
     */
    public void onDownloadUpdate(DownloadTask task) {
        updateState(false, false, false);
        updateNotification(task);
    }

    public void updateProgress(DownloadTask task, int progress) {
        // Calls that arrive within 500 ms of the last accepted one are dropped without storing
        // their progress, so a final value may be lost unless a later call follows.
        if (System.currentTimeMillis() - lastUpdateTime < 500) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();

        // As in onDownloadUpdate, the flags return to all false before drawing the new progress.
        updateState(false, false, false);
        this.progress = progress;
        updateNotification(task);
    }
}
