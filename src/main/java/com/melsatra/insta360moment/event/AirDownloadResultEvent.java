/*
 * Carries the DownloadParams of a download result with the int code handed to BaseEvent; it holds
 * no separate success flag, and the params are null until set.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.DownloadParams;

public class AirDownloadResultEvent extends BaseEvent {

    private DownloadParams mDownloadParams;

    public AirDownloadResultEvent(int event) {
        super(event);
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        this.mDownloadParams = downloadParams;
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

}
