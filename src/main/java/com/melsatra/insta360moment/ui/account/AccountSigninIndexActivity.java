/*
 * Drives the sign-in screen through one state flag and one pending event id. Each action (email
 * sign-in or third-party login) takes an id from AirApplication, starts a request and locks the
 * screen. The @Subscribe handlers run on the main thread and ignore any event whose id differs;
 * they either finish with RESULT_OK through onSignedIn or unlock the screen through showError. A
 * third-party login takes two hops: platform authorisation, then a bind sign-in with the platform
 * token, which may send the user on to the bind-email page. Results from the sign-up and
 * bind-email pages also close this screen when they report a signed-in user.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAccountBindSignInEvent;
import com.melsatra.insta360moment.event.AirAccountSignInEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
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
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in screen: email and password, a link to the sign-up pages, and the third-party logins the
 * sign-up page offers. It closes with RESULT_OK once someone is signed in (here, or through a
 * sign-up or binding started from here).
 */
@LayoutId(R.layout.activity_account_signin_index)
public class AccountSigninIndexActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(AccountSigninIndexActivity.class);

    /** The email format the account screens accept. */
    public static final String EMAIL_PATTERN = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";

    private static final int REQUEST_SIGNUP = 1013;
    private static final int REQUEST_BIND_EMAIL = 1011;

    /**
     * ENABLE lets the user act; DISABLE is set while a request is pending and shows the progress
     * spinner.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    AccountEditText mEtAccount;
    AccountEditText mEtPassword;
    Button mBtnSignin;
    TextView mTvSignup;
    CircularProgress mPbLoading;
    FrameLayout mLlFb;
    FrameLayout mLlWeixin;

    private State mState = State.ENABLE;
    /**
     * Id of the one request this screen waits for; each new request replaces it, so answers to an
     * older request are dropped.
     */
    private int mEventId;
    /**
     * Platform of the third-party login under way; the bind sign-in call uses it, and it is passed
     * to the bind-email page.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEtAccount = (AccountEditText) findViewById(R.id.account_signin_index_et_account);
        mEtPassword = (AccountEditText) findViewById(R.id.account_signin_index_et_password);
        mBtnSignin = (Button) findViewById(R.id.account_signin_index_btn_signin);
        mTvSignup = (TextView) findViewById(R.id.account_signin_index_tv_signup);
        mPbLoading = (CircularProgress) findViewById(R.id.account_signin_index_pb_loading);
        mLlFb = (FrameLayout) findViewById(R.id.account_signin_index_ll_facebook);
        mLlWeixin = (FrameLayout) findViewById(R.id.account_signin_index_ll_wechat);

        mBtnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignin();
            }
        });
        mTvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountSigninIndexActivity.this, AccountSignupIndexActivity.class), REQUEST_SIGNUP);
            }
        });
        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyLogin(AirThirdPartyLoginManager.LoginPlatform.wechat, "com.tencent.mm",
                        getString(R.string.account_third_platform_wechat));
            }
        });
        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyLogin(AirThirdPartyLoginManager.LoginPlatform.facebook, "com.facebook.katana",
                        getString(R.string.facebook_title));
            }
        });

        // The last account signed in with is offered again.
        String lastAccount = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null);
        if (lastAccount != null) {
            mEtAccount.setText(lastAccount);
        }
        updateUI();
    }

    private void updateUI() {
        boolean enable = mState == State.ENABLE;
        mEtAccount.setEnabled(enable);
        mEtPassword.setEnabled(enable);
        // Signing in is offered only when the screen is idle and both trimmed fields hold text, so
        // a password of only spaces keeps the button off.
        mBtnSignin.setEnabled(enable && !mEtAccount.getText().isEmpty() && !mEtPassword.getText().isEmpty());
        mTvSignup.setEnabled(enable);
        mLlFb.setEnabled(enable);
        mLlWeixin.setEnabled(enable);
        // The spinner shows exactly while the controls are locked.
        mPbLoading.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    void doSignin() {
        String account = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        // The keyboard is hidden first, so it is gone even when the email is refused; a refused
        // email sends no request and leaves the screen unlocked.
        if (account.isEmpty() || !account.matches(EMAIL_PATTERN)) {
            showToast(new AirToast().setInfoText(R.string.email_error));
            return;
        }
        // The id is stored before the request starts, so the answer, posted with the same id, is
        // recognised in onAirAccountSignInEvent.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().signin(mEventId, account, mEtPassword.getText());
        mState = State.DISABLE;
        updateUI();
    }

    private void startThirdPartyLogin(AirThirdPartyLoginManager.LoginPlatform platform, String packageName, String title) {
        // The platform's app must be installed; otherwise only a tip naming the platform is shown
        // and nothing else changes.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), packageName)) {
            showToast(new AirToast().setInfoText(getString(R.string.install_apk_tip, title)));
            return;
        }
        mPlatform = platform;
        mEventId = AirApplication.getInstance().getEventId();
        // The answer arrives as an AirThirdPartyLoginOverallGetPlatformInfoEvent carrying this id.
        AirThirdPartyLoginManager.getInstance().setPlatform(this, platform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
    }

    private void onSignedIn(String account, String token, int uid, String passwordTag) {
        // The user is stored before the status change is posted, so the user is in place when the
        // change goes out.
        LoginUser.build(account, token, uid, passwordTag);
        AirAccountController.postLoginStatusChanged();
        showToast(new AirToast().setInfoText(R.string.account_signin_success));
        setResult(RESULT_OK);
        finish();
    }

    private void showError(int errorCode) {
        showToast(new AirToast().setInfoText(ErrorCodeUtils.getMsgId(errorCode)).setErrorCode(errorCode));
        // Any error unlocks the screen so the user can try again.
        mState = State.ENABLE;
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the two pages started here are checked; the third-party login manager
        // below receives every result.
        if (requestCode == REQUEST_SIGNUP) {
            switch (resultCode) {
                // Signed up (1012), signed in with a third-party account (1018) or bound (1008).
                case 1012:
                case 1018:
                case 1008:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // The email has an account: sign in with it here.
                case 1011:
                    // The sign-up page may hand back the email it found already taken, which is
                    // filled in here for signing in.
                    if (data != null && data.getStringExtra("account") != null) {
                        mEtAccount.setText(data.getStringExtra("account"));
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_BIND_EMAIL && resultCode == 1008) {
            setResult(RESULT_OK);
            finish();
        }
        // Every result, whatever its code, is also passed on to the third-party login manager.
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent e) {
        // A change in any AccountEditText refreshes the screen; the event's id is not checked.
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSignInEvent(AirAccountSignInEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        sLogger.d("sign in: " + e.getErrorCode());
        if (e.getErrorCode() == 0) {
            onSignedIn(e.mAccount, e.mToken, e.mUid, e.mPasswordTag);
        } else {
            showError(e.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        if (e.getErrorCode() == 0) {
            // A new id is taken for the second hop, so a late platform event with the old id
            // cannot start another bind sign-in.
            mEventId = AirApplication.getInstance().getEventId();
            // mPlatform.name() gives the enum constant's name, such as wechat or facebook.
            AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), e.mToken, e.mBindName, e.mAvatar, e.mUserData);
        } else {
            showError(e.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        switch (e.getErrorCode()) {
            case 0:
                onSignedIn(e.mAccount, e.mToken, e.mUid, e.mPasswordTag);
                break;
            // Not bound yet: an email is bound to the third-party account first.
            case 1001: {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", e.mToken);
                bundle.putString("bindName", e.mBindName);
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("avatar", e.mAvatar);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_BIND_EMAIL);
                // The screen is unlocked as it hands over to the bind-email page; a 1008 result
                // from that page closes this one.
                mState = State.ENABLE;
                updateUI();
                break;
            }
            default:
                showError(e.getErrorCode());
                break;
        }
    }
}
