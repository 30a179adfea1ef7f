package com.melsatra.insta360moment.ui.community;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.community.adapter.SearchUsersAdapter;
import com.melsatra.insta360moment.ui.community.bean.struct.User;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Users page of SearchActivity (outside the mainland): recommended users while the text is
 * empty, matching users with follow buttons otherwise.
 */
public class SearchUsersFragment extends BaseSearchFragment {

    private SearchUsersAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private List<User> mRecommendUsers = new ArrayList<>();
    private int mRecommendEventId = -1;
    private boolean mRecommendLoaded;

    public static SearchUsersFragment newInstance() {
        return new SearchUsersFragment();
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.community_search_tab_users);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.community_search_user_hint);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new SearchUsersAdapter();
        return mAdapter;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView) {
        mHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(mHeadersDecoration);
    }

    @Override
    public void startSearch(String text) {
        mSearchText = text == null ? "" : text.trim();
        mSearchEventId = -1;
        if (mAdapter == null) {
            return;
        }
        if (mSearchText.isEmpty()) {
            showRecommend();
            if (!mRecommendLoaded && mRecommendEventId == -1) {
                mRecommendEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendUsers(mRecommendEventId, RECOMMEND_SIZE);
            }
        } else {
            mSearchEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().searchUsers(mSearchEventId, mSearchText, SEARCH_SIZE);
        }
    }

    private void showRecommend() {
        mAdapter.setRecommendUsers(mRecommendUsers);
        if (mHeadersDecoration != null) {
            mHeadersDecoration.invalidateHeaders();
        }
        showMessage(0);
    }

    public SearchUsersAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchUsersEvent(AirCommunitySearchUsersEvent event) {
        if (event.getEventId() != mSearchEventId || mAdapter == null) {
            return;
        }
        mSearchEventId = -1;
        if (event.getErrorCode() == 0) {
            List<User> users = event.getUsersBean().mUsers;
            mAdapter.setResults(users);
            if (users.isEmpty()) {
                showMessage(R.string.community_search_no_users, mSearchText);
            } else {
                showMessage(0);
            }
        } else {
            mAdapter.setResults(new ArrayList<User>());
            showError(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchRecommendUsersEvent(AirCommunitySearchRecommendUsersEvent event) {
        if (event.getEventId() != mRecommendEventId) {
            return;
        }
        mRecommendEventId = -1;
        if (event.getErrorCode() == 0) {
            mRecommendLoaded = true;
            mRecommendUsers = event.getRecommendUsersBean().mUsers;
        }
        if (mSearchText.isEmpty() && mAdapter != null) {
            showRecommend();
        }
    }
}
