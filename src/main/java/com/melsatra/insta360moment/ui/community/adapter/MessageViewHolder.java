/*
 * Holds the single TextView of a message row, so CommunityAdapter and PostListAdapter can set its
 * text from a string resource when binding.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;

/**
 * A one-line message row (layout community_item_message): "nothing found", "no network"...
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvMessage;

    public MessageViewHolder(View itemView) {
        super(itemView);
        mTvMessage = itemView.findViewById(R.id.community_item_message_text);
    }
}
