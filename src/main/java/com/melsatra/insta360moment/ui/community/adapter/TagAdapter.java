/*
 * Puts a tag info row at position 0 in front of PostListAdapter's rows and shifts every other
 * position down by one before handing it to the superclass. The tag info arrives on its own
 * through setTagInfo, which refreshes only row 0. Until it arrives the info row is still drawn,
 * with its starter and description hidden. The constructor fixes the source string to "Tag" and
 * the empty-list message to the tag's no-posts text.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.TagInfoBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;

/**
 * TagActivity's list: the tag header (cover, starter, expandable description), then the tag's
 * posts, or a message row when there are none (PostListAdapter's rows, one place down).
 */
public class TagAdapter extends PostListAdapter {

    /**
     * Beside PostListAdapter's post and message rows.
     */
    private static final int TYPE_INFO = 2;

    /**
     * Null until setTagInfo is called.
     */
    private TagInfoBean mTagInfoBean;

    public TagAdapter() {
        super("Tag", R.string.community_tag_no_posts);
    }

    public void setTagInfo(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
        // Only row 0 changes, so the posts below are not rebound.
        notifyItemChanged(0);
    }

    public TagInfoBean getTagInfo() {
        return mTagInfoBean;
    }

    @Override
    public int getItemCount() {
        // Example: 3 posts give 1 + 3 = 4 rows, and no posts with a message give 1 + 1 = 2.
        return 1 + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 maps to the superclass's position 0; TYPE_INFO differs from the superclass's
        // types 0 and 1, so the types never clash.
        return position == 0 ? TYPE_INFO : super.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_INFO) {
            return new TagInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item_tag_info, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagInfoViewHolder) {
            bindInfo((TagInfoViewHolder) holder);
        } else {
            // The same shift as in getItemViewType; without it the post above the intended one
            // would be bound, and the last row would read past the list.
            super.onBindViewHolder(holder, position - 1);
        }
    }

    private void bindInfo(TagInfoViewHolder holder) {
        // Without info the cover is left untouched and the starter and description are hidden,
        // which also resets a recycled holder.
        if (mTagInfoBean == null) {
            holder.mRlInitiator.setVisibility(View.GONE);
            holder.mTvDescription.setVisibility(View.GONE);
            return;
        }
        CommunityUtils.setCover(holder.itemView.getContext(), mTagInfoBean.mCoverUrl, holder.mIvTagCover);
        if (mTagInfoBean.mStarter != null) {
            // Id and name are copied into finals so the listener keeps this bind's values even if
            // mTagInfoBean is replaced later.
            final int starterId = mTagInfoBean.mStarter.mUserId;
            final String starterName = mTagInfoBean.mStarter.mNickName;
            holder.mRlInitiator.setVisibility(View.VISIBLE);
            holder.mTvNickName.setText(holder.itemView.getContext().getString(R.string.community_tag_started_by, starterName));
            CommunityUtils.setAvatar(holder.itemView.getContext(), mTagInfoBean.mStarter.mAvatarUrl, holder.mIvAvatar, 32);
            holder.mRlInitiator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the entry with source TagInitiator before opening the starter's home
                    // page.
                    CommunityUtils.AnalyticsEntryUserHomePage("TagInitiator", starterId);
                    UserHomeActivity.launch(v.getContext(), starterId, starterName, "TagInitiator");
                }
            });
        } else {
            holder.mRlInitiator.setVisibility(View.GONE);
        }
        // A null or empty description hides the text; otherwise TagInfoViewHolder.setDescription
        // fills it.
        if (TextUtils.isEmpty(mTagInfoBean.mDescription)) {
            holder.mTvDescription.setVisibility(View.GONE);
        } else {
            holder.mTvDescription.setVisibility(View.VISIBLE);
            holder.setDescription(mTagInfoBean.mDescription);
        }
    }
}
