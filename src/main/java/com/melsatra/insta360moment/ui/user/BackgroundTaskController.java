package com.melsatra.insta360moment.ui.user;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360moment.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360moment.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360moment.event.AirRefreshRedDotEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the signed-in user's unread notice count. While someone is signed in it asks the server
 * every POLL_INTERVAL_MS (and at once on getUnReadNotificationCountNow); when the count changes
 * it posts AirCommunityNotificationUnReadCountChangeEvent (settings header badge) and
 * AirRefreshRedDotEvent (settings tab red dot).
 */
public class BackgroundTaskController {

    private static final Logger sLogger = Logger.getLogger(BackgroundTaskController.class);

    private static final long POLL_INTERVAL_MS = 5 * 60 * 1000;

    private static BackgroundTaskController sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile int mUnReadNotificationCount;
    private volatile int mUnReadCountEventId = -1;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            getUnReadNotificationCountNow();
            mHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static synchronized BackgroundTaskController getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskController();
        }
        return sInstance;
    }

    private BackgroundTaskController() {
        EventBus.getDefault().register(this);
    }

    public int getUnReadNotificationCount() {
        return mUnReadNotificationCount;
    }

    /**
     * Asks the server for the unread count now; signed out the count is 0.
     */
    public void getUnReadNotificationCountNow() {
        if (LoginUser.getInstance() == null) {
            setUnReadNotificationCount(0);
            return;
        }
        mUnReadCountEventId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUnreadCount(mUnReadCountEventId);
    }

    /**
     * Starts polling (called at sign-in); the first request goes out at once.
     */
    public synchronized void start() {
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.post(mPollRunnable);
    }

    /**
     * Stops polling (called at sign-out) and clears the count.
     */
    public synchronized void stop() {
        mHandler.removeCallbacks(mPollRunnable);
        mUnReadCountEventId = -1;
        setUnReadNotificationCount(0);
    }

    private void setUnReadNotificationCount(int count) {
        if (count != mUnReadNotificationCount) {
            sLogger.d("unread notices: " + count);
            mUnReadNotificationCount = count;
            EventBus.getDefault().post(new AirCommunityNotificationUnReadCountChangeEvent());
            EventBus.getDefault().post(new AirRefreshRedDotEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAirCommunityUnReadActionEvent(AirCommunityUnReadActionEvent event) {
        if (event.getEventId() == mUnReadCountEventId && event.getErrorCode() == 0) {
            setUnReadNotificationCount(event.getCount());
        }
    }
}
