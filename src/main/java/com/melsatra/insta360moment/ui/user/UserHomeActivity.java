package com.melsatra.insta360moment.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360moment.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.adapter.PostListAdapter;
import com.melsatra.insta360moment.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360moment.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.community.view.FollowView;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A user's home page: avatar, name, description, counters, a follow button (others' pages
 * only) and the user's posts. It reloads when the user changes (e.g. after a follow).
 */
@LayoutId(R.layout.activity_user_home)
public class UserHomeActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "user_home_user_id";
    private static final String EXTRA_NICK_NAME = "user_home_nick_name";
    private static final String EXTRA_FROM = "user_home_from";

    private HeaderBar mHeaderBar;
    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvDescription;
    private TextView mTvCounts;
    private FollowView mFollowView;
    private TextView mTvMessage;
    private RecyclerView mRecyclerView;
    private PostListAdapter mAdapter;

    private int mUserId;
    private int mLoadEventId = -1;
    private UserHomeAllBean mUserHomeAllBean;

    /**
     * Opens a user's home page; nickName (may be null or empty) is the title until the profile
     * arrives, from names where the page was opened.
     */
    public static void launch(Context context, int userId, String nickName, String from) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_FROM, from);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderBar = findViewById(R.id.user_home_header_bar);
        mIvAvatar = findViewById(R.id.user_home_avatar);
        mTvName = findViewById(R.id.user_home_name);
        mTvDescription = findViewById(R.id.user_home_description);
        mTvCounts = findViewById(R.id.user_home_counts);
        mFollowView = findViewById(R.id.user_home_follow);
        mTvMessage = findViewById(R.id.user_home_message);
        mRecyclerView = findViewById(R.id.user_home_recycler_view);

        mUserId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        String nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        sLogger.i("user home " + mUserId + " from " + getIntent().getStringExtra(EXTRA_FROM));
        mHeaderBar.setTitle(TextUtils.isEmpty(nickName) ? "" : nickName);
        mTvName.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
        mFollowView.setVisibility(View.GONE);
        mAdapter = new PostListAdapter("UserHome", R.string.community_user_no_posts);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        load();
    }

    private void load() {
        if (mUserId == 0) {
            showMessage(R.string.community_user_not_found);
            return;
        }
        mLoadEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserHome(mLoadEventId, mUserId);
    }

    private void showMessage(int resId) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(resId);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return mUserHomeAllBean;
    }

    private void show(UserHomeAllBean bean) {
        mUserHomeAllBean = bean;
        UserHomeInfoBean info = bean.mUserHomeInfoBean;
        mTvMessage.setVisibility(View.GONE);
        mHeaderBar.setTitle(info.mNickName);
        mTvName.setText(info.mNickName);
        mTvDescription.setText(info.mDescription);
        mTvDescription.setVisibility(TextUtils.isEmpty(info.mDescription) ? View.GONE : View.VISIBLE);
        mTvCounts.setText(getString(R.string.community_user_counts,
                CommunityUtils.getCommunityCountFormat(info.mPostCount != 0 ? info.mPostCount : bean.mUserHomePostsBean.mPosts.size()),
                CommunityUtils.getCommunityCountFormat(info.mFollowsCount),
                CommunityUtils.getCommunityCountFormat(info.mFollowerCount),
                CommunityUtils.getCommunityCountFormat((int) info.mLikedCount)));
        CommunityUtils.setAvatar(this, info.mAvatarUrl, mIvAvatar, 64);
        mFollowView.setUser(mUserId, bean.mIsFollowed);
        mAdapter.setPosts(bean.mUserHomePostsBean.mPosts);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomeAllBeanEvent(AirCommunityGetUserHomeAllBeanEvent event) {
        if (event.getEventId() != mLoadEventId) {
            return;
        }
        mLoadEventId = -1;
        if (event.getErrorCode() == 0) {
            show(event.getUserHomeAllBean());
        } else if (event.getErrorCode() == AirCommunityController.ERROR_NETWORK) {
            showMessage(R.string.community_network_error);
        } else {
            showMessage(R.string.community_user_not_found);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0 && event.getUserId() == mUserId && mLoadEventId == -1) {
            load();
        }
    }
}
