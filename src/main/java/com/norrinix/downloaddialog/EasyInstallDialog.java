/*
 * Shows a bottom-anchored dialog that describes an app to download and drives a single progress
 * button through a small download state machine. onCreate fills the views from the
 * ReaperAppMiitInfo, wires the click handlers and registers a DownloadCallback with the shared
 * AdCacheFileDownloadManager; dismiss unregisters it. Download events whose uuid matches this
 * dialog's uuid call updateState or updateProgress. Those methods set the state field at once and
 * post the button changes to the UI thread. Button clicks read that state and forward start, pause
 * or continue requests to the InstallListener, which must be set for clicks to act and for most
 * button text to change.
 */
package com.norrinix.downloaddialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinix.AppInfoManager;
import com.norrinix.DownloadCallback;
import com.norrinix.DownloadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norrinix.Logger;
import com.norrinix.UiThread;
import com.norrinix.cache.downloader.AdCacheFileDownloadManager;
import com.norrinix.loader.R;
import com.norrinix.loader.ReaperAppMiitInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class EasyInstallDialog extends Dialog {
    public final String logTag = "EasyInstallDialog";
    public View permissionLayout;
    public ImageView appIconView;
    public TextView appNameView;
    public TextView descriptionView;
    public TextView versionView;
    public TextView developersView;
    public ImageView closeImage;
    public ProgressButton downloadButton;
    public Context context;

    public ReaperAppMiitInfo appInfo;
    public InstallListener installListener;

    public boolean isReady = false;
    public int progress = 0;
    /**
     * Read only from onCreate, through updateDownloadButton, so setInstalled must run before the
     * dialog is first shown to affect the initial button.
     */
    public boolean isInstalled = false;

    public String uuid;
    public DownloadCallback downloadCallback;

    /**
     * State codes stored in state. The click handler acts only on IDLE, DOWNLOADING, PAUSED and
     * RESUME, so a click in DOWNLOADED, INSTALLED or PENDING is only tracked.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_DOWNLOADING = 1;
    public final int STATE_PAUSED = 2;
    public final int STATE_RESUME = 3;
    public final int STATE_DOWNLOADED = 4;
    public final int STATE_INSTALLED = 5;
    public final int STATE_PENDING = 6;

    /**
     * Set before any UI work is posted, so getState and the click handler see a new state even
     * while its button update is still queued.
     */
    public int state = STATE_IDLE;

    /**
     * uuid decides which download events this dialog reacts to. appInfo may be null; the detail
     * views then keep their layout defaults and the permission links only log.
     */
    public EasyInstallDialog(Context context, String uuid, ReaperAppMiitInfo reaperAppMiitInfo) {
        super(context);
        this.context = context;
        this.uuid = uuid;
        this.appInfo = reaperAppMiitInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content. The
        // transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reaper_easy_install_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupWindow();
        downloadButton = (ProgressButton) findViewById(R.id.download_progress);
        appNameView = (TextView) findViewById(R.id.app_name);
        descriptionView = (TextView) findViewById(R.id.description);
        versionView = (TextView) findViewById(R.id.version_number);
        developersView = (TextView) findViewById(R.id.developers);
        appIconView = (ImageView) findViewById(R.id.app_icon);
        permissionLayout = findViewById(R.id.permission_layout);
        if (appInfo != null) {
            // Glide shows the same bundled drawable while the icon loads and when the URL fails,
            // and it picks a disk caching strategy based on the source.
            Glide.with(context).load(appInfo.getIconUrl()).placeholder(R.drawable.reaper_notification_download_end).
                    error(R.drawable.reaper_notification_download_end).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(appIconView);
            // Each optional text is hidden, not left blank, when it is null or empty. The version
            // and developer lines fill one argument into a format resource string.
            if (!TextUtils.isEmpty(appInfo.getAppName())) {
                appNameView.setText(appInfo.getAppName());
            } else {
                appNameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(appInfo.getAppDesc())) {
                descriptionView.setText(appInfo.getAppDesc());
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(appInfo.getVersionName())) {
                versionView.setText(String.format(context.getResources().getString(R.string.reaper_install_dialog_version_name), appInfo.getVersionName()));
            } else {
                versionView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(appInfo.getAuthorName())) {
                developersView.setText(String.format(context.getResources().getString(R.string.reaper_install_dialog_develop), appInfo.getAuthorName()));
            } else {
                developersView.setVisibility(View.GONE);
            }

            // The permission and privacy row is hidden only when the privacy agreement is empty
            // and the permission list is also null or empty; content in either one keeps the whole
            // row.
            if (TextUtils.isEmpty(appInfo.getPrivacyAgreement()) && (appInfo.getPermissions() == null || appInfo.getPermissions().size() == 0)) {
                permissionLayout.setVisibility(View.GONE);
            }
        } else {
            Logger.d(logTag, "reaperAppMiitInfo = null");
        }
        // true opens PermissionActivity on the permissions tab; the privacy handler below passes
        // false to open the privacy-policy tab.
        findViewById(R.id.user_permissions).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToPermission(true);
                Logger.d(logTag, "user permissions click");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToPermission(false);
                Logger.d(logTag, "privacy policy click");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every branch below checks installListener, so without a listener a click does
                // nothing but log and track.
                if (installListener == null) {
                    Logger.d(logTag, "installListener = null" + "\nstate = " + state);
                }
                switch (state) {
                    case STATE_IDLE:
                        if (installListener != null) {
                            installListener.onStart();
                        }
                        break;
                    case STATE_DOWNLOADING:
                        if (installListener != null) {
                            installListener.onPause();
                        }
                        break;
                    // The state moves to RESUME at once instead of waiting for onDownloadStart, so
                    // a second click before the download restarts pauses it rather than continuing
                    // again.
                    case STATE_PAUSED:
                        if (installListener != null) {
                            installListener.onContinue();
                            updateState(STATE_RESUME);
                        }
                        break;
                    // For clicks, RESUME acts like DOWNLOADING. The difference is in updateState:
                    // DOWNLOADING resets the bar to zero, while RESUME keeps its current fill.
                    case STATE_RESUME:
                        if (installListener != null) {
                            installListener.onPause();
                        }
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        closeImage = (ImageView) findViewById(R.id.close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Each callback first compares uuids, so events for other downloads in the shared manager
        // are ignored. Pause, fail and complete receive only a uuid string that shadows the field,
        // which is why they compare against EasyInstallDialog.this.uuid.
        downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadPending(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onDownloadPending " + task);
                    updateState(STATE_PENDING);
                }
            }

            @Override
            public void onDownloadStart(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onDownloadStart " + task);
                    // A start that follows a pause maps to RESUME, so the bar is not reset. For
                    // example, a download paused at 40 percent keeps showing 40 until the next
                    // progress tick.
                    if (getState() == STATE_PAUSED) {
                        updateState(STATE_RESUME);
                    } else {
                        updateState(STATE_DOWNLOADING);
                    }
                }
            }

            @Override
            public void onDownloadProgress(DownloadTask task, int percent) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onDownloadProgress progress: " + percent + ", " + task);
                    updateProgress(percent);
                }
            }

            @Override
            public void onDownloadPause(String uuid) {
                if (TextUtils.equals(EasyInstallDialog.this.uuid, uuid)) {
                    Logger.d(logTag, "onDownloadPause uuid: " + uuid);
                    updateState(STATE_PAUSED);
                }
            }

            @Override
            public void onDownloadFailed(String uuid, Throwable throwable) {
                if (TextUtils.equals(EasyInstallDialog.this.uuid, uuid)) {
                    Logger.d(logTag, "onDownloadFailed uuid: " + uuid + ", throwable: " + throwable);
                    // A failure returns the dialog to IDLE, so the label goes back to the download
                    // text and the next click calls onStart again.
                    updateState(STATE_IDLE);
                }
            }

            @Override
            public void onDownloadComplete(String uuid, String absoluteFileName) {
                if (TextUtils.equals(EasyInstallDialog.this.uuid, uuid)) {
                    Logger.d(logTag, "onDownloadComplete uuid: " + uuid + ", fileName: " + absoluteFileName);
                    updateState(STATE_DOWNLOADED);
                }
            }

            @Override
            public void onInstallFailed(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onInstallFailed " + task);
                }
            }

            @Override
            public void onInstalling(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onInstalling " + task);
                }
            }

            @Override
            public void onInstalled(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onInstalled " + task);
                    updateState(STATE_INSTALLED);
                }
            }

            @Override
            public void onAppActive(DownloadTask task) {
                if (TextUtils.equals(uuid, task.getUuid())) {
                    Logger.d(logTag, "onAppActive " + task);
                }
            }
        };

        // This registration is paired with the removal in dismiss, which uses the same callback
        // instance.
        AdCacheFileDownloadManager.getInstance(context).addDownloadCallback(downloadCallback);
        // Must run after downloadButton is looked up, because the not-installed branch sets its
        // text.
        updateDownloadButton();
    }

    @Override
    public void dismiss() {
        // The listener is told first, then the callback is removed, then the window closes. Any
        // Throwable, such as one from a window whose activity is gone, is logged and swallowed,
        // and it also skips the steps after the one that failed.
        try {
            if (installListener != null) {
                installListener.onDismiss();
            }
            AdCacheFileDownloadManager.getInstance(context).removeDownloadCallback(downloadCallback);
            super.dismiss();
        } catch (Throwable e) {
            Logger.e("dialog dismiss fail ,activity has been destory");
        }
    }

    @Override
    public void show() {
        // A failure in show is logged instead of thrown, so callers need no try around show.
        try {
            super.show();
        } catch (Throwable throwable) {
            Logger.e("dialog show fail ,activity has been destory");
        }
    }

    /**
     * Events sent to the dialog's owner: onStart comes from an idle click or from an installed
     * start, onPause and onContinue come from clicks, onReset fires when not installed, and
     * onDismiss comes from dismiss.
     */
    public interface InstallListener {
        void onStart();

        void onContinue();

        void onPause();

        void onCancel();

        void onDismiss();

        void onReset();
    }

    private void jumpToPermission(boolean enterPermissionFragment) {

        // The app info is passed through the AppInfoManager singleton rather than the intent. Only
        // the tab choice travels, as the "permissionFirst" extra, which PermissionActivity reads
        // with a default of true.
        if (appInfo != null) {
            Intent intent = new Intent();
            AppInfoManager.getInstance().setAppInfo(appInfo);
            intent.putExtra("permissionFirst", enterPermissionFragment);
            intent.setClass(context, PermissionActivity.class);
            context.startActivity(intent);
        } else {
            Logger.d(logTag, "reaperAppMiitInfo = null");
        }
    }

    /**
     * Called once, from onCreate, so it only reaches a listener set before the first show. When
     * installed it marks the dialog ready and calls onStart; otherwise it clears ready, calls
     * onReset and sets the download label.
     */
    private void updateDownloadButton() {
        if (isInstalled) {
            isReady = true;
            if (installListener != null) {
                installListener.onStart();
            }
        } else {
            isReady = false;
            if (installListener != null) {
                installListener.onReset();
            }
            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_download));

        }
    }

    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    private int getScreenWidth(Context context) {
        //获取屏幕信息
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Installed maps to DOWNLOADING, so the first click pauses; not installed maps to IDLE, so the
     * first click starts. Only the fields change here, and the button text is not refreshed.
     */
    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
        if (isInstalled) {
            state = STATE_DOWNLOADING;
        } else {
            state = STATE_IDLE;
        }
    }


    /**
     * The first pass copies the current attributes and anchors the window at the bottom, full
     * width, with content height. The second pass replaces the MATCH_PARENT width with the screen
     * width in pixels taken from the display metrics.
     */
    private void setupWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getScreenWidth(context);
        getWindow().setAttributes(lp);
    }

    /**
     * The value is passed to the button as a percent. Any progress update also moves the state to
     * DOWNLOADING and sets the downloading text, including when it was PAUSED, RESUME or PENDING.
     * Like updateState, the state is set at once, so a later state is not undone by this post.
     */
    public void updateProgress(final int progress) {
        this.progress = progress;
        // The downloading label is set only when coming from another state, so repeated ticks just
        // move the bar. For example, from PAUSED a tick of 40 sets the text and 40, and a
        // following tick of 41 only sets 41.
        final boolean wasDownloading = state == STATE_DOWNLOADING;
        state = STATE_DOWNLOADING;
        UiThread.post(new UiThread.Task() {

            @Override
            public void run() {
                downloadButton.setProgress(progress);
                if (!wasDownloading) {
                    downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_downloading));
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * The field changes at once on the caller's thread. The switch inside the post reads the
     * captured parameter, not the field, so each queued update applies the state it was posted
     * with even if a later one is already queued.
     */
    public void updateState(final int state) {
        this.state = state;
        UiThread.post(new UiThread.Task() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_IDLE: {
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_download));
                        }
                    }
                    break;
                    case STATE_DOWNLOADING: {
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_downloading));
                        }
                        // The bar resets to zero even when no listener is set; the next progress
                        // tick fills it again.
                        downloadButton.setProgress(0);
                    }
                    break;
                    case STATE_PAUSED: {
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_continue));
                        }
                    }
                    break;
                    case STATE_RESUME: {
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_downloading));
                        }
                    }
                    break;
                    // Both end states change the text and close the dialog only when a listener is
                    // set. Without one, the dialog stays open and keeps its previous text.
                    case STATE_DOWNLOADED:
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_download_success));
                            dismiss();
                        }
                        break;
                    case STATE_INSTALLED: {
                        if (installListener != null) {
                            downloadButton.setText(context.getResources().getString(R.string.reaper_install_dialog_install_success));
                            dismiss();
                        }
                    }
                    break;
                    case STATE_PENDING: {
                        if (installListener != null) {
                            downloadButton.setProgress(0);
                            // Unlike every other state, this label is a literal string in the code
                            // instead of a resource.
                            downloadButton.setText("等待下载");
                        }
                    }
                    break;
                    default:
                        break;

                }
            }
        });
    }
}
