/*
 * Turns a video's recorded gyro samples into a time-ordered table of smoothed rotation matrices
 * once, at construction, and answers later frame lookups from that table. The constructor loads
 * the samples from the file's ARObject and corrects the time offset. It then runs computeMatrices
 * to feed every sample through one GyroStabilizer, and releases the gyro data if it parsed that
 * data itself. getMatrix and getNearestMatrix binary-search the table by presentation time: the
 * first interpolates between the two bracketing rotations and the second returns both. Both return
 * null unless stabilization is on, either from the file's default or through forceApply, and the
 * static converters move rotations between 9-element and 16-element layouts.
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
import com.melsatra.insta360.arutils.math.RotationMatrix;
import com.melsatra.insta360.arutils.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

public class FulldataGyroStabilizerDecoder implements IGyroStabilizerDecoder {

    private List<GyroInfo> gyroInfos;
    /**
     * defaultApplied records whether the file asks for stabilization. forceApplied starts equal to
     * it and is the flag the lookups actually check, so forceApply can override the file's choice.
     */
    private boolean defaultApplied = false;
    private boolean forceApplied = false;
    /**
     * One entry per gyro sample, in input order; stays null when there is no gyro data or the
     * sample list is empty, which makes both lookups return null. The lookups binary-search it, so
     * they rely on samples arriving in ascending timestamp order.
     */
    private ArrayList<TimedMatrix> matrices;
    /**
     * Subtracted from every gyro timestamp so table times line up with the ptsUs values the
     * lookups receive.
     */
    private long timeOffset;
    private int gyroDataType;
    private Context context;
    private String filePath;

    public FulldataGyroStabilizerDecoder(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;

        // Parse first, calculate matrices, then release gyro meta data
        ARObject arObject = ARObject.create(context, filePath);
        // Set only when this constructor started the parse, so it releases the gyro data
        // afterwards and leaves data loaded elsewhere alone.
        boolean needRelease = false;
        // Parses synchronously only for local files or off the main thread; a remote file on the
        // main thread is not parsed here.
        if (arObject != null && arObject.getVideoGyroData() == null && (arObject.isLocalFile() || !isMainThread())) {
            needRelease = true;
            arObject.syncParseVideoGyroData();
        } else {
            Log.e("error" , "current thread :" + Thread.currentThread().getName() + " file:" + filePath);
        }

        if (arObject != null && arObject.hasVideoGyroData()) {
            gyroInfos = PBUtils.toList(arObject.getVideoGyroData());
            defaultApplied = arObject.isVideoGyroApply();
            forceApplied = defaultApplied;
            Log.i("FulldataGyroStabilizer", "gyro data:" + arObject.getVideoGyroData() + " mIsDefaultApplyed:" + defaultApplied);
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();
            String cameraType = arObject.getCameraType();
            if (gyroInfos.isEmpty()) {
                Log.i("FulldataGyroStabilizer", "gyro infos empty");
            } else {

                // ONE need to reset time offset
                if ("Insta360 ONE".equals(cameraType) && timeOffset == 0 && !gyroInfos.isEmpty()) {
                    timeOffset = gyroInfos.get(0).getTimestamp();
                    Log.i("FulldataGyroStabilizer", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
                }

                Log.i("FulldataGyroStabilizer", "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplied + ", time offset: " + timeOffset + ", type: " + gyroDataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());
                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size());
                long time = System.nanoTime();
                // All matrices are computed here, once, on the constructing thread; the cost is
                // logged in milliseconds.
                computeMatrices();
                double cost = (System.nanoTime() - time) / 1000000D;
                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size() + " complete, cost " + cost + " ms");
            }
        } else {
            Log.i("FulldataGyroStabilizer", "no gyro data");
        }
        if (needRelease) {
            arObject.releaseVideoGyroData();
        }
    }

    private void computeMatrices() {
        // Stabilizer mode is 0 for ONE-camera sources, 2 for air-type data, and 1 for nano and
        // every other type; GyroStabilizerDecoder.feedGyroInfo makes the same choice.
        int type;
        if (isInsta360OneCameraSource()) {
            type = 0;
        } else {
            if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                type = 2;
            } else if (gyroDataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                type = 1;
            } else {
                type = 1;
            }
        }
        Log.i("FulldataGyroStabilizer", "gyro data type: " + type);
        // A single stabilizer sees every sample in order, so each output depends on all earlier
        // samples; it is released once the loop ends.
        GyroStabilizer stabilizer = new GyroStabilizer(type, 6);
        // Reused for every sample; each iteration overwrites all three slots before the stabilizer
        // reads them.
        double[] gravity = new double[3];
        double[] rotation = new double[3];
        matrices = new ArrayList<>(gyroInfos.size());
        for (GyroInfo gyroInfo : gyroInfos) {
            gravity[0] = gyroInfo.getGravity_x();
            gravity[1] = gyroInfo.getGravity_y();
            gravity[2] = gyroInfo.getGravity_z();
            rotation[0] = gyroInfo.getRotation_x();
            rotation[1] = gyroInfo.getRotation_y();
            rotation[2] = gyroInfo.getRotation_z();
            // Air-type samples have their x and z axes negated, for both gravity and rotation,
            // before they reach the stabilizer.
            if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                gravity[0] = -gravity[0];
                gravity[2] = -gravity[2];
                rotation[0] = -rotation[0];
                rotation[2] = -rotation[2];
            }

            // Table time is the offset-corrected sample time times 1000, the scale getMatrix
            // compares ptsUs against; the stabilizer gets it divided by 1e6. E.g. a sample at 1500
            // with offset 1000 is stored as 500000 and fed as 0.5.
            long timestamp = (gyroInfo.getTimestamp() - timeOffset) * 1000;
            double[] matrix = new double[9];
            stabilizer.inputGyroData(gravity, rotation, timestamp / 1000000d);
            // The smoothed matrix is read right after each input, so entry i holds the output as
            // of sample i; a new array is allocated per entry because the table keeps it.
            stabilizer.getSmoothedMatrix(matrix, -1.0);
            matrices.add(new TimedMatrix(timestamp, matrix));
        }

        stabilizer.release();
    }

    @Override
    public float[] getMatrix(long ptsUs, boolean focusedToCameraBaseSpace) {
        float[] result = null;
        if (forceApplied) {
            if (matrices != null && matrices.size() > 0) {
                // Binary search for the last entry whose timestamp is at most ptsUs, or entry 0 if
                // all are later; the midpoint rounds up so left = mid always moves forward. E.g.
                // timestamps 0, 10000, 20000 with ptsUs 15000: mid 1 (10000 <= 15000) sets left to
                // 1, mid 2 (20000 > 15000) sets right to 1, result 1.
                int left = 0, right = matrices.size() - 1;
                while (left != right) {
                    int mid = (left + right + 1) / 2;
                    if (matrices.get(mid).timestamp > ptsUs) {
                        right = mid - 1;
                    } else {
                        left = mid;
                    }
                }
                // The last entry has no later neighbour, so both ends are that entry and duration
                // becomes 0.
                int next = left + 1;
                if (next >= matrices.size()) {
                    next = left;
                }
                TimedMatrix beginMatrix = matrices.get(left);
                TimedMatrix endMatrix = matrices.get(next);
                long duration = endMatrix.timestamp - beginMatrix.timestamp;
                // Zero duration (the last entry, or two entries with equal timestamps) returns the
                // stored matrix without interpolation.
                if (duration == 0) {
                    result = new float[16];
                    matrix3x3To4x4(beginMatrix.matrix, result);
                } else {
                    // interpolate between the two neighbouring rotations
                    Quaternion beginRotation = new Quaternion();
                    beginRotation.set(RotationMatrix.fromArray(beginMatrix.matrix));
                    Quaternion endRotation = new Quaternion();
                    endRotation.set(RotationMatrix.fromArray(endMatrix.matrix));
                    // Fraction of the way from begin to end; in the example above, ptsUs 15000
                    // between 10000 and 20000 gives 0.5.
                    beginRotation.slerp(endRotation, (float) ((ptsUs - beginMatrix.timestamp) / (double) duration));
                    result = new float[16];
                    beginRotation.toMatrix().toArray(result, false);
                }
            }
        }
        return result;
    }

    /**
     * Runs the same search as getMatrix but returns the two bracketing entries as 4x4 matrices
     * with their own timestamps, leaving interpolation to the caller; at the last entry both
     * elements hold that entry.
     */
    public StabilizerMatrix[] getNearestMatrix(long ptsUs) {
        StabilizerMatrix[] result = null;
        if (forceApplied) {
            if (matrices != null && matrices.size() > 0) {
                int left = 0, right = matrices.size() - 1;
                while (left != right) {
                    int mid = (left + right + 1) / 2;
                    if (matrices.get(mid).timestamp > ptsUs) {
                        right = mid - 1;
                    } else {
                        left = mid;
                    }
                }
                int next = left + 1;
                if (next >= matrices.size()) {
                    next = left;
                }

                float[] prevMatrix4x4 = new float[16];
                float[] nextMatrix4x4 = new float[16];
                matrix3x3To4x4(matrices.get(left).matrix, prevMatrix4x4);
                matrix3x3To4x4(matrices.get(next).matrix, nextMatrix4x4);

                result = new StabilizerMatrix[]{new StabilizerMatrix(matrices.get(left).timestamp, prevMatrix4x4), new StabilizerMatrix(matrices.get(next).timestamp, nextMatrix4x4)};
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
        forceApplied = enable;
    }

    @Override
    public boolean is120FrameOneCameraSource() {
        return MetaUtil.is120fpsVideo(context, filePath);
    }

    @Override
    public boolean isInsta360OneCameraSource() {
        return MetaUtil.isVideoOfOne(context, filePath);
    }

    @Override
    public float[] focusedToCameraBaseRotation(float[] matrix) {
        double[] matrix3x3 = new double[9];
        matrix4x4To3x3(matrix, matrix3x3);
        double[] matrix3x3OnCameraBaseSpace = new double[9];
        GyroStabilizer.focusedToCameraBaseRotation(matrix3x3, matrix3x3OnCameraBaseSpace);
        matrix3x3To4x4(matrix3x3OnCameraBaseSpace, matrix);
        return matrix;
    }

    /**
     * Copies the upper-left 3x3 block of a 4x4 stored four floats per row (indices 0-2, 4-6, 8-10)
     * and drops the fourth row and column.
     */
    public static void matrix4x4To3x3(float[] matrix4x4, double[] matrix3x3) {
        matrix3x3[0] = matrix4x4[0];
        matrix3x3[1] = matrix4x4[1];
        matrix3x3[2] = matrix4x4[2];
        matrix3x3[3] = matrix4x4[4];
        matrix3x3[4] = matrix4x4[5];
        matrix3x3[5] = matrix4x4[6];
        matrix3x3[6] = matrix4x4[8];
        matrix3x3[7] = matrix4x4[9];
        matrix3x3[8] = matrix4x4[10];
    }

    /**
     * Inverse of matrix4x4To3x3: puts the 3x3 in the upper-left block and fills the rest as
     * identity, zeros with 1 at index 15, so no translation is added. All 16 slots are written, so
     * a reused array needs no clearing.
     */
    public static void matrix3x3To4x4(double[] matrix3x3, float[] matrix4x4) {
        matrix4x4[0] = (float) matrix3x3[0];
        matrix4x4[1] = (float) matrix3x3[1];
        matrix4x4[2] = (float) matrix3x3[2];
        matrix4x4[3] = 0;
        matrix4x4[4] = (float) matrix3x3[3];
        matrix4x4[5] = (float) matrix3x3[4];
        matrix4x4[6] = (float) matrix3x3[5];
        matrix4x4[7] = 0;
        matrix4x4[8] = (float) matrix3x3[6];
        matrix4x4[9] = (float) matrix3x3[7];
        matrix4x4[10] = (float) matrix3x3[8];
        matrix4x4[11] = 0;
        matrix4x4[12] = 0;
        matrix4x4[13] = 0;
        matrix4x4[14] = 0;
        matrix4x4[15] = 1;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * A table entry: the timestamp on the ptsUs scale and the 9-element stabilizer output for that
     * sample.
     */
    private static class TimedMatrix {
        public long timestamp;
        public double[] matrix;

        TimedMatrix(long timestamp, double[] matrix) {
            this.timestamp = timestamp;
            this.matrix = matrix;
        }
    }

    /**
     * Element of the pair returned by getNearestMatrix, holding a 16-float matrix and its table
     * timestamp.
     */
    public static class StabilizerMatrix {
        public long timestamp;
        public float[] matrix;

        StabilizerMatrix(long timestamp, float[] matrix) {
            this.timestamp = timestamp;
            this.matrix = matrix;
        }
    }

}
