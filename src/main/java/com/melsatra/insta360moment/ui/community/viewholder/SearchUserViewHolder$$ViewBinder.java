/*
 * Looks up each of the four user row views by id within the source and assigns them to the
 * matching public fields of a SearchUserViewHolder, and unbind clears the same fields.
 * ButterKnife.bind in the holder's constructor reaches this class, so the field names here must
 * stay in step with the @Bind fields there.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.view.FollowView;

/**
 * ButterKnife自动生成类
 */
public class SearchUserViewHolder$$ViewBinder<T extends SearchUserViewHolder> implements ButterKnife.ViewBinder<T> {
    public SearchUserViewHolder$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails instead of returning null when the id is absent, and the quoted
        // field name labels that error. castView then checks the view against the field's type.
        View view = (View)finder.findRequiredView(source, R.id.search_users_item_avatar, "field \'mIvAvatar\'");
        target.mIvAvatar = (ImageView)finder.castView(view, R.id.search_users_item_avatar, "field \'mIvAvatar\'");
        View view1 = (View)finder.findRequiredView(source, R.id.search_users_item_user_name, "field \'mTvName\'");
        target.mTvName = (TextView)finder.castView(view1, R.id.search_users_item_user_name, "field \'mTvName\'");
        View view2 = (View)finder.findRequiredView(source, R.id.search_users_item_extra, "field \'mTvExtra\'");
        target.mTvExtra = (TextView)finder.castView(view2, R.id.search_users_item_extra, "field \'mTvExtra\'");
        View view3 = (View)finder.findRequiredView(source, R.id.search_users_item_follow, "field \'mFollowView\'");
        target.mFollowView = (FollowView)finder.castView(view3, R.id.search_users_item_follow, "field \'mFollowView\'");
    }

    /**
     * Drops each reference set in bind, leaving the holder with null views until it is bound
     * again.
     */
    public void unbind(T target) {
        target.mIvAvatar = null;
        target.mTvName = null;
        target.mTvExtra = null;
        target.mFollowView = null;
    }
}
