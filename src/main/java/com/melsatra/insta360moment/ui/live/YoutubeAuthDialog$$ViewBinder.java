/*
 * Connects YoutubeAuthDialog's layout to its fields and click handlers. bind looks up four
 * required views by id and casts each into the matching dialog field, then attaches debouncing
 * click listeners to two buttons that call browser() and cancel(). unbind sets the four fields
 * back to null, so the dialog no longer holds those views.
 */
package com.melsatra.insta360moment.ui.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class YoutubeAuthDialog$$ViewBinder<T extends YoutubeAuthDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name when the id is absent from source, so
        // a layout that drops one of these ids breaks at bind time rather than leaving a null
        // field.
        view = (View) finder.findRequiredView(source, R.id.channel_no_access_tv, "field 'tvChannelMsg'");
        target.tvChannelMsg = finder.castView(view, R.id.channel_no_access_tv, "field 'tvChannelMsg'");
        view = (View) finder.findRequiredView(source, R.id.channel_open, "field 'llChannelOpen'");
        target.llChannelOpen = finder.castView(view, R.id.channel_open, "field 'llChannelOpen'");
        view = (View) finder.findRequiredView(source, R.id.channel_open_tv, "field 'tvChannelOpen'");
        target.tvChannelOpen = finder.castView(view, R.id.channel_open_tv, "field 'tvChannelOpen'");
        view = (View) finder.findRequiredView(source, R.id.channel_open_ll, "field 'lineChannelOpen'");
        target.lineChannelOpen = finder.castView(view, R.id.channel_open_ll, "field 'lineChannelOpen'");
        view = (View) finder.findRequiredView(source, R.id.channel_browser_btn, "method 'browser'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.browser();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.channel_cancel_btn, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvChannelMsg = null;
        target.llChannelOpen = null;
        target.tvChannelOpen = null;
        target.lineChannelOpen = null;
    }
}
