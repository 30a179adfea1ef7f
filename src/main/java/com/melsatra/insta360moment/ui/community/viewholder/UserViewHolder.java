/*
 * Uses a UserView as the whole row and keeps it in mUserView with its own type, so callers need no
 * cast of itemView.
 */
package com.melsatra.insta360moment.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360moment.ui.community.view.UserView;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public UserView mUserView;

    public UserViewHolder(UserView userView) {
        super(userView);
        mUserView = userView;
    }
}
