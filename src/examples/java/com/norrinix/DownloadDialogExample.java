/*
 * Runs a whole download through the install dialog against a local HttpServer that streams a
 * zero-filled file slowly and starts at any Range offset it is asked for. The dialog's listener
 * forwards start, pause and continue to the per-application download manager. A polling loop
 * clicks the download button to start, again at 40 percent, and once more when the continue label
 * appears, printing the button and notification texts only when they change. Afterwards it follows
 * the permission link, prints the permission screen's rows, opens the privacy tab and presses
 * back, idling the main looper before each read.
 */
package com.norrinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrinix.cache.downloader.AdCacheFileDownloadManager;
import com.norrinix.downloaddialog.EasyInstallDialog;
import com.norrinix.downloaddialog.PermissionActivity;
import com.norrinix.loader.R;
import com.norrinix.loader.ReaperAppMiitInfo;
import com.norrinix.loader.ReaperPermission;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download library's caller: an install dialog drives a real download from a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogExample {
    /**
     * 64 KB in 4 KB chunks makes 16 writes, each followed by a 100 ms sleep, so a full download
     * takes about 1.6 s and the loop has time to pause it.
     */
    static final int SIZE = 64 * 1024, CHUNK = 4096;
    /**
     * The notification last read and its texts; comparing by identity lets notification() inflate
     * the view only when a new object is posted.
     */
    static Notification shown;
    static String shownText = "(none)";

    @Test
    public void run() throws Exception {
        // The file goes out in 4 KB chunks 100 ms apart (about 1.6 s), from the asked Range on.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the header, so "bytes=26624-" gives 26624; no header means
            // the whole file.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resumed request at 26624 gets 206 and a length of 65536 - 26624 = 38912.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < SIZE; i += CHUNK) {
                    out.write(new byte[Math.min(CHUNK, SIZE - i)]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception ignored) { // the client paused and hung up
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.apk";
        System.out.println("serving " + url);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AdCacheFileDownloadManager manager = AdCacheFileDownloadManager.getInstance(activity);
        final DownloadTask task = new DownloadTask("notes-1", url, "jx", "云笔记", "云笔记", "com.example.notes");
        ReaperAppMiitInfo info = new ReaperAppMiitInfo(null, "云笔记", "随手记录，多端同步", "3.2.1", "示例科技",
                "https://example.com/privacy", Arrays.asList(
                new ReaperPermission("相机", "扫描文档时拍照"), new ReaperPermission("存储", "保存笔记附件")));
        EasyInstallDialog dialog = new EasyInstallDialog(activity, task.getUuid(), info);
        // Only start, continue and pause reach the manager; the other callbacks just print.
        dialog.setInstallListener(new EasyInstallDialog.InstallListener() {
            public void onStart() { System.out.println("listener: start"); manager.start(task); }
            public void onContinue() { System.out.println("listener: continue"); manager.resume(task.getUuid()); }
            public void onPause() { System.out.println("listener: pause"); manager.pause(task.getUuid()); }
            public void onCancel() { System.out.println("listener: cancel"); }
            public void onDismiss() { System.out.println("listener: dismiss"); }
            public void onReset() { System.out.println("listener: reset"); }
        });
        dialog.show();
        // Runs the dialog's posted work so its views hold their texts before they are read.
        idle();
        System.out.println("dialog: " + text(dialog.appNameView) + " | " + text(dialog.descriptionView) + " | "
                + text(dialog.versionView) + " | " + text(dialog.developersView) + " | button " + text(dialog.downloadButton));

        dialog.downloadButton.performClick();
        boolean paused = false, resumed = false;
        String last = "";
        // Polls every 10 ms for at most 10 s, idling the main looper at the start of each round.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            // The line is rebuilt each round but printed only when it differs from the last one.
            String now = "button " + text(dialog.downloadButton) + " " + dialog.progress + "% | notification " + notification(activity);
            if (!now.equals(last)) {
                System.out.println(now);
                last = now;
            }
            // The flag makes this pause click happen once, at the first round that sees 40 percent
            // or more.
            if (!paused && dialog.progress >= 40) {
                paused = true;
                dialog.downloadButton.performClick();
            } else if (paused && !resumed && text(dialog.downloadButton).equals("继续下载")) {
                // Resumes once, only after the pause and only when the button shows the label
                // compared above.
                resumed = true;
                dialog.downloadButton.performClick();
            } else if (manager.isCompleted(task.getUuid()) && !dialog.isShowing()) {
                break;
            }
        }
        idle();
        System.out.println("completed: " + manager.isCompleted(task.getUuid()) + ", notification " + notification(activity));
        server.stop(0);

        // The dialog's permission link (its views outlive the dismiss) opens the permission screen.
        dialog.findViewById(R.id.user_permissions).performClick();
        // Robolectric records the started intent instead of launching it; building the activity
        // from it gives the screen with that intent's extras.
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();
        System.out.println("permission screen: " + text(screen.titleView));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listview);
        // Only rows the RecyclerView has laid out are its children, so this prints the rows that
        // fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  row " + i + ": " + text(row.findViewById(R.id.permission_title)) + " - "
                    + text(row.findViewById(R.id.permission_description)));
        }
        screen.privacyPolicyView.performClick();
        idle();
        // The WebView shadow tells which URL the privacy fragment asked to load.
        System.out.println("privacy tab: " + shadowOf((WebView) screen.privacyPolicyFragment.getView()).getLastLoadedUrl());
        screen.backArrow.performClick();
        System.out.println("back: finishing " + screen.isFinishing());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        // Anything not VISIBLE, INVISIBLE or GONE alike, reads as "(hidden)"; a visible view that
        // is not a TextView throws ClassCastException.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    /** The visible texts of the posted notification's own view (read again only when it is posted anew). */
    static String notification(Context context) {
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification now = posted.isEmpty() ? null : posted.get(0);
        if (now != shown) {
            shown = now;
            // contentView is a RemoteViews; apply inflates a real view tree from it so its texts
            // can be read.
            View view = now == null ? null : now.contentView.apply(context, null);
            List<String> texts = new ArrayList<>();
            // Fixed order of fields; hidden ones are skipped and the rest joined with " / ".
            for (int id : new int[]{R.id.app_name, R.id.download_status, R.id.app_size, R.id.done_text, R.id.download_action}) {
                if (view != null && view.findViewById(id).getVisibility() == View.VISIBLE) {
                    texts.add(text(view.findViewById(id)));
                }
            }
            shownText = now == null ? "(none)" : String.join(" / ", texts);
        }
        return shownText;
    }
}
