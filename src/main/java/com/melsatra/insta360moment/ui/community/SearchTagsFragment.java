package com.melsatra.insta360moment.ui.community;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.community.adapter.SearchTagsAdapter;
import com.melsatra.insta360moment.ui.community.bean.struct.Tag;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tags page of SearchActivity: history and recommended tags while the text is empty, matching
 * tags otherwise. A tapped tag is recorded (enterTagResult), kept in the history and opened in
 * TagActivity.
 */
public class SearchTagsFragment extends BaseSearchFragment implements SearchTagsAdapter.OnTagClickListener {

    private SearchTagsAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private List<Tag> mRecommendTags = new ArrayList<>();
    private int mRecommendEventId = -1;
    private boolean mRecommendLoaded;

    public static SearchTagsFragment newInstance() {
        return new SearchTagsFragment();
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.community_search_tab_tags);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.search_tag_hint);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new SearchTagsAdapter(this);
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
            showSuggestions();
            if (!mRecommendLoaded && mRecommendEventId == -1) {
                mRecommendEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendTags(mRecommendEventId, RECOMMEND_SIZE);
            }
        } else {
            mSearchEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().searchTags(mSearchEventId, mSearchText, SEARCH_SIZE);
        }
    }

    private void showSuggestions() {
        mAdapter.setSuggestions(AirCommunityController.getInstance().getTagSearchHistory(), mRecommendTags);
        if (mHeadersDecoration != null) {
            mHeadersDecoration.invalidateHeaders();
        }
        showMessage(0);
    }

    /**
     * Puts a searched tag at the front of the history.
     */
    public void addHistory(String tag) {
        AirCommunityController.getInstance().addTagSearchHistory(AirApplication.getInstance().getEventId(), tag.trim());
    }

    @Override
    public void onTagClick(String tag, int section) {
        String entryType = section == SearchTagsAdapter.SECTION_HISTORY ? "history"
                : section == SearchTagsAdapter.SECTION_RECOMMEND ? "recommend" : "search";
        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag, entryType, null);
        addHistory(tag);
        TagActivity.launch(getActivity(), tag, null);
    }

    public SearchTagsAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchTagsEvent(AirCommunitySearchTagsEvent event) {
        if (event.getEventId() != mSearchEventId || mAdapter == null) {
            return;
        }
        mSearchEventId = -1;
        if (event.getErrorCode() == 0) {
            List<Tag> tags = event.getTagsBean().mTags;
            mAdapter.setResults(tags);
            if (tags.isEmpty()) {
                showMessage(R.string.community_search_no_tags, mSearchText);
            } else {
                showMessage(0);
            }
        } else {
            mAdapter.setResults(new ArrayList<Tag>());
            showError(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchRecommendTagsEvent(AirCommunitySearchRecommendTagsEvent event) {
        if (event.getEventId() != mRecommendEventId) {
            return;
        }
        mRecommendEventId = -1;
        if (event.getErrorCode() == 0) {
            mRecommendLoaded = true;
            mRecommendTags = event.getRecommendTagsBean().mTags;
        }
        if (mSearchText.isEmpty() && mAdapter != null) {
            showSuggestions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchHistoryUpdateEvent(AirCommunitySearchHistoryUpdateEvent event) {
        if (mSearchText.isEmpty() && mAdapter != null) {
            showSuggestions();
        }
    }
}
