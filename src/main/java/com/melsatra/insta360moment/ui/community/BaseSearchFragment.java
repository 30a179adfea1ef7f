package com.melsatra.insta360moment.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of SearchActivity: a list that shows suggestions (history, recommended) while the
 * search text is empty and the server's results otherwise, with a message line when there is
 * nothing to show. SearchActivity calls startSearch on every edit; only the answer to the last
 * request is shown. T is the kind of item listed (tags, users).
 */
public abstract class BaseSearchFragment<T> extends Fragment {

    protected static final int SEARCH_SIZE = 20;
    protected static final int RECOMMEND_SIZE = 10;

    protected RecyclerView mRecyclerView;
    protected TextView mTvMessage;
    /**
     * The trimmed text of the last startSearch call.
     */
    protected String mSearchText = "";
    /**
     * Id of the search in flight; answers with another id are stale.
     */
    protected int mSearchEventId = -1;
    protected List<T> mRecommend = new ArrayList<>();
    private int mRecommendEventId = -1;
    private boolean mRecommendLoaded;
    /**
     * Sticky section headers of the list; null until the view (and adapter) exist.
     */
    private StickyRecyclerHeadersDecoration mHeadersDecoration;

    public abstract String getTabName();

    public abstract String getHintName();

    /**
     * The adapter of the list, created once; it gives the list's sticky headers.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Puts the suggestions (mRecommend and any history) into the adapter.
     */
    protected abstract void setSuggestions();

    protected abstract void setResults(List<T> results);

    protected abstract void requestRecommend(int eventId);

    protected abstract void requestSearch(int eventId, String text);

    /**
     * Shows the suggestions for an empty text, else asks the server for matches.
     */
    public void startSearch(String text) {
        mSearchText = text == null ? "" : text.trim();
        mSearchEventId = -1;
        if (mHeadersDecoration == null) {
            return;
        }
        if (mSearchText.isEmpty()) {
            showSuggestions();
            if (!mRecommendLoaded && mRecommendEventId == -1) {
                mRecommendEventId = AirApplication.getInstance().getEventId();
                requestRecommend(mRecommendEventId);
            }
        } else {
            mSearchEventId = AirApplication.getInstance().getEventId();
            requestSearch(mSearchEventId, mSearchText);
        }
    }

    private void showSuggestions() {
        setSuggestions();
        mHeadersDecoration.invalidateHeaders();
        showMessage(0);
    }

    /**
     * Shows the suggestions again if they are on screen.
     */
    protected void refreshSuggestions() {
        if (mSearchText.isEmpty() && mHeadersDecoration != null) {
            showSuggestions();
        }
    }

    /**
     * Shows the answer to the search in flight (results read only on success); others are stale.
     */
    protected void onSearchAnswer(AirCommunityEvent event, int emptyMessage, Supplier<List<T>> results) {
        if (event.getEventId() != mSearchEventId || mHeadersDecoration == null) {
            return;
        }
        mSearchEventId = -1;
        if (event.getErrorCode() == 0) {
            List<T> list = results.get();
            setResults(list);
            if (list.isEmpty()) {
                showMessage(emptyMessage, mSearchText);
            } else {
                showMessage(0);
            }
        } else {
            setResults(new ArrayList<T>());
            showError(event.getErrorCode());
        }
    }

    /**
     * Keeps the recommended items of the request in flight (read only on success).
     */
    protected void onRecommendAnswer(AirCommunityEvent event, Supplier<List<T>> recommend) {
        if (event.getEventId() != mRecommendEventId) {
            return;
        }
        mRecommendEventId = -1;
        if (event.getErrorCode() == 0) {
            mRecommendLoaded = true;
            mRecommend = recommend.get();
        }
        refreshSuggestions();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        mRecyclerView = view.findViewById(R.id.search_list_recycler);
        mTvMessage = view.findViewById(R.id.search_list_message);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.Adapter adapter = createAdapter();
        mRecyclerView.setAdapter(adapter);
        mHeadersDecoration = new StickyRecyclerHeadersDecoration((StickyRecyclerHeadersAdapter) adapter);
        mRecyclerView.addItemDecoration(mHeadersDecoration);
        startSearch(mSearchText);
        return view;
    }

    /**
     * Shows a message under the list, or hides it with 0.
     */
    protected void showMessage(int resId, Object... args) {
        if (mTvMessage == null) {
            return;
        }
        if (resId == 0) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setText(getString(resId, args));
            mTvMessage.setVisibility(View.VISIBLE);
        }
    }

    protected void showError(int errorCode) {
        showMessage(CommunityUtils.getLoadErrorMessage(errorCode));
    }
}
