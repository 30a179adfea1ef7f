// Stand-in for the maker's native batch image composer (libarcompose): the engine that runs
// BatchTasks on one worker thread, grouping compatible tasks into batches. Decoding, scaling and
// encoding are done with android.graphics and MediaMetadataRetriever.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs BatchTasks on one daemon worker thread, which submit() starts when none is running. The
 * worker clears mWorker under the mQueue lock and exits once the queue is empty, so the next
 * submit() starts a new one. Each round takes the head task plus every queued task the head
 * reports compatible, and the batch shares one BatchImageFilter that its first task creates and
 * that is released afterwards. A task is decoded (a whole image, or a video's nearest sync frame
 * at getPos() of its duration), drawn, scaled nearest-neighbour and encoded at quality 95.
 * complete() reports each task once, guarded by mDone under the lock, so cancel() and the worker
 * cannot both report it. The one exception is a handler that throws on success, which is called
 * again with STATUS_WRITE_FAILED.
 */
public class BatchComposer {
    private static final String TAG = "BatchComposer";
    private static BatchComposer sInstance;

    private final LinkedList<BatchTask> mQueue = new LinkedList<>();
    private Thread mWorker;

    public static synchronized BatchComposer getInstance() {
        if (sInstance == null) {
            sInstance = new BatchComposer();
        }
        return sInstance;
    }

    /**
     * Queues the task; it completes later on the composer's thread.
     */
    public void submit(BatchTask task) {
        synchronized (mQueue) {
            mQueue.add(task);
            if (mWorker == null) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loop();
                    }
                }, "BatchComposer");
                mWorker.setDaemon(true);
                mWorker.start();
            }
        }
    }

    /**
     * A queued task completes at once with -231; a running one completes with -231 instead of its
     * image; a finished one is left alone. Returns false when the task had already finished.
     */
    public boolean cancel(BatchTask task) {
        boolean wasQueued;
        synchronized (mQueue) {
            if (task.mDone) {
                return false;
            }
            task.mCancelled = true;
            wasQueued = mQueue.remove(task);
        }
        if (wasQueued) {
            complete(task, BatchTask.STATUS_CANCEL, null);
        }
        return true;
    }

    private void loop() {
        while (true) {
            List<BatchTask> batch = new ArrayList<>();
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    mWorker = null;
                    return;
                }
                BatchTask first = mQueue.removeFirst();
                batch.add(first);
                for (Iterator<BatchTask> it = mQueue.iterator(); it.hasNext(); ) {
                    BatchTask t = it.next();
                    if (isCompatible(first, t)) {
                        batch.add(t);
                        it.remove();
                    }
                }
            }
            runBatch(batch);
        }
    }

    private static boolean isCompatible(BatchTask first, BatchTask other) {
        try {
            return first.onIsCompatibleWithTask(other);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void runBatch(List<BatchTask> batch) {
        BatchImageFilter filter = null;
        try {
            filter = batch.get(0).onCreateNewImageFilter();
            for (BatchTask task : batch) {
                runTask(task, filter);
            }
        } catch (Throwable t) {
            Log.e(TAG, "batch failed: " + t);
            for (BatchTask task : batch) {
                complete(task, BatchTask.STATUS_RENDER_FAILED, null);
            }
        } finally {
            if (filter != null) {
                filter.onRelease();
            }
        }
    }

    private void runTask(BatchTask task, BatchImageFilter filter) {
        if (task.mCancelled) {
            complete(task, BatchTask.STATUS_CANCEL, null);
            return;
        }
        int status = task.onInit();
        if (status != 0) {
            complete(task, status, null);
            return;
        }
        long[] pts = new long[1];
        Bitmap frame = decode(task, pts);
        if (frame == null) {
            complete(task, BatchTask.STATUS_DECODE_FAILED, null);
            return;
        }
        Bitmap drawn;
        try {
            filter.onInit(task);
            drawn = filter.onDraw(task, frame, pts[0]);
        } catch (RuntimeException e) {
            Log.e(TAG, "draw failed: " + e);
            complete(task, BatchTask.STATUS_RENDER_FAILED, null);
            return;
        }
        if (task.mCancelled) {
            complete(task, BatchTask.STATUS_CANCEL, null);
            return;
        }
        int w = task.targetWidth > 0 ? task.targetWidth : drawn.getWidth();
        int h = task.targetHeight > 0 ? task.targetHeight : drawn.getHeight();
        Bitmap out = (w == drawn.getWidth() && h == drawn.getHeight()) ? drawn : scale(drawn, w, h);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean png = "png".equalsIgnoreCase(task.targetFormat);
        if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, bos) || bos.size() == 0) {
            complete(task, BatchTask.STATUS_ENCODE_FAILED, null);
            return;
        }
        complete(task, 0, bos.toByteArray());
    }

    /**
     * An image is decoded whole; for a video the frame at getPos() of its duration is taken.
     */
    private Bitmap decode(BatchTask task, long[] ptsOut) {
        String input = task.getInput();
        Bitmap bitmap = BitmapFactory.decodeFile(input);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMs = duration == null ? 0 : Long.parseLong(duration);
            long ptsUs = (long) (durationMs * 1000L * task.getPos());
            ptsOut[0] = ptsUs;
            return retriever.getFrameAtTime(ptsUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Log.e(TAG, "decode failed: " + input + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Nearest-neighbour scaling to w x h.
     */
    private static Bitmap scale(Bitmap in, int w, int h) {
        int iw = in.getWidth();
        int ih = in.getHeight();
        int[] src = new int[iw * ih];
        in.getPixels(src, 0, iw, 0, 0, iw, ih);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = (int) ((long) y * ih / h);
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[sy * iw + (int) ((long) x * iw / w)];
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(dst, 0, w, 0, 0, w, h);
        return out;
    }

    private void complete(BatchTask task, int status, byte[] buf) {
        synchronized (mQueue) {
            if (task.mDone) {
                return;
            }
            task.mDone = true;
        }
        try {
            task.onTaskComplete(status, buf);
        } catch (RuntimeException e) {
            // The task could not take its result (e.g. writing the output failed).
            Log.e(TAG, "task completion failed: " + e);
            if (status == 0) {
                task.onTaskComplete(BatchTask.STATUS_WRITE_FAILED, null);
            }
        }
    }
}
