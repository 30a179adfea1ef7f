/*
 * Binds the header title text view of a StickyHeaderViewHolder by id and clears it on unbind.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

/**
 * ButterKnife自动生成类
 */
public class StickyHeaderViewHolder$$ViewBinder<T extends StickyHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    public StickyHeaderViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Fails with the quoted field name if the source lacks this id or the view is not a
        // TextView.
        View view = (View)finder.findRequiredView(source, R.id.community_sticky_header_title, "field \'mHeaderTitle\'");
        target.mHeaderTitle = (TextView)finder.castView(view, R.id.community_sticky_header_title, "field \'mHeaderTitle\'");
    }

    public void unbind(T target) {
        target.mHeaderTitle = null;
    }
}
