/*
 * Wires AccountBindEmailActivity's views: bind looks up the account field and the bind button by
 * id, assigns them to the target, and routes button clicks through a DebouncingOnClickListener to
 * doBind; unbind clears both fields.
 */
package com.melsatra.insta360moment.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class AccountBindEmailActivity$$ViewBinder<T extends AccountBindEmailActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView puts the description string into its error when the id is missing from
        // the layout.
        view = finder.findRequiredView(source, R.id.account_bind_email_et_account, "field 'mEtAccount'");
        target.mEtAccount = finder.castView(view, R.id.account_bind_email_et_account, "field 'mEtAccount'");
        view = finder.findRequiredView(source, R.id.account_bind_email_btn_bind, "field 'mBtnBind' and method 'doBind'");
        target.mBtnBind = finder.castView(view, R.id.account_bind_email_btn_bind, "field 'mBtnBind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doBind(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mEtAccount = null;
        target.mBtnBind = null;
    }
}
