/*
 * Routes community calls through request, which packs one AirApi observable, lets a ResultHandler
 * fill the event on success and posts that event exactly once on each path. mUid and mUserToken
 * are set by loginAccount and read and cleared by logoutAccount; mUserInfoCache is shared by
 * getUserInfo, setFollow and both account calls. getUserHome instead zips three packed requests
 * into one bean. The tag search history is not a server call: it is a JSON array in the
 * preferences, read and rewritten under the instance lock.
 */
package com.melsatra.insta360moment.model.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360moment.event.AirCommunityEvent;
import com.melsatra.insta360moment.event.AirCommunityFollowEvent;
import com.melsatra.insta360moment.event.AirCommunityGetPostsEvent;
import com.melsatra.insta360moment.event.AirCommunityGetTagInfoEvent;
import com.melsatra.insta360moment.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360moment.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360moment.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360moment.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360moment.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360moment.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360moment.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360moment.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360moment.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360moment.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360moment.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.model.api.airresult.JsonResultData;
import com.melsatra.insta360moment.model.api.airresult.TotalBonusPointsResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.ui.community.bean.JsonFields;
import com.melsatra.insta360moment.ui.community.bean.NotificationsBean;
import com.melsatra.insta360moment.ui.community.bean.PostBean;
import com.melsatra.insta360moment.ui.community.bean.PostListBean;
import com.melsatra.insta360moment.ui.community.bean.RecommendTagsBean;
import com.melsatra.insta360moment.ui.community.bean.RecommendUsersBean;
import com.melsatra.insta360moment.ui.community.bean.TagInfoBean;
import com.melsatra.insta360moment.ui.community.bean.TagPopularPostsBean;
import com.melsatra.insta360moment.ui.community.bean.TagRecentPostsBean;
import com.melsatra.insta360moment.ui.community.bean.TagsBean;
import com.melsatra.insta360moment.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360moment.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360moment.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360moment.ui.community.bean.UsersBean;
import com.melsatra.insta360moment.ui.user.BackgroundTaskController;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func3;

/**
 * The community side of the app's server: every call goes over its AirApi endpoint through
 * AirRxNetworkHelper.pack and ends in one AirCommunity* event carrying the caller's event id.
 * The event's error code is 0 on success, the server's code on an API error and
 * ERROR_NETWORK when the server could not be reached. Events are posted from a background
 * thread, so screens subscribe with ThreadMode.MAIN.
 */
public class AirCommunityController {

    private static final Logger sLogger = Logger.getLogger(AirCommunityController.class);

    /**
     * Error code of every event whose request never got an answer (no network, timeout).
     */
    public static final int ERROR_NETWORK = -9998;

    /**
     * Holds the history as one JSON array of strings.
     */
    private static final String PREF_TAG_SEARCH_HISTORY = "community_tag_search_history";
    /**
     * When an eleventh distinct tag is added, the oldest entry is dropped.
     */
    private static final int TAG_SEARCH_HISTORY_MAX = 10;
    /**
     * Posts asked for per page by the user home page.
     */
    private static final int USER_HOME_PAGE_SIZE = 30;

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one controller
     * and one cache.
     */
    private static AirCommunityController sInstance;

    /**
     * Kept only to check, at logout, that the signing-out user is the one signed in, and to send
     * the sign-out with the token given at login.
     */
    private int mUid;
    private String mUserToken;
    /**
     * Profiles already fetched, by user id; dropped on every sign-in and sign-out.
     */
    private final Map<Integer, UserHomeInfoBean> mUserInfoCache = new ConcurrentHashMap<>();

    public static synchronized AirCommunityController getInstance() {
        if (sInstance == null) {
            sInstance = new AirCommunityController();
        }
        return sInstance;
    }

    private AirCommunityController() {
    }

    /**
     * What to do with the typed answer of one request.
     */
    private interface ResultHandler<T> {
        /**
         * Runs before the event is posted, so anything it sets on the event reaches subscribers.
         */
        void onResult(T result);
    }

    /**
     * Sends one request and posts the event: on success after the handler filled it in, on
     * failure with the error code only.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseApiResultData> void request(Observable raw, Class<T> resultClass, final AirCommunityEvent event, final ResultHandler<T> handler) {
        // If building the request throws, the failure event is posted at once on the caller's
        // thread, not from the background.
        Observable<T> packed;
        try {
            packed = AirRxNetworkHelper.pack(raw, resultClass);
        } catch (RuntimeException e) {
            sLogger.e("community request not sent: " + e);
            event.setErrorCode(ERROR_NETWORK);
            EventBus.getDefault().post(event);
            return;
        }
        packed.subscribe(new InstaApiSubscriber<T>() {
            @Override
            public void onApiSuccess(T result) {
                // The code is set to 0 before the handler runs, so a handler sees a success event
                // and may add to it.
                event.setErrorCode(0);
                if (handler != null) {
                    handler.onResult(result);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.e(event.getClass().getSimpleName() + " failed: " + error);
                // The server's code is copied unchanged, so subscribers can tell API errors from
                // ERROR_NETWORK.
                event.setErrorCode(error.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                sLogger.e(event.getClass().getSimpleName() + " failed: " + e);
                event.setErrorCode(ERROR_NETWORK);
                EventBus.getDefault().post(event);
            }
        });
    }

    // ---------------------------------------------------------------- account

    /**
     * Called by LoginUser.build: remembers who is signed in, forgets what was fetched for the
     * previous user and starts the unread-notice polling.
     */
    public void loginAccount(int eventId, int uid, String userToken) {
        sLogger.i("loginAccount uid=" + uid + " eventId=" + eventId);
        mUid = uid;
        mUserToken = userToken;
        // Clearing here keeps a profile fetched for the previous account from being served to the
        // new one.
        mUserInfoCache.clear();
        BackgroundTaskController.getInstance().start();
    }

    /**
     * Called by LoginUser.clean: ends the session on the server with the token kept at sign-in,
     * then forgets the user and stops the polling (the unread count drops to 0).
     */
    public void logoutAccount(int eventId, int uid) {
        sLogger.i("logoutAccount uid=" + uid + " eventId=" + eventId);
        // The server sign-out is sent only when a token exists and the uid matches the signed-in
        // one. A mismatched uid still clears the local state below.
        if (mUserToken != null && uid == mUid) {
            try {
                // The token is read into the request as it is built, so nulling mUserToken right
                // after does not affect the request in flight; its outcome is only logged.
                AirRxNetworkHelper.pack(AirApi.signout(mUserToken), JsonResultData.class).subscribe(new InstaApiSubscriber<JsonResultData>() {
                    @Override
                    public void onApiSuccess(JsonResultData result) {
                        sLogger.i("signed out on the server");
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("signout failed: " + error);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("signout failed: " + e);
                    }
                });
            } catch (RuntimeException e) {
                sLogger.e("signout not sent: " + e);
            }
        }
        // Local state is cleared at once, without waiting for the server's answer.
        mUid = 0;
        mUserToken = null;
        mUserInfoCache.clear();
        BackgroundTaskController.getInstance().stop();
    }

    /**
     * Profile of a user (AirCommunityGetUserInfoEvent). With useCache a profile fetched before
     * is posted at once, without a request; with updateCache the answer replaces the cached one.
     */
    public void getUserInfo(final int eventId, final int userId, final boolean updateCache, boolean useCache) {
        final AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
        // A cached profile is posted with no request, synchronously on the caller's thread, and
        // without this code setting an error code.
        UserHomeInfoBean cached = mUserInfoCache.get(userId);
        if (useCache && cached != null) {
            event.setUserHomeInfoBean(cached);
            EventBus.getDefault().post(event);
            return;
        }
        request(AirApi.getProfile(userId), UserHomeInfoBean.class, event, new ResultHandler<UserHomeInfoBean>() {
            @Override
            public void onResult(UserHomeInfoBean result) {
                // A profile returned without an id (0) gets the requested id, so the bean and its
                // cache key agree.
                if (result.mUserId == 0) {
                    result.mUserId = userId;
                }
                // With updateCache false the cache is left as it was, even when it holds an older
                // profile for this user.
                if (updateCache) {
                    mUserInfoCache.put(userId, result);
                }
                event.setUserHomeInfoBean(result);
            }
        });
    }

    public void getUserTotalBonusPoints(int eventId) {
        final CommunityGetUserTotalBonusPointsEvent event = new CommunityGetUserTotalBonusPointsEvent(eventId);
        request(AirApi.getUserTotalBonusPoints(), TotalBonusPointsResultData.class, event, new ResultHandler<TotalBonusPointsResultData>() {
            @Override
            public void onResult(TotalBonusPointsResultData result) {
                event.setTotalBonusPoints(result.total);
            }
        });
    }

    /**
     * Everything the user home page shows: profile, posts and (signed in, someone else's page)
     * the follow state, in one AirCommunityGetUserHomeAllBeanEvent.
     */
    public void getUserHome(int eventId, final int userId) {
        final AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
        Observable<UserHomeInfoBean> profile;
        Observable<UserHomePostsBean> posts;
        Observable<JsonResultData> follow;
        try {
            profile = AirRxNetworkHelper.pack(AirApi.getProfile(userId), UserHomeInfoBean.class);
            posts = AirRxNetworkHelper.pack(AirApi.listUserShare(1, USER_HOME_PAGE_SIZE, userId), UserHomePostsBean.class);
            // The follow state is asked only when a LoginUser instance exists and the page belongs
            // to someone else. Otherwise an immediate empty JsonResultData gives zip its third
            // item, so the page does not wait on a request.
            if (LoginUser.getInstance() != null && LoginUser.getInstance().getUid() != userId) {
                follow = AirRxNetworkHelper.pack(AirApi.checkFollow(userId), JsonResultData.class);
            } else {
                follow = Observable.just(new JsonResultData(null));
            }
        } catch (RuntimeException e) {
            sLogger.e("getUserHome not sent: " + e);
            event.setErrorCode(ERROR_NETWORK);
            EventBus.getDefault().post(event);
            return;
        }
        // zip emits once all three have answered; if any of them fails, that first failure reaches
        // the subscriber and becomes the event's error code.
        Observable.zip(profile, posts, follow, new Func3<UserHomeInfoBean, UserHomePostsBean, JsonResultData, UserHomeAllBean>() {
            @Override
            public UserHomeAllBean call(UserHomeInfoBean info, UserHomePostsBean postsBean, JsonResultData followed) {
                // The same id repair as in getUserInfo; this profile is not put into the cache.
                if (info.mUserId == 0) {
                    info.mUserId = userId;
                }
                return new UserHomeAllBean(info, postsBean, readFollowed(followed));
            }
        }).subscribe(new InstaApiSubscriber<UserHomeAllBean>() {
            @Override
            public void onApiSuccess(UserHomeAllBean bean) {
                event.setUserHomeAllBean(bean);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError error) {
                event.setErrorCode(error.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                sLogger.e("getUserHome failed: " + e);
                event.setErrorCode(ERROR_NETWORK);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The signed-in user's own posts, public and unlisted (listMyShare).
     */
    public void getMyPosts(int eventId, int pageNumber, int pageSize) {
        final AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
        request(AirApi.listMyShare(pageNumber, pageSize), UserHomePostsBean.class, event, new ResultHandler<UserHomePostsBean>() {
            @Override
            public void onResult(UserHomePostsBean result) {
                event.setUserHomePostsBean(result);
            }
        });
    }

    // ---------------------------------------------------------------- follow

    private static boolean readFollowed(JsonResultData data) {
        // The server's JSON goes to JsonFields.getBoolean with several candidate key names, so the
        // follow flag can be read under any of them; what counts as the result when none is
        // present is decided there.
        return JsonFields.getBoolean(data.getJsonData(), "followed", "is_followed", "is_follow", "follow", "result");
    }

    public void checkFollow(int eventId, final int userId) {
        final AirCommunityFollowEvent event = new AirCommunityFollowEvent(eventId);
        // The user id is set before the request, so a failure event still names the user.
        event.setUserId(userId);
        request(AirApi.checkFollow(userId), JsonResultData.class, event, new ResultHandler<JsonResultData>() {
            @Override
            public void onResult(JsonResultData result) {
                event.setFollowed(readFollowed(result));
            }
        });
    }

    /**
     * Follows (follow = true) or unfollows a user. The answer is an AirCommunityFollowEvent
     * with the new state; on success the user's cached profile is dropped and an
     * AirCommunityUserUpdateEvent tells the screens showing that user to refetch.
     */
    public void setFollow(int eventId, final int userId, final boolean follow) {
        final AirCommunityFollowEvent event = new AirCommunityFollowEvent(eventId);
        event.setUserId(userId);
        // On failure the state stays the one before the request.
        event.setFollowed(!follow);
        // Example: follow true sends doFollow; on success the event says followed true, and on
        // failure it keeps false from before the request.
        Observable raw = follow ? AirApi.doFollow(userId) : AirApi.undoFollow(userId);
        request(raw, JsonResultData.class, event, new ResultHandler<JsonResultData>() {
            @Override
            public void onResult(JsonResultData result) {
                event.setFollowed(follow);
                // Dropping the entry makes the next getUserInfo with useCache fetch the profile
                // again.
                mUserInfoCache.remove(userId);
                // The update event reuses the follow event's id. Because the handler runs before
                // request posts, subscribers receive it before the follow event itself.
                AirCommunityUserUpdateEvent updateEvent = new AirCommunityUserUpdateEvent(event.getEventId());
                updateEvent.setUserId(userId);
                EventBus.getDefault().post(updateEvent);
            }
        });
    }

    // ---------------------------------------------------------------- posts

    /**
     * One page of the community feed (popular posts). lastPostId is null for the first page.
     */
    public void getPopularPosts(int eventId, int pageSize, String lastPostId) {
        final AirCommunityGetPostsEvent event = new AirCommunityGetPostsEvent(eventId);
        // Later pages pass the last post id of the page before as the cursor.
        request(AirApi.popular(pageSize, lastPostId), PostListBean.class, event, new ResultHandler<PostListBean>() {
            @Override
            public void onResult(PostListBean result) {
                event.setPostListBean(result);
            }
        });
    }

    public void getPostInfo(int eventId, String postId) {
        final AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
        // A null id is answered at once with ERROR_NETWORK on the caller's thread, and no request
        // is sent.
        if (postId == null) {
            // The path parameter cannot be null; there is no such post.
            event.setErrorCode(ERROR_NETWORK);
            EventBus.getDefault().post(event);
            return;
        }
        request(AirApi.getPostInfo(postId), PostBean.class, event, new ResultHandler<PostBean>() {
            @Override
            public void onResult(PostBean result) {
                event.setPostBean(result);
            }
        });
    }

    // ---------------------------------------------------------------- search and tags

    /**
     * Records that a tag page was entered (enterTagResult). Nobody waits for the answer.
     */
    public void tagEntry(int eventId, String tag, String entryType, String entry) {
        // With no handler and a bare AirCommunityEvent, the posted event carries only the id and
        // the error code.
        request(AirApi.entryTag(tag, entryType, entry), JsonResultData.class, new AirCommunityEvent(eventId), null);
    }

    public void searchTags(int eventId, String value, int size) {
        final AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
        // Like the other searches, value and size are passed unchanged to the endpoint, and the
        // parsed bean is attached to the event.
        request(AirApi.getSearchTags(value, size), TagsBean.class, event, new ResultHandler<TagsBean>() {
            @Override
            public void onResult(TagsBean result) {
                event.setTagsBean(result);
            }
        });
    }

    public void searchUsers(int eventId, String value, int size) {
        final AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
        request(AirApi.getSearchUsers(value, size), UsersBean.class, event, new ResultHandler<UsersBean>() {
            @Override
            public void onResult(UsersBean result) {
                event.setUsersBean(result);
            }
        });
    }

    public void getSearchRecommendTags(int eventId, int size) {
        final AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
        request(AirApi.getSearchRecommendTags(size), RecommendTagsBean.class, event, new ResultHandler<RecommendTagsBean>() {
            @Override
            public void onResult(RecommendTagsBean result) {
                event.setRecommendTagsBean(result);
            }
        });
    }

    public void getSearchRecommendUsers(int eventId, int size) {
        final AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
        request(AirApi.getSearchRecommendUsers(size), RecommendUsersBean.class, event, new ResultHandler<RecommendUsersBean>() {
            @Override
            public void onResult(RecommendUsersBean result) {
                event.setRecommendUsersBean(result);
            }
        });
    }

    public void getTagInfo(int eventId, String tag) {
        final AirCommunityGetTagInfoEvent event = new AirCommunityGetTagInfoEvent(eventId);
        request(AirApi.getSearchTagInfo(tag), TagInfoBean.class, event, new ResultHandler<TagInfoBean>() {
            @Override
            public void onResult(TagInfoBean result) {
                event.setTagInfoBean(result);
            }
        });
    }

    public void getTagPopularPosts(int eventId, String tag, int size, String lastId) {
        final AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
        // lastId pages the tag's posts the same way lastPostId pages the feed.
        request(AirApi.getTagPopularPosts(tag, size, lastId), TagPopularPostsBean.class, event, new ResultHandler<TagPopularPostsBean>() {
            @Override
            public void onResult(TagPopularPostsBean result) {
                event.setTagPopularPostsBean(result);
            }
        });
    }

    public void getTagRecentPosts(int eventId, String tag, int size, String lastId) {
        final AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
        request(AirApi.getTagRecentPosts(tag, size, lastId), TagRecentPostsBean.class, event, new ResultHandler<TagRecentPostsBean>() {
            @Override
            public void onResult(TagRecentPostsBean result) {
                event.setTagRecentPostsBean(result);
            }
        });
    }

    /**
     * Tags searched from the keyboard, newest first, kept in the preferences.
     */
    public synchronized List<String> getTagSearchHistory() {
        // Returns a new mutable list that callers may change. A missing preference gives an empty
        // list; a value that fails to parse is logged, and what was read up to that point is
        // returned.
        List<String> history = new ArrayList<>();
        String json = SharedPreferenceUtils.getString(PREF_TAG_SEARCH_HISTORY, null);
        if (json != null) {
            try {
                JSONArray array = JSON.parseArray(json);
                for (int i = 0; i < array.size(); i++) {
                    history.add(array.getString(i));
                }
            } catch (RuntimeException e) {
                sLogger.e("bad tag search history: " + e);
            }
        }
        return history;
    }

    /**
     * Moves the tag to the front of the history (at most TAG_SEARCH_HISTORY_MAX entries) and
     * posts AirCommunitySearchHistoryUpdateEvent.
     */
    public synchronized void addTagSearchHistory(int eventId, String tag) {
        // Runs under the same lock as getTagSearchHistory, so two adds cannot both read the old
        // list and overwrite each other.
        List<String> history = getTagSearchHistory();
        // remove(Object) drops an earlier copy of the tag, so each tag appears once. Example: [a,
        // b, c] plus b gives [b, a, c].
        history.remove(tag);
        history.add(0, tag);
        // Trims from the end, so the oldest searches go first.
        while (history.size() > TAG_SEARCH_HISTORY_MAX) {
            history.remove(history.size() - 1);
        }
        SharedPreferenceUtils.setString(PREF_TAG_SEARCH_HISTORY, JSON.toJSONString(history));
        // Posted after the new list is saved, so a subscriber that re-reads the history sees the
        // change.
        EventBus.getDefault().post(new AirCommunitySearchHistoryUpdateEvent(eventId));
    }

    // ---------------------------------------------------------------- notices

    public void getUserNotices(int eventId, long timestamp, int pageSize) {
        final AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
        request(AirApi.listUserNotice(timestamp, pageSize), NotificationsBean.class, event, new ResultHandler<NotificationsBean>() {
            @Override
            public void onResult(NotificationsBean result) {
                event.setNotificationsBean(result);
            }
        });
    }

    /**
     * Marks notices read (ids joined by commas); the answer is an AirCommunityUnReadActionEvent
     * with count -1, after which the unread count is fetched again.
     */
    public void setNoticesRead(int eventId, String noticeIds) {
        final AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
        // The count stays -1 on success and on failure, which marks this event as a mark-read
        // answer rather than a count.
        event.setCount(-1);
        request(AirApi.setRead(noticeIds), JsonResultData.class, event, new ResultHandler<JsonResultData>() {
            @Override
            public void onResult(JsonResultData result) {
                // Asks for a fresh unread count before this event is posted; that count arrives
                // later through BackgroundTaskController.
                BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
            }
        });
    }

    /**
     * Number of unread notices (AirCommunityUnReadActionEvent with the count).
     */
    public void getUnreadCount(int eventId) {
        final AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
        request(AirApi.getUnreadCount(), JsonResultData.class, event, new ResultHandler<JsonResultData>() {
            @Override
            public void onResult(JsonResultData result) {
                // The count is read with JsonFields.getInt under several candidate key names, so
                // any of them the server uses can be read.
                event.setCount(JsonFields.getInt(result.getJsonData(), "count", "unread_count", "total"));
            }
        });
    }
}
