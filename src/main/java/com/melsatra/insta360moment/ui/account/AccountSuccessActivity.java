/*
 * Shows a success screen whose text and title depend on the "activity" intent extra. On OK or
 * back, it returns a result code chosen from the same extra and finishes.
 */
package com.melsatra.insta360moment.ui.account;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.HeaderBar;

@LayoutId(R.layout.activity_account_signup_success)
public class AccountSuccessActivity extends BaseActivity {

    @Bind(R.id.account_signup_success_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.account_signup_success_tv_result)
    TextView mTvResult;

    private String mActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    protected void initData() {
        // Only activity_reset_password_validation and activity_signup change the text; any other
        // value keeps the layout's own text.
        mActivityName = getIntent().getStringExtra("activity");
        if (mActivityName.equals("activity_reset_password_validation")) {
            mTvResult.setText(getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(getString(R.string.reset_pwd_success));
        } else if (mActivityName.equals("activity_signup")) {
            mTvResult.setText(getString(R.string.register_success));
            mHeaderBar.setTitle(getString(R.string.register_success));
        }
    }

    @OnClick(R.id.success_btn_ok)
    public void doOk() {
        // Reset-password returns 1009 and signup returns 1012; any other extra finishes without
        // calling setResult.
        if (mActivityName.equals("activity_reset_password_validation")) {
            setResult(1009);
        } else if (mActivityName.equals("activity_signup")) {
            setResult(1012);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        doOk();
    }
}
