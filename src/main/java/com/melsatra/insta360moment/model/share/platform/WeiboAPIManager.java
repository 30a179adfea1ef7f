/*
 * Sends one photo to Weibo as a multipart form POST and reports how it ended. startUpload reads
 * the stored access token, builds the form, and enqueues the call on a new OkHttp client. OkHttp
 * then answers in exactly one of the two callbacks, and both hand a code to post(). stopUpload
 * shares mCall and mStopped with those callbacks: it cancels the call and marks it as stopped, so
 * the failure that follows is reported as a stop rather than as an error.
 */
package com.melsatra.insta360moment.model.share.platform;

import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.util.Logger;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a panorama photo to Weibo through its open API with the signed-in user's token, as a
 * status with the share title; publish=false makes the status visible to the user only. The
 * outcome is an AirShareResultEvent with the share's event id: 0 with SHARE_RESOURCE, -12005 when
 * stopped, -9999 when Weibo refused or could not be reached.
 */
public class WeiboAPIManager {

    private static final Logger sLogger = Logger.getLogger(WeiboAPIManager.class);
    private static final String SHARE_URL = "https://api.weibo.com/2/statuses/share.json";

    /**
     * Copied into every result event, so the listener can tell which share the answer belongs to.
     */
    private final int mEventId;
    /**
     * Set by startUpload and cancelled by stopUpload.
     */
    private Call mCall;
    /**
     * Read in onFailure to tell a cancel apart from a real network failure.
     */
    private boolean mStopped;

    public WeiboAPIManager(int eventId) {
        mEventId = eventId;
    }

    public void startUpload(File file, String title, boolean publish) {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("access_token", token.getToken())
                .addFormDataPart("status", title == null ? "" : title)
                .addFormDataPart("visible", publish ? "0" : "1")
                .addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // The write timeout is the longest of the three because the photo body is sent during the
        // write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        sLogger.d("weibo upload " + file + " (" + file.length() + " bytes)");
        mCall = client.newCall(new Request.Builder().url(SHARE_URL).post(body).build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sLogger.e("weibo upload failed: " + e.getMessage());
                // Cancelling the call makes OkHttp fail it with an IOException that lands here, so
                // mStopped decides between the stop code and the failure code.
                post(mStopped ? -12005 : -9999);
            }

            @Override
            public void onResponse(Call call, Response response) {
                sLogger.d("weibo upload answered " + response.code());
                // Any status outside 2xx counts as a refusal. The body is never read, and closing
                // the response releases its connection.
                post(response.isSuccessful() ? 0 : -9999);
                response.close();
            }
        });
    }

    public void stopUpload() {
        mStopped = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * The share result is set only on success, so a failure event carries only its error code.
     */
    private void post(int errorCode) {
        AirShareResultEvent event = new AirShareResultEvent(mEventId);
        event.setErrorCode(errorCode);
        if (errorCode == 0) {
            event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
        }
        EventBus.getDefault().post(event);
    }
}
