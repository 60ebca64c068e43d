// Stand-in for the Sensors Analytics SDK's push auto-track hooks (not served): it only logs what it tracks.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushAutoTrackHelper {
    private static final String TAG = "PushAutoTrackHelper";

    public static void hookIntentGetService(Context context, int requestCode, Intent intent, int flags) {
        Log.d(TAG, "hookIntentGetService " + requestCode + " " + intent + " flags " + flags);
    }

    public static void hookPendingIntentGetService(PendingIntent pendingIntent, Context context, int requestCode,
                                                   Intent intent, int flags) {
        Log.d(TAG, "hookPendingIntentGetService " + pendingIntent + " " + requestCode + " " + intent);
    }

    public static void onNewIntent(Object activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + activity + " " + intent);
    }
}
