/*
 * Shows the pending upgrade held by the application, downloads the package into the cache
 * directory and writes it into a system installer session. onCreateView reads the upgrade data and
 * wires both buttons. The confirm button downloads on its first press and installs directly once
 * mPackage is set. download reports progress and its result through a listener whose view updates
 * are guarded by isAdded. install hands the file to a background thread and posts any failure back
 * to the main thread. The cancel button quits the app for a forced upgrade, or otherwise stores
 * the declined version name.
 */
package com.melsatra.insta360moment.mvp.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.api.PackageDownloader;
import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prompt for a later app release (AirApplication.mUpgradeResultData): downloads the package the
 * server names and hands it to the system installer. For a forced release the only other choice
 * is to quit the app; otherwise "later" remembers the declined version name.
 */
public class AppUpgradeDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(AppUpgradeDialog.class);

    /**
     * Action of the broadcast that the installer session reports its result to; writeToInstaller
     * limits the intent to this app's own package.
     */
    public static final String ACTION_INSTALL_RESULT = "com.melsatra.insta360moment.APP_UPGRADE_INSTALL_RESULT";

    private UpgradeResultData mData;
    private TextView mStatusView;
    private ProgressBar mProgressBar;
    private Button mConfirmButton;
    private Button mCancelButton;
    /**
     * Downloaded package. It stays null until a download succeeds, after which the confirm button
     * installs it instead of downloading again.
     */
    private File mPackage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touching outside never dismisses the dialog; whether back can dismiss it is decided by
        // setCancelable in onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The upgrade data is read when the view is built and dereferenced right away, so the
        // application must already hold it when the dialog is shown.
        mData = AirApplication.getInstance().mUpgradeResultData;
        View view = inflater.inflate(R.layout.dialog_app_upgrade, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_app_upgrade_title);
        TextView noteView = (TextView) view.findViewById(R.id.dialog_app_upgrade_note);
        mStatusView = (TextView) view.findViewById(R.id.dialog_app_upgrade_status);
        mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_app_upgrade_progress);
        mConfirmButton = (Button) view.findViewById(R.id.dialog_app_upgrade_confirm);
        mCancelButton = (Button) view.findViewById(R.id.dialog_app_upgrade_cancel);

        // A forced upgrade shows a generic title; otherwise the title names the version with "v"
        // in front, so version 2.1 shows as "v2.1".
        titleView.setText(mData.forced ? getString(R.string.app_upgrade_title) : getString(R.string.find_app_version, "v" + mData.version));
        noteView.setText(mData.cNNote);
        mConfirmButton.setText(R.string.app_upgrade_download);
        mCancelButton.setText(mData.forced ? R.string.quit_app : R.string.app_upgrade_later);
        // For a forced upgrade back cannot dismiss the dialog, which leaves only downloading or
        // quitting.
        setCancelable(!mData.forced);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a finished download, or after an install that failed, another press
                // retries the install without downloading again.
                if (mPackage != null) {
                    install(mPackage);
                } else {
                    download();
                }
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
                // activity has saved its state.
                dismissAllowingStateLoss();
                if (mData.forced) {
                    AirApplication.getInstance().killApp();
                } else {
                    SharedPreferenceUtils.setString("app_not_prompt_version_name", mData.versionName);
                }
            }
        });
        return view;
    }

    private void download() {
        // The button stays disabled until the download ends, so a second press cannot start a
        // parallel download.
        mConfirmButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        showStatus(getString(R.string.app_upgrade_downloading, 0));
        final Context context = AirApplication.getInstance();
        // The target is <cache>/upgrade/moment-<version>.apk; for example, version 2.1 gives
        // moment-2.1.apk.
        File target = new File(new File(context.getCacheDir(), "upgrade"), "moment-" + mData.version + ".apk");
        PackageDownloader.download(mData.url, target, new PackageDownloader.Listener() {
            @Override
            public void onProgress(int percent) {
                // Callbacks can arrive after the dialog is gone, so views are touched only while
                // the fragment is still attached.
                if (isAdded()) {
                    mProgressBar.setProgress(percent);
                    showStatus(getString(R.string.app_upgrade_downloading, percent));
                }
            }

            @Override
            public void onDone(File file) {
                // The file is kept and install runs even when the dialog is detached, so the
                // system's install prompt still appears.
                mPackage = file;
                if (isAdded()) {
                    mProgressBar.setProgress(100);
                    mConfirmButton.setText(R.string.app_upgrade_install);
                    mConfirmButton.setEnabled(true);
                }
                install(file);
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    // On failure the bar is hidden and the button enabled again; since mPackage is
                    // still null, the next press downloads again.
                    mProgressBar.setVisibility(View.GONE);
                    showStatus(getString(R.string.app_down_fail));
                    mConfirmButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Writes the package into an installer session and commits it, off the main thread; the
     * system asks the user to confirm the installation.
     */
    private void install(final File apk) {
        // This handler runs on the main looper, so the failure status is set on the UI thread and
        // not on the worker.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a failure is reported here; on success the system's own confirmation takes
                // over.
                if (!writeToInstaller(apk)) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showStatus(getString(R.string.app_down_fail));
                            }
                        }
                    });
                }
            }
        }, "AppUpgradeInstall").start();
    }

    private static boolean writeToInstaller(File apk) {
        Context context = AirApplication.getInstance();
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            // A full install session carrying this app's own package name, so the package replaces
            // the running app.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(context.getPackageName());
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(apk);
            // The file length is given as the stream size, so the installer knows how many bytes
            // to expect.
            OutputStream out = session.openWrite("app.apk", 0, apk.length());
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                // Copies in 64 KiB chunks until read returns -1 at the end of the file.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // fsync forces the written bytes to storage before the session is committed.
                session.fsync(out);
            } finally {
                in.close();
                out.close();
            }
            // From API 31 a PendingIntent must state its mutability; FLAG_MUTABLE lets the
            // installer add its result extras to the broadcast.
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            Intent result = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
            // The session id is used as the request code, so each session gets its own
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, result, flags);
            session.commit(pendingIntent.getIntentSender());
            session.close();
            sLogger.i("upgrade package handed to the installer: " + apk);
            return true;
        } catch (IOException | RuntimeException e) {
            sLogger.e("install failed: " + e);
            return false;
        }
    }

    /**
     * The status line is made visible on every call, because any caller may be the first to show
     * it.
     */
    private void showStatus(String text) {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(text);
    }
}
