/*
 * Runs real downloads against a local HTTP server and checks four things: the order of callback
 * events, the notification's text, pausing and resuming through the notification's button, and a
 * failure when nothing listens on the port. The manager is a shared singleton, so each test adds
 * the one recording callback and tearDown removes it again. The server stops halfway through a
 * whole-file answer until a latch opens, which gives the test a fixed point at which to pause.
 */
package com.norrinix.cache.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrinix.DownloadCallback;
import com.norrinix.DownloadNotification;
import com.norrinix.DownloadTask;
import com.norrinix.loader.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdCacheFileDownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per application, so state such as completed uuids carries over between tests in
     * the same run.
     */
    private final AdCacheFileDownloadManager manager = AdCacheFileDownloadManager.getInstance(app);
    private final List<String> events = new ArrayList<>();
    /**
     * half opens at 50 percent or more, paused opens on the pause callback, gate releases the
     * server's blocked writes, and end opens on either complete or failed.
     */
    private final CountDownLatch half = new CountDownLatch(1), paused = new CountDownLatch(1),
            gate = new CountDownLatch(1), end = new CountDownLatch(1);
    private String path;
    private HttpServer server;

    private final DownloadCallback callback = new DownloadCallback() {
        public void onDownloadPending(DownloadTask t) { add("pending"); }
        public void onDownloadStart(DownloadTask t) { add("start"); }
        public void onDownloadProgress(DownloadTask t, int percent) {
            add("progress");
            if (percent >= 50) half.countDown();
        }
        public void onDownloadPause(String uuid) { add("pause"); paused.countDown(); }
        public void onDownloadFailed(String uuid, Throwable e) { add("failed"); end.countDown(); }
        public void onDownloadComplete(String uuid, String file) { add("complete"); path = file; end.countDown(); }
        public void onInstallFailed(DownloadTask t) { }
        public void onInstalling(DownloadTask t) { }
        public void onInstalled(DownloadTask t) { }
        public void onAppActive(DownloadTask t) { }
    };

    /**
     * Collapses consecutive repeats, so a run of progress calls is recorded once; synchronized so
     * concurrent callbacks cannot interleave their list updates.
     */
    private synchronized void add(String event) {
        if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) events.add(event);
    }

    @After
    public void tearDown() {
        manager.removeDownloadCallback(callback);
        if (server != null) server.stop(0);
    }

    /** A server that honours Range; a whole-file answer stops halfway until the gate opens. */
    private String serve(final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the header, so bytes=20000- gives 20000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // A ranged answer is a 206 with only the remaining length, for example 40000 - 20000 =
            // 20000 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A whole-file answer writes 20000 of 40000 bytes and then waits on the gate. A
                // ranged answer writes nothing before the wait, so it only proceeds once the gate
                // is open.
                int stop = range == null ? body.length / 2 : from;
                out.write(body, from, stop - from);
                out.flush();
                gate.await(60, TimeUnit.SECONDS);
                out.write(body, stop, body.length - stop);
            } catch (Exception ignored) {
                // the client stopped reading (pause)
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    /**
     * Requires exactly one notification and inflates its RemoteViews into a real view tree so that
     * its text views can be read.
     */
    private View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0).contentView.apply(app, new FrameLayout(app));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the notification's button and runs the service with the intent it sent. */
    private String clickButton() {
        View root = notificationView();
        root.findViewById(R.id.download_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("u1", intent.getStringExtra(DownloadNotification.EXTRA_UUID));
        // Robolectric only records the started service, so the test builds and runs the service
        // itself with that intent.
        Robolectric.buildService(ReaperDownloadNotifyService.class, intent).create().startCommand(0, 1);
        return intent.getAction();
    }

    @Test
    public void downloadsShowsNotificationPausesAndResumesFromTheButton() throws Exception {
        // Seed 7 makes the 40000-byte body the same on every run.
        byte[] body = new byte[40000];
        new Random(7).nextBytes(body);
        manager.addDownloadCallback(callback);
        manager.start(new DownloadTask("u1", serve(body), "jx", "Demo", "Title", "com.demo"));

        // The server has sent half the file and is blocked, so the download is known to be mid-way
        // here.
        assertTrue(half.await(30, TimeUnit.SECONDS));
        View root = notificationView();
        assertEquals("Demo", text(root, R.id.app_name));
        // The size text ends with a slash and the formatted total size.
        assertTrue(text(root, R.id.app_size).endsWith("/" + Formatter.formatShortFileSize(app, 40000)));
        assertEquals(DownloadNotification.ACTION_DOWNLOAD_PAUSE, clickButton());
        // Opened before resuming, because the ranged request made by resume waits on this same
        // gate and would otherwise stall for up to 60 seconds.
        gate.countDown();
        assertTrue(paused.await(30, TimeUnit.SECONDS));
        assertEquals(app.getString(R.string.reaper_notification_download_pause), text(notificationView(), R.id.download_action));

        // Clicking again while paused sends the start action, and the resume asks for the rest of
        // the file with Range.
        assertEquals(DownloadNotification.ACTION_DOWNLOAD_START, clickButton());
        assertTrue(end.await(30, TimeUnit.SECONDS));
        // The second start and progress come from the resumed request, and progress appears once
        // per run because repeats are collapsed.
        assertEquals(Arrays.asList("pending", "start", "progress", "pause", "start", "progress", "complete"), events);
        // Byte equality shows that the resumed part was appended at the right offset.
        assertArrayEquals(body, Files.readAllBytes(Paths.get(path)));
        assertTrue(manager.isCompleted("u1"));
        assertEquals(app.getString(R.string.reaper_notification_download_done), text(notificationView(), R.id.download_action));
    }

    @Test
    public void failedDownloadReportsFailedAndCancelsItsNotification() throws Exception {
        int port;
        // Binding and then closing a socket yields a port that most likely has no listener, so the
        // connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        manager.addDownloadCallback(callback);
        manager.start(new DownloadTask("u2", "http://127.0.0.1:" + port + "/app.apk", "jx", "Demo", "Title", "p"));
        assertTrue(end.await(30, TimeUnit.SECONDS));
        // Neither start nor progress is reported when the connection fails.
        assertEquals(Arrays.asList("pending", "failed"), events);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed download leaves no notification behind.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
