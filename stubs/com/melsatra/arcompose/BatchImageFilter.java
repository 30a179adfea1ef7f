// Stand-in for the maker's native batch image composer (libarcompose): the per-batch drawing step.
package com.melsatra.arcompose;

import android.graphics.Bitmap;

/**
 * Drawing step shared by the tasks of one batch: created by the batch's first task, initialised
 * for each task, asked to draw each decoded frame, released when the batch ends.
 */
public abstract class BatchImageFilter {

    /**
     * Called once per task before its frame is drawn.
     */
    public abstract void onInit(BatchTask task);

    /**
     * Draws the decoded frame (taken at ptsUs for a video, 0 for an image) and returns the image
     * to encode.
     */
    public abstract Bitmap onDraw(BatchTask task, Bitmap frame, long ptsUs);

    /**
     * Called once when the batch ends.
     */
    public abstract void onRelease();
}
