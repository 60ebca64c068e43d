// Stand-in for the Sensors Analytics SDK's view click auto-track hook: it only logs the click.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.util.Log;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        Log.d("SensorsData", "click " + view);
    }
}
