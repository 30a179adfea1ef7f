/*
 * Downloads a remote file to a caller-given path, as a lazily created singleton. startDownload
 * first rejects the request when the target already exists (-13002), when Wi-Fi is required but
 * unavailable (-13003), or when the URI or path is missing (-13001). Otherwise it starts a
 * FileDownloader task whose listener posts an AirDownloadProgressEvent per progress callback and
 * one AirDownloadResultEvent at the end, all tagged with the caller's eventId. The
 * eventId-to-task-id map is what lets stopDownload find and pause a running task.
 */
package com.melsatra.insta360moment.model.manager;

import com.melsatra.insta360moment.event.AirDownloadProgressEvent;
import com.melsatra.insta360moment.event.AirDownloadResultEvent;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirDownloadManager {
    private static final Logger sLogger = Logger.getLogger(AirDownloadManager.class);
    private static AirDownloadManager mInstance = null;
    /**
     * Keyed by the caller's eventId; every startDownload call adds an entry, including calls that
     * return early, and only stopDownload removes one.
     */
    private LinkedHashMap<Integer, DownloadInfo> mDownloadInfoMap;

    private AirDownloadManager() {
        mDownloadInfoMap = new LinkedHashMap<Integer, DownloadInfo>();
    }

    public static AirDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirDownloadManager();
        }
        return mInstance;
    }

    public void startDownload(final int eventId, final DownloadParams downloadParams) {
        // The entry is put before the checks so that the task id can be written into it after
        // start() returns; a repeated eventId replaces the earlier entry.
        mDownloadInfoMap.put(eventId, new DownloadInfo());

        File file = downloadParams.mFilePath != null ? new File(downloadParams.mFilePath) : null;
        // The checks run in this order, so a null path with mOnlyDownloadWithWifi set and no Wi-Fi
        // reports -13003, not -13001, and a null mUri with an existing target file reports -13002.
        if (file != null && file.exists()) { // file already exist
            sLogger.d("exist");

            AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
            event.setErrorCode(-13002);
            event.setDownloadParams(downloadParams);
            EventBus.getDefault().post(event);
            return;
        } else {
            sLogger.d("not exist");
            if (downloadParams.mOnlyDownloadWithWifi && !SystemUtils.isWifiNetWorkAvailable()) {
                sLogger.d("wifi limit");
                AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                event.setErrorCode(-13003);
                event.setDownloadParams(downloadParams);
                EventBus.getDefault().post(event);
                return;
            } else if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
                sLogger.d("invalid args");
                AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                event.setErrorCode(-13001);
                event.setDownloadParams(downloadParams);
                EventBus.getDefault().post(event);
                return;
            }
        }
        // 先下载到temp文件夹，下载完成后再移动到目标文件夹
        final File temp = new File(downloadParams.mCachePath, file.getName());
        // The data goes to mCachePath under the target's file name and is moved to mFilePath only
        // in completed(), so this code never puts a partial file at the target; FileDownloader
        // retries up to three times before error() runs.
        int downloadId = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                .setPath(temp.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                             int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Carries bytes so far and the total, so a subscriber can compute a
                        // fraction, e.g. 5 of 20 MB is 25%.
                        AirDownloadProgressEvent event = new AirDownloadProgressEvent(eventId);
                        event.setDownloadParams(downloadParams);
                        event.setSoFarBytes(soFarBytes);
                        event.setTotalBytes(totalBytes);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLogger.d("completed");
                        // The target's parent folder is created only now, because the transfer
                        // itself needed only the cache folder; a failed rename reports -13005 and
                        // leaves the data in the temp file.
                        File folder = file.getParentFile();
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        boolean result = temp.renameTo(file);
                        sLogger.e("download rename result: " + result);

                        AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                        event.setErrorCode(result ? 0 : -13005);
                        event.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pausing, including the pause that stopDownload issues, only logs, so a
                        // stopped download posts no result event.
                        sLogger.d("paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Any failure left after the retries maps to -13000, and the partial temp
                        // file is deleted so it does not stay in the cache.
                        sLogger.d("error");
                        AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                        event.setErrorCode(-13000);
                        event.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(event);

                        if (temp.exists()) {
                            temp.delete();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
        // The task id exists only once start() has returned, so it goes into the entry created at
        // the top of the method.
        DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
        downloadInfo.mId = downloadId;
    }

    /**
     * Pauses the task with the stored id and then drops the entry; an eventId with no entry is
     * ignored.
     */
    public void stopDownload(int eventId) {
        if (mDownloadInfoMap.containsKey(eventId)) {
            DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
            FileDownloader.getImpl().pause(downloadInfo.mId);
            mDownloadInfoMap.remove(eventId);
        }
    }

    /**
     * Holds the FileDownloader task id; mId stays 0 until startDownload stores the id returned by
     * start().
     */
    private class DownloadInfo {
        public int mId;
    }
}
