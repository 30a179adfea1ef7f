/*
 * Wraps up to two copies of one capture behind a single API: a file on the phone (LocalWork) and a
 * file on a USB drive (USBWork). Every read goes to the preferred copy, which is the local one
 * when present, while every setter updates each copy that exists so both carry the same edits.
 * startDownloadUSBWork copies the USB file on the file manager's copy executor, builds the local
 * work on success, and reports progress and the result over EventBus. stopDownloadUSBWork,
 * setUSBWork(null), setValid and delete all cancel that copy through the shared event id. For very
 * wide local JPEGs on one device brand, a downscaled shadow file stands in as the thumbnail
 * source, and photos that have a stitched file use that path instead of their own.
 */
package com.melsatra.insta360moment.model.manager.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkProgressEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkResultEvent;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirSensorManager;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

public class AirWork implements Serializable, Comparable<AirWork> {

    private static final Logger sLogger = Logger.getLogger(AirWork.class);

    /**
     * Preferred source for every getter; it is either set directly or created when a USB download
     * finishes.
     */
    private LocalWork mLocalWork;

    /**
     * Clearing this through setUSBWork also cancels any running download.
     */
    private USBWork mUSBWork;

    /**
     * Path of the stitched file. When set on a photo, getUrl and getThumbSourcePath return it
     * instead of the work's own path, and delete removes this file once both copies are gone.
     */
    private String mSeamlessUrl;

    private String mGalleryShowTitle;

    /**
     * One-shot flag: save sets it, and the first isForceThumbChanged call that sees it clears it.
     */
    private boolean mForceThumbChanged = false;

    private boolean mIsValid = true;

    /**
     * Id of the running USB copy, or -1 when none runs; isDownloadingUSBWork tests it and
     * stopDownloadUSBWork passes it to stopCopy.
     */
    private int mDownloadUSBWorkEventId = -1;

    /**
     * Percent from 0 to 100 of the last copy; a stop keeps the value, and only deleting the local
     * work resets it to 0.
     */
    private int mDownloadUSBWorkProgress = 0;

    public void setLocalWork(LocalWork localWork) {
        mLocalWork = localWork;
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    /**
     * Passing null also stops a running download, since there is nothing left to copy from.
     */
    public void setUSBWork(USBWork USBWork) {
        mUSBWork = USBWork;
        if(null == mUSBWork){
            stopDownloadUSBWork();
        }
    }

    public USBWork getUSBWork() {
        return mUSBWork;
    }

    public void setSeamlessUrl(String seamlessUrl) { this.mSeamlessUrl = seamlessUrl; }

    public String getSeamlessUrl() { return mSeamlessUrl; }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", mUSBWork: " + mUSBWork + ", mSeamLessWork: " + mSeamlessUrl;
    }

    /**
     * Two works match when each side's local and USB parts are both null or equal, pair by pair;
     * the stitched path, title and flags play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AirWork)) {
            return false;
        }
        AirWork work = (AirWork) obj;
        if (mLocalWork == null) {
            if (mUSBWork == null) {
                return work.getLocalWork() == null && work.getUSBWork() == null;
            }
            return work.getLocalWork() == null && mUSBWork.equals(work.getUSBWork());
        }
        if (mUSBWork == null) {
            return mLocalWork.equals(work.getLocalWork()) && work.getUSBWork() == null;
        }
        return mLocalWork.equals(work.getLocalWork()) && mUSBWork.equals(work.getUSBWork());
    }

    // 开始后台下载U盘中的文件
    public void startDownloadUSBWork(int eventId) {
        // There are three early exits: no USB file posts a result with error code -20003, an
        // existing local copy posts a result with code 0, and a copy that is already running posts
        // nothing at all.
        if (mUSBWork == null) {
            sLogger.d("USBWork is null!!!");
            AirDownloadUSBWorkResultEvent event = new AirDownloadUSBWorkResultEvent(eventId);
            event.setErrorCode(-20003);
            EventBus.getDefault().post(event);
            return;
        }
        if (mLocalWork != null) {
            sLogger.d("LocalWork already downloaded");
            AirDownloadUSBWorkResultEvent event = new AirDownloadUSBWorkResultEvent(eventId);
            event.setErrorCode(0);
            EventBus.getDefault().post(event);
            return;
        }
        if (isDownloadingUSBWork()) {
            sLogger.d("LocalWork already downloading");
            return;
        }
        sLogger.d("download USBWork start, url: " + mUSBWork.getUrl());
        // Stored before scheduling, so isDownloadingUSBWork is already true and a second call
        // returns before a second copy can be queued.
        mDownloadUSBWorkEventId = eventId;
        // The copy is scheduled on AirFileManager's file-copy executor instead of running on the
        // caller's thread.
        AirFileManager.getInstance().getFileCopyExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Read again on the worker thread, because setUSBWork(null) may have run between
                // queuing and start.
                USBWork usbWork = mUSBWork;
                if (usbWork == null) {
                    sLogger.d("USBWork is null!!!");
                    AirDownloadUSBWorkResultEvent event = new AirDownloadUSBWorkResultEvent(eventId);
                    event.setErrorCode(-20003);
                    EventBus.getDefault().post(event);
                    return;
                }
                String cacheFolder = AirFileManager.getInstance().getDownloadCacheFolder();
                String targetFilePath = cacheFolder + usbWork.getName();
                String localFilePath = AirFileManager.getInstance().getCaptureFolder() + usbWork.getName();
                // The USB file's name is appended to both the download cache folder and the
                // capture folder; the capture-folder path is the one the new local work is built
                // from.
                AirFileManager.getInstance().startCopy(eventId, usbWork.getDownloadFile(), new File(targetFilePath), new File(localFilePath), new AirFileManager.IDocumentFileCopyListener() {
                    @Override
                    public void onProgressChanged(long soFarBytes, long totalBytes) {
                        // Integer percent; for example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                        mDownloadUSBWorkProgress = (int) ((double) soFarBytes / totalBytes * 100);
                        sLogger.v("USBWork download progress, file path: " + usbWork.getUrl()
                                + ", so far bytes: " + soFarBytes + ", total bytes: " + totalBytes
                                + ", progress: " + mDownloadUSBWorkProgress);
                        // Uses the stored id rather than the eventId argument, so the event
                        // carries whatever the field holds when the callback runs.
                        AirDownloadUSBWorkProgressEvent event = new AirDownloadUSBWorkProgressEvent(mDownloadUSBWorkEventId);
                        event.setAirWork(AirWork.this);
                        event.setProgress(mDownloadUSBWorkProgress);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onResult(int errorCode) {
                        if (EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().unregister(this);
                        }
                        // Error code 0 means success; any other code leaves mLocalWork null and is
                        // passed on unchanged in the result event.
                        if (errorCode == 0) {
                            sLogger.d("USBWork download finish, file path: " + getUrl());
                            mDownloadUSBWorkProgress = 100;
                            // A thumbnail is written into the copied file only for names
                            // containing 3d.jpg or pano.jpg.
                            if (localFilePath.contains("3d.jpg") || localFilePath.contains("pano.jpg")) {
                                sLogger.i("USBWork write thumbnail");
                                usbWork.writeThumbnail(localFilePath);
                            }
                            // vrv和vrb文件使用LocalVrvWork
                            if (localFilePath.endsWith(".vrv") || localFilePath.endsWith(".vrb")) {
                                mLocalWork = new LocalVrvWork(localFilePath);
                            } else {
                                mLocalWork = new LocalWork(localFilePath);
                            }
                        } else {
                            sLogger.d("USBWork download error, file path: " + getUrl() + ", errorCode: " + errorCode);
                        }
                        // Posted on success and failure alike. Afterwards the id is cleared, so
                        // isDownloadingUSBWork turns false, and the work is handed back to the
                        // file manager's category lists whatever the outcome.
                        AirDownloadUSBWorkResultEvent event = new AirDownloadUSBWorkResultEvent(mDownloadUSBWorkEventId);
                        event.setAirWork(AirWork.this);
                        event.setErrorCode(errorCode);
                        EventBus.getDefault().post(event);
                        mDownloadUSBWorkEventId = -1;
                        AirFileManager.getInstance().addAirWorkToCategory(AirWork.this);
                    }
                });
            }
        });
    }

    // 停止下载U盘中的文件
    public void stopDownloadUSBWork() {
        // Does nothing when no copy runs; after a stop isDownloadingUSBWork returns false, but the
        // last progress value stays.
        if (mDownloadUSBWorkEventId >= 0) {
            sLogger.d("stop download usb work, eventId is " + mDownloadUSBWorkEventId);
            AirFileManager.getInstance().stopCopy(mDownloadUSBWorkEventId);
            mDownloadUSBWorkEventId = -1;
        }
    }

    public int getDownloadUSBWorkEventId() {
        return mDownloadUSBWorkEventId;
    }

    public boolean isDownloadingUSBWork() {
        return mDownloadUSBWorkEventId >= 0;
    }

    public int getDownloadUSBWorkProgress() {
        return mDownloadUSBWorkProgress;
    }

    /**
     * Local copy first, USB copy second, and null when neither is set; every single-value getter
     * below reads through here.
     */
    private Work getWorkByPriority() {
        if (mLocalWork != null) {
            return mLocalWork;
        }
        if (mUSBWork != null) {
            return mUSBWork;
        }
        return null;
    }

    /**
     * Local first, then USB; the list is empty when neither is set, and the fan-out setters then
     * change nothing.
     */
    private List<Work> getAllWorks() {
        ArrayList<Work> allWorks = new ArrayList<>();
        if (mLocalWork != null) {
            allWorks.add(mLocalWork);
        }
        if (mUSBWork != null) {
            allWorks.add(mUSBWork);
        }
        return allWorks;
    }

    /**
     * Any call, true or false, stops a running download and posts a change event that carries this
     * work.
     */
    public void setValid(boolean valid) {
        mIsValid = valid;
        stopDownloadUSBWork();
        AirAirWorkValidChangeEvent event = new AirAirWorkValidChangeEvent(-118);
        event.setAirWork(this);
        EventBus.getDefault().post(event);
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Read-and-clear: returns true once after save or setForceThumbChanged(true), then false until
     * the flag is set again.
     */
    public boolean isForceThumbChanged() {
        if (mForceThumbChanged) {
            mForceThumbChanged = false;
            return true;
        }
        return false;
    }

    public void setForceThumbChanged(boolean forceThumbChanged) { mForceThumbChanged = forceThumbChanged; }

    /**
     * Same test that getUrl and getThumbSourcePath use to pick the stitched path.
     */
    public boolean isPhotoOpenSeamless() {
        return isPhoto() && (getSeamlessUrl() != null);
    }

    /**
     * True only for a video whose current offset is non-empty and differs from a non-null
     * original; a null original or an empty current offset gives false.
     */
    public boolean isVideoHasBeenOptimized(){
        if (isVideo()){
            String currentOffset = getOffset();
            String originalOffset = getOriginalOffset();
            if (originalOffset != null && currentOffset != null && !currentOffset.isEmpty() && !currentOffset.equals(originalOffset)){
                return true;
            }
        }
        return false;
    }

    /**
     * For works that need a shadow file, only the shadow's existence counts, not the work's own
     * source.
     */
    public boolean isThumbSourceAvailable() {
        if (needShadowUrl()){
            return isShadowUrlExist();
        }
        return getWorkByPriority().isThumbSourceAvailable();
    }

    /**
     * Checked in order: the stitched path for photos that have one, then the shadow file, then the
     * preferred work's own path.
     */
    public String getThumbSourcePath() {
        return (isPhoto() && (getSeamlessUrl() != null)) ? getSeamlessUrl()
                : needShadowUrl() ? getShadowUrl() : getWorkByPriority().getThumbSourcePath();
    }

    public String getName() {
        return getWorkByPriority().getName();
    }

    public String getGalleryShowTitle() {
        return mGalleryShowTitle;
    }

    public void setGalleryShowTitle(String galleryShowTitle) {
        this.mGalleryShowTitle = galleryShowTitle;
    }

    public String getUrl() {
        // Unlike getThumbSourcePath, this never returns the shadow file, so callers such as
        // exportToLocal get the full-size file.
        return (isPhoto() && (getSeamlessUrl() != null)) ? getSeamlessUrl() : getWorkByPriority().getUrl();
    }

    public boolean isVideo() {
        return getWorkByPriority().isVideo();
    }

    public boolean isPhoto() {
        return getWorkByPriority().isPhoto();
    }

    public boolean isUnPanorama() {
        return getWorkByPriority().isUnPanorama();
    }

    public long getSize() {
        return getWorkByPriority().getSize();
    }

    public void save() {
        // Marks the thumbnail as changed so the next isForceThumbChanged call reports it, then
        // saves every copy present.
        mForceThumbChanged = true;
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).save();
        }
    }

    /**
     * Type and name are read before anything is removed, because removing the local work changes
     * which work getWorkByPriority returns, or leaves none.
     */
    public void delete(boolean deleteLocal, boolean deleteUsb) {
        boolean isPhoto = false;
        String name = null;
        if (getWorkByPriority() != null) {
            isPhoto = isPhoto();
            name = getName();
        }
        if (deleteLocal && mLocalWork != null) {
            mLocalWork.delete();
            mLocalWork = null;
            // Download state is cleared as well, so a later startDownloadUSBWork is not blocked by
            // the old id.
            mDownloadUSBWorkEventId = -1;
            mDownloadUSBWorkProgress = 0;
        }
        if (deleteUsb && mUSBWork != null) {
            mUSBWork.delete();
            mUSBWork = null;
        }
        // Stitched files are removed only when no copy of the work remains; the work is then
        // marked invalid, which also posts the change event.
        if (mLocalWork == null && mUSBWork == null) {
            if (isPhoto) {
                // 将缝合的文件删除
                String filePath = mSeamlessUrl;
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 找到并删除本地的缝合的文件
                        file.delete();
                    }
                }
                // 删除未缝合的文件
                filePath = AirFileManager.getInstance().getSeamlessUnusedPath(name);
                File file = new File(filePath);
                if (file.exists()) {
                    // 删除未缝合的文件
                    file.delete();
                }
            }
            setValid(false);
        }
    }

    /**
     * Like the other getters, this reads only the preferred copy.
     */
    public boolean isGyroAutoEnabled() {
        return getWorkByPriority().isGyroAutoEnabled();
    }

    /**
     * Like every setter in this class, this updates each copy present and returns this so calls
     * can be chained.
     */
    public AirWork setGyroAutoEnabled(boolean gyroAutoEnabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGyroAutoEnabled(gyroAutoEnabled);
        }
        return this;
    }

    public Gyro getGyro() {
        return getWorkByPriority().getGyro();
    }

    public AirWork setGyro(AirSensorManager.AirGyro gyro) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGyro(gyro);
        }
        return this;
    }

    public Matrix4 getGyroAutoMatrix() {
        // Builds a gyro controller from the preferred copy's gyro data and turns its quaternion
        // into a rotation matrix.
        CImageGyroController imageGyroController = new CImageGyroController(getGyro());
        return imageGyroController.getGyroQuaternion().toRotationMatrix();
    }

    public boolean isGyroEnabled() {
        // Reads the same auto-gyro flag as isGyroAutoEnabled.
        return getWorkByPriority().isGyroAutoEnabled();
    }

    public Euler getEuler() {
        return getWorkByPriority().getEuler();
    }

    public AirWork setEuler(Euler euler) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setEuler(euler);
        }
        return this;
    }

    public Matrix4 getEulerMatrix() {
        Euler euler = getEuler();
        // The preferred copy's Euler angles are converted to a matrix by the gesture controller.
        return GestureController.getMatrixFromEuler(euler);
    }

    public boolean isEulerEnabled() {
        return getWorkByPriority().isEulerEnabled();
    }

    public boolean isLogoEnabled() {
        return getWorkByPriority().isLogoEnabled();
    }

    public AirWork setLogoEnabled(boolean logoEnabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLogoEnabled(logoEnabled);
        }
        return this;
    }

    private ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return getWorkByPriority().getLogoType();
    }

    public StyleFilter getStyleFilter() {
        return getWorkByPriority().getStyleFilter();
    }

    public AirWork setStyleFilter(StyleFilter styleFilter) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilter(styleFilter);
        }
        return this;
    }

    public int getBeautyFilterLevel() {
        return getWorkByPriority().getBeautyFilterLevel();
    }

    public AirWork setBeautyFilterLevel(int beautyFilterLevel) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setBeautyFilterLevel(beautyFilterLevel);
        }
        return this;
    }

    public boolean isAntiShakeEnabled() {
        return getWorkByPriority().isAntiShakeEnabled();
    }

    public AirWork setAntiShakeEnabled(boolean antiShakeEnabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setAntiShakeEnabled(antiShakeEnabled);
        }
        return this;
    }

    public boolean hasAntiShakeData() {
        return getWorkByPriority().hasAntiShakeData();
    }

    public boolean isRemovePurpleBoundary() {
        return getWorkByPriority().isRemovePurpleBoundary();
    }

    public AirWork setRemovePurpleBoundary(boolean removePurpleBoundary) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setRemovePurpleBoundary(removePurpleBoundary);
        }
        return this;
    }

    public int getBitrate() {
        return getWorkByPriority().getBitrate();
    }

    public int getWidth() {
        return getWorkByPriority().getWidth();
    }

    public int getHeight() {
        return getWorkByPriority().getHeight();
    }

    public String getSerial() {
        return getWorkByPriority().getSerial();
    }

    public AirWork setSerial(String serial) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setSerial(serial);
        }
        return this;
    }

    public Gps getGps() {
        return getWorkByPriority().getGps();
    }

    public AirWork setGps(Location location) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGps(location);
        }
        return this;
    }

    public boolean hasOffset() {
        return getWorkByPriority().hasOffset();
    }

    public String getOffset() {
        return getWorkByPriority().getOffset();
    }

    public AirWork setOffset(String offset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOffset(offset);
        }
        return this;
    }

    public String getOriginalOffset() {
        return getWorkByPriority().getOriginalOffset();
    }

    public AirWork setOriginalOffset(String offset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOriginalOffset(offset);
        }
        return this;
    }

    public String getCameraType() {
        return getWorkByPriority().getCameraType();
    }

    public AirWork setCameraType(String cameraType) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCameraType(cameraType);
        }
        return this;
    }

    public AirWork setIP(String ip) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setIP(ip);
        }
        return this;
    }

    public AirWork setFirmwareVersionName(String firmwareVersionName) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setFirmwareVersionName(firmwareVersionName);
        }
        return this;
    }

    public long getCreateTime() {
        return getWorkByPriority().getCreateTime();
    }

    public AirWork setCreationTime(long creationTime) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCreationTime(creationTime);
        }
        return this;
    }

    public Work.DetailType getDetailType() {
        return getWorkByPriority().getDetailType();
    }

    public int getFps() {
        return getWorkByPriority().getFps();
    }

    public long getDuration() {
        return getWorkByPriority().getDuration();
    }

    /// 排序 ///

    @Override
    public int compareTo(@NonNull AirWork o) {
        // Sorts newest first: a later creation time returns -1, so an ascending sort puts it
        // ahead. For example, times 200 and 100 give -1, and equal times give 0.
        return getWorkByPriority().getCreateTime() > o.getWorkByPriority().getCreateTime() ? -1
                : (getWorkByPriority().getCreateTime() == o.getWorkByPriority().getCreateTime() ? 0 : 1);
    }

    /// 加载缩略图 ///

    public void loadThumb(Work.IWorkLoadThumbListener listener) {
        // The shadow file is created on the calling thread before the listener is told, with 0,
        // that loading has finished; if it could not be written, the work loads its own thumbnail.
        if (needShadowUrl()){
            createShadowFile();
            if (isShadowUrlExist()) {
                listener.onExtraThumbnailLoadFinish(0);
            } else {
                getWorkByPriority().loadThumb(listener);
            }
        }else {
            getWorkByPriority().loadThumb(listener);
        }
    }

    /// 导出到本地 ///

    public void exportToLocal(final BaseActivity activity) {
        // Copies the file at getUrl, which is the stitched one for photos that have it, into a
        // pictures folder under external storage, named by getName. If a file of that name is
        // already there, nothing is copied and the finish toast shows at once.
        final File file = new File(AirWork.this.getUrl());
        final String destPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pictures/" + getName();
        final File destFile = new File(destPath);
        if (!destFile.exists()) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdir();
            }
            activity.showLoading();
            // The copy runs on a new thread, and UI updates go back through runOnUiThread. On an
            // IOException the partial destination is deleted and only the loading view is hidden,
            // with no toast.
            new Thread(() -> {
                try {
                    copyFileUsingFileStreams(file, new File(destPath));

                    // 通知图库更新
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destPath)));

                    activity.runOnUiThread(() -> {
                        // 提示导出完成
                        activity.showToast(new AirToast().setInfoText(activity.getString(R.string.media_export_finish, destPath)));
                        activity.hideLoading();
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    destFile.delete();
                    activity.runOnUiThread(() -> activity.hideLoading());
                }
            }).start();
        } else {
            // 本地文件已存在，直接提示导出完成
            activity.showToast(new AirToast().setInfoText(activity.getString(R.string.media_export_finish, destPath)));
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; the streams are closed in
     * the finally block even when a read or write throws.
     */
    private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * mLocalWork must be set, because the shadow path is built from its URL.
     */
    private boolean isShadowUrlExist() {
        File file = new File(getShadowUrl());
        return file.exists();
    }

    /**
     * True only for a local .jpg that is at least 9000 wide, on a device whose lowercased
     * Build.BRAND matches the checked value; USB-only works never use a shadow.
     */
    public boolean needShadowUrl() {
        if (mLocalWork != null && mLocalWork.mUrl.endsWith(".jpg")
                && Build.BRAND.toLowerCase().equals("huawei")
                && mLocalWork.getWidth() >= 9000) {
            return true;
        }else {
            return false;
        }
    }

    public String getShadowUrl() {
        // The file is named by the MD5 of the local URL, so the same local file always maps to the
        // same shadow path and an existing shadow is reused.
        return SystemUtils.getCurrentStoragePath() + "/Insta360Moment/cache/shadow/" + SystemUtils.getMD5(mLocalWork.getUrl())  + ".jpg";
    }

    public void createShadowFile() {
        // Does nothing if the shadow already exists. A failed decode returns without writing
        // anything, and loadThumb then falls back to the work's own thumbnail.
        if (!isShadowUrlExist()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            final int newWidth = 4096;
            // Integer division sets the decode step. For example, width 11968 gives 11968 / 4096 =
            // 2, which halves both sides, and any width under 8192 gives 1.
            options.inSampleSize = Math.max(1, mLocalWork.getWidth() / newWidth);
            Bitmap srcBitmap = BitmapFactory.decodeFile(mLocalWork.mFile.getAbsolutePath(), options);
            if (srcBitmap == null) {
                return;
            }
            // Height keeps the aspect ratio; for example, a 5984 x 2992 decode gives 2992 * 4096 /
            // 5984 = 2048.
            final int newHeight = srcBitmap.getHeight() * newWidth / srcBitmap.getWidth();
            final Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(scaledBitmap);
            RectF oval = new RectF(0, 0, newWidth, newHeight);
            // A null source rectangle draws the whole decoded bitmap, stretched into the 4096-wide
            // target.
            canvas.drawBitmap(srcBitmap, null, oval, null);


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encoded into memory first at JPEG quality 100, then written to disk in one go.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            FileOutputStream fos = null;
            try {
                File file = new File(getShadowUrl());
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
                fos = new FileOutputStream(getShadowUrl());
                fos.write(byteArrayOutputStream.toByteArray());
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new File(getShadowUrl()).delete();
            } catch (IOException e) {
                e.printStackTrace();
                new File(getShadowUrl()).delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Both bitmaps are recycled at once, since they are large.
            scaledBitmap.recycle();
            srcBitmap.recycle();
        }
    }
}
