/*
 * Asks AirCommunityController once for the signed-in user's posts and shows them in a
 * PostListAdapter whose empty text is the no-posts string. The answer comes back as
 * AirCommunityGetUserHomePostsBeanEvent and is matched to the request by mLoadEventId.
 */
package com.melsatra.insta360moment.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.adapter.PostListAdapter;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Everything the signed-in user has published, listed or not (listMyShare).
 */
@LayoutId(R.layout.activity_content_published)
public class ContentPublishedActivity extends BaseActivity {

    private static final int PAGE_SIZE = 50;

    private PostListAdapter mAdapter;
    /**
     * Id of the single request; it stays -1 before the request is sent, when nobody is signed in,
     * and after its answer, so a repeated or foreign answer is ignored.
     */
    private int mLoadEventId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderBar headerBar = findViewById(R.id.content_published_header_bar);
        headerBar.setTitle(getString(R.string.community_contents_published));
        RecyclerView recyclerView = findViewById(R.id.content_published_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PostListAdapter("ContentPublished", R.string.community_user_no_posts);
        recyclerView.setAdapter(mAdapter);
        // Without a signed-in user no request is sent and the list only shows the sign-in message.
        if (LoginUser.getInstance() == null) {
            mAdapter.setMessage(R.string.community_sign_in_first);
            return;
        }
        mLoadEventId = AirApplication.getInstance().getEventId();
        // Only page 1 is requested, with PAGE_SIZE 50 as the page size; no further pages are asked
        // for.
        AirCommunityController.getInstance().getMyPosts(mLoadEventId, 1, PAGE_SIZE);
    }

    public PostListAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserHomePostsBeanEvent(AirCommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() != mLoadEventId) {
            return;
        }
        mLoadEventId = -1;
        if (event.getErrorCode() == 0) {
            mAdapter.setPosts(event.getUserHomePostsBean().mPosts);
        } else {
            // A failed load replaces the list with the load error text for its code.
            mAdapter.setMessage(CommunityUtils.getLoadErrorMessage(event.getErrorCode()));
        }
    }
}
