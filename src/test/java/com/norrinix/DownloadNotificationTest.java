/*
 * Checks DownloadNotification against Robolectric's notification manager. Nothing is posted for a
 * channel other than jx, and nothing is posted while notifications are disabled. A progress update
 * within 500 ms of the last accepted one is dropped.
 */
package com.norrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private DownloadTask task(String channel) {
        // Only the channel varies; the uuid u matches the one given to each DownloadNotification.
        return new DownloadTask("u", "http://127.0.0.1/a.apk", channel, "", "Title", "p");
    }

    @Test
    public void unlistedChannelOrNotificationsOffPostNothing() {
        new DownloadNotification(app, "u").onDownloadUpdate(task("other"));
        shadowOf(nm).setNotificationsEnabled(false);
        // Uses the jx channel, which the progress test shows does post, so only the disabled
        // setting keeps this one off.
        new DownloadNotification(app, "u").onDownloadUpdate(task("jx"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void progressUpdatesWithin500msAreDropped() {
        DownloadNotification notification = new DownloadNotification(app, "u");
        notification.updateProgress(task("jx"), 10);
        // The first post can take longer than the window itself, so the window is restarted here.
        notification.lastUpdateTime = System.currentTimeMillis();
        notification.updateProgress(task("jx"), 20);
        assertEquals(10, notification.progress);
        // Moving the last update time back 500 ms puts the next update outside the window, so 30
        // is accepted.
        notification.lastUpdateTime -= 500;
        notification.updateProgress(task("jx"), 30);
        assertEquals(30, notification.progress);
        // Both accepted updates replace the same single notification instead of adding a second
        // one.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
