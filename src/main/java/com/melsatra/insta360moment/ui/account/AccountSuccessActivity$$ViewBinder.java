/*
 * Binds AccountSuccessActivity's header bar and result text fields by id and routes clicks on
 * success_btn_ok to doOk through a debouncing listener; unbind nulls the two fields.
 */
package com.melsatra.insta360moment.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class AccountSuccessActivity$$ViewBinder<T extends AccountSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    target.mTvResult = finder.castView(view, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    // The OK button is looked up only to attach the listener. It has no field, so unbind leaves it
    // alone.
    view = finder.findRequiredView(source, R.id.success_btn_ok, "method 'doOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doOk();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mHeaderBar = null;
    target.mTvResult = null;
  }
}
