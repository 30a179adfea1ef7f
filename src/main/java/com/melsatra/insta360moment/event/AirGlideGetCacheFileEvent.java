/*
 * Carries a File and an int media type with the event code passed to BaseEvent; the media type's
 * allowed values are not defined here, and it defaults to 0.
 */
package com.melsatra.insta360moment.event;

import java.io.File;

public class AirGlideGetCacheFileEvent extends BaseEvent {

    private File mFile;
    private int mMediaType;

    public AirGlideGetCacheFileEvent(int event) {
        super(event);
    }

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
