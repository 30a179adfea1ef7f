/*
 * Represents a VRV video reached through a DocumentFile on USB storage rather than a local path.
 * Its ARObject is created from the document Uri, and its creation time comes from the document.
 * VREngine reads its duration through an open file descriptor. Dimensions, bitrate and thumbnails
 * are not read, so those methods return fixed values.
 */
package com.melsatra.insta360moment.model.manager.model;

import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.weltatra.admin.lib.VREngine;

import java.io.IOException;

public class USBVrvWork extends USBWork {

    public USBVrvWork(DocumentFile mOriginFile) {
        // Single-document form: no folder or thumbnail document is known.
        this.mFolderFile = null;
        this.mOriginFile = mOriginFile;
        this.mThumbnailFile = null;
        // Work's accessors (getGps for the analytics, for one) read it.
        this.mARObject = ARObject.create(AirApplication.getInstance(), getUri());
    }

    public USBVrvWork(DocumentFile mFolderFile, DocumentFile mOriginFile, DocumentFile mThumbnailFile) {
        this.mFolderFile = mFolderFile;
        this.mOriginFile = mOriginFile;
        this.mThumbnailFile = mThumbnailFile;
        this.mARObject = ARObject.create(AirApplication.getInstance(), getUri());
    }

    @Override
    public long getCreateTime() {
        if (mCreationTime <= 0) {
            // DocumentFile.lastModified gives 0 when the time is unknown, which leaves this to be
            // read again on the next call.
            mCreationTime = mOriginFile.lastModified();
        }
        return mCreationTime;
    }

    @Override
    public long getDuration() {
        // The result is not cached. The engine opens files by name, and a document Uri's path is
        // none, so it reads the document through its open descriptor's name.
        try (ParcelFileDescriptor pfd = AirApplication.getInstance().getContentResolver().openFileDescriptor(getUri(), "r")) {
            // The descriptor is closed when the try ends, so the /proc path is valid only during
            // this call; an engine value of 12,750,000 gives 12, and a failed open gives 0.
            return VREngine.GetMaxPosF("/proc/self/fd/" + pfd.getFd()) / 1000 / 1000;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public boolean delete() {
        // Only the video document is removed; any folder or thumbnail document stays.
        return mOriginFile.delete();
    }

    @Override
    public void loadThumb(IWorkLoadThumbListener listener) {
        if (listener != null) {
            // Reports 100 at once without producing any thumbnail.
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
        // Always VRV; unlike LocalVrvWork, no 3D check is made.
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
