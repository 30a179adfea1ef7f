/*
 * Runs a WeChat login in three steps over shared fields: auth sends a SendAuth request through the
 * application's WeChat API object with a fresh random state, and the subscriber method stores the
 * code and state that come back and posts an AirThirdPartyLoginAuthEvent. getToken checks that
 * state and exchanges the code for an access token and openid, then getThirdPlatformInfo uses both
 * to fetch the profile. Each step reports its outcome by posting an event on the default EventBus,
 * so the calls must come in that order. Results arrive on OkHttp's callback threads, not the
 * caller's.
 */
package com.melsatra.insta360moment.model.login;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melsatra.insta360moment.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(WechatLoginPlatform.class);

    /**
     * One generator shared by every instance; it only supplies the random state strings made in
     * auth.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Overwritten by each auth and getToken call, so the subscriber tags its
     * AirThirdPartyLoginAuthEvent with the id of the most recent one.
     */
    private int mEventId;
    private String mCode;
    private String mState;
    /**
     * Set by auth and compared in getToken with mState, the value echoed back in the response;
     * mCode and mState stay null until a successful response arrives.
     */
    private String mAuthState;
    /**
     * Filled by a successful getToken and read by getThirdPlatformInfo; both keep their earlier
     * values when a later exchange fails.
     */
    private String mAccess_token;
    private String mOpenid;

    @Override
    public void auth(int eventId) {
        mEventId = eventId;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A random number below 2^130 written in base 32 gives up to 26 digits, because each digit
        // carries 5 bits and 130 / 5 = 26.
        mAuthState = new BigInteger(130, sRandom).toString(32);
        req.state = mAuthState;
        // The answer does not come back from this call; it arrives later as an
        // AirThirdPartyLoginWechatAuthResponseEvent handled by the subscriber below.
        AirApplication.getInstance().getWxapi().sendReq(req);
    }

    @Override
    public void getToken(final int eventId) {
        mEventId = eventId;
        // When auth was never called, no successful response has arrived, or the echoed state
        // differs, no request is sent and no AirThirdPartyLoginGetTokenEvent is posted for this
        // eventId.
        if (mAuthState != null && mAuthState.equals(mState)) {
            String serverURL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + mCode + "&grant_type=authorization_code";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(serverURL).get().build();
            // enqueue runs the call on OkHttp's worker threads, so the events below are posted
            // from those threads and the field writes happen there too.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    sLogger.d("third auth Wechat getToken fail error code: " + -1);
                    AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                    event.setErrorCode(-9998);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Any status other than 200 is passed on as the error code. If the body cannot
                    // be read or parsed, -9998 is posted.
                    if (response.code() == 200) {
                        try {
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // An answer without access_token (an error body such as an
                                // expired code) throws below and is posted as -9998. A missing
                                // openid keeps its earlier value.
                                mAccess_token = jsonObject.getString("access_token");
                                if (jsonObject.has("openid")) {
                                    mOpenid = jsonObject.getString("openid");
                                }
                                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                                event.setErrorCode(0);
                                EventBus.getDefault().post(event);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                                event.setErrorCode(-9998);
                                EventBus.getDefault().post(event);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                            event.setErrorCode(-9998);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        // Only the 200 path reads the body, and string() closes it after reading;
                        // here the body is unread, so it is closed before the event goes out, and
                        // code() stays readable after closing.
                        response.close();
                        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
                        event.setErrorCode(response.code());
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    @Override
    public void getThirdPlatformInfo(final int eventId) {
        // Both values come from the last successful getToken; if there was none, Java string
        // concatenation puts the text "null" into the query.
        String serverURL = "https://api.weixin.qq.com/sns/userinfo?access_token=" + mAccess_token + "&openid=" + mOpenid;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(serverURL).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Error handling matches getToken: a non-200 status is posted as the error code,
                // and a failed read or a body that fails to parse becomes -9998.
                if (response.code() == 200) {
                    try {
                        // The raw body is decoded as UTF-8 whatever charset the header names, so non-ASCII characters read correctly
                        String result = new String(response.body().bytes(), "UTF-8");
                        sLogger.d("third auth Wechat getThirdPlatformInfo success result: " + result);
                        try {
                            // Parses the same text that is logged above.
                            JSONObject jsonObject = new JSONObject(result);
                            // nickname and headimgurl are optional, so bindName and avatar may be
                            // posted as null, while unionid is required.
                            String bindName = null;
                            String token = null;
                            String avatar = null;
                            if (jsonObject.has("nickname")) {
                                bindName = jsonObject.getString("nickname");
                            }
                            // The unionid, not the openid, is passed on as the event's token. An
                            // answer without it (an error body) throws below and is posted as -9998.
                            token = jsonObject.getString("unionid");
                            if (jsonObject.has("headimgurl")) {
                                avatar = jsonObject.getString("headimgurl");
                            }

                            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                            event.setErrorCode(0);
                            event.mBindName = bindName;
                            event.mToken = token;
                            event.mAvatar = avatar;
                            // The whole parsed answer is re-serialized so receivers can read
                            // fields not copied into the event.
                            event.mUserData = jsonObject.toString();
                            EventBus.getDefault().post(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                            event.setErrorCode(-9998);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                        event.setErrorCode(-9998);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    response.close();
                    AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                    event.setErrorCode(response.code());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * With BACKGROUND mode, an event posted on the main thread is delivered on an EventBus
     * background thread, and one posted from any other thread is delivered on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginWechatAuthResponseEvent(AirThirdPartyLoginWechatAuthResponseEvent event) {
        if (event.getErrorCode() == 0) {
            // Kept for getToken, which sends mCode only when mState equals the mAuthState made in
            // auth.
            mCode = event.mCode;
            mState = event.mState;
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(0);
            EventBus.getDefault().post(authEvent);
        } else if (event.getErrorCode() == -2) {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(-18000);
            EventBus.getDefault().post(authEvent);
        } else {
            AirThirdPartyLoginAuthEvent authEvent = new AirThirdPartyLoginAuthEvent(mEventId);
            authEvent.setErrorCode(event.getErrorCode());
            EventBus.getDefault().post(authEvent);
        }
    }

}
