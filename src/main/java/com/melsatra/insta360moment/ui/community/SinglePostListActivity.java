/*
 * Fetches one post by the id in its Intent and fills a fixed layout with it. onCreate hides the
 * content, shows a status line and sends getPostInfo under a fresh mPostEventId. The matching
 * AirCommunityPostBeanEvent either hands the bean to showPost, which fills every view and keeps
 * the bean for getPostBean, or replaces the status line with an error. The origin extras are only
 * logged.
 */
package com.melsatra.insta360moment.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.bean.PostBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.community.view.UserView;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One post, fetched from the server by its id: cover, title, text, author (with follow button),
 * tags (each opens its TagActivity), likes, comments and time.
 */
@LayoutId(R.layout.activity_single_post)
public class SinglePostListActivity extends BaseActivity {

    private static final String EXTRA_POST_ID = "single_post_post_id";
    private static final String EXTRA_SCROLL_TO_BOTTOM = "single_post_scroll_to_bottom";
    private static final String EXTRA_FROM_LINK = "single_post_from_link";
    private static final String EXTRA_FROM = "single_post_from";

    private HeaderBar mHeaderBar;
    private ScrollView mScrollView;
    private View mContent;
    private ImageView mIvCover;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private UserView mUserView;
    private LinearLayout mLlTags;
    private TextView mTvCounts;
    private TextView mTvMessage;

    private String mPostId;
    /**
     * Id of the post request in flight; -1 when none, so later answers with that or any other id
     * are ignored.
     */
    private int mPostEventId = -1;
    /**
     * Null until a successful answer arrives.
     */
    private PostBean mPostBean;

    /**
     * Opens a post. scrollToBottom shows the counters row at once; fromLink marks an opening
     * from a link (SchemeLauncher), which may come without an activity context.
     */
    public static void launch(Context context, String postId, boolean scrollToBottom, boolean fromLink, String from) {
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_SCROLL_TO_BOTTOM, scrollToBottom);
        intent.putExtra(EXTRA_FROM_LINK, fromLink);
        intent.putExtra(EXTRA_FROM, from);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderBar = findViewById(R.id.single_post_header_bar);
        mScrollView = findViewById(R.id.single_post_scroll);
        mContent = findViewById(R.id.single_post_content);
        mIvCover = findViewById(R.id.single_post_cover);
        mTvTitle = findViewById(R.id.single_post_title);
        mTvDescription = findViewById(R.id.single_post_description);
        mUserView = findViewById(R.id.single_post_user);
        mLlTags = findViewById(R.id.single_post_tags);
        mTvCounts = findViewById(R.id.single_post_counts);
        mTvMessage = findViewById(R.id.single_post_message);
        mHeaderBar.setTitle(getString(R.string.community_post_title));

        mPostId = getIntent().getStringExtra(EXTRA_POST_ID);
        sLogger.i("post " + mPostId + " from " + getIntent().getStringExtra(EXTRA_FROM)
                + (getIntent().getBooleanExtra(EXTRA_FROM_LINK, false) ? " (link)" : ""));
        // The content stays hidden until showPost, so a load or an error shows only the message
        // line.
        mContent.setVisibility(View.GONE);
        // With no id there is nothing to fetch; the not-found text shows and no request is sent.
        if (TextUtils.isEmpty(mPostId)) {
            showMessage(R.string.community_post_not_found);
            return;
        }
        showMessage(R.string.loading);
        mPostEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPostInfo(mPostEventId, mPostId);
    }

    private void showMessage(int resId) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(resId);
    }

    public PostBean getPostBean() {
        return mPostBean;
    }

    private void showPost(PostBean post) {
        mPostBean = post;
        mTvMessage.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        CommunityUtils.setCover(this, post.mCoverUrl, mIvCover);
        mTvTitle.setText(post.mTitle);
        // An empty title or description hides its view rather than leaving a blank gap.
        mTvTitle.setVisibility(TextUtils.isEmpty(post.mTitle) ? View.GONE : View.VISIBLE);
        mTvDescription.setText(post.mDescription);
        mTvDescription.setVisibility(TextUtils.isEmpty(post.mDescription) ? View.GONE : View.VISIBLE);
        // A missing user, or one with id 0, hides the author row and its follow button.
        if (post.mUser != null && post.mUser.mUserId != 0) {
            mUserView.setVisibility(View.VISIBLE);
            mUserView.setUser(post.mUser, "SinglePost");
        } else {
            mUserView.setVisibility(View.GONE);
        }
        // Cleared first so a second showPost doesn't stack new tags onto the old ones.
        mLlTags.removeAllViews();
        for (final String tag : post.mTags) {
            // Inflated with attachToRoot false to get the tag view itself, which is added below.
            TextView tvTag = (TextView) LayoutInflater.from(this).inflate(R.layout.community_post_tag, mLlTags, false);
            tvTag.setText("#" + tag);
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap records a tag entry of type "post" with this post's id, then opens
                    // the tag page with SinglePost as its origin.
                    AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag, "post", mPostId);
                    TagActivity.launch(SinglePostListActivity.this, tag, "SinglePost");
                }
            });
            mLlTags.addView(tvTag);
        }
        // Likes and comments go through the community count format, and the creation time through
        // formatTime, before they fill the counts string.
        mTvCounts.setText(getString(R.string.community_post_counts,
                CommunityUtils.getCommunityCountFormat(post.mLikeCount),
                CommunityUtils.getCommunityCountFormat(post.mCommentCount),
                CommunityUtils.formatTime(post.mCreateTime)));
        if (getIntent().getBooleanExtra(EXTRA_SCROLL_TO_BOTTOM, false)) {
            // Posted so the scroll runs after the next layout pass; the content has only just
            // become visible, and scrolling at once would use its old, collapsed height.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        if (event.getEventId() != mPostEventId) {
            return;
        }
        mPostEventId = -1;
        // Success with a null bean is treated as not found, the same as every error code other
        // than ERROR_NETWORK.
        if (event.getErrorCode() == 0 && event.getPostBean() != null) {
            showPost(event.getPostBean());
        } else if (event.getErrorCode() == AirCommunityController.ERROR_NETWORK) {
            showMessage(R.string.community_network_error);
        } else {
            showMessage(R.string.community_post_not_found);
        }
    }
}
