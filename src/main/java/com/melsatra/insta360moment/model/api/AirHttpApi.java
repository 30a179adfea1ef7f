/*
 * Declares the backend's community, account, notice, device and app-service endpoints as a
 * Retrofit interface in which every method returns an RxJava 1 Observable of InstaApiResult, the
 * common response envelope that AirRxNetworkHelper.pack can turn into typed data. Arguments become
 * query, path or header values, or form fields when the method is marked FormUrlEncoded; Body
 * methods send a fastjson JSONObject as the request body. Paths that begin with a slash resolve
 * against the host root and drop any path in the base URL, while the others append to it. Several
 * endpoints appear twice, as overloads that leave out a parameter the other sends.
 */
package com.melsatra.insta360moment.model.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Has no implementation here; Retrofit builds one from the annotations, and each call describes
 * exactly one HTTP request whose result arrives as a single InstaApiResult.
 */
public interface AirHttpApi {

    /**
     * insta360 API 获取公用热门 post（分享）
     * @param postId
     * @param pageSize
     * @return
     */
    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int pageSize, @Query("post_id") String postId);

    /**
     * Same popular endpoint as popularWithoutToken, but with post_id left out of the query string
     * entirely rather than sent empty.
     */
    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int pageSize);

    /**
     * insta360 API 获取公用最新的 post（分享）
     * @param postId
     * @param pageSize
     * @return
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int pageSize, @Query("post_id") String postId, @Query("queue") String queue);

    /**
     * Differs from recentWithoutToken in more than the missing post_id: it sends an integer
     * queue_index where the other sends a string queue, so the two overloads are not
     * interchangeable.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int pageSize, @Query("queue_index") int index);

    /**
     * 获取用户 profile 信息（如用户名、个人简介等）, token 不是必需的
     * @param uid
     * @return
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int uid);

    /**
     * 获取用户 profile 信息（如用户名、个人简介等）, token 是必需的
     * @param token
     * @param uid
     * @return
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Header("X-User-Token") String token, @Query("user_id") int uid);

    /**
     * 点赞
     * @param postId
     * @return
     */
    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(@Path("post_id") String postId);

    /**
     * 取消点赞
     * @param postId
     * @return
     */
    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(@Path("post_id") String postId);

    /**
     * 是否已经点赞此 post
     * @param postId
     * @return
     */
    @GET("share/v1/like/checkLike/{post_id}")
    Observable<InstaApiResult> checkLike(@Path("post_id") String postId);


    /**
     * 获取点赞数
     * @param postId
     * @return
     */
    @GET("share/v1/like/getLikeCount/{post_id}")
    Observable<InstaApiResult> getLikeCount(@Path("post_id") String postId);

    /**
     * 获取评论，这里 sort 按照时间排序，如果为 true 为从大到小，如果为 false 则相反。
     * @param postId
     * @param pageNumber
     * @param pageSize
     * @param sort
     * @return
     */
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(@Query("post_id") String postId, @Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("desc") boolean sort);

    /**
     * 分享评论
     * @param postId
     * @param content
     * @param parentId
     * @return
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createComment(@Field("post_id") String postId, @Field("content") String content, @Field("parent_id") int parentId);

    /**
     * Same create endpoint without parent_id; an int field cannot be passed as null, so this
     * overload is how the field is left out of the form body.
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createCommentWithoutParentId(@Field("post_id") String postId, @Field("content") String content);

    /**
     * 分享删除评论
     * @param commentId
     * @return
     */
    @FormUrlEncoded
    @POST("share/v1/comment/delete")
    Observable<InstaApiResult> deleteComment(@Field("comment_id") int commentId);

    /**
     * 上传创作
     *
     * @param jsonObject
     * @return
     */
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject jsonObject);

    /**
     * 按照分页的形式返回我的 Post 列表
     *
     * @param pageSize
     * @return
     */
    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 按照分页的形式返回我的未公开 Post 列表
     *
     * @param pageNumber
     * @param pageSize
     * @return
     */
    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 按照分页的形式返回某用户的 Post 列表
     *
     * @param pageNumber
     * @param pageSize
     * @param uid
     * @return
     */
    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("user_id") int uid);

    /**
     * 获取某用户的热门分享
     *
     * @param uid
     * @return
     */
    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int uid);

    /**
     * 主页的分享
     *
     * @param pageSize
     * @return
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize);

    /**
     * 获取该时间戳之前的分享
     *
     * @param pageSize
     * @return
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize, @Query("feeds_time") long timestamp);

    /**
     * 获取我的关注的人的用户信息
     *
     * @param pageSize
     * @return
     */
    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 获取我的粉丝的用户信息
     *
     * @param pageSize
     * @return
     */
    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 获取某用户关注的人的信息
     *
     * @param userId
     * @param pageSize
     * @return
     */
    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int userId, @Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 获取某用户的粉丝信息
     *
     * @param userId
     * @param pageSize
     * @return
     */
    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int userId, @Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    /**
     * 是否已经关注该用户
     *
     * @param uid
     * @return
     */
    @GET("follow/v1/checkFollow")
    Observable<InstaApiResult> checkFollow(@Query("user_id") int uid);

    /**
     * 关注官方账号
     * @return
     */
    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    /**
     * 关注某用户
     *
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("follow/v1/doFollow")
    Observable<InstaApiResult> doFollow(@Field("user_id") int uid);

    /**
     * 取消关注
     *
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("follow/v1/undoFollow")
    Observable<InstaApiResult> undoFollow(@Field("user_id") int uid);

    /**
     * 获取我喜欢的 post 列表
     *
     * @param pageNumber
     * @param pageSize
     * @return
     */
    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("user_id") int uid);

    /**
     * 撤回分享
     * @param serial
     * @return
     */
    @FormUrlEncoded
    @POST("share/v1/recover")
    Observable<InstaApiResult> recover(@Field("serial") String serial);

    /**
     * 获取移动端的 banner 列表
     *
     * @param app
     * @return
     */
    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(@Query("app") String app);

    /**
     * 查询社区是否开放
     *
     * @param photoCount
     * @param videoCount
     * @param app
     * @param appVersion
     * @return
     */
    @GET("/community/v1/checkOpen")
    Observable<InstaApiResult> checkOpen(@Query("photo_count") int photoCount, @Query("video_count") int videoCount, @Query("app") String app, @Query("app_version") String appVersion);

    /**
     * 查询所在地区信息
     *
     * @return
     */
    @GET("user/v1/checkLocation")
    Observable<InstaApiResult> getMainlandInfo();

    /**
     * 查询是否被撤回
     *
     * @param serial
     * @return
     */
    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    /**
     * 获取用户未读通知
     *
     * @return
     */
    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();

    /**
     * 获取用户通知
     *
     * @param pageNum
     * @return
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int pageNum);

    /**
     * 获取指定时间戳之前的通知
     *
     * @param timestamp
     * @return
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp, @Query("page_size") int pageNum);

    /**
     * 通知设置已读
     *
     * @param noticeIds
     * @return
     */
    @FormUrlEncoded
    @POST("/notice/v1/setRead")
    Observable<InstaApiResult> setRead(@Field("notice_ids") String noticeIds);

    /**
     * 获取用户未读通知
     *
     * @return
     */
    @GET("/notice/v1/listUnread")
    Observable<InstaApiResult> listUnread();

    /**
     * 升级 APP
     *
     * @return
     */
    @GET("/app/v1/common/upgrade/moment_android")
    Observable<InstaApiResult> upgrade(@Query("channel") String channel);

    /**
     * 上传捕获记录
     *
     * @param jsonObject
     * @return
     */
    @POST("/app/v1/common/record/uploadCaptureItems")
    Observable<InstaApiResult> recordCaptureItems(@Body JSONObject jsonObject);


    /**
     * 设置用户信息
     * @param gender
     * @param nickName
     * @param description
     * @param avatar
     * @return
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Field("gender") int gender, @Field("nickname") String nickName, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    /**
     * Same setProfile endpoint without gender; gender is an int and cannot be skipped by passing
     * null, so this overload drops it while still sending nickname, description, avatar and email.
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfileWithoutGender(@Field("nickname") String nickName, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    /**
     * 升级固件
     * @return
     */
    @GET("/app/v1/common/upgrade/one_firmware")
    Observable<InstaApiResult> upgradeFirmware();

    /**
     * 记录时间间隔数据
     *
     * @param postId
     * @return
     */
    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String postId);

    /**
     * 分享出记录
     *
     * @param postId
     * @return
     */
    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String postId, @Query("platform") String platform);

    /**
     * 记录分享浏览
     *
     * @param postId
     * @return
     */
    @GET("/share/v1/visit/record/{post_id}")
    Observable<InstaApiResult> record(@Path("post_id") String postId);

    /**
     * 记录分享点击
     *
     * @param postId
     * @return
     */
    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String postId);

    /**
     * 记录 APP 启动
     *
     * @param app
     * @param serial
     * @param firmwareVersion
     * @return
     */
    @FormUrlEncoded
    @POST("/app/v1/common/record/appLaunch")
    Observable<InstaApiResult> recordAppLaunch(@Field("app") String app, @Field("serial") String serial, @Field("firmware_version") String firmwareVersion);

    /**
     * The weibo_url value is percent-encoded by Retrofit as a query parameter, so callers pass the
     * plain URL.
     */
    @GET("/util/v1/weibo/getPanoImage")
    Observable<InstaApiResult> getPanoImage(@Query("weibo_url") String url);

    /**
     * Form post of serial and device_type; the leading slash makes it resolve from the host root,
     * not below the base URL path.
     */
    @FormUrlEncoded
    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(@Field("serial") String serial, @Field("device_type") String deviceType);

    /**
     * Query-string counterpart to activate, taking the same serial as a query parameter instead of
     * a form field.
     */
    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String serial);

    /**
     * With the second getProfile, one of only two methods that pass X-User-Token per call; the
     * token given here is sent as that header for this request.
     */
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String authorization);

    /**
     * The serial goes under the query key device_serial, not serial as in the device endpoints
     * above.
     */
    @GET("user/account/checkSignupDeviceSerial")
    Observable<InstaApiResult> checkSerial(@Query("device_serial") String serial);

    /**
     * Username and password travel as form fields in the body, so they stay out of the URL and
     * query string.
     */
    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String userName, @Field("password") String pwd);

    /**
     * Sends the same two fields as signin plus source.
     */
    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String userName, @Field("password") String pwd, @Field("source") String source);

    /**
     * Sends email and type as form fields; the path has no leading slash, so it appends to the
     * base URL path.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email, @Field("type") String type);

    /**
     * Sends username, the new password and captcha together in one form body.
     */
    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String userName, @Field("password") String pwd, @Field("captcha") String captcha);

    /**
     * Parameterless GET under vcall/v1/meta, appended to the base URL path.
     */
    @GET("vcall/v1/meta/getTurnServers")
    Observable<InstaApiResult> getTurnServers();

    /**
     * Takes no token argument, unlike signout, so this interface adds no X-User-Token header to
     * the request.
     */
    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    /**
     * Parameterless GET appended to the base URL path.
     */
    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();

    /**
     * Leading slash: resolves to /credit/account/getTotalPoints at the host root.
     */
    @GET("/credit/account/getTotalPoints")
    Observable<InstaApiResult> getUserTotalBonusPoints();

    /**
     * Retrofit converts the boolean with toString, so the public field is sent as the text true or
     * false.
     */
    @FormUrlEncoded
    @POST("share/v1/setPublic")
    Observable<InstaApiResult> setPublic(@Field("post_id") String postId, @Field("public") boolean flag);

    /**
     * The caller chooses the Content-Type header value, and the JSONObject is sent as the request
     * body.
     */
    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(@Header("Content-Type") String contentType, @Body JSONObject jsonObject);

    /**
     * Form post keyed by post_id, the same string identifier setPublic and the like endpoints
     * take.
     */
    @FormUrlEncoded
    @POST("share/v1/delete")
    Observable<InstaApiResult> deleteShare(@Field("post_id") String postId);

    /**
     * The url value fills a path segment; Retrofit percent-encodes it, slashes included, so it
     * stays one segment rather than splitting the path.
     */
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String url);

    /**
     * Sends all four fields, including entry.
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entryType, @Field("entry") String entry);

    /**
     * Same endpoint as the four-argument entryTag, with the entry field left out of the form.
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entryType);

    /**
     * Parameterless GET under share/v1/meta, unlike the search recommendations below that take a
     * size.
     */
    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

    /**
     * Tag and user recommendations share the same size query parameter.
     */
    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);

    /**
     * User counterpart of getSearchRecommendTags, under account/v1 instead of share/v1/tag.
     */
    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);

    /**
     * Tag and user search both send the search text under the query key value.
     */
    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String tag, @Query("size") int size);

    /**
     * Same query shape as getSearchTags, against the account search path.
     */
    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String user, @Query("size") int size);

    /**
     * Sends the tag under the query key tag, as the tag post listings below also do.
     */
    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String tag);

    /**
     * Popular posts for a tag without post_id in the query.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int size);

    /**
     * Same as the two-argument overload with post_id added to the query.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int size, @Query("post_id") String postId);

    /**
     * Recent posts for a tag without post_id in the query.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int size);

    /**
     * Same as the two-argument overload with post_id added to the query.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int size, @Query("post_id") String postId);

    /**
     * user_data is a String field, so any structured data must already be serialized by the
     * caller.
     */
    @FormUrlEncoded
    @POST("account/v1/bind/signin")
    Observable<InstaApiResult> bindSignIn(@Field("platform") String platform, @Field("token") String token, @Field("user_data") String userData);

    /**
     * Seven form fields; Retrofit omits any field whose String argument is null instead of sending
     * it empty.
     */
    @FormUrlEncoded
    @POST("account/v1/bind/doBind")
    Observable<InstaApiResult> doBind(@Field("platform") String platform, @Field("token") String token, @Field("bind_name") String bindName, @Field("username") String username, @Field("source") String source, @Field("password") String password, @Field("avatar") String avatar);

    /**
     * Sends type, target and content as form fields.
     */
    @FormUrlEncoded
    @POST("operation/v1/report")
    Observable<InstaApiResult> report(@Field("type") String type, @Field("target") String target, @Field("content") String content);

    /**
     * The parameter is named userId but is sent under the query key username.
     */
    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String userId);

    /**
     * Sends passwordTag under the query key password_tag; there is no token parameter.
     */
    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String passwordTag);

    /**
     * The one_android suffix is fixed in the path, so no app argument is sent.
     */
    @GET("app/v1/common/webPage/one_android")
    Observable<InstaApiResult> updateWebPages();

    /**
     * Same fixed one_android suffix as updateWebPages.
     */
    @GET("app/v1/common/splash/one_android")
    Observable<InstaApiResult> updateSplash();

    /**
     * Parameterless GET under util/v1, appended to the base URL path.
     */
    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    /**
     * Parameterless GET like fetchIP.
     */
    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();
}
