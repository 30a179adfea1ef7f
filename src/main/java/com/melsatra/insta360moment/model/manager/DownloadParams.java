/*
 * Holds one download's source Uri, target path, cache folder and Wi-Fi-only flag; the instance
 * initializer fills mCachePath from AirFileManager on each construction, so callers set only the
 * rest.
 */
package com.melsatra.insta360moment.model.manager;

import android.net.Uri;

/**
 * Description: 下载任务参数类
 */

public class DownloadParams {

    public Uri mUri;
    public String mFilePath;
    public String mCachePath;
    public boolean mOnlyDownloadWithWifi;

    @Override
    public String toString() {
        return "DownloadParams{" +
                "mUri=" + mUri +
                ", mFilePath='" + mFilePath + '\'' +
                ", mCachePath='" + mCachePath + '\'' +
                ", mOnlyDownloadWithWifi=" + mOnlyDownloadWithWifi +
                '}';
    }

    {
        mCachePath = AirFileManager.getInstance().getDownloadCacheFolder();
    }
}
