package com.melsatra.insta360moment.ui.community.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityFollowEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.view.toast.AirToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "Follow" / "Following" button for one user. A tap follows or unfollows through
 * AirCommunityController (signed out it opens the sign-in screen); the view stays disabled until
 * the answer arrives and then shows the server's state. Every FollowView showing the same user
 * follows the answers for that user, so lists stay in step. Hidden for the signed-in user.
 */
public class FollowView extends TextView implements View.OnClickListener {

    private int mUserId;
    private boolean mIsFollowed;
    private boolean mIsRequesting;
    private int mFollowEventId = -1;

    public FollowView(Context context) {
        super(context);
        init();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        updateUI();
    }

    public void setUser(int userId, boolean isFollowed) {
        if (userId != mUserId) {
            mIsRequesting = false;
            mFollowEventId = -1;
        }
        mUserId = userId;
        mIsFollowed = isFollowed;
        updateUI();
    }

    public int getUserId() {
        return mUserId;
    }

    public boolean isFollowed() {
        return mIsFollowed;
    }

    private void updateUI() {
        setVisibility(CommunityUtils.isMySelf(mUserId) ? GONE : VISIBLE);
        setText(mIsFollowed ? R.string.community_following : R.string.community_follow);
        setBackgroundResource(mIsFollowed ? R.drawable.community_follow_bg_followed : R.drawable.community_follow_bg);
        setTextColor(getResources().getColor(mIsFollowed ? R.color.community_text_dark : R.color.community_text_light));
        setSelected(mIsFollowed);
        setEnabled(!mIsRequesting);
    }

    @Override
    public void onClick(View v) {
        if (LoginUser.getInstance() == null) {
            getContext().startActivity(new Intent(getContext(), AccountSigninIndexActivity.class));
            return;
        }
        if (mIsRequesting || mUserId == 0) {
            return;
        }
        mIsRequesting = true;
        mFollowEventId = AirApplication.getInstance().getEventId();
        updateUI();
        AirCommunityController.getInstance().setFollow(mFollowEventId, mUserId, !mIsFollowed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityFollowEvent(AirCommunityFollowEvent event) {
        if (event.getUserId() != mUserId) {
            return;
        }
        boolean mine = event.getEventId() == mFollowEventId;
        if (mine) {
            mIsRequesting = false;
            mFollowEventId = -1;
        }
        if (event.getErrorCode() == 0) {
            mIsFollowed = event.isFollowed();
        } else if (mine && getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showToast(new AirToast().setInfoText(R.string.community_follow_failed).setErrorCode(event.getErrorCode()));
        }
        updateUI();
    }
}
