package com.melsatra.insta360moment.model.manager.model;

import android.support.v4.provider.DocumentFile;

import com.weltatra.admin.lib.VREngine;

public class USBVrvWork extends USBWork {

    /**
     * Works built this way have no folder or thumbnail file.
     */
    public USBVrvWork(DocumentFile mOriginFile) {
        this.mFolderFile = null;
        this.mOriginFile = mOriginFile;
        this.mThumbnailFile = null;
    }

    public USBVrvWork(DocumentFile mFolderFile, DocumentFile mOriginFile, DocumentFile mThumbnailFile) {
        this.mFolderFile = mFolderFile;
        this.mOriginFile = mOriginFile;
        this.mThumbnailFile = mThumbnailFile;
    }

    @Override
    public long getCreateTime() {
        if (mCreationTime <= 0) {
            mCreationTime = mOriginFile.lastModified();
        }
        return mCreationTime;
    }

    @Override
    public long getDuration() {
        // The result is not cached, and the engine reads from the URI's path.
        return VREngine.GetMaxPosF(mOriginFile.getUri().getPath()) / 1000 / 1000;
    }

    @Override
    public boolean delete() {
        return mOriginFile.delete();
    }

    @Override
    public void loadThumb(IWorkLoadThumbListener listener) {
        if (listener != null) {
            // Reports code 100 right away without loading anything, because there is never a
            // thumbnail source.
            listener.onExtraThumbnailLoadFinish(100);
        }
    }

    @Override
    public boolean isThumbSourceAvailable() {
        return false;
    }

    @Override
    public int getBitrate() {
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
    public DetailType getDetailType() {
        // Always VRV; no 3D check is made for USB files.
        return DetailType.VRV;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public boolean isPhoto() {
        return false;
    }

}
