/*
 * Represents a VRV video kept as a local file, reading its length, 3D kind and a fallback
 * thumbnail from VREngine rather than from the ExtraData that LocalWork relies on. Duration,
 * creation time and detail type are computed on first request and kept in fields.
 * getThumbSourcePath redirects thumbnails to a per-file path from AirFileManager, which loadThumb
 * fills by rendering a frame when it is absent.
 */
package com.melsatra.insta360moment.model.manager.model;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.util.FileUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.weltatra.admin.lib.VREngine;

import java.io.File;
import java.io.IOException;

public class LocalVrvWork extends LocalWork {

    /**
     * Zero means not yet read, so a file whose engine length divides down to 0 is queried again on
     * each call.
     */
    private long mDuration = 0;
    private DetailType mDetailType;

    public LocalVrvWork(String path) {
        mUrl = path;
        // Work's accessors (getGps for the analytics, for one) read it.
        mARObject = ARObject.create(AirApplication.getInstance(), getUrl());
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public boolean isPhoto() {
        return false;
    }

    @Override
    public long getCreateTime() {
        if (mCreationTime <= 0) {
            // Unlike LocalWork, the file name and ExtraData are not consulted; File.lastModified
            // gives 0 for a missing file, which leaves the cache empty for the next call.
            mCreationTime = getFile().lastModified();
        }
        return mCreationTime;
    }

    @Override
    public long getDuration() {
        if (mDuration == 0) {
            // Integer division by one million truncates: an engine value of 12,750,000 gives 12.
            mDuration = VREngine.GetMaxPosF(mUrl) / 1000 / 1000;
        }
        return mDuration;
    }

    @Override
    public boolean delete() {
        File file = new File(mUrl);
        // A file that is already gone counts as deleted; only a failed delete of an existing file
        // returns false, and the thumbnail at getThumbSourcePath is left in place.
        if (file.exists() && !file.delete()) {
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
        return AirFileManager.getInstance().getVrvThumbPath(getUrl());
    }

    @Override
    public void loadThumb(IWorkLoadThumbListener iWorkLoadThumbListener) {
        if (isThumbSourceAvailable()) {
            if (iWorkLoadThumbListener != null) {
                iWorkLoadThumbListener.onExtraThumbnailLoadFinish(0);
            }
        } else {
            // The thumbnail is a 2:1 RGB image as wide as the screen, three bytes per pixel: width
            // 1080 gives height 540 and a 1,749,600-byte buffer.
            int width = SystemUtils.getScreenSize()[0];
            int height = width / 2;
            byte[] imageData = new byte[3 * width * height];

            try {
                // The frame is taken halfway through the engine's length and written into
                // imageData, which is then saved as the thumbnail file; a false save result
                // reports -9999.
                VREngine.GetFrameImageDataB(getUrl(), VREngine.GetMaxPosF(getUrl()) / 2, width, true, false, imageData);
                boolean succeed = FileUtils.saveRgbToFile(imageData, width, height, getThumbSourcePath());
                if (iWorkLoadThumbListener != null) {
                    iWorkLoadThumbListener.onExtraThumbnailLoadFinish(succeed ? 0 : -9999);
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (iWorkLoadThumbListener != null) {
                    iWorkLoadThumbListener.onExtraThumbnailLoadFinish(-9999);
                }
            }
        }
    }

    @Override
    public int getBitrate() {
        // Bitrate, width and height are fixed at 0 and the serial at null here; nothing is read
        // from the file for them.
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getSerial() {
        return null;
    }

    @Override
    public DetailType getDetailType() {
        if (mDetailType == null) {
            // The engine is asked once, and its answer is cached for the life of the object.
            if (VREngine.Is3DVRF(mUrl)) {
                mDetailType = DetailType.VRV_3D;
            } else {
                mDetailType = DetailType.VRV;
            }
        }
        return mDetailType;
    }

    @Override
    public StyleFilter getStyleFilter() {
        return StyleFilterOriginal.getInstance();
    }

    @Override
    public int getBeautyFilterLevel() {
        return 0;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        return false;
    }

}
