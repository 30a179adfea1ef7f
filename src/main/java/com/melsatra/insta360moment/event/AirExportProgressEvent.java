/*
 * Reports export progress as an int plus the ExportParams it belongs to; unlike the export size
 * and result events, it extends BaseEvent, not BaseShareEvent, and passes the int code there.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.ExportParams;

public class AirExportProgressEvent extends BaseEvent {

    private int mProgress;
    private ExportParams mExportParams;

    public AirExportProgressEvent(int event) {
        super(event);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setExportParams(ExportParams exportParams) {
        mExportParams = exportParams;
    }

    public ExportParams getExportParams() {
        return mExportParams;
    }

}
