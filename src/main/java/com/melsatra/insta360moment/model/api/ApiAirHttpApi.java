package com.melsatra.insta360moment.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit service of the device/app API that ApiAirApi calls. Apart from send, each request
 * carries a JSON body; the device and upgrade paths are the ones AirHttpApi uses with form or
 * query values, and the server reads either form.
 */
public interface ApiAirHttpApi {

    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> send(@Field("email") String email, @Field("type") String type);

    @POST("app/v1/log/applyUploadKey")
    Observable<InstaApiResult> applyUploadLogKey(@Body JSONObject jsonObject, @Query("log_type") String logType);

    @POST("app/v1/log/upload")
    Observable<InstaApiResult> uploadLog(@Body JSONObject jsonObject, @Query("log_type") String logType);

    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(@Body JSONObject jsonObject);

    @POST("/device/v1/common/findSerialByUUID")
    Observable<InstaApiResult> findSerialByUUID(@Body JSONObject jsonObject);

    @POST("/device/v1/common/findUUIDBySerial")
    Observable<InstaApiResult> findUUIDBySerial(@Body JSONObject jsonObject);

    @GET("/device/v1/common/requestBackupSerial")
    Observable<InstaApiResult> requestBackupSerial();

    @POST("app/v1/common/compatibility")
    Observable<InstaApiResult> getCompatibility(@Body JSONObject jsonObject);

    @POST("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivated(@Body JSONObject jsonObject);

    @GET("app/v1/common/sample/one_android")
    Observable<InstaApiResult> updateSample();

    @POST("share/v1/delete")
    Observable<InstaApiResult> deleteUserShare(@Body JSONObject jsonObject, @Header("X-User-Token") String token);

    @POST("share/v1/dig")
    Observable<InstaApiResult> dig(@Body JSONObject jsonObject);

    @POST("app/v1/common/record/share")
    Observable<InstaApiResult> record(@Body JSONObject jsonObject);

    @POST("account/v1/bind/facebook")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject jsonObject, @Header("X-User-Token") String token);

    @POST("app/v1/common/record/behavior")
    Observable<InstaApiResult> recordBehavior(@Body JSONObject jsonObject);

    @POST("/app/v1/common/upgrade/moment_android")
    Observable<InstaApiResult> upgradeApp(@Body JSONObject jsonObject);

    @POST("/app/v1/common/upgrade/one_firmware")
    Observable<InstaApiResult> upgradeFirmware(@Body JSONObject jsonObject);

    @POST("app/v1/common/serviceAgreement/latest")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject jsonObject);

    @POST("app/v1/common/serviceAgreement/record")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject jsonObject);

    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateKey(@Body JSONObject jsonObject);
}
