/*
 * Builds the Community tab's list from fixed leading rows (the search row at position 0, the tip
 * row at position 1 while it is shown), followed by either the posts or a single message row.
 * setPosts and setMessage fill mPosts and mMessageResId. getItemCount, getItemViewType and
 * onBindViewHolder all take their offsets from getHeaderCount, so they stay in step when the tip
 * goes away. The tip's state is read from the preferences once, in the constructor, and written
 * back by closeTip, which the tip row's close button calls.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.SearchActivity;
import com.melsatra.insta360moment.ui.community.bean.PostBean;
import com.melsatra.insta360moment.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360moment.ui.community.viewholder.TipViewHolder;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Community tab: the search row (opens SearchActivity), the tip row until it is
 * closed (remembered in the preferences), then the posts, or one message row when there are
 * none (empty feed or failed request).
 */
public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Preference key that closeTip sets to true; every adapter built after that starts without the
     * tip row.
     */
    public static final String PREF_TIP_CLOSED = "community_tip_closed";

    /**
     * View types returned by getItemViewType; onCreateViewHolder treats any value other than
     * search, tip and message as a post row.
     */
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_MESSAGE = 3;

    private final List<PostBean> mPosts = new ArrayList<>();
    /**
     * Decides whether position 1 is the tip row, and so whether there are one or two leading rows.
     */
    private boolean mIsTipShown;
    /**
     * Text of the message row shown in place of the posts, or 0 for none.
     */
    private int mMessageResId;

    public CommunityAdapter() {
        // The tip shows by default, when the preference was never written.
        mIsTipShown = !SharedPreferenceUtils.getBoolean(PREF_TIP_CLOSED, false);
    }

    /**
     * With append false the posts are replaced; with append true the page goes after the existing
     * posts. The no-posts message is set only when the combined list is empty, and any earlier
     * message is cleared otherwise. For example, appending an empty page to 10 posts keeps 10
     * posts and no message row.
     */
    public void setPosts(List<PostBean> posts, boolean append) {
        if (!append) {
            mPosts.clear();
        }
        mPosts.addAll(posts);
        mMessageResId = mPosts.isEmpty() ? R.string.community_no_posts : 0;
        notifyDataSetChanged();
    }

    /**
     * Shows a message instead of the posts when there are none to show.
     */
    public void setMessage(int messageResId) {
        // While posts are held the message is forced to 0, so the loaded posts stay on screen and
        // no message row is added.
        mMessageResId = mPosts.isEmpty() ? messageResId : 0;
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it skip the notify calls.
     */
    public List<PostBean> getPosts() {
        return mPosts;
    }

    public boolean isTipShown() {
        return mIsTipShown;
    }

    /**
     * Count of rows before the first post: the search row, plus the tip row while it is shown.
     */
    private int getHeaderCount() {
        return mIsTipShown ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: with the tip shown, no posts and a message set, this gives 2 + 1 = 3 rows; with
        // the tip closed and 5 posts it gives 1 + 5 = 6. With no posts and no message only the
        // leading rows remain.
        return getHeaderCount() + (mPosts.isEmpty() ? (mMessageResId != 0 ? 1 : 0) : mPosts.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SEARCH;
        }
        if (mIsTipShown && position == 1) {
            return TYPE_TIP;
        }
        // Every row after the leading rows has the same type, chosen by whether any posts are
        // held.
        return mPosts.isEmpty() ? TYPE_MESSAGE : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_SEARCH: {
                final SearchViewHolder holder = new SearchViewHolder(inflater.inflate(R.layout.recyclerview_item_community_search, parent, false));
                // The search row opens SearchActivity using the tapped view's context.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(new Intent(v.getContext(), SearchActivity.class));
                    }
                });
                return holder;
            }
            case TYPE_TIP: {
                TipViewHolder holder = new TipViewHolder(inflater.inflate(R.layout.recyclerview_item_community_tip, parent, false));
                holder.mTipClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeTip();
                    }
                });
                return holder;
            }
            case TYPE_MESSAGE:
                return new MessageViewHolder(inflater.inflate(R.layout.community_item_message, parent, false));
            default:
                // Posts opened from this tab pass "Community" as their source.
                return new PostViewHolder(inflater.inflate(R.layout.community_item_post, parent, false), "Community");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Post positions are shifted by the leading-row count; with the tip shown, position 2
        // binds mPosts.get(0). Search and tip rows need no binding here.
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(mPosts.get(position - getHeaderCount()));
        } else if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).mTvMessage.setText(mMessageResId);
        }
    }

    /**
     * Removes the tip row for good.
     */
    public void closeTip() {
        // The guard makes repeat calls do nothing, so the preference is written and the row
        // removed only once. notifyItemRemoved(1) matches the tip's fixed position, and
        // getHeaderCount already returns 1 by the time the list asks for its new count.
        if (mIsTipShown) {
            mIsTipShown = false;
            SharedPreferenceUtils.setBoolean(PREF_TIP_CLOSED, true);
            notifyItemRemoved(1);
        }
    }
}
