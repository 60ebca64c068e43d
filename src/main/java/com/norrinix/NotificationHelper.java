package com.norrinix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and cancels notifications through the system NotificationManager.
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager manager;

    private NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One helper per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized NotificationHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new NotificationHelper(app);
        }
        return instance;
    }

    public void show(int id, Notification notification) {
        manager.notify(id, notification);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
