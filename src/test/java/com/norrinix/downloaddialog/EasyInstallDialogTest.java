/*
 * Drives EasyInstallDialog under Robolectric. The tests check how it fills in the app details and
 * which rows it hides when fields are empty. They check that its button runs start, pause and
 * continue for its own uuid through the real download manager and a local server, that another
 * uuid's download leaves the dialog unchanged, and that a progress queued before a pause does not
 * undo the pause. View changes are posted to the main looper, so the tests idle the looper before
 * reading labels.
 */
package com.norrinix.downloaddialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.norrinix.DownloadCallback;
import com.norrinix.DownloadTask;
import com.norrinix.cache.downloader.AdCacheFileDownloadManager;
import com.norrinix.loader.ReaperAppMiitInfo;
import com.norrinix.loader.ReaperPermission;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EasyInstallDialogTest {
    /**
     * Two permission entries used wherever a non-empty permission list is needed.
     */
    static final List<ReaperPermission> PERMS = Arrays.asList(
            new ReaperPermission("相机", "拍照"), new ReaperPermission("存储", "保存文件"));
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> calls = new ArrayList<>();

    /**
     * Records each listener call by name in arrival order, so a test can compare the whole
     * sequence.
     */
    class Recorder implements EasyInstallDialog.InstallListener {
        public void onStart() { calls.add("start"); }
        public void onContinue() { calls.add("continue"); }
        public void onPause() { calls.add("pause"); }
        public void onCancel() { calls.add("cancel"); }
        public void onDismiss() { calls.add("dismiss"); }
        public void onReset() { calls.add("reset"); }
    }

    /**
     * Only the description, privacy uri and permissions vary; the icon URL is always null.
     */
    static ReaperAppMiitInfo info(String desc, String uri, List<ReaperPermission> perms) {
        return new ReaperAppMiitInfo(null, "笔记", desc, "1.2", "Acme", uri, perms);
    }

    /**
     * The listener is set before show, and both call lists begin with reset, so the dialog's
     * initial reset is recorded too.
     */
    EasyInstallDialog show(ReaperAppMiitInfo info, EasyInstallDialog.InstallListener listener) {
        EasyInstallDialog dialog = new EasyInstallDialog(activity, "u1", info);
        dialog.setInstallListener(listener);
        dialog.show();
        // Idling here runs the view updates posted during show before any assertion reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Polls up to 500 times at 10 ms intervals, about 5 seconds in all, idling the main looper
     * each round so that callbacks posted from the download thread reach the views.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static String text(EasyInstallDialog dialog) {
        return dialog.downloadButton.getText().toString();
    }

    @Test
    public void showsTheAppInfoAndHidesEmptyFields() {
        EasyInstallDialog full = show(info("记事本", "https://example.com/p", PERMS), null);
        assertEquals("笔记", full.appNameView.getText().toString());
        assertEquals("记事本", full.descriptionView.getText().toString());
        assertEquals("版本：1.2", full.versionView.getText().toString());
        assertEquals("开发者：Acme", full.developersView.getText().toString());
        assertEquals("立即下载", text(full));
        // An empty description hides its view entirely.
        assertEquals(View.GONE, show(info("", "https://example.com/p", PERMS), null).descriptionView.getVisibility());
    }

    @Test
    public void permissionRowHidesOnlyWithNeitherPrivacyUriNorPermissions() {
        // Either a privacy uri or a non-empty permission list is enough to keep the row visible;
        // only both empty hides it.
        assertEquals(View.VISIBLE, show(info("d", "https://example.com/p", null), null).permissionLayout.getVisibility());
        assertEquals(View.VISIBLE, show(info("d", null, PERMS), null).permissionLayout.getVisibility());
        assertEquals(View.GONE, show(info("d", "", Collections.<ReaperPermission>emptyList()), null).permissionLayout.getVisibility());
    }

    @Test
    public void buttonDrivesTheDownloadOfItsOwnUuid() throws Exception {
        // The first download sends its 32 KB in four chunks, the first two each behind a gate.
        final CountDownLatch[] gates = {new CountDownLatch(1), new CountDownLatch(1)};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A fixed content length gives the manager a total from which to compute percentages.
            ex.sendResponseHeaders(200, 32768);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 4; i++) {
                    out.flush();
                    if (i < 2) gates[i].await(5, TimeUnit.SECONDS);
                    out.write(new byte[8192]);
                }
            } catch (Exception ignored) {
                // the client stopped reading (paused)
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        final AdCacheFileDownloadManager manager = AdCacheFileDownloadManager.getInstance(activity);
        // The uuid u1 is the same one the dialog was built with, so the dialog follows this
        // download.
        final DownloadTask task = new DownloadTask("u1", url, null, "笔记", "笔记", "com.example.notes");
        // These overrides forward each button action to the manager, so the clicks really start,
        // pause and resume the download.
        EasyInstallDialog dialog = show(info("d", null, PERMS), new Recorder() {
            public void onStart() { super.onStart(); manager.start(task); }
            public void onPause() { super.onPause(); manager.pause("u1"); }
            public void onContinue() { super.onContinue(); manager.resume("u1"); }
        });
        try {
            // Once the dialog has handled the start (which empties the bar), the first chunk comes.
            final CountDownLatch started = new CountDownLatch(1);
            // Only onDownloadStart is counted; equals answers by identity, and every other method
            // returns null.
            manager.addDownloadCallback((DownloadCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{DownloadCallback.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onDownloadStart")) started.countDown();
                        return method.getName().equals("equals") ? proxy == args[0] : null;
                    }));
            dialog.downloadButton.performClick();
            // Waits for both the manager's start callback and the dialog's downloading label, so
            // the first chunk cannot arrive before the dialog has emptied its bar.
            waitFor(() -> started.getCount() == 0 && "下载中".equals(text(dialog)));
            gates[0].countDown();
            waitFor(() -> dialog.progress == 25);
            // Clicking while downloading pauses, and gate 1 then opens so the server thread is not
            // left blocked.
            dialog.downloadButton.performClick();
            gates[1].countDown();
            waitFor(() -> "继续下载".equals(text(dialog)));

            // Another uuid's whole download leaves the dialog as it was.
            manager.start(new DownloadTask("u2", url, null, "b", "b", "com.example.b"));
            waitFor(() -> manager.isCompleted("u2"));
            assertEquals("继续下载", text(dialog));
            assertTrue(dialog.isShowing());

            // Clicking while paused sends continue, and the wait is for the dialog to close, which
            // is recorded as dismiss.
            dialog.downloadButton.performClick();
            waitFor(() -> !dialog.isShowing());
            assertEquals(Arrays.asList("reset", "start", "pause", "continue", "dismiss"), calls);
            // Dismissed, the dialog no longer hears the manager (a start reports pending first).
            manager.start(task);
            assertNotEquals(dialog.STATE_PENDING, dialog.getState());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void pendingWaitsAndAProgressPostedBeforeAPauseLeavesItPaused() {
        EasyInstallDialog dialog = show(info("d", null, PERMS), new Recorder());
        DownloadTask task = new DownloadTask("u1", "http://127.0.0.1/app.apk", null, "笔记", "笔记", "com.example.notes");
        // Calls the dialog's callback directly, so no server or manager is involved in this test.
        dialog.downloadCallback.onDownloadPending(task);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("等待下载", text(dialog));
        // In the pending state this click calls no listener method, which is why only two entries
        // follow reset.
        dialog.downloadButton.performClick();
        // A progress and then a pause arrive before the main looper runs either view change.
        dialog.downloadCallback.onDownloadProgress(task, 30);
        dialog.downloadCallback.onDownloadPause("u1");
        // Running both queued changes in order must leave the paused label; the earlier progress
        // does not bring back the downloading label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("继续下载", text(dialog));
        dialog.downloadButton.performClick();
        // From paused, the first click continues and the second pauses again.
        dialog.downloadButton.performClick();
        assertEquals(Arrays.asList("reset", "continue", "pause"), calls);
    }
}
