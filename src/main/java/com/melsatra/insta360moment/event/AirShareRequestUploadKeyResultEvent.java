package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiUploadItem;
import com.melsatra.insta360moment.model.api.upload.UploadStorage;

/**
 * Answer of requestUploadKey: where the file goes (storage and upload item) and where the post's
 * cover goes. Error code -17000 on failure, with the API error (or -9998) in getError().
 */
public class AirShareRequestUploadKeyResultEvent extends BaseShareEvent {

    private UploadStorage mUploadStorage;
    private ApiUploadItem mUploadItem;
    private ApiCover mApiCover;

    public AirShareRequestUploadKeyResultEvent(int event) {
        super(event);
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public void setUploadStorage(UploadStorage uploadStorage) {
        mUploadStorage = uploadStorage;
    }

    public ApiUploadItem getUploadItem() {
        return mUploadItem;
    }

    public void setUploadItem(ApiUploadItem uploadItem) {
        mUploadItem = uploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        mApiCover = apiCover;
    }
}
