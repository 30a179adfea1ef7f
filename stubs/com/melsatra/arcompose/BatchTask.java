// Stand-in for the maker's native batch image composer (libarcompose): one image job that
// BatchComposer runs. Plain Java on android.graphics; no native code.
package com.melsatra.arcompose;

/**
 * One image job of the composer. The composer calls {@link #onInit()}, decodes the input (the frame
 * at {@link #getPos()} of a video), lets the batch's {@link BatchImageFilter} draw it, scales the
 * result to targetWidth x targetHeight, encodes it as {@link #targetFormat} and hands the bytes to
 * {@link #onTaskComplete(int, byte[])}.
 */
public abstract class BatchTask {
    /** Status given to onTaskComplete when the task was cancelled. */
    public static final int STATUS_CANCEL = -231;
    /** The input could not be decoded. */
    public static final int STATUS_DECODE_FAILED = -201;
    /** The output could not be encoded. */
    public static final int STATUS_ENCODE_FAILED = -202;
    /** The filter failed while drawing. */
    public static final int STATUS_RENDER_FAILED = -203;
    /** The task's completion handler failed to take the image. */
    public static final int STATUS_WRITE_FAILED = -204;

    public int targetWidth;
    public int targetHeight;
    /** "png" gives a PNG, anything else a JPEG. */
    public String targetFormat = "jpg";

    private final String mInput;
    private float mPos;
    volatile boolean mCancelled;
    volatile boolean mDone;

    public BatchTask(String input) {
        mInput = input;
    }

    public String getInput() {
        return mInput;
    }

    /**
     * Position of the frame to take from a video input, as a fraction of its duration (0..1).
     */
    public void setPos(float pos) {
        mPos = pos;
    }

    public float getPos() {
        return mPos;
    }

    /**
     * Tasks that are compatible with the first task of a batch share its image filter.
     */
    public abstract boolean onIsCompatibleWithTask(BatchTask task);

    /**
     * status 0: outImgBuf holds the encoded image; -231: cancelled; other: failed.
     */
    public abstract void onTaskComplete(int status, byte[] outImgBuf);

    public abstract BatchImageFilter onCreateNewImageFilter();

    /**
     * Sets targetWidth/targetHeight/targetFormat; a non-zero result fails the task with it.
     */
    public abstract int onInit();
}
