/*
 * Holds one user list and a mode flag set by whichever of setRecommendUsers or setResults ran
 * last. The flag decides both the row type and whether rows get the sticky header. Recommended
 * rows are UserView instances built in code and bound through setUser with a source string. Result
 * rows are inflated and bound here with name, subtitle, avatar and follow state. Both setters
 * replace the whole list and refresh it.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.struct.User;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.community.view.UserView;
import com.melsatra.insta360moment.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360moment.ui.community.viewholder.StickyHeaderViewHolder;
import com.melsatra.insta360moment.ui.community.viewholder.UserViewHolder;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * User rows of the users search page: recommended users (UserView rows under a sticky
 * "Recommended" header) while the text is empty, search results (SearchUserViewHolder rows with
 * a follow button) otherwise. A tap on a row opens the user's home page.
 */
public class SearchUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<StickyHeaderViewHolder> {

    private static final int TYPE_RESULT = 0;
    private static final int TYPE_RECOMMEND = 1;

    private final List<User> mUsers = new ArrayList<>();
    /**
     * True after setRecommendUsers and false after setResults; it starts false.
     */
    private boolean mIsRecommend;

    public void setRecommendUsers(List<User> users) {
        mIsRecommend = true;
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    public void setResults(List<User> users) {
        mIsRecommend = false;
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    public User getUser(int position) {
        return mUsers.get(position);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row takes the current mode's type, so one list never mixes the two row kinds.
        return mIsRecommend ? TYPE_RECOMMEND : TYPE_RESULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RECOMMEND) {
            UserView userView = new UserView(parent.getContext());
            // A view created in code gets no layout params from inflation, so full width and
            // content height are set here.
            userView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new UserViewHolder(userView);
        }
        return new SearchUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = mUsers.get(position);
        // Recommended rows leave all binding to UserView and pass "SearchRecommendUsers" as the
        // source.
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).mUserView.setUser(user, "SearchRecommendUsers");
            return;
        }
        SearchUserViewHolder h = (SearchUserViewHolder) holder;
        h.mTvName.setText(user.mNickName);
        // The subtitle is the description when there is one; otherwise it is the follower count in
        // CommunityUtils' count format.
        if (!TextUtils.isEmpty(user.mDescription)) {
            h.mTvExtra.setText(user.mDescription);
        } else {
            h.mTvExtra.setText(h.itemView.getContext().getString(R.string.community_followers_count, CommunityUtils.getCommunityCountFormat(user.mFollowerCount)));
        }
        CommunityUtils.setAvatar(h.itemView.getContext(), user.mAvatarUrl, h.mIvAvatar, 40);
        // The follow view gets the user's id and current follow state on every bind, so recycled
        // rows do not keep another user's state.
        h.mFollowView.setUser(user.mUserId, user.mIsFollowed);
        // Logs the entry to the user home page with source SearchUsers before opening it.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUtils.AnalyticsEntryUserHomePage("SearchUsers", user.mUserId);
                UserHomeActivity.launch(v.getContext(), user.mUserId, user.mNickName, "SearchUsers");
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // All recommended rows share id 0, so one header sits over the whole list; results get -1
        // and so no header.
        return mIsRecommend ? 0 : -1;
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new StickyHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder holder, int position) {
        // The title is fixed, since only the recommended mode has a header.
        holder.mHeaderTitle.setText(R.string.community_search_recommend_users);
    }
}
