/*
 * Models a photo or video on local storage whose settings travel in the ARObject held in
 * mARObject. The setters copy their argument into that object and return this so calls can be
 * chained, and nothing reaches disk until save commits it and posts a category update on the
 * EventBus. Getters fill fields such as size, creation time, bitrate, dimensions and kind lazily
 * on first use, caching only non-zero or non-null results. Thumbnails live either in a separate
 * file named after the work or in the work file itself, chosen by mArObjectHasThumbnail, and
 * loadThumb creates the separate file from ExtraData when it is missing.
 */
package com.melsatra.insta360moment.model.manager.model;

import android.location.Location;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirSensorManager;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.RandomAccessFile;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

public class LocalWork extends Work {

    /**
     * Stamped as the ARObject version on every save.
     */
    private static final int EXTRA_DATA_VERSION = 1;

    private static final Logger sLogger = Logger.getLogger(LocalWork.class);
    protected File mFile;
    protected String mUrl;
    protected long mSize;
    protected long mCreationTime;
    /**
     * When true, thumbnails resolve to a separate file named after the work; when false, to the
     * work file. Only the path constructor sets it, and loadThumb clears it when ExtraData carries
     * no thumbnail.
     */
    protected boolean mArObjectHasThumbnail;
    /**
     * Null until getType classifies the path.
     */
    protected LocalWorkType mType;

    /**
     * Leaves every field, mUrl and mARObject included, unset; a subclass such as LocalVrvWork
     * assigns them itself.
     */
    public LocalWork() {
    }

    public LocalWork(String localWorkPath) {
        mUrl = localWorkPath;
        mARObject = ARObject.create(AirApplication.getInstance(), getUrl());
        mArObjectHasThumbnail = true;
    }

    @Override
    public boolean equals(Object obj) {
        // Two works are equal when their URLs match, whatever their subclass.
        return obj != null
                && obj instanceof LocalWork
                && getUrl().equals(((LocalWork) obj).getUrl());
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getUrl();
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getName() {
        return getFile().getName();
    }

    @Override
    public boolean isVideo() {
        return getType() == LocalWorkType.PANO_VIDEO || getType() == LocalWorkType.UNPANO_VIDEO;
    }

    @Override
    public boolean isPhoto() {
        return getType() == LocalWorkType.PANO_PHOTO || getType() == LocalWorkType.UNPANO_PHOTO;
    }

    @Override
    public boolean isUnPanorama() {
        return getType() == LocalWorkType.UNPANO_PHOTO || getType() == LocalWorkType.UNPANO_VIDEO;
    }

    @Override
    public long getSize() {
        // Zero doubles as not yet read, so an empty or missing file is measured again on each
        // call.
        if (mSize == 0) {
            mSize = getFile().length();
        }
        return mSize;
    }

    @Override
    public long getCreateTime() {
        if (mCreationTime <= 0) {
            // Processed non-panoramic works take the file time directly; for the rest each source
            // is tried in turn while the result is still 0 or negative: a time parsed from the
            // file name, then the ExtraData creation time, then the file's modification time.
            if (isUnPanorama()) {
                mCreationTime = getFile().lastModified();
            } else {
                mCreationTime = SystemUtils.getTimeFromName(getName());
                if (mCreationTime <= 0) {
                    mCreationTime = mARObject.getCreationTime();
                    if (mCreationTime <= 0) {
                        mCreationTime = getFile().lastModified();
                    }
                }
            }
        }
        return mCreationTime;
    }

    @Override
    public long getDuration() {
        // A video with no total time in ExtraData is opened through SourceFactory and its
        // duration, cast to int, is stored back in the ARObject so later calls skip the open;
        // photos simply return the stored value.
        if (mARObject.getTotalTime() == 0 && isVideo()) {
            VideoSource videoSource = (VideoSource) SourceFactory.create(AirApplication.getInstance(), mUrl);
            mARObject.setTotalTime((int) videoSource.getDuration());
        }

        return mARObject.getTotalTime();
    }

    @Override
    public void save() {
        // The version is stamped before the commit so the committed data carries it; the event
        // then carries the refreshed category list from AirFileManager to listeners.
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(3);

        AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
        event.setCategoriesUpdated(AirFileManager.getInstance().getAllCategories());
        EventBus.getDefault().post(event);
    }

    @Override
    public void saveExif(Location location, long date) {
        if (location != null) {
            // A location at exactly 0,0 is treated like no location, so only the date is written;
            // latitude 0 with longitude 10 still writes full GPS data.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                ExifTools.saveExifInfoToFile(mUrl, date);
            } else {
                ExifTools.saveExifInfoToFile(mUrl, location.getLatitude(), location.getLongitude(), location.getAltitude(), date);
            }
        } else {
            ExifTools.saveExifInfoToFile(mUrl, date);
        }
        sLogger.d("saveExif " + ExifTools.getExifInfoFromFile(mUrl));
    }

    @Override
    public boolean delete() {
        // 清除LRU及磁盘占用
        String cacheKey = ImageFetcher.getInstance().getFileKey(getThumbSourcePath());
        ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(cacheKey);
        File cacheFile = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(cacheKey);
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
        // 清除SD中的缩略图缓存
        File thumbFile = new File(getThumbSourcePath());
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        // 删除作品
        File actualFile = new File(mUrl);
        // Only the work file's deletion decides the result; failures to delete the cache or
        // thumbnail files are ignored, and an already missing work counts as success.
        if (actualFile.exists() && !actualFile.delete()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isThumbSourceAvailable() {
        File file = new File(getThumbSourcePath());
        return file.exists();
    }

    @Override
    public String getThumbSourcePath() {
        // With the flag set, a work named a.jpg maps to AirFileManager's thumbnail path for a.jpg;
        // with it cleared, the thumbnail is the work file itself.
        return mArObjectHasThumbnail ? AirFileManager.getInstance().getUSBWorkThumbPath(getName()) : getUrl();
    }

    @Override
    public void loadThumb(IWorkLoadThumbListener listener) {
        try {
            // Whether the thumbnail file exists picks the branch; both branches end by writing the
            // ARObject, encoded as ExtraMetadata, into the thumbnail path and reporting 0.
            File thumbFile = new File(getThumbSourcePath());
            if (!thumbFile.exists()) { // 第一张缩略图并没有保存到本地
                // 获得缩略图的 EXtraData
                mARObject.syncParseThumbnailData();
                ByteString byteString = mARObject.getThumbnailData();

                if (byteString == null) {
                    // This clears the flag, so the thumbnail path now resolves to the work file;
                    // when that file exists the caller is told 0 and can show it.
                    mArObjectHasThumbnail = false;
                    if (listener != null) {
                        listener.onExtraThumbnailLoadFinish(isThumbSourceAvailable() ? 0 : -9999);
                    }
                    return;
                }

                byte[] thumbnailBytes = byteString.toByteArray();

                // The target does not exist on this branch, so the raw bytes form the whole file;
                // try-with-resources closes it before the metadata is written into it.
                try (RandomAccessFile raf = new RandomAccessFile(thumbFile, "rw")) {
                    raf.write(thumbnailBytes);
                }

                // 第一张缩略图写入完毕，写入第一张缩略图的 EXtraData
                ARObject.write(AirApplication.getInstance(), getThumbSourcePath(),
                        ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)), null, null,
                        3);
                if (listener != null) {
                    listener.onExtraThumbnailLoadFinish(0);
                }
            } else { // 第一张缩略图已经保存到本地
                // 写入第一张缩略图的 EXtraData
                ARObject.write(AirApplication.getInstance(), getThumbSourcePath(),
                        ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)), null, null,
                        3);
                if (listener != null) {
                    listener.onExtraThumbnailLoadFinish(0);
                }
            }
        } catch (Exception e) {
            // Any exception, whether from parsing, writing the bytes or writing the metadata,
            // reports -9999.
            e.printStackTrace();
            if (listener != null) {
                listener.onExtraThumbnailLoadFinish(-9999);
            }
        }
    }

    @Override
    public Work setGyroAutoEnabled(boolean gyroAutoEnabled) {
        mARObject.setGyroEnabled(gyroAutoEnabled);
        return this;
    }

    @Override
    public Work setGyro(AirSensorManager.AirGyro airGyro) {
        // Copies the six values ax through gz into a fresh Gyro that replaces the stored one.
        Gyro gyro = new Gyro();
        gyro.setAx(airGyro.getAx());
        gyro.setAy(airGyro.getAy());
        gyro.setAz(airGyro.getAz());
        gyro.setGx(airGyro.getGx());
        gyro.setGy(airGyro.getGy());
        gyro.setGz(airGyro.getGz());
        mARObject.setGyro(gyro);
        return this;
    }

    @Override
    public Work setEuler(Euler euler) {
        mARObject.setEuler(euler);
        return this;
    }

    @Override
    public Work setLogoEnabled(boolean enabled) {
        // True stores the INSTA_LOGO value and false stores NO_LOGO; no other logo type is set
        // through this method.
        if (enabled) {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue());
        } else {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        }
        return this;
    }

    @Override
    public Work setStyleFilter(StyleFilter styleFilter) {
        mARObject.setFilter(styleFilter.getFilterName());
        return this;
    }

    @Override
    public Work setBeautyFilterLevel(int level) {
        // Level 0 becomes "none"; any other level, negative included, becomes "Beautify" plus the
        // number, so 3 gives "Beautify3".
        mARObject.setBeFilter(level == 0 ? "none" : "Beautify" + level);
        return this;
    }

    @Override
    public Work setAntiShakeEnabled(boolean enabled) {
        mARObject.setVideoGyroApply(enabled);
        return this;
    }

    @Override
    public Work setRemovePurpleBoundary(boolean removePurpleBoundary) {
        mARObject.setRmPurple(removePurpleBoundary);
        return this;
    }

    @Override
    public int getBitrate() {
        // Only a non-zero bitrate is cached; photos, and videos whose source reports 0, are worked
        // out again on each call, and such a video reopens its source each time.
        if (mBitrate != 0) {
            return mBitrate;
        }
        if (isVideo()) {
            VideoSource videoSource = (VideoSource) SourceFactory.create(AirApplication.getInstance(), getUrl());
            mBitrate = videoSource.getBitrate();
        } else {
            mBitrate = 0;
        }
        return mBitrate;
    }

    @Override
    public int getWidth() {
        if (mWidth != 0) {
            return mWidth;
        }
        // 尝试从ExtraData中获取分辨率
        int[] dimension = mARObject.getDimension();
        if (dimension != null && dimension.length == 2 && dimension[0] != 0) {
            mWidth = dimension[0];
        } else if (mSource != null) {
            mWidth = mSource.getWidth();
        } else {
            mSource = SourceFactory.create(AirApplication.getInstance(), getUrl());
            mWidth = mSource.getWidth();
        }
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mHeight != 0) {
            return mHeight;
        }
        // 尝试从ExtraData中获取分辨率
        int[] dimension = mARObject.getDimension();
        // Same order as getWidth, checking the second entry instead.
        if (dimension != null && dimension.length == 2 && dimension[1] != 0) {
            mHeight = dimension[1];
        } else if (mSource != null) {
            mHeight = mSource.getHeight();
        } else {
            mSource = SourceFactory.create(AirApplication.getInstance(), getUrl());
            mHeight = mSource.getHeight();
        }
        return mHeight;
    }

    @Override
    public Work setSerial(String serial) {
        mARObject.setSerialNumber(serial);
        return this;
    }

    @Override
    public Work setGps(Location gps) {
        // A null location still replaces the stored GPS, with a Gps whose fields were never set.
        Gps arGps = new Gps();
        if (gps != null) {
            arGps.setAltitude(gps.getAltitude());
            arGps.setLatitude(gps.getLatitude());
            arGps.setLongitude(gps.getLongitude());
        }
        mARObject.setGps(arGps);
        return this;
    }

    @Override
    public Work setOffset(String offset) {
        mARObject.setOffset(offset);
        return this;
    }

    @Override
    public Work setOriginalOffset(String offset) {
        mARObject.setOriginalOffset(offset);
        return this;
    }

    @Override
    public Work setCameraType(String cameraType) {
        mARObject.setCameraType(cameraType);
        return this;
    }

    @Override
    public Work setIP(String ip) {
        mARObject.setIp(ip);
        return this;
    }

    @Override
    public Work setFirmwareVersionName(String firmwareVersionName) {
        mARObject.setFWVersion(firmwareVersionName);
        return this;
    }

    @Override
    public Work setCreationTime(long creationTime) {
        mARObject.setCreationTime(creationTime);
        return this;
    }

    private LocalWorkType getType() {
        if (mType == null) {
            // Paths under the galleryProcessed folder of the current storage path are the
            // non-panoramic kinds and all others are panoramic; a name matched by neither
            // SystemUtils check is UNKNOWN, for which isVideo and isPhoto both return false.
            if (mUrl.startsWith(SystemUtils.getCurrentStoragePath()+ "/Insta360Moment/galleryProcessed/")) {
                if (SystemUtils.isJpegOrInsp(getName())) {
                    mType = LocalWorkType.UNPANO_PHOTO;
                } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                    mType = LocalWorkType.UNPANO_VIDEO;
                } else {
                    mType = LocalWorkType.UNKNOWN;
                }
            } else {
                if (SystemUtils.isJpegOrInsp(mUrl)) {
                    mType = LocalWorkType.PANO_PHOTO;
                } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                    mType = LocalWorkType.PANO_VIDEO;
                } else {
                    mType = LocalWorkType.UNKNOWN;
                }
            }
        }
        return mType;
    }

    public File getFile() {
        // Built once from mUrl, so later changes to mUrl are not seen by getFile, getName or
        // getSize.
        if (mFile == null) {
            mFile = new File(mUrl);
        }
        return mFile;
    }

    /**
     * Kind of local work derived from its path and name; UNKNOWN covers files that match no photo
     * or video check.
     */
    private enum LocalWorkType {
        UNKNOWN,
        PANO_PHOTO,
        PANO_VIDEO,
        UNPANO_PHOTO,
        UNPANO_VIDEO
    }

}
