/*
 * Binds one PostBean to a post row and keeps it so the row's tap can open that post. The click
 * listener is set once in the constructor and reads mPostBean at tap time, so a recycled holder
 * opens the post last passed to bind. Before any bind, a tap does nothing.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.SinglePostListActivity;
import com.melsatra.insta360moment.ui.community.bean.PostBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;

/**
 * One post row (layout community_item_post): cover, title, author and likes. A tap opens the
 * post in SinglePostListActivity.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvCover;
    public TextView mTvTitle;
    public TextView mTvAuthor;
    public TextView mTvLikes;
    private PostBean mPostBean;

    /**
     * The listener captures from and passes it to SinglePostListActivity as the source of the
     * opened post.
     */
    public PostViewHolder(View itemView, final String from) {
        super(itemView);
        mIvCover = itemView.findViewById(R.id.community_item_post_cover);
        mTvTitle = itemView.findViewById(R.id.community_item_post_title);
        mTvAuthor = itemView.findViewById(R.id.community_item_post_author);
        mTvLikes = itemView.findViewById(R.id.community_item_post_likes);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPostBean != null) {
                    SinglePostListActivity.launch(v.getContext(), mPostBean.mPostId, false, false, from);
                }
            }
        });
    }

    public void bind(PostBean postBean) {
        mPostBean = postBean;
        // The title falls back to the description when the title is null or empty, and to an empty
        // string when both are.
        String title = TextUtils.isEmpty(postBean.mTitle) ? postBean.mDescription : postBean.mTitle;
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        // A missing author or nickname shows an empty string instead of null.
        mTvAuthor.setText(postBean.mUser == null || postBean.mUser.mNickName == null ? "" : postBean.mUser.mNickName);
        // The like count goes through CommunityUtils' count format before it fills the likes
        // string.
        mTvLikes.setText(itemView.getContext().getString(R.string.community_likes_count, CommunityUtils.getCommunityCountFormat(postBean.mLikeCount)));
        CommunityUtils.setCover(itemView.getContext(), postBean.mCoverUrl, mIvCover);
    }

    public PostBean getPostBean() {
        return mPostBean;
    }
}
