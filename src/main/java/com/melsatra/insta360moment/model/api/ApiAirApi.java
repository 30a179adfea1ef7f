/*
 * Static wrappers that turn plain arguments into requests on ApiAirHttpApi. Most build a fastjson
 * JSONObject body with fixed keys, get the interface from ApiFactory and return the raw, untyped
 * Observable it gives back. Only send gets its interface through getInstaOpenApi; every other
 * method uses getInstaApi. No state is kept between calls: each call builds a new body and fetches
 * the interface again.
 */
package com.melsatra.insta360moment.model.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.support.ApiFactory;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.SystemUtils;
import com.xiaoleilu.hutool.Singleton;

import rx.Observable;

public class ApiAirApi {

    /**
     * Passes email and type straight through, with no JSON body built here.
     */
    public static Observable send(String email, String type) {
        ApiAirHttpApi httpApi = ApiFactory.getInstaOpenApi(ApiAirHttpApi.class);
        return httpApi.send(email, type);
    }

    /**
     * The body is an empty JSON object; logType is passed as a separate argument.
     */
    public static Observable applyUploadLogKey(String logType) {
        JSONObject jsonObject = new JSONObject();
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.applyUploadLogKey(jsonObject, logType);
    }

    /**
     * The log argument goes under log_url in the body, and logType is passed separately, as in
     * applyUploadLogKey.
     */
    public static Observable uploadLog(String log, String logType) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("log_url", log);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.uploadLog(jsonObject, logType);
    }

    public static Observable activate(String code) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serial", code);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.activate(jsonObject);
    }

    public static Observable findSerialByUUID(String UUID) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", UUID);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.findSerialByUUID(jsonObject);
    }

    public static Observable findUUIDBySerial(String serial) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serial", serial);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.findUUIDBySerial(jsonObject);
    }

    public static Observable requestBackupSerial() {
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.requestBackupSerial();
    }

    /**
     * Only the app version name from SystemUtils goes in the body, under the key version.
     */
    public static Observable getCompatibility() {
        JSONObject jsonObject = new JSONObject();
        AirApplication app = Singleton.get(AirApplication.class);
        String version = SystemUtils.getAppVersionName();
        jsonObject.put("version", version);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.getCompatibility(jsonObject);
    }

    public static Observable isActivated(String serial) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serial", serial);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.isActivated(jsonObject);
    }

    public static Observable updateSample() {
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.updateSample();
    }

    /**
     * The token is passed as a separate argument, not in the JSON body, which holds only id.
     */
    public static Observable deleteUserShare(String id, String token) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.deleteUserShare(jsonObject, token);
    }

    /**
     * increase holds flag as a JSON boolean, and id holds digName.
     */
    public static Observable dig(String digName, boolean flag) {
        JSONObject params = new JSONObject();
        params.put("id", digName);
        params.put("increase", flag);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.dig(params);
    }

    /**
     * extra is nested whole under data, so the body has the shape {platform, data: {...}}.
     */
    public static Observable record(String platform, JSONObject extra) {
        JSONObject params = new JSONObject();
        params.put("platform", platform);
        params.put("data", extra);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.record(params);
    }

    /**
     * The account id goes under facebook_account and extra is nested under extra; the token is
     * passed separately.
     */
    public static Observable facebookBinding(String id, JSONObject extra, String token) {
        JSONObject params = new JSONObject();
        params.put("facebook_account", id);
        params.put("extra", extra);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.facebookBinding(params, token);
    }

    /**
     * Wraps the given array as the events key of a new object.
     */
    public static Observable recordBehavior(JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("events", jsonArray);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.recordBehavior(jsonObject);
    }

    /**
     * channel is always set to Official, whatever version the caller passes.
     */
    public static Observable upgradeApp(String version) {
        JSONObject params = new JSONObject();
        params.put("version", version);
        params.put("channel", "Official");
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.upgradeApp(params);
    }

    public static Observable upgradeFirmware(String version) {
        JSONObject params = new JSONObject();
        params.put("version", version);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.upgradeFirmware(params);
    }

    /**
     * The body carries only app, fixed to one.
     */
    public static Observable upgradeServiceAgreement() {
        JSONObject params = new JSONObject();
        params.put("app", "one");
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.upgradeServiceAgreement(params);
    }

    /**
     * For serial S and timeMills 1000 the body is app one, timestamp 1000, serial S, sent through
     * recoredServiceAgreement.
     */
    public static Observable recordServiceAgreement(String serial, long timeMills) {
        JSONObject params = new JSONObject();
        params.put("app", "one");
        params.put("timestamp", timeMills);
        params.put("serial", serial);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.recoredServiceAgreement(params);
    }

    /**
     * Adds each hash to a JSONArray in the given order under md5; an empty array sends md5 as [],
     * and a null array throws NullPointerException in the loop.
     */
    public static Observable generateKey(String[] md5s) {
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String md5 : md5s) {
            jsonArray.add(md5);
        }
        params.put("md5", jsonArray);
        ApiAirHttpApi httpApi = ApiFactory.getInstaApi(ApiAirHttpApi.class);
        return httpApi.generateKey(params);
    }
}
