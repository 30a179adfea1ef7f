/*
 * Copies the two views a GalleryDefaultEmptyView needs, found by resource id in the source view,
 * into its public fields, and clears those fields again on unbind.
 */
package com.melsatra.insta360moment.ui.gallery.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

public class GalleryDefaultEmptyView$$ViewBinder<T extends GalleryDefaultEmptyView>
        implements
        ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the quoted field description when the id is absent, so a
        // layout lacking either view stops binding here instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.gallery_empty, "field \'mIvEmpty\'");
        target.mIvEmpty = finder.castView (view, R.id.gallery_empty, "field \'mIvEmpty\'");

        view = finder.findRequiredView(source, R.id.gallery_empty_buy_btn, "field \'mTvBuy\'");
        target.mTvBuy = finder.castView (view, R.id.gallery_empty_buy_btn, "field \'mTvBuy\'");
    }

    public void unbind(T target) {
        target.mIvEmpty = null;
        target.mTvBuy = null;
    }

}
