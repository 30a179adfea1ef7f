package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiUploadItem;
import com.melsatra.insta360moment.model.api.upload.UploadStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of generateUploadKey: the storage to upload to, one upload item per md5 asked for (in
 * the same order) and the place of the post's cover.
 */
public class GenerateUploadKeyResultData extends BaseApiResultData {

    public UploadStorage storage;
    public List<ApiUploadItem> uploadItems = new ArrayList<>();
    public ApiCover cover;

    public GenerateUploadKeyResultData(JSONObject data) {
        super(data);
        storage = new UploadStorage(mJsonData.getJSONObject("storage"));
        JSONArray items = mJsonData.getJSONArray("upload_items");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                uploadItems.add(new ApiUploadItem(items.getJSONObject(i)));
            }
        }
        cover = new ApiCover(mJsonData.getJSONObject("cover"));
    }
}
