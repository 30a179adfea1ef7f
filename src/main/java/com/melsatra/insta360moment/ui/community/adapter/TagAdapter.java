package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.PostBean;
import com.melsatra.insta360moment.ui.community.bean.TagInfoBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * TagActivity's list: the tag header (cover, starter, expandable description), then the tag's
 * posts, or a message row when there are none.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_INFO = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_MESSAGE = 2;

    private TagInfoBean mTagInfoBean;
    private final List<PostBean> mPosts = new ArrayList<>();
    private int mMessageResId;

    public void setTagInfo(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
        notifyItemChanged(0);
    }

    public TagInfoBean getTagInfo() {
        return mTagInfoBean;
    }

    public void setPosts(List<PostBean> posts) {
        mPosts.clear();
        mPosts.addAll(posts);
        mMessageResId = posts.isEmpty() ? R.string.community_tag_no_posts : 0;
        notifyDataSetChanged();
    }

    public void setMessage(int resId) {
        mPosts.clear();
        mMessageResId = resId;
        notifyDataSetChanged();
    }

    public List<PostBean> getPosts() {
        return mPosts;
    }

    @Override
    public int getItemCount() {
        return 1 + (mPosts.isEmpty() ? (mMessageResId != 0 ? 1 : 0) : mPosts.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_INFO;
        }
        return mPosts.isEmpty() ? TYPE_MESSAGE : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_INFO:
                return new TagInfoViewHolder(inflater.inflate(R.layout.community_item_tag_info, parent, false));
            case TYPE_MESSAGE:
                return new MessageViewHolder(inflater.inflate(R.layout.community_item_message, parent, false));
            default:
                return new PostViewHolder(inflater.inflate(R.layout.community_item_post, parent, false), "Tag");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagInfoViewHolder) {
            bindInfo((TagInfoViewHolder) holder);
        } else if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).mTvMessage.setText(mMessageResId);
        } else {
            ((PostViewHolder) holder).bind(mPosts.get(position - 1));
        }
    }

    private void bindInfo(TagInfoViewHolder holder) {
        if (mTagInfoBean == null) {
            holder.mRlInitiator.setVisibility(View.GONE);
            holder.mTvDescription.setVisibility(View.GONE);
            return;
        }
        CommunityUtils.setCover(holder.itemView.getContext(), mTagInfoBean.mCoverUrl, holder.mIvTagCover);
        if (mTagInfoBean.mStarter != null) {
            final int starterId = mTagInfoBean.mStarter.mUserId;
            final String starterName = mTagInfoBean.mStarter.mNickName;
            holder.mRlInitiator.setVisibility(View.VISIBLE);
            holder.mTvNickName.setText(holder.itemView.getContext().getString(R.string.community_tag_started_by, starterName));
            CommunityUtils.setAvatar(holder.itemView.getContext(), mTagInfoBean.mStarter.mAvatarUrl, holder.mIvAvatar, 32);
            holder.mRlInitiator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityUtils.AnalyticsEntryUserHomePage("TagInitiator", starterId);
                    UserHomeActivity.launch(v.getContext(), starterId, starterName, "TagInitiator");
                }
            });
        } else {
            holder.mRlInitiator.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mTagInfoBean.mDescription)) {
            holder.mTvDescription.setVisibility(View.GONE);
        } else {
            holder.mTvDescription.setVisibility(View.VISIBLE);
            holder.setDescription(mTagInfoBean.mDescription);
        }
    }
}
