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
import com.melsatra.insta360moment.model.manager.AirCommunityController;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of SearchActivity: a list that shows suggestions (history, recommended) while the
 * search text is empty and the server's results otherwise, with a message line when there is
 * nothing to show. SearchActivity calls startSearch on every edit; only the answer to the last
 * request is shown.
 */
public abstract class BaseSearchFragment extends Fragment {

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

    public abstract String getTabName();

    public abstract String getHintName();

    /**
     * Shows the suggestions for an empty text, else asks the server for matches.
     */
    public abstract void startSearch(String text);

    /**
     * The adapter of the list, created once.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Lets the subclass decorate the list (sticky headers) once it exists.
     */
    protected void onRecyclerViewCreated(RecyclerView recyclerView) {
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
        mRecyclerView.setAdapter(createAdapter());
        onRecyclerViewCreated(mRecyclerView);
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
        showMessage(errorCode == AirCommunityController.ERROR_NETWORK ? R.string.community_network_error : R.string.community_load_failed);
    }

    public String getSearchText() {
        return mSearchText;
    }
}
