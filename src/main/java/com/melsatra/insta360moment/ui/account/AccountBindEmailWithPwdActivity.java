/*
 * Collects the password of an existing account and sends a bind request through
 * AirAccountController, tagged with a fresh event id. While a request is out, mBusy locks the form
 * and shows the spinner. updateUI recomputes the enabled state whenever the text changes. The
 * answer arrives as an AirAccountDoBindEvent on the main thread, and only the one matching
 * mEventId is handled. On success it signs the user in; otherwise it toasts the mapped error.
 */
package com.melsatra.insta360moment.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAccountDoBindEvent;
import com.melsatra.insta360moment.event.EdittextChangeEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.CircularProgress;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.ErrorCodeUtils;
import com.melsatra.insta360moment.util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binds a third-party account to an email that already has an account: asks for that account's
 * password and binds (extras platform, bindName, token, userName, avatar). Returns 1008 once
 * bound and signed in.
 */
@LayoutId(R.layout.activity_account_bind_email_with_pwd)
public class AccountBindEmailWithPwdActivity extends BaseActivity {

    TextView mTvTip;
    AccountEditText mEtPassword;
    Button mBtnBind;
    CircularProgress mPbLoading;

    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mBindName;
    private String mToken;
    private String mUserName;
    private String mAvatar;
    private int mEventId;
    private boolean mBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) getIntent().getSerializableExtra("platform");
        mBindName = getIntent().getStringExtra("bindName");
        mToken = getIntent().getStringExtra("token");
        mUserName = getIntent().getStringExtra("userName");
        mAvatar = getIntent().getStringExtra("avatar");
        mTvTip = (TextView) findViewById(R.id.account_bind_pwd_tv_tip);
        mEtPassword = (AccountEditText) findViewById(R.id.account_bind_pwd_et_password);
        mBtnBind = (Button) findViewById(R.id.account_bind_pwd_btn_bind);
        mPbLoading = (CircularProgress) findViewById(R.id.account_bind_pwd_pb_loading);
        // Any platform other than wechat is shown with the Facebook title.
        String platformTitle = mPlatform == AirThirdPartyLoginManager.LoginPlatform.wechat
                ? getString(R.string.weixin_title) : getString(R.string.facebook_title);
        mTvTip.setText(getString(R.string.account_bind_with_pwd_tip, mUserName, platformTitle));
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });
        updateUI();
    }

    private void updateUI() {
        mEtPassword.setEnabled(!mBusy);
        // Bind is enabled only with a non-empty password and no request pending.
        mBtnBind.setEnabled(!mBusy && !mEtPassword.getText().isEmpty());
        mPbLoading.setVisibility(mBusy ? View.VISIBLE : View.GONE);
    }

    void doBind() {
        KeyboardUtils.hideKeyboard(this);
        // Each attempt gets a new id, so a late answer to an earlier request is ignored.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mUserName, "one",
                mEtPassword.getText(), mAvatar);
        // Busy is set after the request is sent and cleared only by the matching event.
        mBusy = true;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent e) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent e) {
        // Events carrying another request's id are left alone.
        if (mEventId != e.getEventId()) {
            return;
        }
        mBusy = false;
        updateUI();
        if (e.getErrorCode() == 0) {
            // On success the returned credentials become the logged-in user, and a login change is
            // announced before the screen closes with result 1008.
            LoginUser.build(e.mAccount, e.mToken, e.mUid, e.mPasswordTag);
            AirAccountController.postLoginStatusChanged();
            setResult(1008);
            finish();
        } else {
            // The error code is mapped to a message and also attached to the toast.
            showToast(new AirToast().setInfoText(ErrorCodeUtils.getMsgId(e.getErrorCode())).setErrorCode(e.getErrorCode()));
        }
    }
}
