/*
 * Shows a tag's page by sending two independent requests to AirCommunityController: the tag's
 * info, which fills the adapter's header, and the first page of its posts in the chosen order.
 * Each request has its own event id field, so an info answer and a posts answer never reject each
 * other. Switching order sends a new posts request whose id makes any older posts answer stale;
 * both post event types pass through onPosts, which checks only the id.
 */
package com.melsatra.insta360moment.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityGetTagInfoEvent;
import com.melsatra.insta360moment.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360moment.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.adapter.TagAdapter;
import com.melsatra.insta360moment.ui.community.bean.PostListBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One tag's page: its header (TagInfoViewHolder) and its posts, popular or newest first.
 */
@LayoutId(R.layout.activity_tag)
public class TagActivity extends BaseActivity {

    private static final String EXTRA_TAG = "tag_activity_tag";
    private static final String EXTRA_FROM = "tag_activity_from";
    private static final int PAGE_SIZE = 30;

    private HeaderBar mHeaderBar;
    private TextView mTvSortSwitch;
    private RecyclerView mRecyclerView;

    private String mTag;
    private TagAdapter mAdapter;
    /**
     * False shows popular posts, true newest; the page opens on popular.
     */
    private boolean mShowRecent;
    private int mTagInfoEventId = -1;
    private int mPostsEventId = -1;

    /**
     * Opens the page of a tag; from names where it was opened (may be null).
     */
    public static void launch(Context context, String tag, String from) {
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_FROM, from);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getIntent().getStringExtra(EXTRA_TAG);
        // A missing extra becomes the empty string, so the title reads "#" and the requests get a
        // non-null tag.
        if (mTag == null) {
            mTag = "";
        }
        mHeaderBar = findViewById(R.id.tag_header_bar);
        mTvSortSwitch = findViewById(R.id.tag_sort_switch);
        mRecyclerView = findViewById(R.id.tag_recycler_view);
        mTvSortSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortSwitchClick();
            }
        });
        sLogger.i("tag page " + mTag + " from " + getIntent().getStringExtra(EXTRA_FROM));
        mHeaderBar.setTitle("#" + mTag);
        mAdapter = new TagAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Set before the first load so the label matches the order requested.
        updateSortSwitch();
        mTagInfoEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getTagInfo(mTagInfoEventId, mTag);
        loadPosts();
    }

    private void onSortSwitchClick() {
        // Order: flip, relabel, reload. The old answer then fails the id check in onPosts; for
        // example, tapping before the popular answer arrives leaves only the recent answer to be
        // shown.
        mShowRecent = !mShowRecent;
        updateSortSwitch();
        loadPosts();
    }

    private void updateSortSwitch() {
        mTvSortSwitch.setText(mShowRecent ? R.string.community_tag_sort_recent : R.string.community_tag_sort_popular);
    }

    private void loadPosts() {
        mPostsEventId = AirApplication.getInstance().getEventId();
        if (mShowRecent) {
            // Both requests pass a null cursor and PAGE_SIZE 30, so each load asks for the first
            // page only.
            AirCommunityController.getInstance().getTagRecentPosts(mPostsEventId, mTag, PAGE_SIZE, null);
        } else {
            AirCommunityController.getInstance().getTagPopularPosts(mPostsEventId, mTag, PAGE_SIZE, null);
        }
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    private void onPosts(int eventId, int errorCode, PostListBean bean) {
        if (eventId != mPostsEventId) {
            return;
        }
        // Cleared so a repeated answer with the same id is not applied twice.
        mPostsEventId = -1;
        if (errorCode == 0) {
            mAdapter.setPosts(bean.mPosts);
        } else {
            mAdapter.setMessage(CommunityUtils.getLoadErrorMessage(errorCode));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagPopularPostsEvent(AirCommunityGetTagPopularPostsEvent event) {
        onPosts(event.getEventId(), event.getErrorCode(), event.getTagPopularPostsBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagRecentPostsEvent(AirCommunityGetTagRecentPostsEvent event) {
        onPosts(event.getEventId(), event.getErrorCode(), event.getTagRecentPostsBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetTagInfoEvent(AirCommunityGetTagInfoEvent event) {
        // A failed info answer is dropped, so the header keeps whatever the adapter shows without
        // info.
        if (event.getEventId() == mTagInfoEventId) {
            mTagInfoEventId = -1;
            if (event.getErrorCode() == 0) {
                mAdapter.setTagInfo(event.getTagInfoBean());
            }
        }
    }
}
