package com.melsatra.insta360moment.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.SinglePostListActivity;
import com.melsatra.insta360moment.ui.community.bean.struct.Notice;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The signed-in user's notices, newest first. The unread ones shown are marked read on the
 * server, which brings the unread badge down. A notice about a post opens the post, one about a
 * user opens the user's home page.
 */
@LayoutId(R.layout.activity_notification)
public class NotificationActivity extends BaseActivity {

    private static final int PAGE_SIZE = 50;

    private TextView mTvMessage;
    private NoticeAdapter mAdapter;
    private int mLoadEventId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderBar headerBar = findViewById(R.id.notification_header_bar);
        headerBar.setTitle(getString(R.string.community_notifications));
        mTvMessage = findViewById(R.id.notification_message);
        RecyclerView recyclerView = findViewById(R.id.notification_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoticeAdapter();
        recyclerView.setAdapter(mAdapter);
        if (LoginUser.getInstance() == null) {
            showMessage(R.string.community_sign_in_first);
            return;
        }
        mLoadEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserNotices(mLoadEventId, -1, PAGE_SIZE);
    }

    private void showMessage(int resId) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(resId);
    }

    public List<Notice> getNotices() {
        return mAdapter.mNotices;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserNoticeListBeanEvent(AirCommunityGetUserNoticeListBeanEvent event) {
        if (event.getEventId() != mLoadEventId) {
            return;
        }
        mLoadEventId = -1;
        if (event.getErrorCode() != 0) {
            showMessage(CommunityUtils.getLoadErrorMessage(event.getErrorCode()));
            return;
        }
        List<Notice> notices = event.getNotificationsBean().mNotices;
        mAdapter.setNotices(notices);
        if (notices.isEmpty()) {
            showMessage(R.string.community_no_notifications);
        } else {
            mTvMessage.setVisibility(View.GONE);
        }
        List<String> unread = new ArrayList<>();
        for (Notice notice : notices) {
            if (!notice.mIsRead && notice.mNoticeId != null) {
                unread.add(notice.mNoticeId);
            }
        }
        if (!unread.isEmpty()) {
            AirCommunityController.getInstance().setNoticesRead(AirApplication.getInstance().getEventId(), TextUtils.join(",", unread));
        }
    }

    private static class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

        private final List<Notice> mNotices = new ArrayList<>();

        void setNotices(List<Notice> notices) {
            mNotices.clear();
            mNotices.addAll(notices);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mNotices.size();
        }

        @Override
        public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(NoticeViewHolder holder, int position) {
            final Notice notice = mNotices.get(position);
            String who = notice.mFromUser == null || notice.mFromUser.mNickName == null ? "" : notice.mFromUser.mNickName;
            holder.mTvText.setText(TextUtils.isEmpty(who) ? notice.mContent : who + " " + (notice.mContent == null ? "" : notice.mContent));
            holder.mTvTime.setText(CommunityUtils.formatTime(notice.mTime));
            holder.mTvUnread.setVisibility(notice.mIsRead ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(notice.mPostId)) {
                        SinglePostListActivity.launch(v.getContext(), notice.mPostId, false, false, "Notification");
                    } else if (notice.mFromUser != null && notice.mFromUser.mUserId != 0) {
                        UserHomeActivity.launch(v.getContext(), notice.mFromUser.mUserId, notice.mFromUser.mNickName, "Notification");
                    }
                }
            });
        }

        static class NoticeViewHolder extends RecyclerView.ViewHolder {
            TextView mTvText;
            TextView mTvTime;
            View mTvUnread;

            NoticeViewHolder(View itemView) {
                super(itemView);
                mTvText = itemView.findViewById(R.id.community_item_notice_text);
                mTvTime = itemView.findViewById(R.id.community_item_notice_time);
                mTvUnread = itemView.findViewById(R.id.community_item_notice_unread);
            }
        }
    }
}
