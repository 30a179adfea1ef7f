/*
 * Screen for binding an email address to a third-party login. The platform, token, display name
 * and avatar arrive as Intent extras; doBind checks the address format and sends a bind request
 * tagged with a fresh event id, and onAirAccountDoBindEvent handles the matching reply. mState
 * switches input off while a request is outstanding, and updateUI applies it to the two views.
 * Success signs the user in and ends with result 1008; a 1002 reply hands the same data to
 * AccountBindEmailWithPwdActivity and relays its 1008 result back.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360moment.event.AirAccountDoBindEvent;
import com.melsatra.insta360moment.event.AirSettingUpdateEvent;
import com.melsatra.insta360moment.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360moment.event.EdittextChangeEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.ErrorCodeUtils;
import com.melsatra.insta360moment.util.KeyboardUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;
import com.melsatra.insta360moment.ui.setting.SettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_bind_email)
public class AccountBindEmailActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(AccountBindEmailActivity.class);

    /**
     * DISABLE keeps both the field and the button off while a bind request is outstanding.
     */
    private enum State {
        ENABLE,// 绑定框可以输入
        DISABLE,// 绑定框不可输入
    }

    @Bind(R.id.account_bind_email_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_bind_email_btn_bind)
    Button mBtnBind;

    /**
     * Values from the launching Intent; for the token, only its presence is written to the log.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private int mEventId;
    private State mState;
    private String mAccount;
    private String mToken;
    private String mBindName;
    private String mAvatar;

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI runs first and reads the bound views through updateUI, so the views must already
        // be bound at this point.
        initUI();
        initData();
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mAvatar = intent.getStringExtra("avatar");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        sLogger.d("bind mPlatform" + mPlatform);
        sLogger.d("bind mBindName" + mBindName);
        sLogger.d("bind mToken present: " + (mToken != null));
        sLogger.d("bind mAvatar" + mAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code used when opening AccountBindEmailWithPwdActivity. A 1008 from
        // it, the same code this screen sets on success, closes this screen too and passes 1008 on
        // to its own caller.
        if (requestCode == 1010 && resultCode == 1008) {
            setResult(1008);
            finish();
        }
    }

    /**
     * In ENABLE the button is clickable only while the field holds text; in DISABLE both are off.
     */
    public void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                mBtnBind.setEnabled(!mEtAccount.getText().isEmpty());
                break;

            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnBind.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.account_bind_email_btn_bind)
    public void doBind(View view) {
        mAccount = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        // 正则判断
        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            showToast(airToast);
            return;
        }

        // A new event id for each attempt means a late reply to an earlier attempt no longer
        // matches mEventId and is dropped.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mAccount, "one", null, mAvatar);
        // Input stays off until a reply arrives; every reply branch except success turns it back
        // on.
        mState = State.DISABLE;
        updateUI();
    }

    /**
     * Shows a confirm-only dialog naming the platform and the bind name as formatted by
     * SystemUtils; confirming re-enables input.
     */
    private void showBindedDialog(String platform, String bindName) {
        UmengUserAnalytics.countEmailAlreadySignup();
        new AirConfirmDialog().setIcon(R.drawable.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mState = State.ENABLE;
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998:
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                    showToast(airToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;

                case 0:
                    UmengUserAnalytics.countSignupSuccessWay(mPlatform);
                    // Signs the user in from the reply, notifies the settings screen and
                    // login-status listeners, then returns 1008 to the caller.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag);
                    EventBus.getDefault().post(new AirSettingUpdateEvent(SettingFragment.EVENT_ID_SETTING_UPDATE));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                    setResult(1008);
                    finish();
                    break;

                case 1002:
                    // Reply 1002 opens AccountBindEmailWithPwdActivity with the platform data and
                    // the typed address under request code 1010, and onActivityResult relays its
                    // 1008 result.
                    Intent intent = new Intent(this, AccountBindEmailWithPwdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("platform", mPlatform);
                    bundle.putString("bindName", mBindName);
                    bundle.putString("token", mToken);
                    bundle.putString("userName", mAccount);
                    bundle.putString("avatar", mAvatar);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1010);
                    mState = State.ENABLE;
                    updateUI();
                    break;

                case 1009:
                    // The dialog text uses the platform and bind name from the reply, not this
                    // screen's own values.
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                    break;

                default:
                    // Other codes show the message ErrorCodeUtils maps for the code, along with
                    // the code itself.
                    AirToast airApiToast = new AirToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode());
                    showToast(airApiToast);
                    mState = State.ENABLE;
                    updateUI();
                    break;
            }
        }
    }
}
