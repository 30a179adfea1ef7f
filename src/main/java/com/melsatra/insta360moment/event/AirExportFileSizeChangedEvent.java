/*
 * Pairs an ExportParams with a long file size and forwards the int code to BaseShareEvent rather
 * than BaseEvent; because it is a long, the size holds values above 2^31-1 bytes, and it starts at
 * 0.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.ExportParams;

public class AirExportFileSizeChangedEvent extends BaseShareEvent {

    private ExportParams mExportParams;
    private long mFileSize;

    public AirExportFileSizeChangedEvent(int event) {
        super(event);
    }

    public void setExportParams(ExportParams exportParams) {
        mExportParams = exportParams;
    }

    public ExportParams getExportParams() {
        return mExportParams;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }
}
