/*
 * Connects WebviewActivity's web view, loading spinner, header layout and help bar to their layout
 * views when bind runs. It also routes clicks on the four help buttons (left, right, refresh,
 * share) to the activity's single onClick, which tells them apart by view id. Each click goes
 * through ButterKnife's DebouncingOnClickListener, which drops rapid repeat clicks. unbind nulls
 * the four fields but leaves the click listeners on their views.
 */
package com.melsatra.insta360moment.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class WebviewActivity$$ViewBinder<T extends WebviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout has no view with the id, and castView converts
        // the found view to each field's declared type.
        view = finder.findRequiredView(source, R.id.webview_page_webView, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webview_page_webView, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.webview_page_loading_progress, "field 'loadingProgress'");
        target.loadingProgress = finder.castView(view, R.id.webview_page_loading_progress, "field 'loadingProgress'");
        view = finder.findRequiredView(source, R.id.webview_page_header, "field 'mHeaderLayout'");
        target.mHeaderLayout = finder.castView(view, R.id.webview_page_header, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.webview_page_rl_help_bottom, "field 'mHelpBottom'");
        target.mHelpBottom = finder.castView(view, R.id.webview_page_rl_help_bottom, "field 'mHelpBottom'");
        // The button views are looked up only to attach listeners and are not stored in fields.
        view = finder.findRequiredView(source, R.id.help_left, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_right, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_refresh, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_share, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.loadingProgress = null;
        target.mHeaderLayout = null;
        target.mHelpBottom = null;
    }
}
