/*
 * The MediaMetadataRetriever is opened lazily on first use and then kept, so several screenshots
 * of one video share one open source until release closes it; a later call then opens a fresh one.
 * A failed open stores nothing, so each later call retries it and returns -1 for as long as it
 * keeps failing.
 */
package com.melsatra.insta360.arutils.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Grabs frames of a video (local path or http url) as JPEG files.
 */
public class VideoInfoParser {

    private static final String TAG = "VideoInfoParser";

    private final String url;
    private MediaMetadataRetriever retriever;

    public VideoInfoParser(String url) {
        this.url = url;
    }

    private MediaMetadataRetriever retriever() {
        if (retriever == null) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                // http and https URLs, in any letter case, use the headers overload with no
                // headers; anything else is treated as a local path.
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    r.setDataSource(url, new HashMap<String, String>());
                } else {
                    r.setDataSource(url);
                }
                retriever = r;
            } catch (RuntimeException e) {
                Insta360Log.e(TAG, "can't open " + url + ": " + e);
                release(r);
            }
        }
        return retriever;
    }

    /**
     * Writes the key frame nearest to timeMs into outJpegPath.
     *
     * @return 0 when the picture was written, -1 when the video cannot be opened, -2 when there is
     * no frame at that time, -3 when the picture cannot be written
     */
    public int screenShotAt(long timeMs, String outJpegPath) {
        MediaMetadataRetriever r = retriever();
        if (r == null) {
            return -1;
        }
        Bitmap frame;
        try {
            // Milliseconds become the microseconds the retriever expects (1500 ms is 1500000 us);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest that time, not the exact frame.
            frame = r.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Insta360Log.e(TAG, "frame grab failed: " + e);
            frame = null;
        }
        if (frame == null) {
            Insta360Log.w(TAG, "no frame at " + timeMs + "ms in " + url);
            return -2;
        }
        File out = new File(outJpegPath);
        // A bare file name has no parent; if the folder cannot be made, the stream fails to open
        // and the call returns -3.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                return -3;
            }
        } catch (IOException e) {
            Insta360Log.e(TAG, "can't write " + outJpegPath + ": " + e);
            return -3;
        } finally {
            // Runs on every path after a frame was obtained, including both -3 returns.
            frame.recycle();
        }
        return 0;
    }

    public void release() {
        if (retriever != null) {
            release(retriever);
            retriever = null;
        }
    }

    private static void release(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (IOException | RuntimeException e) {
            Insta360Log.w(TAG, "release failed: " + e);
        }
    }
}
