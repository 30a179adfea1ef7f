// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Loads the renderer's source on a loader thread: a local still must have
// a readable header (a small picture of it is kept for the view), a local video a readable MP4 header
// whose duration opens the player; the listener hears the result on the main thread.
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a source on one daemon thread and reports the result on the main looper. start bumps a
 * generation count, stores the source, clears the preview and closes the player, then queues load;
 * a posted result is dropped if start or release has run since. load reads the path by reflection
 * from a field named path. Remote or relative paths pass without checks, and a video of that kind
 * opens with duration 0. A local still gets a preview halved until its longest side is at most
 * 2048. After release the executor is shut down, so a later start is rejected.
 */
public class SourceManager {

    public static final int ERROR_MISSING = 101;
    public static final int ERROR_UNREADABLE = 102;
    public static final int ERROR_UNSUPPORTED = 103;

    private static final int PREVIEW_MAX_SIDE = 2048;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "render-source-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final PlayerDelegate mPlayerDelegate;
    private final Runnable mOnFrameReady;
    private OnLoadSourceListener mOnLoadSourceListener;
    private volatile ISource mCurrentSource;
    private volatile Bitmap mPreview;
    private int mGeneration;

    public SourceManager(PlayerDelegate playerDelegate, Runnable onFrameReady) {
        mPlayerDelegate = playerDelegate;
        mOnFrameReady = onFrameReady;
    }

    public void setOnLoadSourceListener(OnLoadSourceListener listener) {
        mOnLoadSourceListener = listener;
    }

    public ISource getCurrentSource() {
        return mCurrentSource;
    }

    /**
     * A small picture of the current still, or null for videos and before loading.
     */
    public Bitmap getPreview() {
        return mPreview;
    }

    public void start(final ISource source) {
        final int generation = ++mGeneration;
        mCurrentSource = source;
        mPreview = null;
        mPlayerDelegate.closeVideo();
        mLoader.execute(() -> {
            final LoadResult result = load(source);
            mMainHandler.post(() -> {
                if (generation != mGeneration) {
                    return;
                }
                OnLoadSourceListener listener = mOnLoadSourceListener;
                if (result.error != 0) {
                    if (listener != null) {
                        listener.loadSourceError(new SourceException(result.error, source));
                    }
                    return;
                }
                mPreview = result.preview;
                if (result.durationMs >= 0) {
                    mPlayerDelegate.openVideo(result.durationMs);
                }
                if (listener != null) {
                    listener.loadSourceFinish(source);
                }
                if (mOnFrameReady != null) {
                    mOnFrameReady.run();
                }
            });
        });
    }

    public void release() {
        ++mGeneration;
        mCurrentSource = null;
        mPreview = null;
        mLoader.shutdownNow();
    }

    private static final class LoadResult {
        int error;
        long durationMs = -1;
        Bitmap preview;
    }

    private static LoadResult load(ISource source) {
        LoadResult result = new LoadResult();
        String path = source == null ? null : pathOf(source);
        if (source == null || path == null || source.getType() == null) {
            result.error = ERROR_UNSUPPORTED;
            return result;
        }
        boolean remote = path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("rtmp://") || path.startsWith("rtsp://");
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = remote || !path.startsWith("/") ? null : new File(path);
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            if (file == null) {
                return result;
            }
            if (!file.isFile()) {
                result.error = ERROR_MISSING;
                return result;
            }
            int[] size = SourceProbe.probeImageSize(file);
            if (size == null) {
                result.error = ERROR_UNREADABLE;
                return result;
            }
            result.preview = decodePreview(file, size);
        } else {
            if (file == null) {
                result.durationMs = 0;
                return result;
            }
            if (!file.isFile()) {
                result.error = ERROR_MISSING;
                return result;
            }
            long duration = SourceProbe.probeVideoDurationMs(file);
            if (duration < 0) {
                result.error = ERROR_UNREADABLE;
                return result;
            }
            result.durationMs = duration;
        }
        return result;
    }

    private static Bitmap decodePreview(File file, int[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (Math.max(size[0], size[1]) / sample > PREVIEW_MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    /**
     * The sources keep their location in a field named "path" (see arutils' ImageSource and
     * VideoSource); the interface has no getter for it.
     */
    private static String pathOf(ISource source) {
        for (Class<?> type = source.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("path");
                field.setAccessible(true);
                Object value = field.get(source);
                return value == null ? null : value.toString();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
