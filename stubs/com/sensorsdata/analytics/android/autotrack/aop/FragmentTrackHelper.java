// Stand-in for the Sensors Analytics SDK's fragment auto-track hooks: each only logs the event.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class FragmentTrackHelper {
    private static final String TAG = "SensorsData";

    /**
     * Nothing is recorded or sent to the analytics service, so no tracked event can be observed.
     */
    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        Log.d(TAG, "hidden " + hidden + " " + fragment);
    }

    public static void trackFragmentPause(Object fragment) {
        Log.d(TAG, "pause " + fragment);
    }

    public static void trackFragmentResume(Object fragment) {
        Log.d(TAG, "resume " + fragment);
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        Log.d(TAG, "view created " + fragment);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Log.d(TAG, "visible " + isVisibleToUser + " " + fragment);
    }
}
