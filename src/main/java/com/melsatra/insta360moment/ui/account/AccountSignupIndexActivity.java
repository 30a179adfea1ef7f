/*
 * Runs the email signup entry screen and two third-party sign-in entries, each driven by
 * asynchronous requests whose replies arrive as bus events. Email signup is a chain: the click
 * validates the address, checkSerial runs, and only a successful serial reply sends checkType,
 * whose reply either shows a dialog or opens the signup form. A platform click runs auth, then
 * bindSignIn, then either logs in or opens the bind-email form. Every request stores a fresh
 * mEventId and locks the UI, and each handler ignores replies carrying another id. Results from
 * the screens opened here are passed back to this activity's caller.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360moment.event.AccountCheckSerialEvent;
import com.melsatra.insta360moment.event.AirAccountBindSignInEvent;
import com.melsatra.insta360moment.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360moment.event.AirSettingUpdateEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360moment.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360moment.event.EdittextChangeEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.login.AirThirdPartyLoginManager;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.main.WebviewActivity;
import com.melsatra.insta360moment.ui.view.CircularProgress;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.ErrorCodeUtils;
import com.melsatra.insta360moment.util.KeyboardUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_signup_index)
public class AccountSignupIndexActivity extends BaseActivity {

    @Bind(R.id.account_signup_index_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_signup_index_et_serial)
    AccountEditText mEtSerial;
    @Bind(R.id.account_signup_index_btn_next_step)
    Button mBtnNextStep;
    @Bind(R.id.account_signup_index_pb_loading)
    CircularProgress mPbLoading;
    @Bind(R.id.account_signup_index_ll_facebook)
    FrameLayout mLlFb;
    @Bind(R.id.account_signup_index_ll_wechat)
    FrameLayout mLlWeixin;

    /**
     * ENABLE unlocks every input, and the next button is further gated on both fields being
     * non-empty. DISABLE locks all inputs and shows the spinner while a request is pending.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    /**
     * Holds the validated email between the click and the checkType request, which is sent only
     * after the serial check succeeds.
     */
    private String mAccount;
    /**
     * Set by a platform click and read later for bindSignIn's platform name and for the bind-email
     * screen's extras.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private State mState = State.DISABLE;
    /**
     * Id of the latest request; replacing it makes replies to earlier requests fail the id check
     * in every handler.
     */
    private int mEventId;

    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private Logger sLogger = Logger.getLogger(AccountSignupIndexActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Sets ENABLE before updateUI so the screen starts unlocked rather than in the DISABLE field
     * default. A missing or empty saved serial leaves the field untouched.
     */
    protected void initData() {
        mState = State.ENABLE;
        //读取保存在本地的序列号
        String serial = SharedPreferenceUtils.getString("SERIAL", null);
        if (!TextUtils.isEmpty(serial)) {
            mEtSerial.setText(serial);
        }

        updateUI();
    }

    /**
     * Applies mState to the widgets; callers set mState first and then call this. Example: with
     * ENABLE, an empty account field and a filled serial field, the next button stays disabled
     * while both platform entries are enabled.
     */
    private void updateUI() {
        switch (mState) {
            case ENABLE: {
                if (mEtAccount.getText().isEmpty() || mEtSerial.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }

                mEtAccount.setEnabled(true);
                mEtSerial.setEnabled(true);

                mPbLoading.setVisibility(View.GONE);

                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);

                break;
            }

            case DISABLE: {
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mEtSerial.setEnabled(false);

                mPbLoading.setVisibility(View.VISIBLE);

                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Maps the two known platform names to display titles; any other name is shown as given.
     * Confirm returns 1010 to the caller and finishes; cancel only closes the dialog.
     */
    private void showBindedDialog(String platform, String bindName) {
        //该账号已绑定三方账号，提示后返回
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }

        //友盟统计
        UmengUserAnalytics.countEmailAlreadySignup();

        //弹框提示
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        setResult(1010);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * Same dialog as showBindedDialog, titled with the typed account. Confirm returns 1011 with
     * that account in the "account" extra and finishes.
     */
    private void showAccountExistDialog() {
        //友盟统计
        UmengUserAnalytics.countEmailAlreadySignup();

        //弹框提示
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent();
                        intent.putExtra("account", mEtAccount.getText());
                        setResult(1011, intent);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册页或绑定邮箱页完成后，把结果传回上一页
        if (requestCode == 1014 && resultCode == 1012) {
            setResult(1012);
            finish();
        }
        if (requestCode == 1011 && resultCode == 1008) {
            setResult(1008);
            finish();
        }

        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.account_signup_index_btn_next_step)
    public void doSignup(View view) {
        String account = mEtAccount.getText();

        KeyboardUtils.hideKeyboard(this);
        // The pattern needs a word character, then any word characters, '-', '.' or '+', an '@',
        // one or more domain labels of at least two letters or digits (hyphens allowed after the
        // first) each followed by a dot, and a final run of 2 to 14 letters. A single-character
        // label such as "x." makes the match fail.
        if (account.isEmpty() || !account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.email_error));
            showToast(airToast);

            //友盟统计
            UmengUserAnalytics.countSignupWithEmailFail("EmailFormatError");
            return;
        }
        // The account is kept here because checkType is sent later, from the serial reply handler.
        mAccount = account;

        //先check serial
        doCheckSerial();
    }

    @OnClick(R.id.tv_serial_tip)
    public void serialTip() {
        Intent i = new Intent(this, WebviewActivity.class);
        String title = getString(R.string.account_signup_tutorial_get_serial);
        i.putExtra("webview_page_title", title);
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            i.putExtra("webview_page_url", "https://www.camera-vendor.example/support/supportcourse?post_id=12724");
        } else {
            i.putExtra("webview_page_url", "https://www.camera-vendor.example/support/supportcourse?post_id=12726");
        }
        startActivity(i);
    }

    /**
     * Takes a new event id before sending so that only this request's reply is accepted, then
     * locks the UI until onCAccountCheckSerialEvent answers.
     */
    private void doCheckSerial() {
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().checkSerial(mEventId, mEtSerial.getText());
        mState = State.DISABLE;
        updateUI();
    }

    /**
     * Second step of the email chain, called only from a successful serial reply. It keeps the UI
     * locked and moves mEventId on to the checkType request.
     */
    private void doSignup() {
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().checkType(mEventId, mAccount);
        mState = State.DISABLE;
        updateUI();
    }

    @OnClick(R.id.account_signup_index_ll_facebook)
    public void onFacebookClick() {
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.facebook_title)));
            showToast(airToast);
        } else {
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
            mEventId = AirApplication.getInstance().getEventId();
            AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
            mState = State.DISABLE;
            updateUI();
        }
    }

    @OnClick(R.id.account_signup_index_ll_wechat)
    public void onWechatClick() {
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.account_third_platform_wechat)));
            showToast(airToast);
        } else {
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
            mEventId = AirApplication.getInstance().getEventId();
            AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
            mState = State.DISABLE;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent e) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        switch (e.getErrorCode()) {
            case 0: {
                // On success the UI stays locked. A new id is taken and the token, bind name,
                // avatar and user data go to bindSignIn, which is answered by
                // onAirAccountBindSignInEvent.
                mEventId = AirApplication.getInstance().getEventId();
                AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), e.mToken,
                        e.mBindName, e.mAvatar, e.mUserData);
                break;
            }

            // -18000 gets a cancel message instead of the network error shown for other codes.
            case -18000: {
                AirToast airCancelToast = new AirToast()
                        .setInfoText(R.string.cancel_authorization)
                        .setErrorCode(-18000);

                showToast(airCancelToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }

            default: {
                AirToast airToast = new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(e.getErrorCode());
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        switch (e.getErrorCode()) {
            case 0: {
                sLogger.d("packInsta data ok");

                // Type "signup" leads to the account-exists dialog and "bind" to the already-bound
                // dialog; any other type breaks out with the UI still locked.
                if (e.mType.equals("signup")) {
                    showAccountExistDialog();
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
                if (e.mType.equals("bind")) {
                    showBindedDialog(e.mPlatform, e.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                    break;
                }
                break;
            }
            // Opens AccountSignupActivity with the typed account under request code 1014; a 1012
            // result from it is forwarded by onActivityResult.
            case 1001: {
                sLogger.d("packInsta data error code: " + e.getErrorCode());
                Intent intent = new Intent(AccountSignupIndexActivity.this, AccountSignupActivity.class);
                intent.putExtra("account", mEtAccount.getText());
                startActivityForResult(intent, 1014);
                mState = State.ENABLE;
                updateUI();
                break;
            }

            // Only this failure is also counted in analytics, with the NetworkError reason.
            case -9998: {
                sLogger.d("packInsta data network error");
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();

                //友盟统计
                UmengUserAnalytics.countSignupWithEmailFail("NetworkError");
                break;
            }

            default: {
                sLogger.d("packInsta data error code: " + e.getErrorCode());

                AirToast airToast = new AirToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(e.getErrorCode()))
                        .setErrorCode(e.getErrorCode());
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        switch (e.getErrorCode()) {
            case 0: {
                // Builds the logged-in user, then posts a settings update and a login-status
                // change with its own fresh event id, before returning 1018 and closing.
                LoginUser.build(e.mAccount, e.mToken, e.mUid, e.mPasswordTag);
                EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                setResult(1018);
                finish();
                break;
            }
            // Opens AccountBindEmailActivity with the token, bind name, platform and avatar under
            // request code 1011; a 1008 result from it is forwarded by onActivityResult.
            case 1001: {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", e.mToken);
                bundle.putString("bindName", e.mBindName);
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("avatar", e.mAvatar);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1011);
                mState = State.ENABLE;
                updateUI();
                break;
            }

            // Unlike the other handlers' failure toasts, these two carry no error code.
            case -9998: {
                AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }

            default: {
                AirToast airApiToast = new AirToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(e.getErrorCode()));
                showToast(airApiToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCAccountCheckSerialEvent(AccountCheckSerialEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        switch (e.getErrorCode()) {
            case 0: {
                //再执行Signup
                doSignup();
                break;
            }

            case -9998: {
                AirToast airToast = new AirToast().setInfoText(getString(R.string.network_error)).setErrorCode(-9998);
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }

            default: {
                AirToast airToast = new AirToast().setInfoText(getString(R.string.account_check_serial_fail)).setErrorCode(e.getErrorCode());
                showToast(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }
    }
}
