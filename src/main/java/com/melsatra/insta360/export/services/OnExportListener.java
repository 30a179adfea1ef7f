package com.melsatra.insta360.export.services;

/**
 * Results of the exports an {@link ExportManager} enqueued; id is the one enqueue returned.
 */
public interface OnExportListener {
    void onProgress(String id, int progress);

    void onCancel(String id);

    void onError(String id, int error);

    void onComplete(String id);

    void onFileSizeChanged(String id, String path, long fileSize);
}
