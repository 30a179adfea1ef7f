package com.melsatra.insta360moment.model.api.upload;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The object storage a file is uploaded to: region and bucket, the access key pair, an optional
 * security token, and the endpoint URL when the server names one (else the region's endpoint).
 */
public class UploadStorage implements Serializable {

    public String region;
    public String appKey;
    public String secretKey;
    public String securityToken;
    public String bucket;
    public String endpoint;

    public UploadStorage() {
    }

    public UploadStorage(JSONObject json) {
        if (json == null) {
            return;
        }
        region = json.getString("region");
        appKey = json.getString("appKey");
        secretKey = json.getString("secretKey");
        securityToken = json.getString("securityToken");
        bucket = json.getString("bucket");
        endpoint = json.getString("endpoint");
    }
}
