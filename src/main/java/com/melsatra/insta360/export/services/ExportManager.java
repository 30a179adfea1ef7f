package com.melsatra.insta360.export.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client side of the export queue. enqueue hands a request to the queue and returns its id; the
 * results come back as broadcasts (FINISH / CANCEL / ERROR / PROGRESS / FILE_SIZE, extra "id"),
 * which a registered manager turns into {@link OnExportListener} calls.
 * <p>
 * Only ids this manager enqueued are reported (several managers may be registered at once), and
 * each id goes to the listener that was set when it was enqueued, so setting a listener for a new
 * export does not take the results of one still running.
 */
public class ExportManager {
    private static final String TAG = "ExportManager";

    public static final String ACTION_FINISH = "com.melsatra.insta360.export.FINISH";
    public static final String ACTION_CANCEL = "com.melsatra.insta360.export.CANCEL";
    public static final String ACTION_ERROR = "com.melsatra.insta360.export.ERROR";
    public static final String ACTION_PROGRESS = "com.melsatra.insta360.export.PROGRESS";
    public static final String ACTION_FILE_SIZE = "com.melsatra.insta360.export.FILE_SIZE";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_SIZE = "size";

    private final Context mContext;
    private final Map<String, OnExportListener> mListeners = new ConcurrentHashMap<>();
    private volatile OnExportListener mOnExportListener;
    private BroadcastReceiver mReceiver;

    public ExportManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public void register() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        filter.addAction(ACTION_CANCEL);
        filter.addAction(ACTION_ERROR);
        filter.addAction(ACTION_PROGRESS);
        filter.addAction(ACTION_FILE_SIZE);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unregister() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Listener for the requests enqueued from now on.
     */
    public void setOnExportListener(OnExportListener listener) {
        mOnExportListener = listener;
    }

    /**
     * Queues the request and returns its id.
     */
    public String enqueue(BaseRequest request) {
        String id = request.getId();
        OnExportListener listener = mOnExportListener;
        if (listener != null) {
            mListeners.put(id, listener);
        } else {
            mListeners.put(id, NO_LISTENER);
        }
        Log.i(TAG, "enqueue " + id + ": " + request.getInput() + " -> " + request.getOutput());
        ExportQueue.getInstance().enqueue(mContext, request);
        return id;
    }

    /**
     * Cancels a queued or running export; an id that already finished (or null) is ignored.
     */
    public void cancel(String id) {
        if (id != null) {
            ExportQueue.getInstance().cancel(id);
        }
    }

    private void dispatch(Intent intent) {
        String id = intent.getStringExtra(EXTRA_ID);
        String action = intent.getAction();
        if (id == null || action == null) {
            return;
        }
        OnExportListener listener = mListeners.get(id);
        if (listener == null) {
            // Not enqueued here (or already finished).
            return;
        }
        switch (action) {
            case ACTION_FINISH:
                mListeners.remove(id);
                listener.onComplete(id);
                break;
            case ACTION_CANCEL:
                mListeners.remove(id);
                listener.onCancel(id);
                break;
            case ACTION_ERROR:
                mListeners.remove(id);
                listener.onError(id, intent.getIntExtra(EXTRA_ERROR, -1));
                break;
            case ACTION_PROGRESS:
                listener.onProgress(id, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            case ACTION_FILE_SIZE:
                listener.onFileSizeChanged(id, intent.getStringExtra(EXTRA_PATH), intent.getLongExtra(EXTRA_SIZE, 0L));
                break;
            default:
                break;
        }
    }

    /**
     * Stands for "no listener was set at enqueue": the id is still this manager's.
     */
    private static final OnExportListener NO_LISTENER = new OnExportListener() {
        @Override
        public void onProgress(String id, int progress) {
            Log.d(TAG, "progress " + id + ": " + progress + " (no listener)");
        }

        @Override
        public void onCancel(String id) {
            Log.d(TAG, "cancel " + id + " (no listener)");
        }

        @Override
        public void onError(String id, int error) {
            Log.d(TAG, "error " + id + ": " + error + " (no listener)");
        }

        @Override
        public void onComplete(String id) {
            Log.d(TAG, "complete " + id + " (no listener)");
        }

        @Override
        public void onFileSizeChanged(String id, String path, long fileSize) {
            Log.d(TAG, "size " + id + ": " + fileSize + " (no listener)");
        }
    };
}
