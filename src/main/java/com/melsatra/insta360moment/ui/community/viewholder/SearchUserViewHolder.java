/*
 * Holds the avatar, name, extra text and follow control views of one user row, filled from the
 * item view by ButterKnife in the constructor.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.view.FollowView;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.search_users_item_avatar)
    public ImageView mIvAvatar;
    @Bind(R.id.search_users_item_user_name)
    public TextView mTvName;
    @Bind(R.id.search_users_item_extra)
    public TextView mTvExtra;
    @Bind(R.id.search_users_item_follow)
    public FollowView mFollowView;

    public SearchUserViewHolder(View itemView) {
        super(itemView);
        // Runs after super so the fields are set before any adapter code reads them, and every
        // @Bind id has to exist in the row layout.
        ButterKnife.bind(this, itemView);
    }
}
