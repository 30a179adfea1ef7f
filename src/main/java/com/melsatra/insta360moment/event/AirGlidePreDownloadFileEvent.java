/*
 * Pairs a File with a URL string, plus the int code forwarded to BaseEvent; both fields are null
 * until their setters run.
 */
package com.melsatra.insta360moment.event;

import java.io.File;

public class AirGlidePreDownloadFileEvent extends BaseEvent {

    private File mFile;
    private String mUrl;

    public AirGlidePreDownloadFileEvent(int event) {
        super(event);
    }

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

}
