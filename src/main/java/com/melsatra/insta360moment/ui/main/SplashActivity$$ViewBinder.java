/*
 * Wires SplashActivity's header bar and web view from the layout into its fields when bind runs,
 * and clears both fields in unbind. findRequiredView fails when an id is absent from the layout,
 * and castView converts the found view to each field's type.
 */
package com.melsatra.insta360moment.ui.main;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.view.HeaderBar;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.splash_headerBar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.splash_headerBar, "field 'mHeaderBar'");
        view = finder.findRequiredView(source, R.id.splash_web_view, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.splash_web_view, "field 'mWebView'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mWebView = null;
    }
}
