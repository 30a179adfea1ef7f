/*
 * Loads the popular feed in pages from AirCommunityController and shows it in CommunityAdapter;
 * answers arrive as AirCommunityGetPostsEvent on the main thread. refresh and loadMore each take a
 * fresh event id and store it in mLoadEventId, and the handler accepts only that id, so a refresh
 * started while a page is loading makes the older answer stale. The bus subscription lasts from
 * onCreateView to onDestroyView, the life of the views the handler touches.
 */
package com.melsatra.insta360moment.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityGetPostsEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.community.adapter.CommunityAdapter;
import com.melsatra.insta360moment.ui.community.bean.PostListBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Community tab: the search row, the closable tip row and the server's popular posts.
 * Pulling down, or tapping the tab again (scrollToTopAndRefresh), loads the first page again;
 * reaching the end of the list loads the next page. The post button opens PostDialog.
 */
public class CommunityFragment extends Fragment {

    private static final Logger sLogger = Logger.getLogger(CommunityFragment.class);

    private static final String DIALOG_POST = "dialog_post";
    public static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommunityAdapter mAdapter;

    /**
     * Id of the request in flight, -1 when none; answers with another id are ignored.
     */
    private int mLoadEventId = -1;
    /**
     * True only while the request in flight is a next-page load; the handler hands it to setPosts
     * with the posts and then clears it.
     */
    private boolean mIsLoadingMore;
    /**
     * Whether the last page came back full; it is false until the first answer, so no next page is
     * asked for before then.
     */
    private boolean mHasMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        mRefreshLayout = view.findViewById(R.id.community_refresh_layout);
        mRecyclerView = view.findViewById(R.id.community_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CommunityAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page only when scrolling down, the last page was full, nothing is
                // in flight and the last item is visible; the in-flight check keeps repeated
                // scroll callbacks from sending the same request twice.
                if (dy > 0 && mHasMore && mLoadEventId == -1
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        view.findViewById(R.id.community_post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostDialog();
            }
        });
        // Registered here and not in onCreate, since the handler uses mRefreshLayout and mAdapter,
        // which exist only with the view.
        EventBus.getDefault().register(this);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called by MainActivity when the Community tab is tapped while shown.
     */
    public void scrollToTopAndRefresh() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.scrollToPosition(0);
        // SwipeRefreshLayout shows its spinner by itself only for a user pull, so it is set by
        // hand here; the handler turns it off.
        mRefreshLayout.setRefreshing(true);
        refresh();
    }

    public void refresh() {
        // A refresh replaces any next-page load in flight, so the flag is cleared, and the null
        // cursor asks for the first page.
        mIsLoadingMore = false;
        mLoadEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPopularPosts(mLoadEventId, PAGE_SIZE, null);
    }

    private void loadMore() {
        // The last shown post's id is the cursor for the next page; with no posts it is null,
        // which sends the same request as refresh.
        String lastId = mAdapter.getPosts().isEmpty() ? null : mAdapter.getPosts().get(mAdapter.getPosts().size() - 1).mPostId;
        mIsLoadingMore = true;
        mLoadEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPopularPosts(mLoadEventId, PAGE_SIZE, lastId);
    }

    private void showPostDialog() {
        if (getActivity() != null && getActivity().getFragmentManager().findFragmentByTag(DIALOG_POST) == null) {
            new PostDialog().show(getActivity().getFragmentManager(), DIALOG_POST);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetPostsEvent(AirCommunityGetPostsEvent event) {
        if (event.getEventId() != mLoadEventId) {
            return;
        }
        mLoadEventId = -1;
        mRefreshLayout.setRefreshing(false);
        if (event.getErrorCode() == 0) {
            PostListBean bean = event.getPostListBean();
            // A page shorter than PAGE_SIZE ends paging: 20 posts keeps mHasMore true, 13 sets it
            // false.
            mHasMore = bean.mPosts.size() >= PAGE_SIZE;
            mAdapter.setPosts(bean.mPosts, mIsLoadingMore);
        } else {
            sLogger.e("feed failed: " + event.getErrorCode());
            // After a failure no more pages are asked for until a refresh succeeds.
            mHasMore = false;
            mAdapter.setMessage(CommunityUtils.getLoadErrorMessage(event.getErrorCode()));
        }
        mIsLoadingMore = false;
    }

    public CommunityAdapter getAdapter() {
        return mAdapter;
    }
}
