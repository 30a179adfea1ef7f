/*
 * Carries the ExportParams of an export result with the int code forwarded to BaseShareEvent; the
 * params are null until set.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.ExportParams;

public class AirExportResultEvent extends BaseShareEvent {

    private ExportParams mExportParams;

    public AirExportResultEvent(int event) {
        super(event);
    }

    public void setExportParams(ExportParams exportParams) {
        mExportParams = exportParams;
    }

    public ExportParams getExportParams() {
        return mExportParams;
    }

}
