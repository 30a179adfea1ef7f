package com.melsatra.insta360moment.model.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A new community post (createPost): its text, tags and visibility, the uploaded file (storage key
 * from generateUploadKey, md5, type "photo" or "video", size, duration in ms), the cover's key,
 * and where it came from (model string, camera serial, app).
 */
public class ApiSharePost implements Serializable {

    public String title;
    public String description;
    public List<String> tags = new ArrayList<>();
    public boolean isPublic = true;
    public String fileKey;
    public String fileMd5;
    public String fileType;
    public int width;
    public int height;
    public long duration;
    public String coverKey;
    public String model;
    public String serial;
    public String app = "one_android";

    public static JSONObject toJson(ApiSharePost post) {
        JSONObject json = new JSONObject();
        json.put("title", post.title);
        json.put("description", post.description);
        JSONArray tags = new JSONArray();
        if (post.tags != null) {
            tags.addAll(post.tags);
        }
        json.put("tags", tags);
        json.put("public", post.isPublic);
        JSONObject file = new JSONObject();
        file.put("key", post.fileKey);
        file.put("md5", post.fileMd5);
        file.put("type", post.fileType);
        file.put("width", post.width);
        file.put("height", post.height);
        file.put("duration", post.duration);
        json.put("file", file);
        JSONObject cover = new JSONObject();
        cover.put("key", post.coverKey);
        json.put("cover", cover);
        json.put("model", post.model);
        json.put("serial", post.serial);
        json.put("app", post.app);
        return json;
    }
}
