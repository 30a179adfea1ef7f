// Stand-in for the app's own server (not available): the replacement server's in-memory state
// and the work behind every endpoint.
package com.melsatra.stubserver;

import com.melsatra.stubserver.StubServer.ApiException;
import com.melsatra.stubserver.StubServer.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State and endpoints of the replacement server. All calls run under the store's lock.
 *
 * Error codes: 1001 no account with that email, 1002 the email has an account (with a password),
 * 1003 wrong password, 1004 bad or missing parameter, 1005 not signed in or token invalid,
 * 1006 wrong captcha, 1008 no such user, 1009 the account is already bound to that platform
 * (errorData platform, bind_name), 1010 device serial check refused (always), 2001 no such post,
 * 2002 no such comment, 2003 not the owner, 2004 cannot follow yourself, 3001 camera activation
 * refused (always), 4004 not found.
 *
 * Data keys (snake case): a user is {id, nickname, avatar, description, gender, liked_count,
 * follows_count, follower_count, post_count, followed, email (own profile only)}; a session is
 * {account, token, uid, password_tag, user}; a post is {id, user_id, user, title, description,
 * tags, public, file{key,md5,type,width,height,duration,url}, cover{key,url}, model, like_count,
 * comment_count, visit_count, peek_count, click_count, share_count, liked, create_time, share_url};
 * a tag is {name, post_count, entry_count, cover}; a comment is {id, post_id, user, content,
 * parent_id, create_time}; a notice is {id, type (follow|like|comment), from_user, post_id,
 * content, create_time, read}. Lists: {posts|users|comments|notices|tags: [...], total,
 * page_number, page_size}; page_number starts at 1. Cursor lists answer the last post_id.
 */
public final class Store {

    private static final Pattern EMAIL = Pattern.compile("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}");
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    private final SecureRandom mRandom = new SecureRandom();
    private long mLastTime;

    private int mNextUserId = 1;
    private int mNextPostId = 1;
    private int mNextCommentId = 1;
    private int mNextNoticeId = 1;
    private int mNextReportId = 1;
    private int mNextAnalyticsUid = 1;

    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, String> mCaptchas = new HashMap<>();
    private final Map<Integer, Post> mPosts = new LinkedHashMap<>();
    private final Map<Integer, Comment> mComments = new LinkedHashMap<>();
    private final List<Notice> mNotices = new ArrayList<>();
    private final Map<String, Integer> mTagEntries = new HashMap<>();
    private final Set<String> mStoredMd5 = new LinkedHashSet<>();
    private final Map<String, List<Map<String, Object>>> mCaptureRecords = new LinkedHashMap<>();
    private final Map<String, Integer> mLaunches = new HashMap<>();
    private final List<Map<String, Object>> mReports = new ArrayList<>();
    private final List<Map<String, Object>> mRecords = new ArrayList<>();
    private final Map<String, Map<String, Object>> mAppReleases = new HashMap<>();
    private Map<String, Object> mFirmwareRelease = new LinkedHashMap<>();
    private final List<Map<String, Object>> mSplashes = new ArrayList<>();
    private final List<Map<String, Object>> mWebPages = new ArrayList<>();
    private final Map<String, Integer> mDigs = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private String mCountry = "US";
    private int mCommunityOpenMinWorks = 1;
    private final String mStorageRegion = "oss-local";
    private final String mStorageBucket = "community";
    private final int mOfficialUserId;

    Store() {
        User official = new User(mNextUserId++, "official@community.example", null);
        official.nickname = "Official";
        official.description = "News and featured works";
        mUsers.put(official.id, official);
        mOfficialUserId = official.id;
    }

    // ------------------------------------------------------------------ settings (tests, admin)

    /**
     * Publishes an app release for a channel ("Official" when null). version is dotted.
     */
    public synchronized void publishAppRelease(String channel, String version, String versionName, String note,
                                               boolean forced, boolean important, String url) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("version", version);
        r.put("versionName", versionName);
        r.put("cNNote", note);
        r.put("forced", forced);
        r.put("important_tag", important);
        r.put("url", url);
        mAppReleases.put(channel == null ? "Official" : channel, r);
    }

    public synchronized void publishFirmwareRelease(String version, String note, boolean forced, String url, String md5) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("version", version);
        r.put("note", note);
        r.put("forced", forced);
        r.put("url", url);
        r.put("md5", md5);
        mFirmwareRelease = r;
    }

    /**
     * ISO country the server places clients in (checkLocation, fetchLocation); "CN" is mainland.
     */
    public synchronized void setCountry(String country) {
        mCountry = country;
    }

    /**
     * The last captcha sent to an email (the server has no mail; it prints them too).
     */
    public synchronized String getCaptcha(String email) {
        return mCaptchas.get(email == null ? null : email.toLowerCase(Locale.ROOT));
    }

    /**
     * Creates an email account directly (password in clear; stored as its md5 like signup does).
     * Returns the session {account, token, uid, password_tag, user}.
     */
    public synchronized Map<String, Object> createAccount(String email, String password) {
        if (findByEmail(email) != null) {
            throw new IllegalStateException("account exists: " + email);
        }
        User user = newUser(email, md5(password));
        return sessionJson(user, newSession(user));
    }

    /**
     * Keeps a file (e.g. a release package) that the server serves under /files/name; returns
     * that path.
     */
    public synchronized String putFile(String name, byte[] data) {
        mFiles.put(name, data.clone());
        return "files/" + name;
    }

    synchronized byte[] getFile(String name) {
        byte[] data = mFiles.get(name);
        return data == null ? null : data.clone();
    }

    public synchronized List<Map<String, Object>> getCaptureRecords(String uid) {
        List<Map<String, Object>> list = mCaptureRecords.get(uid);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
    }

    public synchronized int getLaunchCount() {
        int total = 0;
        for (int n : mLaunches.values()) {
            total += n;
        }
        return total;
    }

    public synchronized int getLaunchCount(String serial) {
        Integer n = mLaunches.get(serial);
        return n == null ? 0 : n;
    }

    public synchronized int getUserIdByEmail(String email) {
        User user = findByEmail(email);
        return user == null ? 0 : user.id;
    }

    public synchronized boolean isTokenValid(String token) {
        Session s = mSessions.get(token);
        return s != null && !s.revoked && s.expires > now();
    }

    // ------------------------------------------------------------------ routing

    Object dispatch(Request r) {
        String p = r.path;
        switch (p) {
            // accounts
            case "account/v1/signin": return signin(r);
            case "account/v1/signup": return signup(r);
            case "account/v1/signout": return signout(r);
            case "user/account/checkSignupDeviceSerial":
                throw new ApiException(1010, "device serial check refused");
            case "account/v1/resetPassword": return resetPassword(r);
            case "auth/v1/captcha/send": return sendCaptcha(r);
            case "account/v1/getProfile": return getProfile(r);
            case "account/v1/setProfile": return setProfile(r);
            case "account/v1/getAvatarUploadInfo": return avatarUploadInfo(r);
            case "account/v1/checkToken": return checkToken(r);
            case "account/v1/refreshToken": return refreshToken(r);
            case "account/v1/checkType": return checkType(r);
            case "account/v1/bind/signin": return bindSignIn(r);
            case "account/v1/bind/doBind": return doBind(r);
            case "account/v1/bind/facebook": return facebookBinding(r);
            case "user/v1/checkLocation": return checkLocation(r);
            case "credit/account/getTotalPoints": return totalPoints(r);
            case "account/v1/search/getRecommend": return recommendUsers(r);
            case "account/v1/search": return searchUsers(r);
            // shares
            case "share/v1/listMyShare": return listMine(r, true);
            case "share/v1/listMyUnlistShare": return listMine(r, false);
            case "share/v1/listUserShare": return listUserShare(r);
            case "share/v1/listUserLikeShare": return listUserLikeShare(r);
            case "share/v1/getUserPopularShare": return userPopularShare(r);
            case "share/v1/delete": return deleteShare(r);
            case "share/v1/setPublic": return setPublic(r);
            case "share/v1/creation/generateUploadKey": return generateUploadKey(r);
            case "share/v1/create": return createPost(r);
            case "share/v1/recover": return recover(r);
            case "share/v1/checkRecoverCount": return checkRecoverCount(r);
            case "share/v1/meta/getRecommendTags": return recommendTags(r, 10);
            case "share/v1/tag/search/getRecommend": return recommendTags(r, r.integer("size", 10));
            case "share/v1/tag/search": return searchTags(r);
            case "share/v1/tag/info": return tagInfo(r);
            case "share/v1/tag/posts/popular": return tagPosts(r, true);
            case "share/v1/tag/posts/recent": return tagPosts(r, false);
            case "share/v1/comment/getComments": return getComments(r);
            case "share/v1/comment/create": return createComment(r);
            case "share/v1/comment/delete": return deleteComment(r);
            case "share/v1/dig": return dig(r);
            case "app/v1/common/record/enterTagResult": return enterTag(r);
            // community
            case "community/v1/content/popular": return popular(r);
            case "community/v1/content/recent": return recent(r);
            case "community/v1/feeds": return feeds(r);
            case "community/v1/banner": return banner(r);
            case "community/v1/checkOpen": return checkOpen(r);
            case "follow/v1/getMyFollows": return followList(r, me(r).id, true);
            case "follow/v1/getMyFollower": return followList(r, me(r).id, false);
            case "follow/v1/getUserFollows": return followList(r, userParam(r).id, true);
            case "follow/v1/getUserFollower": return followList(r, userParam(r).id, false);
            case "follow/v1/checkFollow": return checkFollow(r);
            case "follow/v1/doFollow": return follow(r, userParam(r), true);
            case "follow/v1/undoFollow": return follow(r, userParam(r), false);
            case "follow/v1/followOfficial": return follow(r, mUsers.get(mOfficialUserId), true);
            case "operation/v1/report": return report(r);
            case "util/v1/weibo/getPanoImage": return panoImage(r);
            // notices
            case "notice/v1/listUnread": return listUnread(r);
            case "notice/v1/getUnreadCount": return unreadCount(r);
            case "notice/v1/listUserNotice": return listUserNotice(r);
            case "notice/v1/setRead": return setRead(r);
            // device and app
            case "device/v1/common/activate":
            case "device/v1/common/isActivated":
            case "device/v1/common/findSerialByUUID":
            case "device/v1/common/findUUIDBySerial":
            case "device/v1/common/requestBackupSerial":
                throw new ApiException(3001, "camera activation refused");
            case "app/v1/common/upgrade/moment_android": return appRelease(r);
            case "app/v1/common/upgrade/one_firmware": return new LinkedHashMap<>(releaseOrEmpty(mFirmwareRelease));
            case "app/v1/common/record/uploadCaptureItems": return uploadCaptureItems(r);
            case "app/v1/common/record/appLaunch": return appLaunch(r);
            case "app/v1/common/record/share":
            case "app/v1/common/record/behavior":
            case "app/v1/log/upload":
                return record(r);
            case "app/v1/log/applyUploadKey": return logUploadKey(r);
            case "app/v1/common/compatibility": return compatibility(r);
            case "app/v1/common/sample/one_android": return map("samples", new ArrayList<>(mSplashes));
            case "app/v1/common/serviceAgreement/latest": return map("version", 1, "app", r.str("app"));
            case "app/v1/common/serviceAgreement/record": return record(r);
            case "app/v1/common/splash/one_android": return map("splashes", new ArrayList<>(mSplashes));
            case "app/v1/common/webPage/one_android": return map("pages", new ArrayList<>(mWebPages));
            case "util/v1/fetchIP": return map("ip", r.remoteIp);
            case "util/v1/fetchLocation": return map("ip", r.remoteIp, "country", mCountry);
            case "vcall/v1/meta/getTurnServers": return turnServers(r);
            // admin (manual tries)
            case "_admin/release/app":
                publishAppRelease(r.str("channel"), r.required("version"), r.str("versionName"), r.str("cNNote"),
                        r.bool("forced", false), r.bool("important_tag", false), r.str("url"));
                return null;
            case "_admin/release/firmware":
                publishFirmwareRelease(r.required("version"), r.str("note"), r.bool("forced", false), r.str("url"), r.str("md5"));
                return null;
            case "_admin/country":
                mCountry = r.required("country");
                return null;
            case "_admin/captcha":
                return map("captcha", getCaptcha(r.required("email")));
            default:
                break;
        }
        String[] prefixes = {"share/v1/like/doLike/", "share/v1/like/undoLike/", "share/v1/like/checkLike/",
                "share/v1/like/getLikeCount/", "share/v1/info/", "share/v1/visit/record/", "share/v1/peek/record/",
                "share/v1/click/record/", "share/v1/shareOut/record/"};
        for (String prefix : prefixes) {
            if (p.startsWith(prefix) && p.length() > prefix.length()) {
                r.tail = java.net.URLDecoder.decode(p.substring(prefix.length()), java.nio.charset.StandardCharsets.UTF_8);
                switch (prefix) {
                    case "share/v1/like/doLike/": return like(r, true);
                    case "share/v1/like/undoLike/": return like(r, false);
                    case "share/v1/like/checkLike/":
                    case "share/v1/like/getLikeCount/": return likeState(r, post(r, r.tail));
                    case "share/v1/info/": return map("post", postJson(post(r, r.tail), viewer(r), r));
                    default: return countRecord(r, prefix);
                }
            }
        }
        throw new ApiException(404, "no such endpoint: " + p);
    }

    // ------------------------------------------------------------------ entities

    static final class User {
        final int id;
        String email;
        String passwordMd5;
        String passwordTag;
        String nickname;
        String avatar = "";
        String description = "";
        int gender;
        final Map<String, String[]> bindings = new LinkedHashMap<>();
        final Set<Integer> follows = new LinkedHashSet<>();

        User(int id, String email, String passwordMd5) {
            this.id = id;
            this.email = email;
            this.passwordMd5 = passwordMd5;
        }
    }

    static final class Session {
        String token;
        int uid;
        long expires;
        boolean revoked;
    }

    static final class Post {
        int id;
        int userId;
        String title;
        String description;
        List<String> tags = new ArrayList<>();
        boolean isPublic;
        boolean withdrawn;
        Map<String, Object> file;
        String coverKey;
        String model;
        String serial;
        long createTime;
        final Set<Integer> likes = new LinkedHashSet<>();
        int visits;
        int peeks;
        int clicks;
        int shares;
    }

    static final class Comment {
        int id;
        int postId;
        int userId;
        String content;
        int parentId;
        long createTime;
    }

    static final class Notice {
        int id;
        int toUid;
        int fromUid;
        String type;
        int postId;
        String content;
        long createTime;
        boolean read;
    }

    // ------------------------------------------------------------------ accounts

    private Object signin(Request r) {
        String email = r.required("username");
        String password = r.required("password");
        User user = findByEmail(email);
        if (user == null) {
            throw new ApiException(1001, "no account with this email");
        }
        if (user.passwordMd5 == null || !user.passwordMd5.equalsIgnoreCase(password)) {
            throw new ApiException(1003, "wrong password");
        }
        return sessionJson(user, newSession(user));
    }

    private Object signup(Request r) {
        String email = r.required("username");
        String password = r.required("password");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiException(1004, "not an email address");
        }
        if (findByEmail(email) != null) {
            throw new ApiException(1002, "an account with this email exists");
        }
        User user = newUser(email, password.toLowerCase(Locale.ROOT));
        return sessionJson(user, newSession(user));
    }

    private Object signout(Request r) {
        Session s = session(r);
        s.revoked = true;
        return null;
    }

    private Object resetPassword(Request r) {
        String email = r.required("username");
        String password = r.required("password");
        String captcha = r.required("captcha");
        User user = findByEmail(email);
        if (user == null) {
            throw new ApiException(1001, "no account with this email");
        }
        String sent = mCaptchas.get(email.toLowerCase(Locale.ROOT));
        if (sent == null || !sent.equals(captcha)) {
            throw new ApiException(1006, "wrong captcha");
        }
        mCaptchas.remove(email.toLowerCase(Locale.ROOT));
        user.passwordMd5 = password.toLowerCase(Locale.ROOT);
        user.passwordTag = randomHex(8);
        for (Session s : mSessions.values()) {
            if (s.uid == user.id) {
                s.revoked = true;
            }
        }
        return null;
    }

    private Object sendCaptcha(Request r) {
        String email = r.required("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiException(1004, "not an email address");
        }
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        mCaptchas.put(email.toLowerCase(Locale.ROOT), code);
        System.out.println("captcha for " + email + " (" + r.str("type") + "): " + code);
        return map("email", email, "type", r.str("type"), "expire", 600);
    }

    private Object getProfile(Request r) {
        User user = userParam(r);
        return userJson(user, viewer(r));
    }

    private Object setProfile(Request r) {
        User user = me(r);
        if (r.params.containsKey("nickname")) {
            String nickname = r.str("nickname").trim();
            if (nickname.isEmpty()) {
                throw new ApiException(1004, "nickname is empty");
            }
            user.nickname = nickname;
        }
        if (r.params.containsKey("description")) {
            user.description = r.str("description");
        }
        if (r.params.containsKey("avatar")) {
            user.avatar = r.str("avatar");
        }
        if (r.has("gender")) {
            user.gender = r.integer("gender", user.gender);
        }
        if (r.has("email")) {
            String email = r.str("email");
            User other = findByEmail(email);
            if (!EMAIL.matcher(email).matches()) {
                throw new ApiException(1004, "not an email address");
            }
            if (other != null && other != user) {
                throw new ApiException(1002, "an account with this email exists");
            }
            user.email = email;
        }
        return userJson(user, user);
    }

    private Object avatarUploadInfo(Request r) {
        User user = me(r);
        String key = "avatar/" + user.id + "/" + randomHex(8) + ".jpg";
        return map("storage", storageJson(), "key", key, "url", storageUrl(key));
    }

    private Object checkToken(Request r) {
        Session s = session(r);
        return sessionJson(mUsers.get(s.uid), s);
    }

    private Object refreshToken(Request r) {
        Session old = r.token == null ? null : mSessions.get(r.token);
        if (old == null || old.revoked) {
            throw new ApiException(1005, "not signed in");
        }
        User user = mUsers.get(old.uid);
        String tag = r.required("password_tag");
        if (!tag.equals(user.passwordTag)) {
            throw new ApiException(1005, "password changed, sign in again");
        }
        old.revoked = true;
        return sessionJson(user, newSession(user));
    }

    private Object checkType(Request r) {
        User user = findByEmail(r.required("username"));
        if (user == null) {
            throw new ApiException(1001, "no account with this email");
        }
        if (user.passwordMd5 != null || user.bindings.isEmpty()) {
            return map("type", "signup");
        }
        Map.Entry<String, String[]> binding = user.bindings.entrySet().iterator().next();
        return map("type", "bind", "platform", binding.getKey(), "bind_name", binding.getValue()[1]);
    }

    private Object bindSignIn(Request r) {
        String platform = r.required("platform");
        String token = r.required("token");
        User user = findByBinding(platform, token);
        if (user == null) {
            throw new ApiException(1001, "this " + platform + " account is not bound to an email");
        }
        return sessionJson(user, newSession(user));
    }

    private Object doBind(Request r) {
        String platform = r.required("platform");
        String token = r.required("token");
        String bindName = r.str("bind_name");
        String email = r.required("username");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiException(1004, "not an email address");
        }
        User bound = findByBinding(platform, token);
        User user = findByEmail(email);
        if (bound != null && bound != user) {
            throw new ApiException(1009, "this " + platform + " account is bound to another email",
                    map("platform", platform, "bind_name", bound.bindings.get(platform)[1]));
        }
        if (user != null) {
            String[] existing = user.bindings.get(platform);
            if (existing != null && !existing[0].equals(token)) {
                throw new ApiException(1009, "this email is already bound to a " + platform + " account",
                        map("platform", platform, "bind_name", existing[1]));
            }
            if (user.passwordMd5 != null && existing == null) {
                if (!r.has("password")) {
                    throw new ApiException(1002, "the email has an account: enter its password");
                }
                if (!user.passwordMd5.equalsIgnoreCase(r.str("password"))) {
                    throw new ApiException(1003, "wrong password");
                }
            }
        } else {
            user = newUser(email, r.has("password") ? r.str("password").toLowerCase(Locale.ROOT) : null);
            if (bindName != null && !bindName.isEmpty()) {
                user.nickname = bindName;
            }
            if (r.has("avatar")) {
                user.avatar = r.str("avatar");
            }
        }
        user.bindings.put(platform, new String[]{token, bindName == null ? "" : bindName});
        return sessionJson(user, newSession(user));
    }

    private Object facebookBinding(Request r) {
        User user = me(r);
        String account = r.required("facebook_account");
        User bound = findByBinding("facebook", account);
        if (bound != null && bound != user) {
            throw new ApiException(1009, "this facebook account is bound to another email",
                    map("platform", "facebook", "bind_name", bound.bindings.get("facebook")[1]));
        }
        user.bindings.put("facebook", new String[]{account, account});
        return map("platform", "facebook", "bind_name", account);
    }

    private Object checkLocation(Request r) {
        return map("isMainland", "CN".equalsIgnoreCase(mCountry), "country", mCountry);
    }

    /**
     * 10 points per public post, 2 per like and 1 per comment received from others, 5 per
     * follower.
     */
    private Object totalPoints(Request r) {
        User user = me(r);
        int total = 0;
        for (Post post : mPosts.values()) {
            if (post.userId != user.id) {
                continue;
            }
            if (post.isPublic && !post.withdrawn) {
                total += 10;
            }
            for (int liker : post.likes) {
                if (liker != user.id) {
                    total += 2;
                }
            }
            for (Comment c : mComments.values()) {
                if (c.postId == post.id && c.userId != user.id) {
                    total += 1;
                }
            }
        }
        total += 5 * followers(user.id).size();
        return map("total", total);
    }

    private Object recommendUsers(Request r) {
        User viewer = viewer(r);
        List<User> users = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (viewer != null && (u.id == viewer.id || viewer.follows.contains(u.id))) {
                continue;
            }
            users.add(u);
        }
        users.sort(Comparator.comparingInt((User u) -> -followers(u.id).size()).thenComparingInt(u -> u.id));
        return map("users", usersJson(limit(users, r.integer("size", 10)), viewer));
    }

    private Object searchUsers(Request r) {
        String value = r.required("value").toLowerCase(Locale.ROOT);
        List<User> users = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(value)) {
                users.add(u);
            }
        }
        return map("users", usersJson(limit(users, r.integer("size", 10)), viewer(r)));
    }

    // ------------------------------------------------------------------ shares

    private Object listMine(Request r, boolean isPublic) {
        User user = me(r);
        List<Post> posts = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (post.userId == user.id && visibleToOwner(post) && isShown(post) == isPublic) {
                posts.add(post);
            }
        }
        return page(r, "posts", postsJson(posts, user, r));
    }

    private Object listUserShare(Request r) {
        User user = userParam(r);
        User viewer = viewer(r);
        List<Post> posts = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (post.userId == user.id && (isShown(post) || viewer != null && viewer.id == user.id && visibleToOwner(post))) {
                posts.add(post);
            }
        }
        return page(r, "posts", postsJson(posts, viewer, r));
    }

    private Object listUserLikeShare(Request r) {
        User user = userParam(r);
        List<Post> posts = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (post.likes.contains(user.id) && isShown(post)) {
                posts.add(post);
            }
        }
        return page(r, "posts", postsJson(posts, viewer(r), r));
    }

    private Object userPopularShare(Request r) {
        User user = userParam(r);
        List<Post> posts = new ArrayList<>();
        for (Post post : mostLiked(mPosts.values())) {
            if (post.userId == user.id && isShown(post)) {
                posts.add(post);
            }
        }
        return map("posts", postsJson(limit(posts, 3), viewer(r), r));
    }

    private Object deleteShare(Request r) {
        User user = me(r);
        String id = r.has("post_id") ? r.str("post_id") : r.required("id");
        Post post = post(r, id);
        if (post.userId != user.id) {
            throw new ApiException(2003, "not your post");
        }
        mPosts.remove(post.id);
        mComments.values().removeIf(c -> c.postId == post.id);
        mNotices.removeIf(n -> n.postId == post.id);
        return null;
    }

    private Object setPublic(Request r) {
        User user = me(r);
        Post post = post(r, r.required("post_id"));
        if (post.userId != user.id) {
            throw new ApiException(2003, "not your post");
        }
        post.isPublic = r.bool("public", true);
        return map("post_id", String.valueOf(post.id), "public", post.isPublic);
    }

    @SuppressWarnings("unchecked")
    private Object generateUploadKey(Request r) {
        Object md5s = r.json == null ? null : r.json.get("md5");
        if (!(md5s instanceof List) || ((List<Object>) md5s).isEmpty()) {
            throw new ApiException(1004, "missing md5 list");
        }
        List<Object> items = new ArrayList<>();
        for (Object md5 : (List<Object>) md5s) {
            String m = String.valueOf(md5).toLowerCase(Locale.ROOT);
            String key = "works/" + m;
            items.add(map("md5", m, "key", key, "url", storageUrl(key), "exist", mStoredMd5.contains(m)));
        }
        String coverKey = "covers/" + randomHex(12) + ".jpg";
        return map("storage", storageJson(), "upload_items", items, "cover", map("key", coverKey, "url", storageUrl(coverKey)));
    }

    @SuppressWarnings("unchecked")
    private Object createPost(Request r) {
        User user = me(r);
        if (r.json == null) {
            throw new ApiException(1004, "the post must be a JSON body");
        }
        Map<String, Object> file = r.json.get("file") instanceof Map ? (Map<String, Object>) r.json.get("file") : null;
        if (file == null || file.get("key") == null || String.valueOf(file.get("key")).isEmpty()) {
            throw new ApiException(1004, "the post has no file");
        }
        Post post = new Post();
        post.id = mNextPostId++;
        post.userId = user.id;
        post.title = r.json.get("title") == null ? "" : String.valueOf(r.json.get("title"));
        post.description = r.json.get("description") == null ? "" : String.valueOf(r.json.get("description"));
        Set<String> tags = new LinkedHashSet<>();
        if (r.json.get("tags") instanceof List) {
            for (Object tag : (List<Object>) r.json.get("tags")) {
                String t = String.valueOf(tag).trim();
                if (t.startsWith("#")) {
                    t = t.substring(1);
                }
                if (!t.isEmpty()) {
                    tags.add(t);
                }
            }
        }
        Matcher m = HASHTAG.matcher(post.title + " " + post.description);
        while (m.find()) {
            tags.add(m.group(1));
        }
        post.tags = new ArrayList<>(tags);
        post.isPublic = !Boolean.FALSE.equals(r.json.get("public"));
        post.file = new LinkedHashMap<>(file);
        Object cover = r.json.get("cover");
        post.coverKey = cover instanceof Map && ((Map<String, Object>) cover).get("key") != null ? String.valueOf(((Map<String, Object>) cover).get("key")) : null;
        post.model = r.json.get("model") == null ? null : String.valueOf(r.json.get("model"));
        post.serial = r.json.get("serial") == null ? null : String.valueOf(r.json.get("serial"));
        post.createTime = now();
        mPosts.put(post.id, post);
        if (file.get("md5") != null) {
            mStoredMd5.add(String.valueOf(file.get("md5")).toLowerCase(Locale.ROOT));
        }
        Map<String, Object> json = postJson(post, user, r);
        return map("post", json, "post_id", String.valueOf(post.id), "share_url", json.get("share_url"));
    }

    /**
     * Withdraws the caller's shares made with a camera serial; checkRecoverCount tells how many
     * of them are withdrawn.
     */
    private Object recover(Request r) {
        User user = me(r);
        String serial = r.required("serial");
        int count = 0;
        for (Post post : mPosts.values()) {
            if (post.userId == user.id && serial.equals(post.serial) && !post.withdrawn) {
                post.withdrawn = true;
                count++;
            }
        }
        return map("count", count);
    }

    private Object checkRecoverCount(Request r) {
        String serial = r.required("serial");
        int count = 0;
        for (Post post : mPosts.values()) {
            if (serial.equals(post.serial) && post.withdrawn) {
                count++;
            }
        }
        return map("count", count);
    }

    private Object recommendTags(Request r, int size) {
        List<Map<String, Object>> tags = allTags();
        tags.sort(Comparator.comparingInt((Map<String, Object> t) -> -((Integer) t.get("post_count") * 10 + (Integer) t.get("entry_count")))
                .thenComparing(t -> (String) t.get("name")));
        return map("tags", limit(tags, size));
    }

    private Object searchTags(Request r) {
        String value = r.required("value").toLowerCase(Locale.ROOT);
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> tag : allTags()) {
            if (((String) tag.get("name")).toLowerCase(Locale.ROOT).contains(value)) {
                found.add(tag);
            }
        }
        found.sort(Comparator.comparingInt((Map<String, Object> t) -> -(Integer) t.get("post_count")));
        return map("tags", limit(found, r.integer("size", 10)));
    }

    private Object tagInfo(Request r) {
        String name = r.required("tag");
        for (Map<String, Object> tag : allTags()) {
            if (((String) tag.get("name")).equalsIgnoreCase(name)) {
                // the tag's starter is the author of its first post, whose text describes the tag
                List<Post> posts = newestFirst();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Post first = posts.get(i);
                    if (isShown(first) && containsIgnoreCase(first.tags, name)) {
                        tag.put("initiator", userJson(mUsers.get(first.userId), viewer(r)));
                        tag.put("description", first.description != null ? first.description : first.title);
                        break;
                    }
                }
                return map("tag", tag);
            }
        }
        throw new ApiException(4004, "no such tag");
    }

    private Object tagPosts(Request r, boolean popular) {
        String tag = r.required("tag");
        List<Post> posts = new ArrayList<>();
        for (Post post : popular ? mostLiked(mPosts.values()) : newestFirst()) {
            if (isShown(post) && containsIgnoreCase(post.tags, tag)) {
                posts.add(post);
            }
        }
        return cursorPage(r, posts);
    }

    private Object getComments(Request r) {
        Post post = post(r, r.required("post_id"));
        List<Comment> comments = new ArrayList<>();
        for (Comment c : mComments.values()) {
            if (c.postId == post.id) {
                comments.add(c);
            }
        }
        comments.sort(Comparator.comparingLong((Comment c) -> c.createTime).thenComparingInt(c -> c.id));
        if (r.bool("desc", false)) {
            java.util.Collections.reverse(comments);
        }
        List<Object> json = new ArrayList<>();
        User viewer = viewer(r);
        for (Comment c : comments) {
            json.add(commentJson(c, viewer));
        }
        return page(r, "comments", json);
    }

    private Object createComment(Request r) {
        User user = me(r);
        Post post = post(r, r.required("post_id"));
        String content = r.required("content");
        Comment c = new Comment();
        c.id = mNextCommentId++;
        c.postId = post.id;
        c.userId = user.id;
        c.content = content;
        c.parentId = r.integer("parent_id", -1);
        if (c.parentId != -1 && !mComments.containsKey(c.parentId)) {
            throw new ApiException(2002, "no such comment");
        }
        c.createTime = now();
        mComments.put(c.id, c);
        notice(post.userId, user.id, "comment", post.id, content);
        if (c.parentId != -1) {
            int parentAuthor = mComments.get(c.parentId).userId;
            if (parentAuthor != post.userId) {
                notice(parentAuthor, user.id, "comment", post.id, content);
            }
        }
        return map("comment", commentJson(c, user));
    }

    private Object deleteComment(Request r) {
        User user = me(r);
        Comment c = mComments.get(r.integer("comment_id", -1));
        if (c == null) {
            throw new ApiException(2002, "no such comment");
        }
        Post post = mPosts.get(c.postId);
        if (c.userId != user.id && (post == null || post.userId != user.id)) {
            throw new ApiException(2003, "not your comment");
        }
        mComments.remove(c.id);
        return null;
    }

    private Object dig(Request r) {
        String id = r.required("id");
        int count = mDigs.getOrDefault(id, 0) + (r.bool("increase", true) ? 1 : -1);
        count = Math.max(0, count);
        mDigs.put(id, count);
        return map("id", id, "count", count);
    }

    private Object enterTag(Request r) {
        String tag = r.required("tag");
        int count = mTagEntries.getOrDefault(tag, 0) + 1;
        mTagEntries.put(tag, count);
        return map("tag", tag, "count", count);
    }

    private Object like(Request r, boolean like) {
        User user = me(r);
        Post post = post(r, r.tail);
        if (like) {
            if (post.likes.add(user.id)) {
                notice(post.userId, user.id, "like", post.id, null);
            }
        } else {
            post.likes.remove(user.id);
        }
        return likeState(r, post);
    }

    private Object likeState(Request r, Post post) {
        User viewer = viewer(r);
        return map("post_id", String.valueOf(post.id), "liked", viewer != null && post.likes.contains(viewer.id),
                "like_count", post.likes.size());
    }

    private Object countRecord(Request r, String prefix) {
        Post post = post(r, r.tail);
        int count;
        if (prefix.startsWith("share/v1/visit")) {
            count = ++post.visits;
        } else if (prefix.startsWith("share/v1/peek")) {
            count = ++post.peeks;
        } else if (prefix.startsWith("share/v1/click")) {
            count = ++post.clicks;
        } else {
            count = ++post.shares;
        }
        return map("post_id", String.valueOf(post.id), "count", count);
    }

    // ------------------------------------------------------------------ community

    private Object popular(Request r) {
        List<Post> posts = new ArrayList<>();
        for (Post post : mostLiked(mPosts.values())) {
            if (isShown(post)) {
                posts.add(post);
            }
        }
        return cursorPage(r, posts);
    }

    /**
     * Newest first. The first page starts at queue_index; later pages follow post_id.
     */
    private Object recent(Request r) {
        List<Post> posts = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (isShown(post)) {
                posts.add(post);
            }
        }
        int size = Math.max(1, r.integer("page_size", 10));
        int start = 0;
        if (r.has("post_id")) {
            start = indexAfter(posts, r.str("post_id"));
        } else {
            start = Math.max(0, r.integer("queue_index", 0));
        }
        List<Post> pagePosts = posts.subList(Math.min(start, posts.size()), Math.min(start + size, posts.size()));
        Map<String, Object> result = map("posts", postsJson(pagePosts, viewer(r), r), "queue", "recent",
                "queue_index", start + pagePosts.size(), "has_more", start + pagePosts.size() < posts.size());
        result.put("post_id", pagePosts.isEmpty() ? null : String.valueOf(pagePosts.get(pagePosts.size() - 1).id));
        return result;
    }

    /**
     * Posts of the people the caller follows and the caller's own, newest first, older than
     * feeds_time when it is given.
     */
    private Object feeds(Request r) {
        User user = me(r);
        long before = r.longValue("feeds_time", Long.MAX_VALUE);
        int size = Math.max(1, r.integer("page_size", 10));
        List<Post> posts = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (post.createTime < before && isShown(post) && (post.userId == user.id || user.follows.contains(post.userId))) {
                posts.add(post);
            }
            if (posts.size() == size) {
                break;
            }
        }
        Map<String, Object> result = map("posts", postsJson(posts, user, r));
        result.put("feeds_time", posts.isEmpty() ? null : posts.get(posts.size() - 1).createTime);
        return result;
    }

    private Object banner(Request r) {
        List<Object> banners = new ArrayList<>();
        for (Post post : mostLiked(mPosts.values())) {
            if (isShown(post) && post.coverKey != null) {
                banners.add(map("post_id", String.valueOf(post.id), "title", post.title, "image", storageUrl(post.coverKey)));
            }
            if (banners.size() == 3) {
                break;
            }
        }
        return map("banners", banners, "app", r.str("app"));
    }

    private Object checkOpen(Request r) {
        int works = r.integer("photo_count", 0) + r.integer("video_count", 0);
        return map("open", works >= mCommunityOpenMinWorks, "min_works", mCommunityOpenMinWorks);
    }

    private Object followList(Request r, int userId, boolean follows) {
        List<User> users = new ArrayList<>();
        if (follows) {
            for (int id : mUsers.get(userId).follows) {
                users.add(mUsers.get(id));
            }
        } else {
            users.addAll(followers(userId));
        }
        return page(r, "users", usersJson(users, viewer(r)));
    }

    private Object checkFollow(Request r) {
        User user = me(r);
        User other = userParam(r);
        return map("user_id", other.id, "followed", user.follows.contains(other.id),
                "follow_me", other.follows.contains(user.id));
    }

    private Object follow(Request r, User other, boolean follow) {
        User user = me(r);
        if (other.id == user.id) {
            throw new ApiException(2004, "cannot follow yourself");
        }
        if (follow) {
            if (user.follows.add(other.id)) {
                notice(other.id, user.id, "follow", 0, null);
            }
        } else {
            user.follows.remove(other.id);
        }
        return map("user_id", other.id, "followed", user.follows.contains(other.id), "follower_count", followers(other.id).size());
    }

    private Object report(Request r) {
        Map<String, Object> report = map("id", mNextReportId++, "type", r.required("type"), "target", r.required("target"),
                "content", r.str("content"), "reporter", viewer(r) == null ? 0 : viewer(r).id, "create_time", now());
        mReports.add(report);
        return map("id", report.get("id"));
    }

    private Object panoImage(Request r) {
        String url = r.required("weibo_url");
        Matcher m = Pattern.compile("/share/post/(\\d+)").matcher(url);
        if (m.find()) {
            Post post = mPosts.get(Integer.parseInt(m.group(1)));
            if (post != null && isShown(post) && post.coverKey != null) {
                return map("image", storageUrl(post.coverKey), "post_id", String.valueOf(post.id));
            }
        }
        throw new ApiException(4004, "no panorama behind this link");
    }

    // ------------------------------------------------------------------ notices

    private void notice(int toUid, int fromUid, String type, int postId, String content) {
        if (toUid == fromUid) {
            return;
        }
        Notice n = new Notice();
        n.id = mNextNoticeId++;
        n.toUid = toUid;
        n.fromUid = fromUid;
        n.type = type;
        n.postId = postId;
        n.content = content;
        n.createTime = now();
        mNotices.add(n);
    }

    private List<Notice> notices(User user, boolean unreadOnly) {
        List<Notice> list = new ArrayList<>();
        for (int i = mNotices.size() - 1; i >= 0; i--) {
            Notice n = mNotices.get(i);
            if (n.toUid == user.id && (!unreadOnly || !n.read)) {
                list.add(n);
            }
        }
        return list;
    }

    private Object listUnread(Request r) {
        User user = me(r);
        return map("notices", noticesJson(notices(user, true), user));
    }

    private Object unreadCount(Request r) {
        return map("count", notices(me(r), true).size());
    }

    private Object listUserNotice(Request r) {
        User user = me(r);
        long before = r.longValue("timestamp", Long.MAX_VALUE);
        int size = Math.max(1, r.integer("page_size", 20));
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices(user, false)) {
            if (n.createTime < before) {
                list.add(n);
            }
            if (list.size() == size) {
                break;
            }
        }
        Map<String, Object> result = map("notices", noticesJson(list, user));
        result.put("timestamp", list.isEmpty() ? null : list.get(list.size() - 1).createTime);
        return result;
    }

    private Object setRead(Request r) {
        User user = me(r);
        int count = 0;
        for (String id : r.required("notice_ids").split("[,\\s]+")) {
            if (id.isEmpty()) {
                continue;
            }
            for (Notice n : mNotices) {
                if (String.valueOf(n.id).equals(id) && n.toUid == user.id && !n.read) {
                    n.read = true;
                    count++;
                }
            }
        }
        return map("count", count, "unread_count", notices(user, true).size());
    }

    // ------------------------------------------------------------------ device and app

    private Object appRelease(Request r) {
        String channel = r.has("channel") ? r.str("channel") : "Official";
        Map<String, Object> release = mAppReleases.get(channel);
        return new LinkedHashMap<>(releaseOrEmpty(release));
    }

    private Map<String, Object> releaseOrEmpty(Map<String, Object> release) {
        if (release == null || release.isEmpty()) {
            return map("version", "", "forced", false);
        }
        return release;
    }

    @SuppressWarnings("unchecked")
    private Object uploadCaptureItems(Request r) {
        if (r.json == null || !(r.json.get("files") instanceof List)) {
            throw new ApiException(1004, "missing files");
        }
        String uid = r.has("uid") ? r.str("uid") : null;
        if (uid == null || !mCaptureRecords.containsKey(uid)) {
            uid = "a" + (mNextAnalyticsUid++);
            mCaptureRecords.put(uid, new ArrayList<Map<String, Object>>());
        }
        List<Map<String, Object>> records = mCaptureRecords.get(uid);
        int count = 0;
        for (Object file : (List<Object>) r.json.get("files")) {
            if (file instanceof Map) {
                Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) file);
                record.put("serial", r.json.get("serial"));
                record.put("phone_model", r.json.get("phone_model"));
                records.add(record);
                count++;
            }
        }
        return map("uid", uid, "count", count);
    }

    private Object appLaunch(Request r) {
        String serial = r.str("serial") == null ? "" : r.str("serial");
        int count = mLaunches.getOrDefault(serial, 0) + 1;
        mLaunches.put(serial, count);
        mRecords.add(map("type", "launch", "app", r.str("app"), "serial", serial, "firmware_version", r.str("firmware_version")));
        return map("count", count);
    }

    private Object record(Request r) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("path", r.path);
        record.put("values", r.json != null ? r.json : new LinkedHashMap<>(r.params));
        record.put("time", now());
        mRecords.add(record);
        return map("count", mRecords.size());
    }

    private Object logUploadKey(Request r) {
        String key = "logs/" + (r.has("log_type") ? r.str("log_type") : "app") + "/" + randomHex(12) + ".log";
        return map("storage", storageJson(), "key", key, "url", storageUrl(key));
    }

    /**
     * An app version is compatible when it is not older than the oldest release still served
     * (the forced release of the Official channel, if any).
     */
    private Object compatibility(Request r) {
        String version = r.required("version");
        Map<String, Object> release = mAppReleases.get("Official");
        boolean compatible = release == null || !Boolean.TRUE.equals(release.get("forced"))
                || compareVersions(version, String.valueOf(release.get("version"))) >= 0;
        return map("version", version, "compatible", compatible);
    }

    private Object turnServers(Request r) {
        String host = r.host.contains(":") ? r.host.substring(0, r.host.lastIndexOf(':')) : r.host;
        return map("servers", java.util.Collections.singletonList(map("urls", "turn:" + host + ":3478",
                "username", String.valueOf(now() / 1000 + 3600), "credential", randomHex(16))));
    }

    // ------------------------------------------------------------------ helpers

    private synchronized long now() {
        long t = System.currentTimeMillis();
        mLastTime = Math.max(t, mLastTime + 1);
        return mLastTime;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static <T> List<T> limit(List<T> list, int size) {
        return new ArrayList<>(list.subList(0, Math.max(0, Math.min(size, list.size()))));
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        String v = value.startsWith("#") ? value.substring(1) : value;
        for (String s : list) {
            if (s.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    private User newUser(String email, String passwordMd5) {
        User user = new User(mNextUserId++, email, passwordMd5);
        user.nickname = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        user.passwordTag = randomHex(8);
        mUsers.put(user.id, user);
        return user;
    }

    private Session newSession(User user) {
        Session s = new Session();
        s.token = randomHex(20);
        s.uid = user.id;
        s.expires = now() + TOKEN_LIFETIME_MS;
        mSessions.put(s.token, s);
        return s;
    }

    private Map<String, Object> sessionJson(User user, Session s) {
        return map("account", user.email, "token", s.token, "uid", user.id, "password_tag", user.passwordTag,
                "user", userJson(user, user));
    }

    private User findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : mUsers.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User findByBinding(String platform, String token) {
        for (User u : mUsers.values()) {
            String[] b = u.bindings.get(platform);
            if (b != null && b[0].equals(token)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The signed-in session; 1005 without a valid token.
     */
    private Session session(Request r) {
        Session s = r.token == null ? null : mSessions.get(r.token);
        if (s == null || s.revoked || s.expires <= now() || !mUsers.containsKey(s.uid)) {
            throw new ApiException(1005, "not signed in");
        }
        return s;
    }

    private User me(Request r) {
        return mUsers.get(session(r).uid);
    }

    private User viewer(Request r) {
        Session s = r.token == null ? null : mSessions.get(r.token);
        if (s == null || s.revoked || s.expires <= now()) {
            return null;
        }
        return mUsers.get(s.uid);
    }

    private User userParam(Request r) {
        User user = mUsers.get(r.integer("user_id", -1));
        if (user == null) {
            throw new ApiException(1008, "no such user");
        }
        return user;
    }

    private Post post(Request r, String id) {
        Post post = null;
        try {
            post = mPosts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            Matcher m = Pattern.compile("(\\d+)$").matcher(id);
            if (m.find()) {
                post = mPosts.get(Integer.parseInt(m.group(1)));
            }
        }
        User viewer = viewer(r);
        if (post == null || (!isShown(post) && (viewer == null || viewer.id != post.userId))) {
            throw new ApiException(2001, "no such post");
        }
        return post;
    }

    private static boolean isShown(Post post) {
        return post.isPublic && !post.withdrawn;
    }

    private static boolean visibleToOwner(Post post) {
        return !post.withdrawn;
    }

    private List<User> followers(int userId) {
        List<User> list = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u.follows.contains(userId)) {
                list.add(u);
            }
        }
        return list;
    }

    private List<Post> newestFirst() {
        List<Post> posts = new ArrayList<>(mPosts.values());
        posts.sort(Comparator.comparingLong((Post p) -> -p.createTime));
        return posts;
    }

    private static List<Post> mostLiked(Collection<Post> all) {
        List<Post> posts = new ArrayList<>(all);
        posts.sort(Comparator.comparingInt((Post p) -> -p.likes.size()).thenComparingLong(p -> -p.createTime));
        return posts;
    }

    private static int indexAfter(List<Post> posts, String postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (String.valueOf(posts.get(i).id).equals(postId)) {
                return i + 1;
            }
        }
        return posts.size();
    }

    private Map<String, Object> cursorPage(Request r, List<Post> posts) {
        int size = Math.max(1, r.integer("page_size", 10));
        int start = r.has("post_id") ? indexAfter(posts, r.str("post_id")) : 0;
        List<Post> pagePosts = posts.subList(Math.min(start, posts.size()), Math.min(start + size, posts.size()));
        Map<String, Object> result = map("posts", postsJson(pagePosts, viewer(r), r),
                "has_more", start + pagePosts.size() < posts.size());
        result.put("post_id", pagePosts.isEmpty() ? null : String.valueOf(pagePosts.get(pagePosts.size() - 1).id));
        return result;
    }

    private Map<String, Object> page(Request r, String key, List<?> all) {
        int number = Math.max(1, r.integer("page_number", 1));
        int size = Math.max(1, r.integer("page_size", 20));
        int from = Math.min((number - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        return map(key, new ArrayList<>(all.subList(from, to)), "total", all.size(), "page_number", number, "page_size", size);
    }

    private List<Map<String, Object>> allTags() {
        Map<String, int[]> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, Post> newest = new HashMap<>();
        for (Post post : newestFirst()) {
            if (!isShown(post)) {
                continue;
            }
            for (String tag : post.tags) {
                counts.computeIfAbsent(tag, k -> new int[1])[0]++;
                newest.putIfAbsent(tag.toLowerCase(Locale.ROOT), post);
            }
        }
        for (String tag : mTagEntries.keySet()) {
            counts.computeIfAbsent(tag, k -> new int[1]);
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            int entries = 0;
            for (Map.Entry<String, Integer> te : mTagEntries.entrySet()) {
                if (te.getKey().equalsIgnoreCase(e.getKey())) {
                    entries += te.getValue();
                }
            }
            Post cover = newest.get(e.getKey().toLowerCase(Locale.ROOT));
            tags.add(map("name", e.getKey(), "post_count", e.getValue()[0], "entry_count", entries,
                    "cover", cover == null || cover.coverKey == null ? null : storageUrl(cover.coverKey)));
        }
        return tags;
    }

    private Map<String, Object> storageJson() {
        return map("region", mStorageRegion, "bucket", mStorageBucket, "appKey", "AK" + randomHex(8),
                "secretKey", randomHex(16), "securityToken", randomHex(16));
    }

    private String storageUrl(String key) {
        return "https://" + mStorageBucket + "." + mStorageRegion + ".aliyuncs.com/" + key;
    }

    private Map<String, Object> userJson(User user, User viewer) {
        int liked = 0;
        int posts = 0;
        for (Post post : mPosts.values()) {
            if (post.userId == user.id && isShown(post)) {
                liked += post.likes.size();
                posts++;
            }
        }
        Map<String, Object> json = map("id", user.id, "nickname", user.nickname, "avatar", user.avatar,
                "description", user.description, "gender", user.gender, "liked_count", liked,
                "follows_count", user.follows.size(), "follower_count", followers(user.id).size(),
                "post_count", posts, "followed", viewer != null && viewer.follows.contains(user.id));
        if (viewer == user) {
            json.put("email", user.email);
        }
        return json;
    }

    private List<Object> usersJson(List<User> users, User viewer) {
        List<Object> list = new ArrayList<>();
        for (User u : users) {
            list.add(userJson(u, viewer));
        }
        return list;
    }

    private Map<String, Object> postJson(Post post, User viewer, Request r) {
        int comments = 0;
        for (Comment c : mComments.values()) {
            if (c.postId == post.id) {
                comments++;
            }
        }
        Map<String, Object> file = new LinkedHashMap<>(post.file);
        file.put("url", storageUrl(String.valueOf(post.file.get("key"))));
        Map<String, Object> json = map("id", String.valueOf(post.id), "user_id", post.userId,
                "user", userJson(mUsers.get(post.userId), viewer), "title", post.title, "description", post.description,
                "tags", new ArrayList<>(post.tags), "public", post.isPublic, "file", file,
                "cover", post.coverKey == null ? null : map("key", post.coverKey, "url", storageUrl(post.coverKey)),
                "model", post.model, "like_count", post.likes.size(), "comment_count", comments,
                "visit_count", post.visits, "peek_count", post.peeks, "click_count", post.clicks,
                "share_count", post.shares, "liked", viewer != null && post.likes.contains(viewer.id),
                "create_time", post.createTime);
        json.put("share_url", "http://" + r.host + "/share/post/" + post.id);
        return json;
    }

    private List<Object> postsJson(List<Post> posts, User viewer, Request r) {
        List<Object> list = new ArrayList<>();
        for (Post post : posts) {
            list.add(postJson(post, viewer, r));
        }
        return list;
    }

    private Map<String, Object> commentJson(Comment c, User viewer) {
        return map("id", c.id, "post_id", String.valueOf(c.postId), "user", userJson(mUsers.get(c.userId), viewer),
                "content", c.content, "parent_id", c.parentId, "create_time", c.createTime);
    }

    private List<Object> noticesJson(List<Notice> notices, User viewer) {
        List<Object> list = new ArrayList<>();
        for (Notice n : notices) {
            list.add(map("id", n.id, "type", n.type, "from_user", userJson(mUsers.get(n.fromUid), viewer),
                    "post_id", n.postId == 0 ? null : String.valueOf(n.postId), "content", n.content,
                    "create_time", n.createTime, "read", n.read));
        }
        return list;
    }
}
