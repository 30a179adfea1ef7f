/*
 * Fills the BaseSearchFragment hooks for users: suggestions are only mRecommend, with no history,
 * and searches and recommendations go through AirCommunityController. Answers arrive as bus events
 * and are passed to onSearchAnswer and onRecommendAnswer, which drop those whose id is not the one
 * in flight.
 */
package com.melsatra.insta360moment.ui.community;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.community.adapter.SearchUsersAdapter;
import com.melsatra.insta360moment.ui.community.bean.struct.User;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Users page of SearchActivity (outside the mainland): recommended users while the text is
 * empty, matching users with follow buttons otherwise.
 */
public class SearchUsersFragment extends BaseSearchFragment<User> {

    private SearchUsersAdapter mAdapter;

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
        // The adapter is built with no listener from this page, unlike the tags page.
        mAdapter = new SearchUsersAdapter();
        return mAdapter;
    }

    @Override
    protected void setSuggestions() {
        // Until the first recommendation answer succeeds, mRecommend is the empty list from
        // BaseSearchFragment.
        mAdapter.setRecommendUsers(mRecommend);
    }

    @Override
    protected void setResults(List<User> results) {
        mAdapter.setResults(results);
    }

    @Override
    protected void requestRecommend(int eventId) {
        // RECOMMEND_SIZE (10) and SEARCH_SIZE (20) come from BaseSearchFragment and are the counts
        // asked of the server.
        AirCommunityController.getInstance().getSearchRecommendUsers(eventId, RECOMMEND_SIZE);
    }

    @Override
    protected void requestSearch(int eventId, String text) {
        AirCommunityController.getInstance().searchUsers(eventId, text, SEARCH_SIZE);
    }

    public SearchUsersAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchUsersEvent(AirCommunitySearchUsersEvent event) {
        // The users bean is read only when onSearchAnswer has seen error code 0; an empty list
        // shows the no-users message with the search text.
        onSearchAnswer(event, R.string.community_search_no_users, () -> event.getUsersBean().mUsers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchRecommendUsersEvent(AirCommunitySearchRecommendUsersEvent event) {
        onRecommendAnswer(event, () -> event.getRecommendUsersBean().mUsers);
    }
}
