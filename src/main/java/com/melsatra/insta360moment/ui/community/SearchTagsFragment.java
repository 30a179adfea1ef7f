/*
 * Fills the BaseSearchFragment hooks for tags: suggestions combine the controller's tag history
 * with mRecommend, and searches and recommendations go through AirCommunityController. The bus
 * handlers pass each answer to onSearchAnswer or onRecommendAnswer, which drop stale ids. A tap
 * records the entry, updates the history and opens the tag's page.
 */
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tags page of SearchActivity: history and recommended tags while the text is empty, matching
 * tags otherwise. A tapped tag is recorded (enterTagResult), kept in the history and opened in
 * TagActivity.
 */
public class SearchTagsFragment extends BaseSearchFragment<Tag> implements SearchTagsAdapter.OnTagClickListener {

    private SearchTagsAdapter mAdapter;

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
    protected void setSuggestions() {
        // The history is read from the controller on every call, so each redraw shows its latest
        // state.
        mAdapter.setSuggestions(AirCommunityController.getInstance().getTagSearchHistory(), mRecommend);
    }

    @Override
    protected void setResults(List<Tag> results) {
        mAdapter.setResults(results);
    }

    @Override
    protected void requestRecommend(int eventId) {
        AirCommunityController.getInstance().getSearchRecommendTags(eventId, RECOMMEND_SIZE);
    }

    @Override
    protected void requestSearch(int eventId, String text) {
        AirCommunityController.getInstance().searchTags(eventId, text, SEARCH_SIZE);
    }

    /**
     * Puts a searched tag at the front of the history.
     */
    public void addHistory(String tag) {
        // The tag is trimmed before it is stored; the fresh event id is not kept, so no answer to
        // this call is awaited here.
        AirCommunityController.getInstance().addTagSearchHistory(AirApplication.getInstance().getEventId(), tag.trim());
    }

    @Override
    public void onTagClick(String tag, int section) {
        // Maps the tapped row's section to the entry type sent with tagEntry: history, recommend,
        // or search for any other section.
        String entryType = section == SearchTagsAdapter.SECTION_HISTORY ? "history"
                : section == SearchTagsAdapter.SECTION_RECOMMEND ? "recommend" : "search";
        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag, entryType, null);
        // Order: record the entry, add it to the history, then open TagActivity with no origin
        // name.
        addHistory(tag);
        TagActivity.launch(getActivity(), tag, null);
    }

    public SearchTagsAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchTagsEvent(AirCommunitySearchTagsEvent event) {
        // The lambda reads the bean only after onSearchAnswer has seen error code 0, so a failed
        // answer's bean is never touched.
        onSearchAnswer(event, R.string.community_search_no_tags, () -> event.getTagsBean().mTags);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchRecommendTagsEvent(AirCommunitySearchRecommendTagsEvent event) {
        onRecommendAnswer(event, () -> event.getRecommendTagsBean().mTags);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchHistoryUpdateEvent(AirCommunitySearchHistoryUpdateEvent event) {
        // Redraws only while suggestions are shown, since refreshSuggestions checks for empty text
        // and a created view.
        refreshSuggestions();
    }
}
