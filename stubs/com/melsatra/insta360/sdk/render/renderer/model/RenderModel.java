// Stand-in for the renderer SDK's RenderModel (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). The model is a Rajawali Object3D holding a chain of transform layers:
// layer 0 turns with gestures and head tracking, layer 1 carries the gyro (auto level) matrix,
// layer 2 the manual level matrix, and the innermost node holds the mesh and the stickers.
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class RenderModel extends Object3D {

    public static final int LAYER_GESTURE = 0;
    public static final int LAYER_GYRO = 1;
    public static final int LAYER_MANUAL = 2;

    private final List<Object3D> mLayers = new ArrayList<>();
    private final RenderNode mLastNode;
    private final Camera mCamera = new Camera();
    private final StickerManager mStickerManager;
    private final ConcurrentLinkedQueue<Runnable> mPendingTasks = new ConcurrentLinkedQueue<>();
    private Matrix4 mGyroMatrix = new Matrix4();
    private Matrix4 mManualMatrix = new Matrix4();

    public RenderModel(String id) {
        super(id);
        Object3D parent = this;
        String[] names = {"gesture", "gyro", "manual"};
        for (String name : names) {
            Object3D layer = new Object3D(name);
            parent.addChild(layer);
            mLayers.add(layer);
            parent = layer;
        }
        mLastNode = new RenderNode(getMeshName());
        parent.addChild(mLastNode);
        mStickerManager = new StickerManager(this);
        mCamera.setFieldOfView(getDefaultFov());
        mCamera.setZ(0);
    }

    /**
     * Name of the mesh node ("sphere" for spherical models, "plane" for flat ones).
     */
    protected abstract String getMeshName();

    protected double getDefaultFov() {
        return 90;
    }

    public Object3D getLayerAt(int index) {
        return mLayers.get(index);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public RenderNode getLastNode() {
        return mLastNode;
    }

    public StickerManager getStickerManager() {
        return mStickerManager;
    }

    /**
     * Two models are interchangeable when they are of the same class: the renderer then keeps the
     * current one and only swaps the source.
     */
    public boolean typeEquals(RenderModel other) {
        return other != null && other.getClass() == getClass();
    }

    /**
     * Queues work that must run on the render thread before the next frame of this model.
     */
    public void internalOfferTask(Object tag, Runnable task) {
        mPendingTasks.add(task);
    }

    /**
     * Runs the queued tasks; the renderer calls it on its render thread for every frame.
     */
    public void runPendingTasks() {
        Runnable task;
        while ((task = mPendingTasks.poll()) != null) {
            task.run();
        }
    }

    public void setGyroMatrix(Matrix4 matrix) {
        mGyroMatrix = matrix == null ? new Matrix4() : matrix.clone();
        getLayerAt(LAYER_GYRO).setRotation(mGyroMatrix);
    }

    public Matrix4 getGyroMatrix() {
        return mGyroMatrix.clone();
    }

    public void setManualMatrix(Matrix4 matrix) {
        mManualMatrix = matrix == null ? new Matrix4() : matrix.clone();
        getLayerAt(LAYER_MANUAL).setRotation(mManualMatrix);
    }

    public Matrix4 getManualMatrix() {
        return mManualMatrix.clone();
    }

    /**
     * Finds a named node anywhere below this model, not only among its direct children.
     */
    @Override
    public Object3D getChildByName(String name) {
        return findByName(this, name);
    }

    private static Object3D findByName(Object3D node, String name) {
        for (int i = 0; i < node.getNumChildren(); i++) {
            Object3D child = node.getChildAt(i);
            if (name.equals(child.getName())) {
                return child;
            }
            Object3D found = findByName(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
