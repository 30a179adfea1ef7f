/*
 * Binds SearchActivity's view pager, tab strip and search field, and routes clicks on the cancel
 * control to cancel(). Each id is required, so a layout missing one fails during bind. The cancel
 * click is debounced, so fast repeats call cancel once. unbind clears the three fields and leaves
 * the click listener on its view.
 */
package com.melsatra.insta360moment.ui.community;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360moment.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.community_search_container, "field 'mViewPager'");
        // castView checks that the found view fits the field's ViewPager type and reports the
        // field description if it does not.
        target.mViewPager = finder.castView(view, R.id.community_search_container, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.community_search_tabs, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.community_search_tabs, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.search_edit, "field 'mEdSearch'");
        target.mEdSearch = finder.castView(view, R.id.search_edit, "field 'mEdSearch'");
        view = finder.findRequiredView(source, R.id.search_cancel, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mEdSearch = null;
    }
}
