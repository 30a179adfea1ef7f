/*
 * Turns a scheme Uri into an activity launch: launch reads the "module" query parameter, applies a
 * time-and-host gate kept in static fields shared by every instance, then hands the Uri to a
 * per-module method that reads "type" and further parameters and starts the matching screen. The
 * boolean result is true once a screen has been started, and false for a null Uri, a missing or
 * unknown module or type, or a launch refused by the gate.
 */
package com.melsatra.insta360moment.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360moment.ui.capture.CaptureActivity;
import com.melsatra.insta360moment.ui.community.SinglePostListActivity;
import com.melsatra.insta360moment.ui.community.TagActivity;
import com.melsatra.insta360moment.ui.setting.SettingAboutActivity;
import com.melsatra.insta360moment.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360moment.ui.user.UserHomeActivity;
import com.melsatra.insta360moment.util.DataConvertUtil;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.videocall.view.ReceiverActivity;

/**
 * 根据Scheme URL跳转到相应的界面
 */
public class SchemeLauncher {

    /**
     * Query parameter naming the module; its value is compared case-insensitively against the
     * PARAM_MODULE_ constants.
     */
    private static final String KEY_PARAM_ACTION = "module";
    private static final String PARAM_MODULE_VIDEO_CALL = "videoCall";
    private static final String PARAM_MODULE_COMMUNITY = "community";
    private static final String PARAM_MODULE_SETTING = "setting";
    private static final String PARAM_MODULE_CAPTURE = "capture";

    /**
     * Second-level selector read by the community and setting branches; values match the
     * PARAM_TYPE_ constants ignoring case, so "HomePage" and "homepage" both reach the home page.
     */
    private static final String KEY_PARAM_TYPE = "type";
    private static final String PARAM_TYPE_HOME_PAGE = "homepage";
    private static final String PARAM_TYPE_SINGLE_POST = "singlepost";
    private static final String PARAM_TYPE_SEARCH_RESULT = "searchResult";

    private static final String KEY_PARAM_USER_ID = "userId";

    private static final String KEY_PARAM_POST_ID = "postId";

    private static final String KEY_PARAM_SEARCH_TAG = "tag";

    private static final String PARAM_TYPE_PERSONAL_CONTENT = "personalContent";
    private static final String PARAM_TYPE_LOGO = "logo";
    private static final String PARAM_TYPE_ABOUT = "about";

    private static final String PARAM_TYPE_CAPTURE = "capture";
    private static final String PARAM_TYPE_RECORD = "record";

    private static final String PARAM_TYPE_LIVE = "live";
    private static final String PARAM_TYPE_360LIVE = "360live";

    private static final String KEY_PARAM_ROOM = "room";

    private static final Logger sLogger = Logger.getLogger(SchemeLauncher.class);

    /**
     * Time and host of the last launch that passed the gate; they are static, so the gate spans
     * all SchemeLauncher instances. Because the time starts at 0, the very first call is never
     * within the interval.
     */
    private static long mLastLaunchTime = 0;
    private static String mLastLaunchHost = "";
    // 最小间隔，3秒
    private static final long LAUNCH_INTERVAL = 3000;

    /**
     * The Uri is checked in order, null first and then an empty module, before the gate is
     * reached, so rejected input never updates the last-launch stamp.
     */
    public boolean launch(Context context, Uri url) {
        boolean jumpSuccess = false;
        if (url == null) {
            sLogger.e("SchemeLauncher failed: Illegal Param, url is null");
            return jumpSuccess;
        }
        String actionName = url.getQueryParameter(KEY_PARAM_ACTION);
        if (TextUtils.isEmpty(actionName)) {
            sLogger.e("SchemeLauncher failed: Illegal Param, module is null");
            return jumpSuccess;
        }
        // Refuses a call that arrives under LAUNCH_INTERVAL ms after the last accepted one and
        // whose host differs, ignoring case, from that call's host; the ternary keeps a null host
        // comparable. Example: host "a" accepted at t=1000, then host "b" at t=3500 gives 2500 <
        // 3000 with different hosts, so it is refused; host "a" at t=3500 passes.
        if (System.currentTimeMillis() - mLastLaunchTime < LAUNCH_INTERVAL
                && !(mLastLaunchHost == null ? url.getHost() == null : mLastLaunchHost.equalsIgnoreCase(url.getHost()))) {
            sLogger.e("SchemeLauncher failed: launch happen too frequency! url = " + url.toString());
            return jumpSuccess;
        }
        // The stamp is taken before dispatch, so a call that then fails on an unknown module or
        // type still counts as the last launch.
        mLastLaunchTime = System.currentTimeMillis();
        mLastLaunchHost = url.getHost();

        if (actionName.equalsIgnoreCase(PARAM_MODULE_VIDEO_CALL)) {
            jumpSuccess = launchVideoCallReceiverActivity(context, url);
        } else if (actionName.equalsIgnoreCase(PARAM_MODULE_COMMUNITY)) {
            jumpSuccess = launchCommunity(context, url);
        } else if (actionName.equalsIgnoreCase(PARAM_MODULE_SETTING)) {
            jumpSuccess = launchSetting(context, url);
        } else if (actionName.equalsIgnoreCase(PARAM_MODULE_CAPTURE)) {
            // 拍摄模块暂不处理
        } else {
            sLogger.e("SchemeLauncher failed: unknown module");
        }
        return jumpSuccess;
    }

    /**
     * The room value is passed on exactly as read, null if the parameter is absent, and the method
     * reports success unconditionally.
     */
    private boolean launchVideoCallReceiverActivity(Context context, Uri url) {
        String room = url.getQueryParameter(KEY_PARAM_ROOM);
        ReceiverActivity.launch(context, room);
        return true;
    }

    /**
     * An empty type fails with a log entry, and an unrecognised type also logs and returns false.
     */
    private boolean launchCommunity(Context context, Uri url) {
        boolean jumpSuccess = false;
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return jumpSuccess;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_HOME_PAGE)) {
            jumpSuccess = launchCommunityHomePage(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SINGLE_POST)) {
            jumpSuccess = launchCommunitySinglePost(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SEARCH_RESULT)) {
            jumpSuccess = launchCommunitySearchResult(context, url);
        } else {
            sLogger.e("SchemeLauncher failed: unknown type");
        }
        return jumpSuccess;
    }

    /**
     * The userId text is turned into an int by DataConvertUtil before the home page is opened with
     * the source tag "Scheme"; no check is made that userId was present.
     */
    private boolean launchCommunityHomePage(Context context, Uri url) {
        boolean jumpSuccess = false;
        // 跳转到个人主页地址，其中用户id存储在参数userId中
        String userId = url.getQueryParameter(KEY_PARAM_USER_ID);
        UserHomeActivity.launch(context, DataConvertUtil.string2int(userId), "", "Scheme");
        jumpSuccess = true;
        return jumpSuccess;
    }

    /**
     * postId is forwarded as a string without conversion, and true is returned whether or not the
     * parameter exists.
     */
    private boolean launchCommunitySinglePost(Context context, Uri url) {
        boolean jumpSuccess = false;
        // 跳转到单篇帖子地址，其中单帖id存储在参数postId中
        String postId = url.getQueryParameter(KEY_PARAM_POST_ID);
        SinglePostListActivity.launch(context, postId, false, true, "Scheme");
        jumpSuccess = true;
        return jumpSuccess;
    }

    /**
     * The tag parameter becomes the search keyword for TagActivity; the second argument is always
     * null here.
     */
    private boolean launchCommunitySearchResult(Context context, Uri url) {
        boolean jumpSuccess = false;
        String keyWord = url.getQueryParameter(KEY_PARAM_SEARCH_TAG);
        TagActivity.launch(context, keyWord, null);
        jumpSuccess = true;
        return jumpSuccess;
    }

    /**
     * Unlike launchCommunity, an unrecognised type falls through without a log entry and returns
     * false.
     */
    private boolean launchSetting(Context context, Uri url) {
        boolean jumpSuccess = false;
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return jumpSuccess;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_PERSONAL_CONTENT)) {
            // 跳转到个人页面地址
            jumpSuccess = launchSettingPersonalContent(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LOGO)) {
            // 跳转到自定义logo地址
            jumpSuccess = launchSettingLogo(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_ABOUT)) {
            // 跳转到关于我们地址
            jumpSuccess = launchSettingAbout(context, url);
        }
        return jumpSuccess;
    }

    /**
     * Opens the signed-in user's home page when LoginUser has an instance, otherwise the sign-in
     * screen through a plain Intent; both paths return true.
     */
    private boolean launchSettingPersonalContent(Context context, Uri url) {
        if (LoginUser.getInstance() != null) {
            UserHomeActivity.launch(context, LoginUser.getInstance().getUid(), "", "Scheme");
        } else {
            Intent intent = new Intent(context, AccountSigninIndexActivity.class);
            context.startActivity(intent);
        }
        return true;
    }

    private boolean launchSettingLogo(Context context, Uri url) {
        ChooseLogoActivity.launch(context);
        return true;
    }

    private boolean launchSettingAbout(Context context, Uri url) {
        SettingAboutActivity.launch(context);
        return true;
    }

    private boolean launchCapture(Context context, Uri url) {
        boolean jumpSuccess = false;
        String type = url.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return jumpSuccess;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_CAPTURE)) {
            // 跳转到拍摄页面
            jumpSuccess = launchCaptureCapture(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_RECORD)) {
            // 跳转到录像页面
            jumpSuccess = launchCaptureRecord(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LIVE)) {
            // 跳转到直播页面
            jumpSuccess = launchCaptureLive(context, url);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_360LIVE)) {
            // 跳转到360模式直播页面
            jumpSuccess = launchCapture360Live(context, url);
        }
        return jumpSuccess;
    }

    private boolean launchCaptureCapture(Context context, Uri url) {
        CaptureActivity.launch(context, 0);
        return true;
    }

    private boolean launchCaptureRecord(Context context, Uri url) {
        CaptureActivity.launch(context, 1);
        return true;
    }

    private boolean launchCaptureLive(Context context, Uri url) {
        CaptureActivity.launch(context, 3);
        return true;
    }

    private boolean launchCapture360Live(Context context, Uri url) {
        CaptureActivity.launch(context, 2);
        return true;
    }
}
