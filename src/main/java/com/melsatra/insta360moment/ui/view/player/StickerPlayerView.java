/*
 * Shows a panorama with stickers placed by hand or on detected faces, and keeps each sticker in
 * two forms: a spherical one on the main view and a planar twin on a thumbnail layer, which is
 * also what gets exported. mStickerMaps links each spherical sticker to its planar twin, resource
 * id and face flag. The touch-area callbacks copy center, angle and rotation changes from the
 * spherical sticker to its twin. Face placement takes a license, runs detection, then queues
 * per-face geometry on the renderer, and results return through IStickerPlayerViewListener. The
 * gesture trace matrix is mirrored onto the planar model, and export resets it to identity,
 * renders at source size and writes metadata.
 */
package com.melsatra.insta360moment.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.PlanarStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;
import com.megvii.facepp.sdk.Facepp;
import com.megvii.landmark.FaceDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class StickerPlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(StickerPlayerView.class);

    /**
     * attachSticker removes any sticker already stored under a name before adding the new one, so
     * a name repeated within the same millisecond replaces the earlier sticker in both managers.
     */
    private static final String STICKER_NAME = "sticker_name";
    /**
     * doFaceDetect keeps only faces whose confidence is strictly above this value, while
     * calculateFaceRect skips only faces strictly below it.
     */
    private static final float FACE_CONFIDENCE_LIMIT = 0.0F;

    /**
     * Created by getFaceDetectLicense on each tryFaceDetect run; released and set to null in
     * onDestroy.
     */
    private FaceDetector mFaceDetector;

    /**
     * Image size reported by the detector; calculateFaceRect divides face rect pixels by these to
     * get 0..1 texture coordinates.
     */
    private int mFaceWidth;
    private int mFaceHeight;
    /**
     * Stays null until a detection returns a non-null array; after that, attachStickerByFace
     * reuses it instead of detecting again.
     */
    private List<Facepp.Face> mFaces;

    /**
     * Built in getRenderModel; it holds the planar twins, is drawn in the thumbnail layer and is
     * the model that export renders.
     */
    private PlanarRenderModel mPlanarRenderModel;

    private IStickerPlayerViewListener mStickerPlayerViewListener;
    /**
     * The selected sticker. attachSticker(int) and onAreaTouch set it, while onDown and
     * removeSticker clear it; the single-sticker edit methods do nothing while it is null.
     */
    private SphericalStickerModel mSphericalSticker;
    /**
     * Kept so that the asynchronous detect and license callbacks can pass the requested ids on and
     * attach them.
     */
    private List<Integer> mResIdListForStickerAtFace;
    /**
     * Each spherical sticker from attachSticker is stored here, so the lookups in the edit methods
     * and touch callbacks find an entry for any sticker made by this class.
     */
    private HashMap<SphericalStickerModel, PlanarStickerRes> mStickerMaps = new HashMap<>();
    /**
     * Stops tryFaceDetect from starting a second run; cleared when detection reports or the
     * license fails.
     */
    private boolean isFaceDetecting = false;
    /**
     * Grows by one for each sticker attached or touched, so the latest one gets the highest
     * z-index on both models.
     */
    private int mZIndex = 0;

    public StickerPlayerView(Context context) {
        super(context);
    }

    public StickerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The detector is released and cleared before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
        super.onDestroy();
    }

    /**
     * The cast depends on getRenderScreen having built a ThumbnailScreen, and on getRenderModel
     * having already created mPlanarRenderModel.
     */
    @Override
    protected void applySecondaryRenderModel() {
        // Show the planar model in the thumbnail layer
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(true);
    }

    /**
     * Creates the planar model as a side effect before the base builds the main model. It is a
     * ShaderPlanarStitchModel when the source reports an offset, otherwise a PlanarModel; a null
     * source also gives a PlanarModel.
     */
    @Override
    protected RenderModel getRenderModel(String uuid) {
        ISource source = SourceFactory.create(AirApplication.getInstance(), mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(uuid);
        } else {
            mPlanarRenderModel = new PlanarModel(uuid);
        }
        return super.getRenderModel(uuid);
    }

    @Override
    protected BaseScreen getRenderScreen(String uuid) {
        // Thumbnail layer for the planar model
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight) {
                // Sized from width alone, so the layer always has a 2:1 shape. For example, a
                // 1080-wide viewport gives a 540 by 270 layer at the origin, using integer
                // division.
                return new BaseScreen.RenderLayer(0, 0, viewPortWidth / 2, viewPortWidth / 4);
            }
        });
        return screen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Little-star view with its limits narrowed: field of view starts at 100 and stays between
        // 80 and 148, distance starts at 650 and stays between 600 and 750, and the X degree is
        // zero.
        return new LittleStarStrategy() {
            @Override
            protected void initParams() {
                super.initParams();
                mNormalFov = 100.0;
                mNormalMinFov = 80.0;
                mNormalMaxFov = 148.0;
                mNormalDistance = 650;
                mNormalMinDistance = 600;
                mNormalMaxDistance = 750;
                mDegreeX = 0f;
            }
        };
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        super.setLogoEnabled(enabled);

        // The logo goes on the planar model, so it appears in the thumbnail and in the export; it
        // is removed only if one is present.
        if (enabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), AirApplication.getInstance(),
                    needSpherical(), mRenderer.getId(), mPlanarRenderModel, mUrl);
        } else {
            if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
                ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
            }
        }
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = super.createGestureController();
        // Trace mode is off and zoom is on. Every gesture change copies the trace matrix to the
        // planar model and reports the selected sticker's new screen rect.
        controller.setTraceMode(false);
        controller.setZoomEnabled(true);
        controller.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                Matrix4 matrix = mGestureController.getTraceMatrix();
                // Apply the same matrix to the model plane to display it as a thumbnail
                mPlanarRenderModel.setPreMatrix(matrix);
                if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                    mStickerPlayerViewListener.onStickerChangedForUserGesture(calculateStickerRect(mSphericalSticker));
                }
            }
        });
        controller.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch-down clears the selection first; a touch that lands on a sticker can
                // select it again through onAreaTouch.
                mSphericalSticker = null;
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onGestureDown();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return controller;
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
    }

    public void attachSticker(int resId) {
        // Places a manual sticker with angle 20 and rotation 0. The world direction (0, 0.435,
        // -0.9) is turned into sphere object space so that the sticker starts at the same spot
        // relative to the current view.
        mSphericalSticker = attachSticker(resId, 20f, 0f, worldCoordToObjectPosition(new Vector3(0, 0.435, -0.9).clone()), false);
        mSphericalSticker.setSelected();
        // The queued runnable hops to the UI thread to report the new sticker's rect; it is
        // skipped if the activity is gone or finishing.
        mRenderer.getRenderModel().internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSphericalSticker != null && mStickerPlayerViewListener != null) {
                                mStickerPlayerViewListener.onStickerRectCalculated(calculateStickerRect(mSphericalSticker));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The first call starts detection. Later calls reuse the cached faces, reporting the count at
     * once and then attaching.
     */
    public void attachStickerByFace(List<Integer> resIdList) {
        mResIdListForStickerAtFace = resIdList;
        if (mFaces == null) {
            tryFaceDetect();
        } else {
            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
            }

            if (mResIdListForStickerAtFace != null) {
                doAttachStickerByFace(mResIdListForStickerAtFace);
            }
        }
    }

    /**
     * resIdList must not be empty when there are faces, because the loop below grows only by the
     * size of that list.
     */
    private void doAttachStickerByFace(List<Integer> resIdList) {
        if (mFaces.size() == 0) {
            return;
        }

        // Appends shuffled copies until there is at least one icon per face. For example, 3 faces
        // and 2 ids give 4 entries, and only the first 3 are used.
        List<Integer> randomIconList = new ArrayList<>();
        while (randomIconList.size() < mFaces.size()) {
            List<Integer> temp = new ArrayList<>(resIdList);
            Collections.shuffle(temp);
            randomIconList.addAll(temp);
        }

        // If any face sticker exists, the existing ones are retextured instead of new ones being
        // attached, so a repeat call swaps icons without adding duplicates.
        boolean hasFaceSticker = false;
        for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
            if (entry.getValue().isFaceAttach) {
                hasFaceSticker = true;
                break;
            }
        }

        if (hasFaceSticker) {
            int i = 0;
            // Icons are handed out in map iteration order. Both the spherical and the planar
            // texture change, so the thumbnail and the export match the main view.
            for (Iterator<Map.Entry<SphericalStickerModel, PlanarStickerRes>> it = mStickerMaps.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = it.next();
                if (entry.getValue().isFaceAttach) {
                    int iconRes = randomIconList.get(i);
                    entry.getKey().updateTexture(AirApplication.getInstance(), iconRes);
                    entry.getValue().mPlanarStickerModel.updateTexture(AirApplication.getInstance(), iconRes);
                    i++;
                }
            }
        } else {
            // Adds one sticker per face; calculateFaceRect queues the actual attach on the
            // renderer.
            for (int i = 0; i < mFaces.size(); i++) {
                calculateFaceRect(randomIconList.get(i), mFaceWidth, mFaceHeight, mFaces.get(i));
            }
        }
    }

    /**
     * Face stickers arrive with a world-space center, which is converted here in place and
     * normalized; the manual caller passes a center that is already converted. Both twins share
     * the name, resId, angle, center, rotation and current z-index. Only the spherical one is
     * limited to 5–55 degrees and registered as a touch area, and the planar one takes the current
     * trace matrix so that it lines up with the thumbnail.
     */
    private SphericalStickerModel attachSticker(int resId, float angle, float rotation, Vector3 rotationCenter, boolean isFaceAttach) {
        if (isFaceAttach) {
            worldCoordToObjectPosition(rotationCenter);
            rotationCenter.normalize();
        }

        String name = generateStickerName();

        SphericalStickerModel sphericalSticker = (SphericalStickerModel) StickerFactory.createSphericalSticker(
                AirApplication.getInstance(), mRenderer.getId(), resId, angle, rotationCenter, rotation, 1f, false);
        sphericalSticker.setZIndex(mZIndex);
        sphericalSticker.setMinAngle(5);
        sphericalSticker.setMaxAngle(55);
        mRenderer.getRenderModel().getStickerManager().removeSticker(name);
        mRenderer.getRenderModel().getStickerManager().addSticker(name, sphericalSticker);
        mGestureController.registerTouchArea(sphericalSticker);

        PlanarStickerModel planarSticker = (PlanarStickerModel) StickerFactory.createPlanarSticker(
                AirApplication.getInstance(), mRenderer.getId(), resId, angle, rotationCenter, rotation, 1f, false);
        planarSticker.setZIndex(mZIndex);
        Matrix4 matrix = mGestureController.getTraceMatrix();
        planarSticker.setPreMatrix(matrix);
        mPlanarRenderModel.getStickerManager().removeSticker(name);
        mPlanarRenderModel.getStickerManager().addSticker(name, planarSticker);

        mStickerMaps.put(sphericalSticker, new PlanarStickerRes(planarSticker, resId, isFaceAttach));

        sphericalSticker.setOnTouchAreaListener(mOnTouchAreaListener);

        mZIndex++;

        return sphericalSticker;
    }

    /**
     * Skips faces below the threshold and does nothing until a renderer exists; the geometry runs
     * inside the renderer's task queue.
     */
    public void calculateFaceRect(final int resId, int width, int height, Facepp.Face face) {
        if (face.confidence < FACE_CONFIDENCE_LIMIT) return;
        if (mRenderer == null) return;

        mRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // Converts pixels to 0..1 texture coordinates. For example, with width 4000 and
                // height 4000, left 1000, right 1400, top 800 and bottom 1300 give x0 0.25, x1
                // 0.35, y0 0.2, y1 0.325, and a center of 0.3, 0.2625.
                float x0 = face.rect.left * 1.0f / width;
                float y0 = face.rect.top * 1.0f / height;
                float x1 = face.rect.right * 1.0f / width;
                float y1 = face.rect.bottom * 1.0f / height;
                float cx = (face.rect.left + face.rect.right) / 2.0f / width;
                float cy = (face.rect.top + face.rect.bottom) / 2.0f / height;

                // Moves the center a fifth of the face height toward the top of the head along the
                // roll. In the example, marginTop is 0.025, and roll 0 moves cy from 0.2625 to
                // 0.2375.
                float marginTop = (y1 - y0) / 5;
                cx -= (float) Math.sin(face.roll) * marginTop;
                cy -= (float) Math.cos(face.roll) * marginTop;

                // Mapping the corners to 3D needs the main render model to be a
                // SphericalRenderModel.
                Vector3 v0 = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(x0, y0);
                Vector3 v1 = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(x0, y1);
                Vector3 v2 = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(x1, y0);
                Vector3 v3 = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(x1, y1);
                Vector3 v4 = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(cx, cy);
                // Takes half of each 3D diagonal; the larger one sets the sticker size.
                float len = (float) Math.sqrt(
                        Math.pow(v0.x - v3.x, 2) + Math.pow(v0.y - v3.y, 2) + Math.pow(v0.z - v3.z, 2)
                ) / 2;
                float len1 = (float) Math.sqrt(
                        Math.pow(v1.x - v2.x, 2) + Math.pow(v1.y - v2.y, 2) + Math.pow(v1.z - v2.z, 2)
                ) / 2;
                sLogger.d("radius1:" + len + " radius2:" + len1);
                // The ratio inside asin must stay at most 1 to give a number. For example, a
                // half-diagonal of 100 gives asin(0.125), about 7.18 degrees, and 1.3 times that
                // is about 9.33.
                float angle = (float) Math.toDegrees(Math.asin(Math.max(len, len1) / 800));
                angle *= 1.3F;

                // The negated roll is wrapped into 0–360; for example, a roll of 0.5 rad gives
                // 331.35. The center goes to world space here, and attachSticker turns it back
                // into object space.
                attachSticker(resId, angle, (float) (Math.toDegrees(-face.roll) + 360) % 360, objectPositionToWorldCoord(v4), true);
            }
        });
    }

    private String generateStickerName() {
        return STICKER_NAME + System.currentTimeMillis();
    }

    public boolean hasCurrentSticker() {
        return mSphericalSticker != null;
    }

    /**
     * Flips the current mirror state on both twins so that the thumbnail and the export match.
     */
    public void setStickerHorizontalMirror() {
        if (mSphericalSticker != null) {
            boolean isMirroring = mSphericalSticker.isHorizontalMirrorImage();

            if (!isMirroring) {
                isMirroring = true;
            } else {
                isMirroring = false;
            }

            mSphericalSticker.setHorizontalMirrorImage(isMirroring);
            PlanarStickerRes res = mStickerMaps.get(mSphericalSticker);
            res.mPlanarStickerModel.setHorizontalMirrorImage(isMirroring);
        }
    }

    /**
     * Only the spherical sticker is changed directly here, unlike mirror and replace, which update
     * the planar twin as well.
     */
    public void setStickerAngle(int angle) {
        if (mSphericalSticker != null) {
            mSphericalSticker.setAngleAndUpdate(angle);
        }
    }

    public void setStickerRotation(int rotation) {
        if (mSphericalSticker != null) {
            mSphericalSticker.setRotationAndUpdate(rotation);
        }
    }

    /**
     * Stores the new id so that getStickerResList reports the replacement.
     */
    public void replaceSticker(int resId) {
        if (mSphericalSticker != null) {
            mSphericalSticker.updateTexture(AirApplication.getInstance(), resId);

            PlanarStickerRes res = mStickerMaps.get(mSphericalSticker);
            res.mPlanarStickerModel.updateTexture(AirApplication.getInstance(), resId);
            res.mResId = resId;
        }
    }

    /**
     * Removes the selected sticker from both models, from the touch areas and from the map, and
     * detaches its listener so it gives no more callbacks.
     */
    public void removeSticker() {
        if (mSphericalSticker != null) {
            mRenderer.getRenderModel().removeChild(mSphericalSticker);
            mGestureController.unregisterTouchArea(mSphericalSticker);

            PlanarStickerRes res = mStickerMaps.get(mSphericalSticker);
            mPlanarRenderModel.removeChild(res.mPlanarStickerModel);
            mStickerMaps.remove(mSphericalSticker);
            mSphericalSticker.setOnTouchAreaListener(null);
            mSphericalSticker = null;
        }
    }

    public int getStickerRotation() {
        // Truncated to int, for example 331.35 becomes 331; with no selection it returns 0.
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getRotation();
    }

    public int getStickerAngle() {
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getAngle();
    }

    public boolean isHasSticker() {
        return mStickerMaps.size() > 0;
    }

    /**
     * Returns null rather than an empty list when there are no stickers. The order follows map
     * iteration, which is the same across the three list getters while the map is unchanged.
     */
    public List<Double> getAngleList() {
        List<Double> angleList = null;
        if (mStickerMaps.size() > 0) {
            angleList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                angleList.add(Double.valueOf(entry.getKey().getAngle()));
            }
        }
        return angleList;
    }

    public List<Boolean> getMirrorList() {
        List<Boolean> mirrorList = null;
        if (mStickerMaps.size() > 0) {
            mirrorList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                mirrorList.add(entry.getKey().isHorizontalMirrorImage());
            }
        }
        return mirrorList;
    }

    public List<Integer> getStickerResList() {
        List<Integer> resList = null;
        if (mStickerMaps.size() > 0) {
            resList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                resList.add(entry.getValue().mResId);
            }
        }
        return resList;
    }

    /**
     * This and isManualAttach can both be true when face and manual stickers coexist.
     */
    public boolean isFaceAttach() {
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                if (entry.getValue().isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isManualAttach() {
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                if (!entry.getValue().isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the planar pre-matrix to identity so that the gesture view does not affect the
     * output, then restores it on success. It renders the planar model at the source's own width
     * and height.
     */
    public void export(final String path) {
        Matrix4 lastMatrix = mPlanarRenderModel.getPreMatrix();
        mPlanarRenderModel.setPreMatrix(new Matrix4());

        File file = new File(path);
        File parentFolder = file.getParentFile();
        // Creates missing parent folders before rendering writes the file.
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

        sLogger.d("export " + mUrl + " to " + path);

        final ISource source = SourceFactory.create(AirApplication.getInstance(), mUrl);
        mRenderer.renderAndCapture(source.getWidth(), source.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {
            }

            @Override
            public void onSuccess() {
                sLogger.d("export success");
                mPlanarRenderModel.setPreMatrix(lastMatrix);
                try {
                    // Writes panorama info, then copies camera metadata from the source into the
                    // new file, marked as "stitch" with creation and export times set to now. An
                    // IOException is only printed, and the listener still gets 0.
                    PanoInfo.writeImagePanoramaInfo(path);

                    ARObject srcARObject = ARObject.create(AirApplication.getInstance(), mUrl);
                    ARObject dstARObject = ARObject.create(AirApplication.getInstance(), path);

                    dstARObject.setFileType("stitch");
                    dstARObject.setVersion(srcARObject.getVersion());
                    dstARObject.setSerialNumber(srcARObject.getSerialNumber());
                    dstARObject.setCreationTime(System.currentTimeMillis());
                    dstARObject.setGps(srcARObject.getGps());
                    dstARObject.setIp(srcARObject.getIp());
                    dstARObject.setExportTime(System.currentTimeMillis());
                    dstARObject.setCameraType(srcARObject.getCameraType());
                    dstARObject.setFWVersion(srcARObject.getFWVersion());
                    dstARObject.commit(3);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onStickerExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                sLogger.d("export fail");
                t.printStackTrace();
                if (mStickerPlayerViewListener != null) {
                    // Failure is reported as -9999, success as 0.
                    mStickerPlayerViewListener.onStickerExported(path, -9999);
                }
            }
        });
    }

    /**
     * Returns at once while a run is active. The license request and detection start one after the
     * other, and detection does not wait for the license callback.
     */
    public void tryFaceDetect() {
        sLogger.d("try face detect");
        if (isFaceDetecting()) {
            return;
        }
        isFaceDetecting = true;
        getFaceDetectLicense();
        doFaceDetect();
    }

    private void getFaceDetectLicense() {
        sLogger.d("face detect take license");
        mFaceDetector = new FaceDetector(AirApplication.getInstance(), 20, 1, "YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET");
        mFaceDetector.takeLicense(new FaceDetector.OnLicenseCallback() {
            @Override
            public void onSuccess() {
                sLogger.d("face detect take license success");
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onFaceDetectTakeLicenseFinish(mResIdListForStickerAtFace, true);
                }
            }

            @Override
            public void onFailed() {
                sLogger.d("face detect take license fail");
                // Clears the flag so that a later tryFaceDetect can retry.
                isFaceDetecting = false;
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onFaceDetectTakeLicenseFinish(mResIdListForStickerAtFace, false);
                }
            }
        });
    }

    /**
     * Reads the image file at mUrl.
     */
    private void doFaceDetect() {
        mFaceDetector.detect(new File(mUrl), new FaceDetector.OnDetectCallback() {
            @Override
            public void result(FaceDetector.DetectState state) {
            }

            @Override
            public void detect(int width, int height, Facepp.Face[] faces) {
                // Clears the flag before any listener call, so a listener can start a new
                // detection.
                mFaceWidth = width;
                mFaceHeight = height;
                isFaceDetecting = false;
                if (faces != null) {
                    // 过滤掉低置信(过滤掉错误的脸)
                    mFaces = new ArrayList<>();
                    for (int i = 0; i < faces.length; i++) {
                        if (faces[i].confidence > FACE_CONFIDENCE_LIMIT) {
                            mFaces.add(faces[i]);
                        }
                    }
                }

                if (mStickerPlayerViewListener != null) {
                    // With a listener set, a null array and no earlier result end the callback
                    // here without attaching.
                    if (mFaces == null) {
                        return;
                    }
                    mStickerPlayerViewListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
                }

                if (mResIdListForStickerAtFace != null) {
                    doAttachStickerByFace(mResIdListForStickerAtFace);
                }

                // Logs the full unfiltered array, including faces that were dropped above.
                if (faces != null) {
                    for (Facepp.Face face : faces) {
                        sLogger.d("face detect detect roll:" + Math.toDegrees(face.roll) +
                                " pitch:" + Math.toDegrees(face.pitch) +
                                " roll:" + Math.toDegrees(face.roll) +
                                " confidence:" + face.confidence +
                                " rect:" + face.rect);
                    }
                }
            }
        });
    }

    public boolean isFaceDetecting() {
        return isFaceDetecting;
    }

    /**
     * Rotates a copy by the rotation part of the "sphere" child's model matrix; the input vector
     * is left unchanged.
     */
    private Vector3 objectPositionToWorldCoord(Vector3 position) {
        Vector3 worldPosition = position.clone();
        RenderModel model = mRenderer.getRenderModel();
        Matrix4 matrix = model.getChildByName("sphere").getModelMatrix().clone();
        matrix.rotateVector(worldPosition);
        return worldPosition;
    }

    /**
     * Changes its argument in place and returns that same instance, using the inverse of the last
     * node's matrix; a caller that must keep the original passes a clone.
     */
    private Vector3 worldCoordToObjectPosition(Vector3 worldPosition) {
        Vector3 objectPosition = worldPosition;
        RenderModel model = mRenderer.getRenderModel();
        Matrix4 matrix = model.getLastNode().getModelMatrix().clone();
        matrix.inverse().rotateVector(objectPosition);
        return objectPosition;
    }

    /**
     * Projects the sticker into a viewport the size of mPanoramaView. Width is √2/2 times the
     * distance between points 0 and 2, so a distance of 200 gives about 141; height uses points 0
     * and 1. The center is the midpoint of the bounding box of all four points. It returns null
     * without a renderer or unless exactly four points come back.
     */
    private StickerInfo calculateStickerRect(SphericalStickerModel sticker) {
        StickerInfo info;
        if (mRenderer == null) {
            info = null;
        } else {
            float angle = sticker.getRotation();

            int[] viewPort = new int[4];
            viewPort[0] = 0;
            viewPort[1] = 0;
            viewPort[2] = mPanoramaView.getMeasuredWidth();
            viewPort[3] = mPanoramaView.getMeasuredHeight();

            Stack<Vector3> screenPosStack = sticker.object3DToScreenRect(viewPort, angle);

            if (screenPosStack != null && screenPosStack.size() == 4) {
                double width = Math.sqrt(2) * 0.5 * Math.sqrt(
                        (screenPosStack.get(0).x - screenPosStack.get(2).x) * (screenPosStack.get(0).x - screenPosStack.get(2).x) +
                                (screenPosStack.get(0).y - screenPosStack.get(2).y) * (screenPosStack.get(0).y - screenPosStack.get(2).y));
                double height = Math.sqrt(2) * 0.5 * Math.sqrt(
                        (screenPosStack.get(0).x - screenPosStack.get(1).x) * (screenPosStack.get(0).x - screenPosStack.get(1).x) +
                                (screenPosStack.get(0).y - screenPosStack.get(1).y) * (screenPosStack.get(0).y - screenPosStack.get(1).y));

                double centerAverageX = (Math.max(Math.max(Math.max(screenPosStack.get(0).x, screenPosStack.get(1).x), screenPosStack.get(2).x), screenPosStack.get(3).x) +
                        Math.min(Math.min(Math.min(screenPosStack.get(0).x, screenPosStack.get(1).x), screenPosStack.get(2).x), screenPosStack.get(3).x)) / 2;
                double centerAverageY = (Math.max(Math.max(Math.max(screenPosStack.get(0).y, screenPosStack.get(1).y), screenPosStack.get(2).y), screenPosStack.get(3).y) +
                        Math.min(Math.min(Math.min(screenPosStack.get(0).y, screenPosStack.get(1).y), screenPosStack.get(2).y), screenPosStack.get(3).y)) / 2;

                info = new StickerInfo((float) centerAverageX, (float) centerAverageY, (int) width, (int) height, angle);
            } else {
                info = null;
            }
        }
        return info;
    }

    private SphericalStickerModel.OnTouchAreaListener mOnTouchAreaListener = new SphericalStickerModel.OnTouchAreaListener() {
        @Override
        public void onSelected(ITouchArea touchArea) {
            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onStickerSelected(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onAreaTouch(ITouchArea touchArea) {
            mSphericalSticker = (SphericalStickerModel) touchArea;
            mSphericalSticker.setZIndex(mZIndex);
            mRenderer.getRenderModel().getLastNode().sortChildren(mRenderer);

            PlanarStickerModel planar = mStickerMaps.get(mSphericalSticker).mPlanarStickerModel;
            planar.setZIndex(mZIndex);
            mPlanarRenderModel.getLastNode().sortChildren(mRenderer);
            mGestureController.sortTouchAreas();
            mZIndex++;
        }

        @Override
        public void onChangeRotationCenter(ITouchArea touchArea, Vector3 newRotationCenter) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotationCenter(newRotationCenter);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerCenterChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeAngle(ITouchArea touchArea, double newAngle) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setAngle(newAngle);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerAngleChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeRotation(ITouchArea touchArea, double newRotation) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotation((float) newRotation);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerRotationChanged(calculateStickerRect(mSphericalSticker));
            }
        }
    };

    public void setStickerPlayerViewListener(IStickerPlayerViewListener listener) {
        mStickerPlayerViewListener = listener;
    }

    /**
     * onFaceDetectFinish receives the count of faces above the threshold, and onStickerExported
     * receives 0 for success or -9999 for failure.
     */
    public interface IStickerPlayerViewListener {

        void onFaceDetectFinish(List<Integer> gifStickerList, int faceCount);

        void onFaceDetectTakeLicenseFinish(List<Integer> gifStickerList, boolean isSuccess);

        void onStickerRectCalculated(StickerInfo info);

        void onStickerChangedForUserGesture(StickerInfo info);

        void onStickerCenterChanged(StickerInfo info);

        void onStickerAngleChanged(StickerInfo info);

        void onStickerRotationChanged(StickerInfo info);

        void onStickerSelected(StickerInfo info);

        void onGestureDown();

        void onStickerExported(String path, int result);

    }

    /**
     * Per-sticker data kept alongside each spherical sticker: its planar twin, current resource
     * id, and whether it was placed on a face.
     */
    private static class PlanarStickerRes {

        private PlanarStickerModel mPlanarStickerModel;
        private int mResId;
        private boolean isFaceAttach;

        private PlanarStickerRes(PlanarStickerModel planarStickerModel, int resId, boolean isFaceAttach) {
            mPlanarStickerModel = planarStickerModel;
            mResId = resId;
            this.isFaceAttach = isFaceAttach;
        }

    }

    /**
     * Screen rect of a sticker in view pixels. mX and mY are the top-left corner, found with
     * integer halving; for example, width 141 and center X 300 give an mX of 230.
     */
    public class StickerInfo {
        public int mWidth;
        public int mHeight;
        public float mCenterX;
        public float mCenterY;
        public float mRotation;
        public float mX;
        public float mY;

        public StickerInfo(float centerX, float centerY, int width, int height, float rotation) {
            mCenterX = centerX;
            mCenterY = centerY;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mX = centerX - width / 2;
            mY = centerY - height / 2;
        }

        @Override
        public String toString() {
            return "StickerInfo{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mCenterX=" + mCenterX +
                    ", mCenterY=" + mCenterY +
                    ", mRotation=" + mRotation +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }
    }

}
