package com.melsatra.insta360moment.model.share;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360moment.model.manager.ExportParams;
import com.melsatra.insta360moment.model.manager.model.AirWork;

import org.rajawali3d.math.Matrix4;

/**
 * One file a share produces (the work itself or a thumbnail for the upload). It is the export
 * request for that file, so it goes to AirExportManager as it is, plus what the share keeps track
 * of: whether it must be exported or uploaded, how far its upload got, and its estimated size.
 */
public abstract class ShareItem extends ExportParams {
    public transient AirWork mAirWork;
    public boolean mUseSeamless;
    public transient Gps mGpsInfo;
    public long mCaptureTime;
    public long mEstimatedSize;
    public boolean needExport;
    public boolean mIsExportFinish;
    public boolean needUpload;
    public long mUploadNextPosition;

    public ShareItem() {
        // The export multiplies the pre-matrix with mExtraMatrix, so it must never be null.
        mPreMatrix = new Matrix4();
    }
}
