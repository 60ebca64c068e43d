/*
 * Queues a Task on the main looper through a new Handler each call, so it runs later on the main
 * thread, even when posted from there.
 */
package com.norrinix;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper.
 */
public class UiThread {
    public interface Task {
        void run();
    }

    public static void post(final Task task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
