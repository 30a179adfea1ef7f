/*
 * Receives WeChat's callback intents and turns an authorization answer into an event posted on the
 * default EventBus. onCreate and onNewIntent both hand the intent to the application's shared API
 * object, with this activity as the handler, and then finish the screen. The answer reaches
 * onResp. Only a SendAuth response produces an event; requests and other response types post
 * nothing.
 */
package com.melsatra.insta360moment.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360moment.event.AirThirdPartyLoginWechatAuthResponseEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with its answer to an authorization request; the answer is passed on
 * as AirThirdPartyLoginWechatAuthResponseEvent (code, state, WeChat's error code) and the screen
 * closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AirApplication.getInstance().getWxapi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() then returns the latest callback and not the intent this instance was first
        // started with.
        setIntent(intent);
        AirApplication.getInstance().getWxapi().handleIntent(intent, this);
        finish();
    }

    /**
     * Requests that WeChat sends are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            // The event is built with 0, then given WeChat's errCode, code and state as they
            // arrived. A failed answer is posted too, so listeners have to look at the error code
            // before they use the code.
            AirThirdPartyLoginWechatAuthResponseEvent event = new AirThirdPartyLoginWechatAuthResponseEvent(0);
            event.setErrorCode(auth.errCode);
            event.mCode = auth.code;
            event.mState = auth.state;
            EventBus.getDefault().post(event);
        }
    }
}
