/*
 * enqueue makes the output's parent folder and starts watchResult. It then records the job under
 * its id in mTasks and under itself in mRunningTasks, and hands it to the BatchComposer or to a
 * single daemon thread that runs video jobs one after another. watchResult's receiver hears the
 * same broadcasts as ExportManager. The first FINISH, CANCEL or ERROR with the request's id drops
 * the id from mTasks, clears its notification and unregisters the receiver, while PROGRESS only
 * moves the notification's bar. cancel finds jobs through mTasks, so an id can be cancelled only
 * until that result arrives.
 */
package com.melsatra.insta360.export.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.melsatra.arcompose.BatchComposer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The in-process export service: image requests become BatchTaskImp jobs of the batch composer,
 * video requests (capture, template and video-output requests) VideoTask jobs run one at a time.
 * Every job ends in exactly one FINISH, CANCEL or ERROR broadcast. Foreground requests show a
 * notification with their progress until then.
 */
class ExportQueue {
    private static final String TAG = "ExportQueue";
    private static final String CHANNEL_ID = "export";
    /**
     * Created on the first getInstance call; synchronized so concurrent callers get the same
     * instance.
     */
    private static ExportQueue sInstance;

    /**
     * Running jobs; BatchTaskImp removes itself when it completes.
     */
    private final Map<ITask, String> mRunningTasks = new ConcurrentHashMap<>();
    /**
     * Every job by id until its result has been broadcast.
     */
    private final Map<String, ITask> mTasks = new ConcurrentHashMap<>();
    /**
     * A single thread means video exports never run at the same time; later ones wait in its
     * queue. Daemon threads do not keep the process alive.
     */
    private final ExecutorService mVideoExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ExportVideo");
            thread.setDaemon(true);
            return thread;
        }
    });

    static synchronized ExportQueue getInstance() {
        if (sInstance == null) {
            sInstance = new ExportQueue();
        }
        return sInstance;
    }

    void enqueue(Context context, BaseRequest request) {
        final String id = request.getId();
        File parent = request.getOutput() == null ? null : new File(request.getOutput()).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The receiver is registered before the job starts; a result broadcast sent before
        // registration would never reach it, and the id would stay in mTasks.
        watchResult(context, request);
        if (isImageRequest(request)) {
            // The cast holds because isImageRequest is true only for Request instances.
            BatchTaskImp task = new BatchTaskImp(context, mRunningTasks, (Request) request);
            mTasks.put(id, task);
            mRunningTasks.put(task, id);
            BatchComposer.getInstance().submit(task);
        } else {
            VideoTask task = new VideoTask(context, mRunningTasks, request);
            mTasks.put(id, task);
            mRunningTasks.put(task, id);
            mVideoExecutor.execute(task);
        }
    }

    void cancel(String id) {
        // Unknown ids, and ids whose result was already broadcast, are not in mTasks and are only
        // logged.
        ITask task = mTasks.get(id);
        if (task == null) {
            Log.i(TAG, "cancel: no running export " + id);
            return;
        }
        if (task instanceof BatchTaskImp) {
            // A single batch task cannot stop itself; the composer drops or interrupts it.
            BatchComposer.getInstance().cancel((BatchTaskImp) task);
        } else {
            task.cancel();
        }
    }

    /**
     * Requests whose output is an image (and not a capture/template video) go to the composer.
     */
    static boolean isImageRequest(BaseRequest request) {
        if (!(request instanceof Request) || request instanceof TemplateRequest) {
            return false;
        }
        // Matched on the lowercased name: a.JPG goes to the composer, while a.mp4 or a null output
        // goes to a VideoTask.
        String out = request.getOutput() == null ? "" : request.getOutput().toLowerCase();
        return out.endsWith(".jpg") || out.endsWith(".jpeg") || out.endsWith(".png") || out.endsWith(".insp");
    }

    /**
     * Keeps the job until its result broadcast and shows the foreground notification meanwhile.
     */
    private void watchResult(final Context context, BaseRequest request) {
        final String id = request.getId();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The hash of the id gives the int that notify and cancel use to address this request's
        // notification.
        final int notificationId = id.hashCode();
        final Notification.Builder builder;
        // builder stays null for background requests, or when there is no NotificationManager, and
        // the receiver then skips notification updates.
        if (request instanceof Request && ((Request) request).isForegroundTask() && nm != null) {
            Request r = (Request) request;
            if (Build.VERSION.SDK_INT >= 26) {
                // Channels are required from API 26; creating one that already exists does not
                // change its importance.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Export", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getApplicationInfo().icon;
            // Falls back to the system download icon when the application declares none (icon 0).
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download)
                    .setContentTitle(r.getNotificationTitle())
                    .setContentText(r.getNotificationContent())
                    .setOngoing(true)
                    .setProgress(100, 0, false);
            nm.notify(notificationId, builder.build());
        } else {
            builder = null;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every export's broadcasts reach every such receiver, so broadcasts for other ids
                // are ignored.
                if (!id.equals(intent.getStringExtra(ExportManager.EXTRA_ID))) {
                    return;
                }
                if (ExportManager.ACTION_PROGRESS.equals(intent.getAction())) {
                    if (builder != null) {
                        builder.setProgress(100, intent.getIntExtra(ExportManager.EXTRA_PROGRESS, 0), false);
                        nm.notify(notificationId, builder.build());
                    }
                    return;
                }
                // Given the filter, any action other than PROGRESS is FINISH, CANCEL or ERROR, and
                // it ends the watch for this id.
                mTasks.remove(id);
                if (builder != null) {
                    nm.cancel(notificationId);
                }
                context.unregisterReceiver(this);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExportManager.ACTION_FINISH);
        filter.addAction(ExportManager.ACTION_CANCEL);
        filter.addAction(ExportManager.ACTION_ERROR);
        filter.addAction(ExportManager.ACTION_PROGRESS);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a receiver must state its export flag; NOT_EXPORTED keeps broadcasts
            // from other apps out.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
