/*
 * Plain holder for one upload: destination URL, file, resume offset, expected size and storage
 * credentials.
 */
package com.melsatra.insta360moment.model.manager;

public class UploadParams {

    public String mUploadUrl;
    public String mFilePath;
    public long mNextPosition;
    public long mEstimatedSize;
    public String mAppKey;
    public String mBucket;
    public String mRegion;
    public String mSecretKey;
    public String mSecurityToken;
}
