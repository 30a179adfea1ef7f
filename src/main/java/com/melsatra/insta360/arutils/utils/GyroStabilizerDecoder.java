/*
 * Produces smoothed stabilization matrices for video frames on demand, streaming gyro samples into
 * a GyroStabilizer as frames are requested instead of precomputing a table. The constructor loads
 * the samples and time offset from the file's ARObject and releases gyro data it parsed itself.
 * getMatrix keeps the stabilizer and a read position, gyroIndex, across calls. Frames that move
 * forward by at most 400000 feed only new samples, while a backward or larger jump discards the
 * stabilizer and warms a new one from 100000 before the frame. The last result is cached so a
 * repeated frame time costs no stabilizer work.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;

import java.util.List;

public class GyroStabilizerDecoder implements IGyroStabilizerDecoder {

    /**
     * Scratch buffers overwritten on every feed or read; results are copied into new arrays before
     * being returned.
     */
    private float[] gravity = new float[3];
    private float[] rotation = new float[3];
    private double[] smoothedMatrix = new double[9];
    private List<GyroInfo> gyroInfos;
    private boolean defaultApplied;
    private boolean forceApplied;
    /**
     * Created lazily by feedGyroInfo and discarded by flush or release; its accumulated smoothing
     * state is what lets sequential calls feed only new samples.
     */
    private GyroStabilizer stabilizer;
    /**
     * Starts at Long.MAX_VALUE so the first getMatrix call always sees ptsUs < lastPtsUs and takes
     * the seek path.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    /**
     * Copy of the last returned matrix; a repeated ptsUs gets a clone, so callers cannot alter the
     * cache.
     */
    private final float[] cachedMatrix = new float[16];
    private long timeOffset;
    private int gyroDataType;
    /**
     * Index of the next sample to feed on the sequential path; set to end + 1 by each seek.
     */
    private int gyroIndex = -1;
    private boolean released;
    private Context context;
    private String filePath;

    public GyroStabilizerDecoder(Context context, String filePath) {
        long nanoTime = System.nanoTime();
        this.context = context;
        this.filePath = filePath;
        ARObject arObject = ARObject.create(context, filePath);
        // Extra metadata is parsed synchronously only off the main thread.
        if (arObject != null && !arObject.hasExtraMetaData() && !isMainThread()) {
            arObject.syncParse();
        }
        // Set only when this constructor started the gyro parse, so only data it loaded is
        // released at the end.
        boolean needRelease = false;
        if (arObject != null && arObject.getVideoGyroData() == null && (arObject.isLocalFile() || !isMainThread())) {
            needRelease = true;
            arObject.syncParseVideoGyroData();
        } else {
            Log.e("error" , "current thread :" + Thread.currentThread().getName() + " file:" + filePath);
        }
        Log.i("GyroStabilizerDecoder", String.format("parse gyro data cost: %.3fs", (System.nanoTime() - nanoTime) / 1000000000.));
        String cameraType = "";
        if (arObject != null) {
            cameraType = arObject.getCameraType();
        }
        if (arObject != null && arObject.hasVideoGyroData()) {
            gyroInfos = PBUtils.toList(arObject.getVideoGyroData());
            defaultApplied = arObject.isVideoGyroApply();
            Log.i("GyroStabilizerDecoder", "gyro data:" + arObject.getVideoGyroData() + " mIsDefaultApplyed:" + defaultApplied);
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();

            // ONE need to reset time offset
            if ("Insta360 ONE".equals(cameraType) && timeOffset == 0 && !gyroInfos.isEmpty()) {
                timeOffset = gyroInfos.get(0).getTimestamp();
                Log.i("GyroStabilizerDecoder", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
            }
            // Stabilization starts on only when the file asks for it and at least one sample
            // exists; with an empty list it stays off and forceApply cannot turn it on.
            forceApplied = defaultApplied;
            if (gyroInfos.isEmpty()) {
                forceApplied = false;
                Log.i("GyroStabilizerDecoder", "gyro infos empty");
            } else {
                Log.i("GyroStabilizerDecoder", "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplied + ", time offset: " + timeOffset + ", type: " + gyroDataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());
            }
        } else {
            Log.i("GyroStabilizerDecoder", "no gyro data");
        }
        if (needRelease) {
            arObject.releaseVideoGyroData();
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The released flag makes the body run once; finalize calls this so the stabilizer is freed
     * when the decoder is collected.
     */
    private void release() {
        if (!released) {
            released = true;
            if (stabilizer != null) {
                stabilizer.release();
                stabilizer = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Subtracts the offset and multiplies by 1000; timestampToPts is its inverse up to integer
     * division. E.g. 2500 with offset 1000 gives 1500000, and back gives 2500.
     */
    private long ptsToTimestamp(long ptsUs) {
        return (ptsUs - timeOffset) * 1000L;
    }

    private long timestampToPts(long timestamp) {
        return timestamp / 1000L + timeOffset;
    }

    /**
     * Drops the stabilizer without setting released, so the next feedGyroInfo builds a new one
     * with no smoothing history.
     */
    private void flush() {
        Log.i("GyroStabilizerDecoder", "flush");
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    @Override
    public boolean is120FrameOneCameraSource() {
        return MetaUtil.is120fpsVideo(context, filePath);
    }

    @Override
    public boolean isInsta360OneCameraSource() {
        return MetaUtil.isVideoOfOne(context, filePath);
    }

    private static void toMatrix3x3(float[] matrix4x4, double[] matrix3x3) {
        FulldataGyroStabilizerDecoder.matrix4x4To3x3(matrix4x4, matrix3x3);
    }

    private static void toMatrix4x4(double[] matrix3x3, float[] matrix4x4) {
        FulldataGyroStabilizerDecoder.matrix3x3To4x4(matrix3x3, matrix4x4);
    }

    @Override
    public float[] focusedToCameraBaseRotation(float[] matrix) {
        double[] matrix3x3 = new double[9];
        toMatrix3x3(matrix, matrix3x3);
        double[] matrix3x3OnCameraBaseSpace = new double[9];
        GyroStabilizer.focusedToCameraBaseRotation(matrix3x3, matrix3x3OnCameraBaseSpace);
        toMatrix4x4(matrix3x3OnCameraBaseSpace, matrix);
        return matrix;
    }

    /**
     * Creates the stabilizer on first use after a flush, picking the mode as
     * FulldataGyroStabilizerDecoder.computeMatrices does. Values are narrowed to float, air-type
     * data has x and z negated, and the raw sample timestamp divided by 1000 is passed without
     * subtracting the offset.
     */
    private void feedGyroInfo(GyroInfo gyroInfo) {
        if (stabilizer == null) {
            int type;
            if (isInsta360OneCameraSource()) {
                type = 0;
            } else if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                type = 2;
            } else if (gyroDataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                type = 1;
            } else {
                type = 1;
            }
            GyroStabilizer stabilizer = new GyroStabilizer(type, 6);
            this.stabilizer = stabilizer;
        }
        gravity[0] = (float) gyroInfo.getGravity_x();
        gravity[1] = (float) gyroInfo.getGravity_y();
        gravity[2] = (float) gyroInfo.getGravity_z();
        rotation[0] = (float) gyroInfo.getRotation_x();
        rotation[1] = (float) gyroInfo.getRotation_y();
        rotation[2] = (float) gyroInfo.getRotation_z();
        if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];
            rotation[0] = -rotation[0];
            rotation[2] = -rotation[2];
        }
        double timestamp = gyroInfo.getTimestamp() / 1000d;
        stabilizer.inputGyroData(gravity, rotation, timestamp);
    }

    /**
     * Reads the output for the given time into the shared 3x3 buffer and returns it as a new 4x4;
     * needs at least one sample fed since the last flush so that a stabilizer exists.
     */
    private float[] smoothedMatrixAt(double timestamp) {
        stabilizer.getSmoothedMatrix(smoothedMatrix, timestamp);
        float[] result = new float[16];
        toMatrix4x4(smoothedMatrix, result);
        return result;
    }

    /**
     * Returns the last sample whose converted time is at most pts, or 0 if all are later, with a
     * rounded-up midpoint so the loop always progresses. The list must be non-empty, which
     * getMatrix checks before calling.
     */
    private int findGyroIndex(long pts) {
        int left = 0, right = gyroInfos.size() - 1;
        while (left != right) {
            int mid = (left + right + 1) / 2;
            GyroInfo gyroInfo = gyroInfos.get(mid);
            if (ptsToTimestamp(gyroInfo.getTimestamp()) > pts) {
                right = mid - 1;
            } else {
                left = mid;
            }
        }
        // left always < size
        return left;
    }

    @Override
    public float[] getMatrix(long ptsUs, boolean focusedToCameraBaseSpace) {
        float[] result = null;
        if (forceApplied) {
            if (gyroInfos == null || gyroInfos.isEmpty()) {
                // no gyro data
            } else if (ptsUs == lastPtsUs) {
                result = cachedMatrix.clone();
            } else {
                // Seek path, taken on a backward step or a jump of more than 400000 past the last
                // frame. E.g. last 33000 and new 50000 stays sequential; new 600000 exceeds 433000
                // and seeks.
                if (ptsUs < lastPtsUs || ptsUs > lastPtsUs + 400000L) {
                    Log.i("GyroStabilizerDecoder", "flush... previous ptsUs: " + lastPtsUs + ", cur: " + ptsUs);
                    flush();
                    // find start & end
                    int start = findGyroIndex(ptsUs - 100000L);
                    int end = findGyroIndex(ptsUs);
                    // make start~end close
                    for (int i = start; i < end; i++) {
                        feedGyroInfo(gyroInfos.get(i));
                    }
                    // feed end last
                    feedGyroInfo(gyroInfos.get(end));
                    // E.g. ptsUs 2500 with offset 1000 asks the stabilizer for 3500 / 1000 = 3.5.
                    result = smoothedMatrixAt(timestampToPts(ptsUs) / 1000d);
                    // start through end have all been fed, so later sequential calls resume after
                    // end.
                    gyroIndex = end + 1;
                } else {
                    // ptsUs like that: 0->16->33->50 ... this loop always feed the next value for stabilizer to interpolate.
                    for (; gyroIndex < gyroInfos.size(); gyroIndex++) {
                        GyroInfo gyroInfo = gyroInfos.get(gyroIndex);
                        long timestamp = ptsToTimestamp(gyroInfo.getTimestamp());
                        // Samples up to the last one at or before ptsUs are fed; the first later
                        // sample stops the loop unfed and stays at gyroIndex for the next call. If
                        // samples run out first, result stays null.
                        if (timestamp > ptsUs) { // use next one
                            // calculate and break while
                            result = smoothedMatrixAt(timestampToPts(ptsUs) / 1000d);
                            break;
                        }
                        feedGyroInfo(gyroInfo);
                    }
                }
                // A null result leaves lastPtsUs and the cache unchanged, so the next call is
                // judged against the last frame that succeeded.
                if (result == null) {
                    Log.w("GyroStabilizerDecoder", "no matrix at ptsUs: " + ptsUs);
                } else {
                    lastPtsUs = ptsUs;
                    System.arraycopy(result, 0, cachedMatrix, 0, result.length);
                }
            }
        }
        return result;
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplied;
    }

    @Override
    public void forceApply(boolean enable) {
        Log.i("GyroStabilizerDecoder", "forceApply: " + enable);
        // With no samples the request is ignored, so stabilization cannot be switched on without
        // data.
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            Log.w("GyroStabilizerDecoder", "no gyro data");
        } else {
            forceApplied = enable;
        }
    }

}
