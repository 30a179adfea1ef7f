/*
 * A settings-page header that shows the signed-in user's avatar, name, like count, bonus points
 * and unread-notification badge, or a login prompt when no user is signed in. Data arrives
 * asynchronously: refreshData asks AirCommunityController for user info and bonus points and tags
 * each request with a fresh event id. The EventBus handlers keep only responses whose id matches,
 * store them in mUserHomeInfoBean and mUserTotalBonusPoints, and call updateUI. updateUI does all
 * the rendering from those two cached fields, LoginUser and BackgroundTaskController's unread
 * count, and replaces click listeners on each call. The view is registered on EventBus only while
 * attached, and detaching clears both caches so the next attach fetches again.
 */
package com.melsatra.insta360moment.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360moment.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360moment.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360moment.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360moment.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360moment.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.application.GlideApp;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.ui.account.Account;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360moment.ui.community.ContentPublishedActivity;
import com.melsatra.insta360moment.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360moment.ui.community.util.CommunityUtils;
import com.melsatra.insta360moment.ui.main.WebviewActivity;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout {
    public static final Logger logger = Logger.getLogger(SettingUserView.class);
    /**
     * Opened in WebviewActivity when the bonus-points layout is tapped while signed in.
     */
    private static final String WEB_LINK_USER_TOTAL_BONUS_POINT = "https://www.vendor.example/account/gold?utm_source=app_moment_android&utm_medium=my_gold";

    private Context mContext;
    /**
     * Id of the latest user-info request; a response with any other id is stale and ignored.
     * Overwritten by refreshUserInfo and by onAirCommunityUserUpdateEvent.
     */
    private int mGetUserInfoEventId;
    /**
     * Id of the latest bonus-points request, matched in onCommunityGetUserTotalBonusPointsEvent in
     * the same way.
     */
    private int mGetUserTotalBonusPointsEventId;
    /**
     * Null until a successful response arrives and again after a login change or detach. While null the
     * points text is blank.
     */
    private String mUserTotalBonusPoints;
    /**
     * Cached profile of the signed-in user. While null, refreshUserInfo requests it and updateUI
     * shows a blank name and likes. It is cleared on a login change and on detach.
     */
    private UserHomeInfoBean mUserHomeInfoBean;

    @Bind(R.id.iv_user_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.tv_user_name)
    TextView mTvUserName;
    @Bind(R.id.tv_user_likes)
    TextView mTvLikesCount;
    @Bind(R.id.community_setting_notification_num)
    TextView mTvNotificationCount;
    @Bind(R.id.community_setting_notification_rl)
    RelativeLayout mRlNotification;
    @Bind(R.id.ll_user)
    LinearLayout mLlUser;
    @Bind(R.id.community_setting_contents_published_rl)
    RelativeLayout mRlContentsPublished;
    @Bind(R.id.setting_bonus_points_counts)
    TextView mTvBonusPoints;
    @Bind(R.id.setting_bonus_points_layout)
    LinearLayout mIvBonusPointsLayout;

    /**
     * Every constructor ends in initView, so inflation, binding and the first render happen
     * however the view is created.
     */
    public SettingUserView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration has to come before refreshData, or a response posted before registering
        // would never reach this view. The requests sent from initView went out while
        // unregistered, so they are sent again here with new ids; user info is requested again
        // only if no profile is cached.
        EventBus.getDefault().register(this);
        refreshData();
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops the handlers from touching views after detach. Clearing the caches
        // makes the next attach fetch both values instead of showing old ones.
        EventBus.getDefault().unregister(this);
        mUserHomeInfoBean = null;
        mUserTotalBonusPoints = null;
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        mContext = context;

        // inflate
        LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);
        // Binding has to follow inflation, since the binder finds the ids among the views just
        // added to this FrameLayout, and updateUI below dereferences those fields.
        ButterKnife.bind(this);

        // The view is not registered on EventBus yet, so these responses are either missed or,
        // after attach, rejected because onAttachedToWindow issues new ids. updateUI still renders
        // the current state at once.
        refreshData();
        updateUI();
    }

    public void updateUI() {
        LoginUser user = LoginUser.getInstance();
        // A null LoginUser instance is treated as signed out.
        if (user == null) {
            //未登录
            mTvLikesCount.setVisibility(GONE);
            // Resets the avatar to the default image, so a previous user's picture does not remain
            // after sign-out.
            GlideApp.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mTvUserName.setText(R.string.login);
            mTvBonusPoints.setText("");
            // While signed out, both the points layout and the user row open the sign-in screen,
            // each logging the same analytics call first.
            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengUserAnalytics.countSettingLogin();
                    Intent i = new Intent(mContext, AccountSigninIndexActivity.class);
                    mContext.startActivity(i);
                }
            });
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengUserAnalytics.countSettingLogin();
                    Intent i = new Intent(mContext, AccountSigninIndexActivity.class);
                    mContext.startActivity(i);
                }
            });
            mRlNotification.setVisibility(GONE);
            mRlContentsPublished.setVisibility(GONE);
            // A no-op listener replaces the notification listener set while signed in, and the row
            // is hidden as well.
            mRlNotification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });
        } else {
            //已登录
            mTvLikesCount.setVisibility(VISIBLE);
            mRlNotification.setVisibility(VISIBLE);
            mRlContentsPublished.setVisibility(GONE);

            //tv_user_name
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                // When Account.getMainlandInfo() returns true, the like count is hidden by
                // blanking its text. Otherwise the text is the formatted count, a space, then the
                // like_posts string; mLikedCount is narrowed to int before formatting.
                if (Account.getInstance().getMainlandInfo()) {
                    mTvLikesCount.setText("");
                } else {
                    mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + AirApplication.getInstance().getString(R.string.like_posts));
                }
                if (!TextUtils.isEmpty(mUserHomeInfoBean.mAvatarUrl)) {
                    CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
                }
            } else {
                mTvUserName.setText("");
                mTvLikesCount.setText("");
            }

            //setting_bonus_points_counts
            if(mUserTotalBonusPoints!=null){
                mTvBonusPoints.setText(mUserTotalBonusPoints + mContext.getString(R.string.community_setting_bonus_points_unit));
            }else{
                mTvBonusPoints.setText("");
            }

            mLlUser.setOnClickListener(v -> {
                // The lambda reads LoginUser when clicked, not when the listener was set, so it
                // opens the home page of whoever is signed in at that time.
                CommunityUtils.AnalyticsEntryUserHomePage("SETTING_PAGE", LoginUser.getInstance().getUid());
                UserHomeActivity.launch(mContext, LoginUser.getInstance().getUid(), null, "SettingUserView");
            });

            //community_setting_notification_num
            int unReadCount = BackgroundTaskController.getInstance().getUnReadNotificationCount();
            // A zero count hides the badge, and any other count is formatted by CommunityUtils and
            // shown.
            if (unReadCount == 0) {
                mTvNotificationCount.setVisibility(GONE);
            } else {
                mTvNotificationCount.setVisibility(VISIBLE);
                mTvNotificationCount.setText(CommunityUtils.getCommunityCountFormat(BackgroundTaskController.getInstance().getUnReadNotificationCount()));
            }

            mRlNotification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, NotificationActivity.class);
                    mContext.startActivity(i);
                }
            });

            mRlContentsPublished.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ContentPublishedActivity.class);
                    mContext.startActivity(i);
                }
            });

            // Passes the localized store title and the fixed page URL to WebviewActivity as intent
            // extras.
            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    String title = mContext.getString(R.string.community_setting_bonus_points_store);
                    intent.putExtra("webview_page_title", title);
                    intent.putExtra("webview_page_url", WEB_LINK_USER_TOTAL_BONUS_POINT);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Only sends requests; the UI changes when the matching response events arrive. Callers run
     * updateUI separately to render what is already cached.
     */
    public void refreshData() {
        refreshUserInfo();
        refreshUserBonusPoints();
    }

    private void refreshUserInfo() {
        // Skipped when signed out or when a profile is already cached, so repeated attaches do not
        // refetch it. Clearing mUserHomeInfoBean is what forces a new request.
        if (LoginUser.getInstance() != null && mUserHomeInfoBean == null) {
            mGetUserInfoEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, true);
        }
    }

    private void refreshUserBonusPoints() {
        // Unlike refreshUserInfo, this requests again on every call while signed in, even when a
        // value is cached.
        if (LoginUser.getInstance() != null) {
            mGetUserTotalBonusPointsEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserTotalBonusPoints(mGetUserTotalBonusPointsEventId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Both caches belong to the previous account, so they are dropped before refetching.
        // updateUI then shows blanks, or the signed-out state, until responses arrive.
        mUserHomeInfoBean = null;
        mUserTotalBonusPoints = null;
        refreshData();
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Only the response to the latest request is applied. A non-zero error code leaves the
        // cache and the UI unchanged.
        if (event.getEventId() == mGetUserInfoEventId) {
            if (event.getErrorCode() == 0) {
                mUserHomeInfoBean = event.getUserHomeInfoBean();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            // Only updates to the signed-in user's own profile trigger a refetch, and it ignores
            // the cache. The new id makes onAirCommunityGetUserInfoEvent accept this response and
            // drop any earlier pending one.
            if (CommunityUtils.isMySelf(event.getUserId())) {
                mGetUserInfoEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserTotalBonusPointsEvent(CommunityGetUserTotalBonusPointsEvent event) {
        if (event.getEventId() == mGetUserTotalBonusPointsEventId) {
            if (event.getErrorCode() == 0) {
                // String concatenation stores the total as text; for example, 1200 becomes "1200".
                mUserTotalBonusPoints = event.getTotalBonusPoints()+"";
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        // Re-renders everything; the badge value is read from BackgroundTaskController, not from
        // the event.
        updateUI();
    }

    /**
     * Not a View lifecycle callback, so the host must call it. updateUI runs before
     * getUnReadNotificationCountNow, so it shows the count held at that moment.
     */
    public void onResume() {
        updateUI();
        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
    }
}
