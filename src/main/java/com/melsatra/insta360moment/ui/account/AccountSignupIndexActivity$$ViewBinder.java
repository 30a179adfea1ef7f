/*
 * Connects AccountSignupIndexActivity's fields and click handlers to the views found in source.
 * bind looks up each view by id, casts it into the target's field, and attaches a debouncing click
 * listener that calls the matching handler; unbind nulls the fields again. The quoted descriptions
 * only appear in the error raised when a view is missing or has the wrong type. Four views get
 * listeners, and tv_serial_tip gets a listener but no field, so unbind has nothing to clear for
 * it.
 */
package com.melsatra.insta360moment.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class AccountSignupIndexActivity$$ViewBinder<T extends AccountSignupIndexActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is absent from source, so binding stops at the first missing
   * view instead of leaving a null field. The same View reference is reused for the listener after
   * the cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.account_signup_index_et_serial, "field 'mEtSerial'");
    target.mEtSerial = finder.castView(view, R.id.account_signup_index_et_serial, "field 'mEtSerial'");
    view = finder.findRequiredView(source, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep' and method 'doSignup'");
    target.mBtnNextStep = finder.castView(view, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep'");
    // A DebouncingOnClickListener drops a second click that arrives while one is still being
    // handled. Only this handler receives the clicked View, which it passes on to doSignup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doSignup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_facebook, "field 'mLlFb' and method 'onFacebookClick'");
    target.mLlFb = finder.castView(view, R.id.account_signup_index_ll_facebook, "field 'mLlFb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin' and method 'onWechatClick'");
    target.mLlWeixin = finder.castView(view, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWechatClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_serial_tip, "method 'serialTip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.serialTip();
      }
    });
  }

  /**
   * Clears only the six fields; the listeners stay on the views and still hold the final target
   * reference.
   */
  @Override public void unbind(T target) {
    target.mEtAccount = null;
    target.mEtSerial = null;
    target.mBtnNextStep = null;
    target.mPbLoading = null;
    target.mLlFb = null;
    target.mLlWeixin = null;
  }
}
