/*
 * Shows mPosts as post rows or, when the list is empty and a message is set, a single message row.
 * setPosts and setMessage each replace the whole content and call notifyDataSetChanged. TagAdapter
 * extends this class and passes positions already shifted by one, so getItemViewType and
 * onBindViewHolder must work purely from the position they are given.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.PostBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of posts, or one message row when there are none to show.
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_POST = 0;
    private static final int TYPE_MESSAGE = 1;

    private final List<PostBean> mPosts = new ArrayList<>();
    private final String mFrom;
    private final int mEmptyResId;
    /**
     * Resource of the message row's text; 0 means there is no message row.
     */
    private int mMessageResId;

    /**
     * @param from       where the posts are listed, passed on when one is opened
     * @param emptyResId message shown for an empty list
     */
    public PostListAdapter(String from, int emptyResId) {
        mFrom = from;
        mEmptyResId = emptyResId;
    }

    public void setPosts(List<PostBean> posts) {
        mPosts.clear();
        mPosts.addAll(posts);
        // An empty list shows mEmptyResId, and a non-empty one clears any message.
        mMessageResId = posts.isEmpty() ? mEmptyResId : 0;
        notifyDataSetChanged();
    }

    public void setMessage(int resId) {
        // Clears the posts so the message row is the only row; a resId of 0 leaves the list with
        // no rows at all.
        mPosts.clear();
        mMessageResId = resId;
        notifyDataSetChanged();
    }

    public List<PostBean> getPosts() {
        return mPosts;
    }

    @Override
    public int getItemCount() {
        // Gives one message row, no rows, or one row per post.
        return mPosts.isEmpty() ? (mMessageResId != 0 ? 1 : 0) : mPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, decided by whether any posts are held.
        return mPosts.isEmpty() ? TYPE_MESSAGE : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MESSAGE) {
            return new MessageViewHolder(inflater.inflate(R.layout.community_item_message, parent, false));
        }
        return new PostViewHolder(inflater.inflate(R.layout.community_item_post, parent, false), mFrom);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Message holders are bound from the resource id; every other holder is a post row indexed
        // directly by position.
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).mTvMessage.setText(mMessageResId);
        } else {
            ((PostViewHolder) holder).bind(mPosts.get(position));
        }
    }
}
