/*
 * One Insta360PanoRenderer is created on the first onInit and kept across tasks until onRelease
 * destroys it. Each onInit replaces the model and strategy and adds any sticker from the next
 * BatchTaskImp. onDraw does the pixel work on the CPU: it reads the task's viewport geometry and
 * the per-frame post matrix, copies the frame into an int array and fills an output of the FBO
 * size. For planar request types, a non-identity pre·post rotation routes viewport pixels through
 * sampleRotated; otherwise they are scaled by nearest neighbour.
 */
package com.melsatra.insta360.export.services;

import android.graphics.Bitmap;
import android.util.Log;

import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.math.Matrix4;

/**
 * Render step of one batch of BatchTaskImp jobs. For each job it builds the renderer's model,
 * strategy and sticker from the request, then draws the decoded frame into an image of the crop
 * (FBO) size: the request's viewport (width x height) placed at the viewport offset, the rest filled
 * with the request's colour. Planar (equirectangular) outputs are turned by the pre matrix and the
 * frame's post matrix (gyro stabilisation of a video frame); other projections are scaled.
 */
class BatchImageFilterProcessor extends BatchImageFilter {
    private static final String TAG = "BatchImageFilterProc";
    private static final String STICKER_NAME = "export_sticker";

    private Insta360PanoRenderer mRenderer;
    private RenderModel mRenderModel;
    private IRenderEffectStrategy mStrategy;

    BatchImageFilterProcessor() {
    }

    @Override
    public void onInit(BatchTask task) {
        BatchTaskImp imp = (BatchTaskImp) task;
        if (mRenderer == null) {
            mRenderer = new Insta360PanoRenderer(imp.getContext());
        }
        mStrategy = imp.createRenderEffectStrategy();
        mRenderModel = imp.createRenderModel(mRenderer);
        // Only a PlanarRenderModel takes a pre matrix; other models are left without one.
        if (mRenderModel instanceof PlanarRenderModel && imp.getPreMatrix() != null) {
            ((PlanarRenderModel) mRenderModel).setPreMatrix(imp.getPreMatrix());
        }
        ISticker sticker = imp.createSticker(mRenderer.getId());
        if (sticker != null) {
            mRenderModel.getStickerManager().addSticker(STICKER_NAME, sticker);
        }
        Log.i(TAG, "model " + mRenderModel.getClass().getSimpleName() + ", strategy " + mStrategy.getClass().getSimpleName());
    }

    @Override
    public Bitmap onDraw(BatchTask task, Bitmap frame, long ptsUs) {
        BatchTaskImp imp = (BatchTaskImp) task;
        Request request = imp.getRequest();
        // Fetched per presentation time so a video's stabilisation follows each frame; null leaves
        // the model's post matrix as it was.
        Matrix4 post = imp.getPostMatrix(ptsUs);
        if (mRenderModel instanceof PlanarRenderModel && post != null) {
            ((PlanarRenderModel) mRenderModel).setPostMatrix(post);
        }

        int fboW = imp.getFboWidth();
        int fboH = imp.getFboHeight();
        int vw = imp.getViewportWidth();
        int vh = imp.getViewportHeight();
        int dx = imp.getViewportOffsetX();
        // The offset counts from the bottom edge (GL); bitmaps count from the top.
        int dy = fboH - (imp.getViewportOffsetY() + vh);

        int sw = frame.getWidth();
        int sh = frame.getHeight();
        // The whole frame is read into one int array to avoid per-pixel Bitmap calls; a 3840x1920
        // frame takes about 29 MB.
        int[] src = new int[sw * sh];
        frame.getPixels(src, 0, sw, 0, 0, sw, sh);

        double[] rotation = null;
        if (ARComposerConfig.isPlanarType(request.getType())) {
            Matrix4 m = new Matrix4();
            if (imp.getPreMatrix() != null) {
                m.multiply(imp.getPreMatrix());
            }
            if (post != null) {
                m.multiply(post);
            }
            // An identity result leaves rotation null, so such frames take the cheaper scaling
            // path below.
            if (!isIdentity(m)) {
                // clone keeps the array used by the loop apart from m's own storage.
                rotation = m.getDoubleValues().clone();
            }
        }

        int[] out = new int[fboW * fboH];
        int fill = request.getColor();
        for (int y = 0; y < fboH; y++) {
            int vy = y - dy;
            for (int x = 0; x < fboW; x++) {
                int vx = x - dx;
                if (vx < 0 || vy < 0 || vx >= vw || vy >= vh) {
                    out[y * fboW + x] = fill;
                } else if (rotation != null) {
                    out[y * fboW + x] = sampleRotated(src, sw, sh, vx, vy, vw, vh, rotation);
                } else {
                    // Nearest neighbour: the long product avoids int overflow on large sizes and
                    // min keeps the index inside the frame; with vw 1000 and sw 4000, vx 999 reads
                    // column 3996.
                    int sx = Math.min(sw - 1, (int) ((long) vx * sw / vw));
                    int sy = Math.min(sh - 1, (int) ((long) vy * sh / vh));
                    out[y * fboW + x] = src[sy * sw + sx];
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(fboW, fboH, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, fboW, 0, 0, fboW, fboH);
        return result;
    }

    @Override
    public void onRelease() {
        // After release, the next onInit builds a new renderer.
        if (mRenderer != null) {
            mRenderer.onDestroy();
            mRenderer = null;
        }
        mRenderModel = null;
        mStrategy = null;
    }

    /**
     * Equirectangular lookup: the output pixel's direction, turned by the (column-major) matrix,
     * gives the source pixel.
     */
    private static int sampleRotated(int[] src, int sw, int sh, int vx, int vy, int vw, int vh, double[] m) {
        // Pixel centres map to longitude -π..π from left to right and latitude π/2..-π/2 from top
        // to bottom; with vw 4, vx 0 gives lon -0.75π. The direction has y up and z at longitude
        // 0.
        double lon = ((vx + 0.5) / vw) * 2 * Math.PI - Math.PI;
        double lat = Math.PI / 2 - ((vy + 0.5) / vh) * Math.PI;
        double cx = Math.cos(lat) * Math.sin(lon);
        double cy = Math.sin(lat);
        double cz = Math.cos(lat) * Math.cos(lon);
        // Column-major: the entry at row r, column c sits at m[c * 4 + r]; only the 3x3 rotation
        // part is applied and translation is ignored.
        double rx = m[0] * cx + m[4] * cy + m[8] * cz;
        double ry = m[1] * cx + m[5] * cy + m[9] * cz;
        double rz = m[2] * cx + m[6] * cy + m[10] * cz;
        double len = Math.sqrt(rx * rx + ry * ry + rz * rz);
        // A zero vector has no direction, so the first source pixel is returned.
        if (len == 0) {
            return src[0];
        }
        double sLon = Math.atan2(rx, rz);
        // Clamping keeps rounding beyond ±1 from turning asin into NaN.
        double sLat = Math.asin(Math.max(-1, Math.min(1, ry / len)));
        int sx = (int) ((sLon + Math.PI) / (2 * Math.PI) * sw);
        int sy = (int) ((Math.PI / 2 - sLat) / Math.PI * sh);
        // sLon = π maps to sx = sw, so both indices are clamped into the frame.
        sx = Math.max(0, Math.min(sw - 1, sx));
        sy = Math.max(0, Math.min(sh - 1, sy));
        return src[sy * sw + sx];
    }

    private static boolean isIdentity(Matrix4 matrix) {
        double[] v = matrix.getDoubleValues();
        for (int i = 0; i < 16; i++) {
            // i % 5 == 0 marks the diagonal indices 0, 5, 10 and 15; each entry may differ from
            // identity by at most 1e-6.
            double expected = (i % 5 == 0) ? 1 : 0;
            if (Math.abs(v[i] - expected) > 1e-6) {
                return false;
            }
        }
        return true;
    }
}
