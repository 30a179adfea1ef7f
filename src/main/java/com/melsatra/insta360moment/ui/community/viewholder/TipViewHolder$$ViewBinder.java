/*
 * Binds the close button of a TipViewHolder by id and clears it on unbind.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;

/**
 * ButterKnife自动生成类
 */
public class TipViewHolder$$ViewBinder<T extends TipViewHolder> implements ButterKnife.ViewBinder<T> {
    public TipViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.community_tip_close, "field \'mTipClose\'");
        // Fails with the quoted field name if the view is missing or is not an ImageButton.
        target.mTipClose = (ImageButton)finder.castView(view, R.id.community_tip_close, "field \'mTipClose\'");
    }

    public void unbind(T target) {
        target.mTipClose = null;
    }
}
