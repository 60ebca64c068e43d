/*
 * Static screen helpers that convert dp to px, read the screen's width and full height, and hide
 * the navigation bar.
 */
package com.zero.flutter_gromore_ads.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class UIUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.75 gives about 392.7 dp.
        return dm.widthPixels / dm.density;
    }

    /**
     * The whole screen's height in px, system bars included.
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static void hideBottomUIMenu(Activity activity) {
        // Sets the flags outright instead of OR-ing them, so flags from earlier calls, such as
        // those set by StatusBarUtils.setTranslucent, are replaced.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
