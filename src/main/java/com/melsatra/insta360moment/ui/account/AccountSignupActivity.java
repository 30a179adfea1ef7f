/*
 * Chooses and confirms the password, sends the sign-up request and waits for its answer, which the
 * controller posts as an AirAccountSignInEvent with this page's event id. A busy flag locks the
 * fields and shows the spinner while the request runs. On success the new user is stored, the
 * login status change goes out and the success page is started. That page's 1012 result is passed
 * back to the page that opened this one.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirAccountSignInEvent;
import com.melsatra.insta360moment.event.EdittextChangeEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.CircularProgress;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.ErrorCodeUtils;
import com.melsatra.insta360moment.util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Second sign-up page: chooses the password for the email given in the "account" extra and signs
 * up. The new account is signed in, the success page follows, and this page returns 1012.
 */
@LayoutId(R.layout.activity_account_signup)
public class AccountSignupActivity extends BaseActivity {

    private static final int REQUEST_SUCCESS = 1015;
    /**
     * Allowed password length, inclusive, counted on the trimmed text: 6 and 16 characters pass,
     * while 5 or 17 are refused.
     */
    public static final int PASSWORD_MIN = 6;
    public static final int PASSWORD_MAX = 16;

    TextView mTvTip;
    AccountEditText mEtPassword;
    AccountEditText mEtPasswordAgain;
    Button mBtnSignup;
    CircularProgress mPbLoading;

    /**
     * Email from the starting intent; it is shown in the tip and sent as the new account's name.
     */
    private String mAccount;
    private int mEventId;
    /**
     * True from sending the request until its answer arrives.
     */
    private boolean mBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = getIntent().getStringExtra("account");
        mTvTip = (TextView) findViewById(R.id.account_signup_tv_tip);
        mEtPassword = (AccountEditText) findViewById(R.id.account_signup_et_password);
        mEtPasswordAgain = (AccountEditText) findViewById(R.id.account_signup_et_password_again);
        mBtnSignup = (Button) findViewById(R.id.account_signup_btn_signup);
        mPbLoading = (CircularProgress) findViewById(R.id.account_signup_pb_loading);
        mTvTip.setText(getString(R.string.account_set_password_for, mAccount) + "\n" + getString(R.string.account_password_rule));
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignup();
            }
        });
        updateUI();
    }

    private void updateUI() {
        mEtPassword.setEnabled(!mBusy);
        mEtPasswordAgain.setEnabled(!mBusy);
        // Signing up is offered only when the page is idle and both password fields hold text
        // after trimming.
        mBtnSignup.setEnabled(!mBusy && !mEtPassword.getText().isEmpty() && !mEtPasswordAgain.getText().isEmpty());
        mPbLoading.setVisibility(mBusy ? View.VISIBLE : View.GONE);
    }

    void doSignup() {
        KeyboardUtils.hideKeyboard(this);
        String password = mEtPassword.getText();
        // The length check comes first, so two matching passwords of 5 characters get the rule
        // tip, not the mismatch tip.
        if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            showToast(new AirToast().setInfoText(R.string.account_password_rule));
            return;
        }
        // Both values are trimmed, so abcdef and abcdef followed by a space count as equal.
        if (!password.equals(mEtPasswordAgain.getText())) {
            showToast(new AirToast().setInfoText(R.string.account_password_mismatch));
            return;
        }
        mEventId = AirApplication.getInstance().getEventId();
        // The answer comes back as a sign-in event, because the controller handles sign-up with
        // the same subscriber as sign-in.
        AirAccountController.getInstance().signup(mEventId, mAccount, password, "one");
        mBusy = true;
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success page's 1012 closes this page; any other result leaves it open.
        if (requestCode == REQUEST_SUCCESS && resultCode == 1012) {
            setResult(1012);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent e) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSignInEvent(AirAccountSignInEvent e) {
        if (mEventId != e.getEventId()) {
            return;
        }
        // The page unlocks before the outcome is checked, so the fields work again after an error
        // as well.
        mBusy = false;
        updateUI();
        if (e.getErrorCode() == 0) {
            LoginUser.build(e.mAccount, e.mToken, e.mUid, e.mPasswordTag);
            AirAccountController.postLoginStatusChanged();
            Intent intent = new Intent(this, AccountSuccessActivity.class);
            intent.putExtra("activity", "activity_signup");
            startActivityForResult(intent, REQUEST_SUCCESS);
        } else {
            showToast(new AirToast().setInfoText(ErrorCodeUtils.getMsgId(e.getErrorCode())).setErrorCode(e.getErrorCode()));
        }
    }
}
