/*
 * Static entry points for the app's server calls. Each method asks ApiFactory.getInstaOpenApi for
 * an AirHttpApi implementation, shapes its arguments, and returns the Observable from the matching
 * interface method, leaving subscription to the caller. Shaping covers MD5-hashing passwords
 * before they are sent, wrapping upload hashes in a JSON body, converting a post to JSON, and
 * choosing between sibling endpoints when an optional argument holds a sentinel such as -1, -2,
 * null or an empty string. The class keeps no state, and ApiFactory is asked again on every call.
 */
package com.melsatra.insta360moment.model.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360moment.model.api.support.ApiFactory;
import com.melsatra.insta360moment.model.api.support.InstaApiResult;
import com.xiaoleilu.hutool.SecureUtil;

import rx.Observable;

public class AirApi {

    /**
     * 登录, 密码以 MD5 形式发送
     */
    public static Observable signin(String username, String password) {
        // The server receives the MD5 digest of the password's UTF-8 bytes, not the typed text.
        // signup, resetPassword and doBind hash the same way, so a password set through one yields
        // the same digest when sent by another.
        String md5password = SecureUtil.md5(password, "UTF-8");

        // AirApi keeps no client of its own; how requests are built and sent is decided by
        // ApiFactory and AirHttpApi, not here.
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.signin(username, md5password);
    }

    /**
     * 注册, 密码以 MD5 形式发送
     */
    public static Observable signup(String email, String password, String source) {
        // Hashed exactly as in signin so the digest stored at signup matches the one sent at
        // login; source is forwarded unchanged.
        String md5password = SecureUtil.md5(password, "UTF-8");

        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.signup(email, md5password, source);
    }

    /**
     * 注销
     */
    public static Observable signout(String userToken) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The token comes from the caller, not from a stored session, so callers need it in hand
        // before a session is cleared.
        return api.signout(userToken);
    }

    /**
     * 检查序列号
     */
    public static Observable checkSerial(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The serial is forwarded unchanged, as it is in recover, checkRecoverCount, activate and
        // isActivate.
        return api.checkSerial(serial);
    }

    /**
     * 重置密码
     */
    public static Observable resetPassword(String username, String password, String captchaCode) {
        // The new password is hashed as in signin before it is sent with the captcha code, so a
        // later signin with that password sends the same digest.
        String md5password = SecureUtil.md5(password, "UTF-8");

        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.resetPassword(username, md5password, captchaCode);
    }

    /**
     * 获取个人身份信息
     */
    public static Observable getProfile(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getProfile(userId);
    }

    /**
     * 设置个人信息
     * @param gender 性别, -2: 不修改
     */
    public static Observable setProfile(int gender, String nickname, String description, String avatar, String email) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // -2 is the sentinel for keeping the current gender: the call goes to
        // setProfileWithoutGender, which takes no gender argument. Any other value, including -1
        // or 0, is sent as given. Example: setProfile(-2, "a", d, av, e) reaches
        // setProfileWithoutGender("a", d, av, e).
        if (gender == -2) {
            return api.setProfileWithoutGender(nickname, description, avatar, email);
        } else {
            return api.setProfile(gender, nickname, description, avatar, email);
        }
    }

    /**
     * 获取avatar上传信息
     */
    public static Observable getAvatarUploadInfo() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getAvatarUploadInfo();
    }

    /**
     * 验证 Token
     */
    public static Observable checkToken() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkToken();
    }

    /*
     * 刷新token
     */
    public static Observable refreshToken(String passwordTag) {
        // Takes the password tag rather than a password or token; LoginUser stores this tag in
        // preferences under password_tag.
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.refreshToken(passwordTag);
    }

    public static Observable checkType(String userName) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The user name is sent unchanged; nothing is hashed here.
        return api.checkType(userName);
    }

    /**
     * 通过社交账号登录/注册
     * @param platform 社交账号类型
     * @param token 社交账号 token
     * @param user_data 用户基本信息
     */
    public static Observable bindSignIn(String platform, String token, String user_data) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The platform token and the user_data string are forwarded as given, without encoding or
        // checks.
        return api.bindSignIn(platform, token, user_data);
    }

    /**
     * 实现用户绑定, 密码以 MD5 形式发送
     * @param platform 社交账号类型
     * @param source 请求来源标记
     */
    public static Observable doBind(String platform, String token, String bindName, String userName, String source, String password, String avatar) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null password is forwarded as null instead of being hashed, so a bind can be sent
        // without a password; any non-null password is sent as its MD5 digest, as in signin.
        return api.doBind(platform, token, bindName, userName, source, password == null ? null : SecureUtil.md5(password, "UTF-8"), avatar);
    }

    /**
     * 发送验证码
     * @param email email
     * @param type 验证码类型
     */
    public static Observable sendCaptcha(String email, String type) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.sendCaptcha(email, type);
    }

    /**
     * 查询自己的分享
     * pageNumber 页码
     * pageSize 1页的最大数量
     */
    public static Observable listMyShare(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Page number and size are passed through without range checks, and the same holds for
        // every paged query in this class.
        return api.listMyShare(pageNumber, pageSize);
    }

    /**
     * 删除分享
     */
    public static Observable deleteShare(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.deleteShare(postId);
    }

    /**
     * 查询个人分享
     * @param pageNumber    页码
     * @param PageSize      每一次查询的数量
     * @param userId        个人信息id
     */
    public static Observable listUserShare(int pageNumber, int PageSize, int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUserShare(pageNumber, PageSize, userId);
    }

    /**
     * 个人喜欢的分享
     * @param pageNumber    页码
     * @param PageSize      每一次查询的数量
     * @param userId        个人信息id
     */
    public static Observable listUserLikeShare(int pageNumber, int PageSize, int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUserLikeShare(pageNumber, PageSize, userId);
    }

    /**
     * 设置分享是否公开
     */
    public static Observable setPublic(String postId, boolean isPublic) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.setPublic(postId, isPublic);
    }

    /**
     * 申请给文件命名
     */
    public static Observable generateUploadKey(String[] md5Array) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // The hashes are sent as a JSON body of the form {"md5": [...]} in input order; for
        // example {"a1", "b2"} becomes {"md5":["a1","b2"]}. An empty array gives {"md5":[]}, and a
        // null array throws NullPointerException in the loop before any request is built.
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String md5 : md5Array) {
            jsonArray.add(md5);
        }
        params.put("md5", jsonArray);
        // The content type is passed explicitly as the first argument, so the body is declared as
        // UTF-8 JSON.
        return api.generateUploadKey("application/json;charset=UTF-8", params);
    }

    /**
     * 获取分享信息
     */
    public static Observable getPostInfo(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getPostInfo(postId);
    }

    /**
     * 相机恢复
     * @param serial 相机序列号
     */
    public static Observable recover(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recover(serial);
    }

    /**
     * 列出用户的积分总和
     */
    public static Observable getUserTotalBonusPoints() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUserTotalBonusPoints();
    }

    /**
     * 查询自己未公开的分享
     */
    public static Observable listMyUnlistShare(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listMyUnlistShare(pageNumber, pageSize);
    }

    /**
     * 查询个人热门分享
     */
    public static Observable getUserPopularShare(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Takes no paging arguments, unlike the other per-user share lists.
        return api.getUserPopularShare(userId);
    }

    /**
     *  检查相机已恢复次数
     */
    public static Observable checkRecoverCount(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkRecoverCount(serial);
    }

    /**
     * 获取标签推荐列表
     */
    public static Observable getRecommendTags() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getRecommendTags();
    }

    /**
     * 标签拼入, entry 为空时不传
     */
    public static Observable entryTag(String tag, String entryType, String entry) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null or empty entry selects the overload without the entry argument, so no entry value
        // is sent; otherwise entry is added. Both branches pass the fixed value "one_android"
        // first.
        if (TextUtils.isEmpty(entry)) {
            return api.entryTag("one_android", tag, entryType);
        }
        return api.entryTag("one_android", tag, entryType, entry);
    }

    /**
     * 获取点赞数
     */
    public static Observable getLikeCount(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getLikeCount(postId);
    }

    /**
     * 取消点赞
     */
    public static Observable undoLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // doLike and undoLike each send only the post id; nothing here tracks the current like
        // state, which checkLike reports.
        return api.undoLike(postId);
    }

    /**
     * 进行点赞
     */
    public static Observable doLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.doLike(postId);
    }

    /**
     * 检查是否点赞
     */
    public static Observable checkLike(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkLike(postId);
    }

    /**
     * 获取评论
     * @param pageNumber    页码
     * @param pageSize      1页的最大数量
     * @param desc          排序规则(true:倒叙, false: 正序)
     */
    public static Observable getComments(String postId, int pageNumber, int pageSize, boolean desc) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getComments(postId, pageNumber, pageSize, desc);
    }

    /**
     * 进行评论
     * @param content     评论内容
     * @param parentId    父评论id, 不存在时 为 -1
     */
    public static Observable createComment(String postId, String content, int parentId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // -1 marks a top-level comment, and createCommentWithoutParentId sends no parent. Any
        // other value, including 0, is sent as the parent comment id; for example, parentId 42
        // reaches createComment(postId, content, 42).
        if (parentId == -1) {
            return api.createCommentWithoutParentId(postId, content);
        }
        return api.createComment(postId, content, parentId);
    }

    /**
     * 删除评论
     * @param commentId      评论id
     */
    public static Observable deleteComment(int commentId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.deleteComment(commentId);
    }

    /**
     * 请求 popular 数据
     * @param pageSize    1页的最大数量
     * @param postId      用来分页的 id, 第一次查询为 null
     */
    public static Observable popular(int pageSize, String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null postId requests the first page with no paging id, and later pages pass the id
        // used for paging. Only null selects the first-page call; an empty string is sent as an
        // id.
        if (postId == null) {
            return api.popularWithoutPostIdToken(pageSize);
        }
        return api.popularWithoutToken(pageSize, postId);
    }

    /**
     * 请求 recent 数据
     * @param pageSize    1页的最大数量
     * @param postId      用来分页的 id, 第一次查询为 null
     * @param queue       key集合
     * @param index       第一次查询时使用
     */
    public static Observable recent(int pageSize, String postId, String queue, int index) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Unlike popular, this tests for non-null first. A present postId continues paging with
        // postId and queue and ignores index; a null postId starts from index and ignores queue.
        // Example: recent(20, null, q, 3) calls recentWithoutPostIdToken(20, 3).
        if (postId != null) {
            return api.recentWithoutToken(pageSize, postId, queue);
        }
        return api.recentWithoutPostIdToken(pageSize, index);
    }

    /**
     * 请求follows feed 数据
     * @param pageSize 1页的最大数量
     * @param feedsTime 时间戳, -1 时不传
     */
    public static Observable feed(int pageSize, long feedsTime) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // -1 selects feed(pageSize), which sends no time; any other value, including 0, is sent as
        // the paging timestamp.
        if (feedsTime != -1) {
            return api.feed(pageSize, feedsTime);
        }
        return api.feed(pageSize);
    }

    /**
     * 获取 banner 图片信息
     */
    public static Observable banner(String app) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.banner(app);
    }

    /**
     * 分享
     */
    public static Observable createPost(ApiSharePost apiSharePost) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The post is converted by ApiSharePost.toJson first, so the interface receives its JSON
        // form, not the object.
        return api.createPost(ApiSharePost.toJson(apiSharePost));
    }

    /**
     * 检查是否开启
     * @param photoCount    照片数量
     * @param videoCount    视频数量
     * @param appVersion    APP 版本
     */
    public static Observable checkOpen(int photoCount, int videoCount, String app, String appVersion) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The counts and both strings are forwarded without validation.
        return api.checkOpen(photoCount, videoCount, app, appVersion);
    }

    /**
     * 查询自己关注人列表
     * @param pageNumber 页码
     * @param pageSize 数量
     */
    public static Observable getMyFollows(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getMyFollows(pageNumber, pageSize);
    }

    /**
     * 查询自己的follower列表
     * @param pageNumber 页码
     * @param pageSize 数量
     */
    public static Observable getMyFollower(int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getMyFollower(pageNumber, pageSize);
    }

    /**
     * 关注用户
     * @param userId 关注人id
     */
    public static Observable doFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Following and unfollowing are separate endpoints keyed by user id; checkFollow reports
        // the current state.
        return api.doFollow(userId);
    }

    /**
     * 取消关注
     * @param userId 被关注人id
     */
    public static Observable undoFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.undoFollow(userId);
    }

    /**
     * 检查是否关注
     * @param userId ID
     */
    public static Observable checkFollow(int userId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.checkFollow(userId);
    }

    /**
     * 获取某个用户的关注列表
     * @param userId ID
     * @param pageNumber 页码
     * @param pageSize 数量
     */
    public static Observable getUserFollows(int userId, int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Argument order is user id, page number, page size, whereas listUserShare and
        // listUserLikeShare put the user id last.
        return api.getUserFollows(userId, pageNumber, pageSize);
    }

    /**
     * 获取某个用户的follower列表
     * @param userId ID
     * @param pageNumber 页码
     * @param pageSize 数量
     */
    public static Observable getUserFollower(int userId, int pageNumber, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUserFollower(userId, pageNumber, pageSize);
    }

    /**
     * 关注官方账号
     */
    public static Observable doFollowOfficial(){
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // No user id is passed; the account to follow is not chosen by the client.
        return api.doFollowOfficial();
    }

    /**
     * 获取推荐标签
     */
    public static Observable getSearchRecommendTags(int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchRecommendTags(size);
    }

    /**
     * 获取查询的标签
     */
    public static Observable getSearchTags(String value, int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // value is the raw search text, sent without trimming; size is the number of results
        // requested.
        return api.getSearchTags(value, size);
    }

    /**
     * 获取一个标签的信息
     */
    public static Observable getSearchTagInfo(String tag) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchTagInfo(tag);
    }

    /**
     * 获取推荐用户
     */
    public static Observable getSearchRecommendUsers(int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchRecommendUsers(size);
    }

    /**
     * 获取查询的用户
     */
    public static Observable getSearchUsers(String value, int size) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getSearchUsers(value, size);
    }

    /**
     * 标签热门分页
     */
    public static Observable getTagPopularPosts(String tag, int size, String lastId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null or empty lastId means the first page, so the overload without a cursor is used.
        // Unlike popular, which tests only for null, an empty string also counts as the first page
        // here.
        if (TextUtils.isEmpty(lastId)) {
            return api.getTagPopularPosts(tag, size);
        }
        return api.getTagPopularPosts(tag, size, lastId);
    }

    /**
     * 标签最新分页
     */
    public static Observable getTagRecentPosts(String tag, int size, String lastId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Same first-page rule as getTagPopularPosts: a null or empty lastId drops the cursor.
        if (TextUtils.isEmpty(lastId)) {
            return api.getTagRecentPosts(tag, size);
        }
        return api.getTagRecentPosts(tag, size, lastId);
    }

    /**
     * 举报内容
     */
    public static Observable report(String type, String target, String content) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // All three strings are forwarded as given, with no checks.
        return api.report(type, target, content);
    }

    /**
     * 查询微博的图片
     */
    public static Observable getPanoImage(String weiboUrl) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getPanoImage(weiboUrl);
    }

    /**
     * 记录访问日志
     */
    public static Observable record(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.record(postId);
    }

    /**
     * 记录用户停留时间
     */
    public static Observable recordStayTime(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Only the post id is sent; no duration value is passed from this side.
        return api.recordStayTime(postId);
    }

    /**
     * 记录用户点击
     */
    public static Observable recordClick(String postId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.recordClick(postId);
    }

    /**
     * 记录分享到外部平台
     */
    public static Observable recordShareOut(String postId, String platform) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // platform is sent as a plain string alongside the post id.
        return api.recordShareOut(postId, platform);
    }

    /**
     * 获取未读消息
     */
    public static Observable listUnread() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.listUnread();
    }

    /**
     * 请求用户消息
     * @param timeStap 时间戳, -1 时不传
     * @param pageSize 1页的最大数量
     */
    public static Observable listUserNotice(long timeStap, int pageSize) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // -1 again means the first page, with no timestamp sent. Note that the argument order here
        // is timestamp then page size, the reverse of feed(pageSize, feedsTime).
        if (timeStap != -1) {
            return api.listUserNotice(timeStap, pageSize);
        }
        return api.listUserNotice(pageSize);
    }

    /**
     * 设置消息已读
     */
    public static Observable setRead(String noticeId) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.setRead(noticeId);
    }

    /**
     * 获取未读消息数量
     */
    public static Observable getUnreadCount() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getUnreadCount();
    }

    /**
     * 激活相机
     */
    public static Observable activate(String serial, String cameraType) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Sends the serial together with the camera type; isActivate takes only the serial.
        return api.activate(serial, cameraType);
    }

    /**
     * 查询相机是否已激活
     */
    public static Observable isActivate(String serial) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.isActivate(serial);
    }

    /**
     * 相机升级（获取最新版本）
     */
    public static Observable upgradeFirmware() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Takes no camera details; nothing identifying the camera is sent from here.
        return api.upgradeFirmware();
    }

    /**
     * 客户端升级检测
     */
    public static Observable upgrade(String channel) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.upgrade(channel);
    }

    /**
     * 获取定位信息
     */
    public static Observable fetchLocation() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.fetchLocation();
    }

    /**
     * fetch IP address
     */
    public static Observable fetchIP() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.fetchIP();
    }

    /**
     * 获取splash信息
     */
    public static Observable updateSplash() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.updateSplash();
    }

    /**
     * 获取webpage信息
     */
    public static Observable updateWebPages() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.updateWebPages();
    }

    /**
     * 获取turn服务器信息
     */
    public static Observable getTurnServers() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getTurnServers();
    }

    /**
     * 记录拍摄统计数据
     */
    public static Observable recordCaptureItems(JSONObject jsonObject) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The caller's JSONObject is passed on as the same object, without being copied or
        // checked.
        return api.recordCaptureItems(jsonObject);
    }

    /**
     * 记录App打开
     */
    public static Observable recordAppLaunch(String app, String serial, String firmwareVersion) {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // All three strings are forwarded unchanged.
        return api.recordAppLaunch(app, serial, firmwareVersion);
    }

    /**
     * The only method here with a typed return, Observable<InstaApiResult>; the others return a
     * raw Observable with no element type.
     */
    public static Observable<InstaApiResult> getMainlandInfo() {
        AirHttpApi api = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return api.getMainlandInfo();
    }
}
