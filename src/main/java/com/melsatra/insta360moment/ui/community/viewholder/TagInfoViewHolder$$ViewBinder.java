/*
 * Resolves the five views of a tag info row (cover image, initiator container, avatar, nickname
 * and expandable description) and assigns them to the TagInfoViewHolder's fields. Unbind nulls all
 * five.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.view.ExpandableTextView;

/**
 * ButterKnife自动生成类
 */
public class TagInfoViewHolder$$ViewBinder<T extends TagInfoViewHolder> implements ButterKnife.ViewBinder<T> {
    public TagInfoViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, R.id.tag_image, "field \'mIvTagCover\'");
        target.mIvTagCover = (ImageView)finder.castView(view, R.id.tag_image, "field \'mIvTagCover\'");
        // Each of the initiator views is looked up by its own id against the whole source, not
        // through the container field.
        View view1 = (View)finder.findRequiredView(source, R.id.tag_initiator, "field \'mRlInitiator\'");
        target.mRlInitiator = (RelativeLayout)finder.castView(view1, R.id.tag_initiator, "field \'mRlInitiator\'");
        View view2 = (View)finder.findRequiredView(source, R.id.tag_initiator_avatar, "field \'mIvAvatar\'");
        target.mIvAvatar = (ImageView)finder.castView(view2, R.id.tag_initiator_avatar, "field \'mIvAvatar\'");
        View view3 = (View)finder.findRequiredView(source, R.id.tag_initiator_nickname, "field \'mTvNickName\'");
        target.mTvNickName = (TextView)finder.castView(view3, R.id.tag_initiator_nickname, "field \'mTvNickName\'");
        View view4 = (View)finder.findRequiredView(source, R.id.tag_initiator_description, "field \'mTvDescription\'");
        // The cast targets ExpandableTextView, so the layout must use that class for this id, not
        // a plain TextView.
        target.mTvDescription = (ExpandableTextView)finder.castView(view4, R.id.tag_initiator_description, "field \'mTvDescription\'");
    }

    /**
     * Clears the same set of fields that bind fills, so a field added to one method must be added
     * to the other.
     */
    public void unbind(T target) {
        target.mIvTagCover = null;
        target.mRlInitiator = null;
        target.mIvAvatar = null;
        target.mTvNickName = null;
        target.mTvDescription = null;
    }
}
