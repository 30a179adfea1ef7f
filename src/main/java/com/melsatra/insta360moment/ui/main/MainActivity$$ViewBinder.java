/*
 * Connects MainActivity's layout to its fields and handlers. bind finds each required view by id
 * and casts it into the matching field. For the three tab items and the floating capture button,
 * it also attaches a debouncing click listener that passes the clicked view on. The tab container
 * gets a field only. unbind clears all five fields.
 */
package com.melsatra.insta360moment.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // All three tabs share onTabClicked and receive the clicked view, which is how that method
        // tells them apart by id.
        view = (View) finder.findRequiredView(source, R.id.main_tab_community, "field 'mTabCommunity' and method 'onTabClicked'");
        target.mTabCommunity = finder.castView(view, R.id.main_tab_community, "field 'mTabCommunity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.main_tab_gallery, "field 'mTabGallery' and method 'onTabClicked'");
        target.mTabGallery = finder.castView(view, R.id.main_tab_gallery, "field 'mTabGallery'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.main_tab_setting, "field 'mTabSetting' and method 'onTabClicked'");
        target.mTabSetting = finder.castView(view, R.id.main_tab_setting, "field 'mTabSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabClicked(p0);
            }
        });
        // This LinearLayout is the one hideMainTab and showMainTab toggle, so it is bound without
        // a listener.
        view = (View) finder.findRequiredView(source, R.id.main_tab, "field 'mTabs'");
        target.mTabs = finder.castView(view, R.id.main_tab, "field 'mTabs'");
        view = (View) finder.findRequiredView(source, R.id.main_floating_capture, "field 'mCaptureBtn' and method 'onCaptureClicked'");
        target.mCaptureBtn = finder.castView(view, R.id.main_floating_capture, "field 'mCaptureBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaptureClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The click listeners stay attached to the views; only the activity's references are
        // dropped.
        target.mTabCommunity = null;
        target.mTabGallery = null;
        target.mTabSetting = null;
        target.mTabs = null;
        target.mCaptureBtn = null;
    }
}
