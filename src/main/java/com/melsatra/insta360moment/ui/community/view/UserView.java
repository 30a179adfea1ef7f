package com.melsatra.insta360moment.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.struct.User;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;

/**
 * One user row: avatar, name, description and a follow button. A tap on the row opens the
 * user's home page.
 */
public class UserView extends FrameLayout {

    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvDescription;
    private FollowView mFollowView;
    private User mUser;
    private String mFrom;

    public UserView(Context context) {
        super(context);
        init();
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_user_view, this);
        mIvAvatar = findViewById(R.id.community_user_view_avatar);
        mTvName = findViewById(R.id.community_user_view_name);
        mTvDescription = findViewById(R.id.community_user_view_description);
        mFollowView = findViewById(R.id.community_user_view_follow);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null) {
                    CommunityUtils.AnalyticsEntryUserHomePage(mFrom, mUser.mUserId);
                    UserHomeActivity.launch(getContext(), mUser.mUserId, null, mFrom);
                }
            }
        });
    }

    /**
     * Shows the user; from names the list for the home page's entry record.
     */
    public void setUser(User user, String from) {
        mUser = user;
        mFrom = from;
        mTvName.setText(user.mNickName);
        mTvDescription.setText(user.mDescription);
        mTvDescription.setVisibility(TextUtils.isEmpty(user.mDescription) ? GONE : VISIBLE);
        CommunityUtils.setAvatar(getContext(), user.mAvatarUrl, mIvAvatar, 40);
        mFollowView.setUser(user.mUserId, user.mIsFollowed);
    }

    public User getUser() {
        return mUser;
    }
}
