/*
 * Presents a media file on a USB-attached document tree as a Work, optionally with a containing
 * folder and a separate thumbnail document. The constructor builds the shared ARObject metadata
 * reader from the origin file's URI. Most getters fill a cached field once, from that metadata
 * where possible, and otherwise by opening a source through SourceFactory or reading file
 * timestamps. Photo or video type is worked out from the name alone. Editing setters and save
 * calls do nothing, so these works are read-only apart from delete and the thumbnail files written
 * under AirFileManager paths.
 */
package com.melsatra.insta360moment.model.manager.model;

import android.location.Location;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirSensorManager;
import com.melsatra.insta360moment.model.manager.DocumentFileUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.io.RandomAccessFile;

import okio.ByteString;

public class USBWork extends Work {

    private static final Logger sLogger = Logger.getLogger(USBWork.class);

    /**
     * When non-null, the origin file is treated as inside this folder: the name gets the folder
     * name as a prefix, delete removes the folder, and the creation-time fallback uses the
     * folder's lastModified.
     */
    protected DocumentFile mFolderFile;
    /**
     * mOriginFile must be set before getUri or anything built on it is called; the no-argument
     * constructor leaves it null.
     */
    protected DocumentFile mOriginFile, mThumbnailFile;
    /**
     * Lazily computed caches; a size of 0 or a creation time of 0 or less counts as not yet
     * computed.
     */
    protected long mSize, mCreationTime;
    /**
     * Filled by getType on first use; null means not yet classified.
     */
    protected USBWorkType mType;
    /**
     * Only checked against null: any non-null value makes getDetailType return RAW.
     */
    private String mRawName;

    public USBWork() {
    }

    /**
     * With no thumbnail document, loadThumb takes the thumbnail from the metadata embedded in the
     * origin file.
     */
    public USBWork(DocumentFile originFile) {
        this(null, originFile, null);
    }

    public USBWork(DocumentFile folderFile, DocumentFile originFile, DocumentFile thumbnailFile) {
        mFolderFile = folderFile;
        mOriginFile = originFile;
        mThumbnailFile = thumbnailFile;
        // Created eagerly because the inherited getters and most methods here dereference
        // mARObject.
        mARObject = ARObject.create(AirApplication.getInstance(), getUri());
    }

    /**
     * Equality depends only on the origin URI, so the folder and thumbnail documents do not affect
     * it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof USBWork)) {
            return false;
        }
        return getUri().equals(((USBWork) obj).getUri());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getUri();
    }

    public DocumentFile getDownloadFile() {
        return mOriginFile;
    }

    public Uri getUri() {
        return mOriginFile.getUri();
    }

    @Override
    public String getUrl() {
        Uri imageUri = getUri();
        return imageUri != null ? getUri().toString() : null;
    }

    /**
     * Example: folder "VID_A" with file "x.insv" gives "VID_A_x.insv". This name drives type
     * detection, creation-time parsing, detail type and the local thumbnail paths.
     */
    @Override
    public String getName() {
        return mFolderFile == null ? DocumentFileUtils.getDocumentFileName(mOriginFile) :
                DocumentFileUtils.getDocumentFileName(mFolderFile) + "_" + DocumentFileUtils.getDocumentFileName(mOriginFile);
    }

    public void setRawName(String rawName) {
        mRawName = rawName;
    }

    @Override
    public DetailType getDetailType() {
        return mRawName == null ? super.getDetailType() : DetailType.RAW;
    }

    @Override
    public boolean isVideo() {
        return getType() == USBWorkType.PANO_VIDEO;
    }

    @Override
    public boolean isPhoto() {
        return getType() == USBWorkType.PANO_PHOTO;
    }

    @Override
    public boolean isUnPanorama() {
        return false;
    }

    /**
     * A file whose length is 0 is queried again on every call, because 0 also marks the cache as
     * empty.
     */
    @Override
    public long getSize() {
        if (mSize == 0) {
            mSize = mOriginFile.length();
        }
        return mSize;
    }

    /**
     * Fallback chain: a time parsed from the name, then the metadata creation time, then
     * lastModified of the folder or the file. Each step runs only while the value is still 0 or
     * less.
     */
    @Override
    public long getCreateTime() {
        if (mCreationTime <= 0) {
            mCreationTime = SystemUtils.getTimeFromName(getName());
            if (mCreationTime <= 0) {
                mCreationTime = mARObject.getCreationTime();
                if (mCreationTime <= 0) {
                    mCreationTime = mFolderFile == null ? mOriginFile.lastModified() : mFolderFile.lastModified();
                }
            }
        }
        return mCreationTime;
    }

    @Override
    public long getDuration() {
        // Without a duration in the metadata, read it from the video source.
        if (mARObject.getTotalTime() == 0 && isVideo()) {
            // A new VideoSource is opened on each call while the stored total time is 0. The
            // duration is narrowed to int and stored in the metadata so later calls reuse it.
            VideoSource source = (VideoSource) SourceFactory.create(AirApplication.getInstance(), getUri());
            mARObject.setTotalTime((int) source.getDuration());
        }
        return mARObject.getTotalTime();
    }

    @Override
    public void save() {
    }

    @Override
    public void saveExif(Location location, long time) {
    }

    /**
     * Returns the DocumentFile delete result for the folder when there is one, otherwise for the
     * origin file.
     */
    @Override
    public boolean delete() {
        return mFolderFile != null ? mFolderFile.delete() : mOriginFile.delete();
    }

    /**
     * Takes one of two paths. It copies the separate thumbnail document asynchronously, or it
     * extracts the embedded thumbnail synchronously and writes it to getThumbSourcePath. Either
     * way the listener gets 0 on success and -9999 or the copy result code otherwise.
     */
    @Override
    public void loadThumb(IWorkLoadThumbListener listener) {
        if (mThumbnailFile != null) {
            // The copy is keyed by the application event id and goes through a cache path to the
            // final thumbnail path. Progress is ignored and only the result code is forwarded.
            AirFileManager.getInstance().startCopy(
                    AirApplication.getInstance().getEventId(),
                    mThumbnailFile,
                    new File(AirFileManager.getInstance().getUSBWorkCacheThumbPath(getName())),
                    new File(getThumbSourcePath()),
                    new AirFileManager.IDocumentFileCopyListener() {
                        @Override
                        public void onProgressChanged(long soFarBytes, long totalBytes) {
                        }

                        @Override
                        public void onResult(int code) {
                            if (listener != null) {
                                listener.onExtraThumbnailLoadFinish(code);
                            }
                        }
                    });
        } else {
            try {
                File thumbFile = new File(getThumbSourcePath());
                // The embedded thumbnail is parsed only when no local thumbnail file exists yet.
                if (!thumbFile.exists()) {
                    mARObject.syncParseThumbnailData();
                    ByteString data = mARObject.getThumbnailData();
                    // With no embedded thumbnail, nothing is written and the listener gets -9999.
                    if (data == null) {
                        if (listener != null) {
                            listener.onExtraThumbnailLoadFinish(-9999);
                        }
                    } else {
                        byte[] dataByte = data.toByteArray();
                        // The file did not exist, so writing from offset 0 leaves exactly the
                        // thumbnail bytes.
                        RandomAccessFile sourceFile = new RandomAccessFile(new File(getThumbSourcePath()), "rw");
                        try {
                            sourceFile.write(dataByte);
                        } finally {
                            sourceFile.close();
                        }
                        // After the image bytes are written, the work's current metadata is
                        // encoded and written onto the thumbnail file so the thumbnail carries it.
                        byte[] extraData = ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject));
                        ARObject.write(AirApplication.getInstance(), getThumbSourcePath(), extraData, null, null, 3);
                        if (listener != null) {
                            listener.onExtraThumbnailLoadFinish(0);
                        }
                    }
                } else {
                    // An existing thumbnail still gets the metadata rewritten on every call before
                    // success is reported.
                    byte[] extraData = ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject));
                    ARObject.write(AirApplication.getInstance(), getThumbSourcePath(), extraData, null, null, 3);
                    if (listener != null) {
                        listener.onExtraThumbnailLoadFinish(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onExtraThumbnailLoadFinish(-9999);
                }
            }
        }
    }

    @Override
    public boolean isThumbSourceAvailable() {
        return new File(getThumbSourcePath()).exists();
    }

    @Override
    public String getThumbSourcePath() {
        return AirFileManager.getInstance().getUSBWorkThumbPath(getName());
    }

    /**
     * Reads the bytes at getThumbSourcePath and writes them with the encoded metadata to
     * outputPath, so loadThumb must have produced that file first.
     */
    public void writeThumbnail(String outputPath) {
        ARObject.write(AirApplication.getInstance(), outputPath, ExtraMetadata
                        .ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)),
                null, SocializeUtils.File2byte(new File(getThumbSourcePath())), 3);
    }

    /**
     * The editing setters from here on ignore their argument and return this, keeping call chains
     * working without storing anything.
     */
    @Override
    public Work setGyroAutoEnabled(boolean enable) {
        return this;
    }

    @Override
    public Work setGyro(AirSensorManager.AirGyro gyro) {
        return this;
    }

    @Override
    public Work setEuler(Euler euler) {
        return this;
    }

    @Override
    public Work setLogoEnabled(boolean enable) {
        return this;
    }

    @Override
    public Work setStyleFilter(StyleFilter filter) {
        return this;
    }

    @Override
    public Work setBeautyFilterLevel(int level) {
        return this;
    }

    @Override
    public Work setAntiShakeEnabled(boolean enable) {
        return this;
    }

    @Override
    public Work setRemovePurpleBoundary(boolean removePurpleBoundary) {
        return this;
    }

    protected enum USBWorkType {
        UNKNOWN,
        PANO_PHOTO,
        PANO_VIDEO,
    }

    /**
     * Classified once from the name's extension checks. UNKNOWN makes both isPhoto and isVideo
     * false.
     */
    private USBWorkType getType() {
        if (mType == null) {
            if (SystemUtils.isJpegOrInsp(getName())) {
                mType = USBWorkType.PANO_PHOTO;
            } else if (SystemUtils.isMp4OrInsv(getName())) {
                mType = USBWorkType.PANO_VIDEO;
            } else {
                mType = USBWorkType.UNKNOWN;
            }
        }
        return mType;
    }

    /**
     * Photos and unknown types cache 0. A video opens a fresh VideoSource only while the cached
     * bitrate is 0.
     */
    @Override
    public int getBitrate() {
        if (mBitrate != 0) {
            return mBitrate;
        }
        if (isVideo()) {
            VideoSource source = (VideoSource) SourceFactory.create(AirApplication.getInstance(), getUri());
            mBitrate = source.getBitrate();
        } else {
            mBitrate = 0;
        }
        return mBitrate;
    }

    /**
     * The metadata dimension is used when it is a two-element array of width and height with a
     * non-zero width. Otherwise the source is created once and kept in mSource, which getHeight
     * shares.
     */
    @Override
    public int getWidth() {
        if (mWidth != 0) {
            return mWidth;
        }
        int[] values = mARObject.getDimension();
        if (values == null || values.length != 2 || values[0] == 0) {
            if (mSource != null) {
                mWidth = mSource.getWidth();
            } else {
                mSource = SourceFactory.create(AirApplication.getInstance(), getUri());
                mWidth = mSource.getWidth();
            }
        } else {
            mWidth = values[0];
        }
        return mWidth;
    }

    /**
     * Mirrors getWidth using index 1, so both dimensions come from the same shared source when the
     * metadata lacks them.
     */
    @Override
    public int getHeight() {
        if (mHeight != 0) {
            return mHeight;
        }
        int[] values = mARObject.getDimension();
        if (values == null || values.length != 2 || values[1] == 0) {
            if (mSource != null) {
                mHeight = mSource.getHeight();
            } else {
                mSource = SourceFactory.create(AirApplication.getInstance(), getUri());
                mHeight = mSource.getHeight();
            }
        } else {
            mHeight = values[1];
        }
        return mHeight;
    }

    @Override
    public Work setSerial(String serial) {
        return this;
    }

    @Override
    public Work setGps(Location location) {
        return this;
    }

    @Override
    public Work setOffset(String offset) {
        return this;
    }

    @Override
    public Work setOriginalOffset(String originalOffset) {
        return this;
    }

    @Override
    public Work setCameraType(String cameraType) {
        return this;
    }

    @Override
    public Work setIP(String ip) {
        return this;
    }

    @Override
    public Work setFirmwareVersionName(String firmwareVersionName) {
        return this;
    }

    /**
     * Ignored; the creation time comes only from the getCreateTime fallback chain.
     */
    @Override
    public Work setCreationTime(long creationTIme) {
        return this;
    }
}
