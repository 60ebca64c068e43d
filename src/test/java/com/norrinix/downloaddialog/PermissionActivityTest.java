/*
 * Checks under Robolectric that the install dialog's permission link opens PermissionActivity, and
 * that the page shows its title, one row per permission and a privacy tab whose web page loads the
 * policy URL. It also checks that a recreated page keeps a single fragment and that the back arrow
 * closes the page.
 */
package com.norrinix.downloaddialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrinix.loader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    @Test
    public void opensFromTheDialogLinkWithPermissionsAndPrivacyTabs() {
        // A bare host activity gives the dialog a window to show in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EasyInstallDialog dialog = new EasyInstallDialog(host, "u1",
                EasyInstallDialogTest.info("d", "https://example.com/privacy", EasyInstallDialogTest.PERMS));
        dialog.show();
        dialog.findViewById(R.id.user_permissions).performClick();
        // The click only asks to start the page, and Robolectric records that intent instead of
        // launching it, so the page is built from the recorded intent on the next line.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Runs the work posted to the main looper, so the views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("笔记", activity.titleView.getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getChildCount());
        String[] rows = {"相机/拍照", "存储/保存文件"};
        for (int i = 0; i < rows.length; i++) {
            // Each row is read as "title/description" and checked in list order, so both a
            // reordered row and a swapped row fail.
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.permission_title)).getText()
                    + "/" + ((TextView) list.getChildAt(i).findViewById(R.id.permission_description)).getText());
        }

        activity.privacyPolicyView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy fragment's root view is the WebView, so its shadow can report the URL it was
        // asked to load.
        WebView page = (WebView) activity.privacyPolicyFragment.getView();
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

        // Recreated (after a rotation), the screen holds one page, not the restored one and a new one.
        PermissionActivity recreated = Robolectric.buildActivity(PermissionActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recreated.getFragmentManager().getFragments().size());

        // Uses the first page, which is still open.
        activity.backArrow.performClick();
        assertTrue(activity.isFinishing());
    }
}
