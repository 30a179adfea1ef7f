/*
 * Reports download progress by pairing a DownloadParams with bytes received so far and total
 * bytes; the int code goes to the BaseEvent constructor.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.DownloadParams;

public class AirDownloadProgressEvent extends BaseEvent {

    private DownloadParams mDownloadParams;
    /**
     * Both byte counts are int and start at 0, so a ratio such as 512 of 2048 (25%) is only valid
     * when the total is nonzero.
     */
    private int mSoFarBytes;
    private int mTotalBytes;

    public AirDownloadProgressEvent(int event) {
        super(event);
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        mDownloadParams = downloadParams;
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public int getSoFarBytes() {
        return mSoFarBytes;
    }

    public void setSoFarBytes(int soFarBytes) {
        mSoFarBytes = soFarBytes;
    }

    public int getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        mTotalBytes = totalBytes;
    }

}
