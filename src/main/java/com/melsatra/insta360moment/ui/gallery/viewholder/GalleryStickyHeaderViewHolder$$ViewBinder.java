/*
 * Finds the header TextView by id in the source view and stores it in the holder's mTvHeaderName;
 * unbind sets it back to null.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryStickyHeaderViewHolder$$ViewBinder<T extends GalleryStickyHeaderViewHolder>
        implements
        ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id throws with an error naming the field instead of leaving it null.
        view = finder.findRequiredView(source, R.id.gallery_sticky_header_view, "field \'mTvHeaderName\'");
        target.mTvHeaderName = finder.castView (view, R.id.gallery_sticky_header_view, "field \'mTvHeaderName\'");
    }

    public void unbind(T target) {
        target.mTvHeaderName = null;
    }

}
