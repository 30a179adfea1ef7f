/*
 * Runs the share paths end to end against the server TestServer starts and an ObjectStorageServer,
 * whose endpoint is written into preferences before any upload. Works reach ShareEditActivity
 * either through the gallery (splash, main activity, long-press, share popup) or directly through
 * the file manager's work cache and the share manager's target. Target apps are made present by
 * registering package entries with the shadow package manager. Each activity controller built is
 * recorded, so tearDown can destroy it before stopping both servers and clearing the login user,
 * the share target and the export manager instance.
 */
package com.melsatra.insta360moment.ui.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirUploadProgressEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.AirUploadManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.ui.community.PostDialog;
import com.melsatra.insta360moment.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.main.SplashActivity;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.share.single.ShareExportController;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.stuboss.ObjectStorageServer;
import com.melsatra.stubserver.StubServer;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share jobs from the program's joins: the gallery's Share with a chosen target, the share
 * screen the callers open after the target's login, and the community post flow. Each test ends
 * in what the target received: the intent its app gets, the saved file, or the object and post on
 * the replacements.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShareJobsTest {

    /**
     * One file name shared by the panorama tests; each writes a 2:1 JPEG under it in
     * galleryOriginal.
     */
    private static final String PANO = "IMG_20261216_101010_00_001.jpg";

    /**
     * Every controller built is kept here so tearDown can end its activity.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private Application mApp;
    private StubServer mServer;
    private ObjectStorageServer mOss;

    @Before
    public void setUp() throws Exception {
        // grantStorage returns the application, used here for intents and the package manager.
        mApp = grantStorage();
        // Clearing the export manager's instance before and after each test keeps one built by an
        // earlier test from carrying over.
        ReflectionHelpers.setStaticField(com.melsatra.insta360moment.model.manager.AirExportManager.class, "mInstance", null);
        mServer = TestServer.start();
        mOss = ObjectStorageServer.start(0);
        // Stored before any upload, so uploads go to this test's object store.
        SharedPreferenceUtils.setString(AirUploadManager.PREF_OSS_ENDPOINT, mOss.getEndpoint());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            try {
                // An activity that already finished can throw on these steps; that is ignored so
                // the remaining controllers and servers are still torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        TestServer.stop(mServer);
        mOss.stop();
        if (LoginUser.getInstance() != null) {
            // The signed-in user is a static instance, cleared by reflection so the next test
            // starts signed out.
            ReflectionHelpers.setStaticField(LoginUser.class, "instance", null);
        }
        AirShareManager.getInstance().setShareTarget(null);
        ReflectionHelpers.setStaticField(com.melsatra.insta360moment.model.manager.AirExportManager.class, "mInstance", null);
        reset();
    }

    // ---- helpers ----

    private static ShareTarget target(String name) {
        // Exact name match over the share manager's targets; a missing name fails the test at
        // once.
        for (ShareTarget t : AirShareManager.getInstance().getShareTargets()) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no target " + name);
    }

    /**
     * Signatures are optional; with none the entry carries an empty array, and one test passes the
     * signature read from the SDK's own constant.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private static AirWork work(File file) {
        AirWork work = new AirWork();
        work.setLocalWork(new LocalWork(file.getAbsolutePath()));
        return work;
    }

    /** A panorama video whose extra data says it lasts the given seconds. */
    private static File panoVideo(String name, int seconds) throws Exception {
        // 128 by 64 keeps the 2:1 panorama shape; total_time in the extra data sets the length the
        // share limits see.
        File file = com.melsatra.extradata.MediaFiles.mp4(storage("galleryOriginal"), name, 128, 64);
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().total_time(seconds).frame_rate(30).build()), null, null, 3);
        return file;
    }

    /** Opens the share screen as the callers do once the target's login answered 0. */
    private ShareEditActivity openShareScreen(AirWork work, ShareTarget target) {
        // The screen reads the work and the target on create, so both must be set before the
        // build.
        AirFileManager.getInstance().setAirWorkCache(work);
        AirShareManager.getInstance().setShareTarget(target);
        return build(new Intent(mApp, ShareEditActivity.class));
    }

    private ShareEditActivity build(Intent intent) {
        // setup runs create, start and resume; the controller is kept so tearDown ends the
        // activity.
        ActivityController<ShareEditActivity> c = Robolectric.buildActivity(ShareEditActivity.class, intent).setup();
        mControllers.add(c);
        return c.get();
    }

    /** Presses Share and waits until the screen returns its result; gives the toast text. */
    private static String share(ShareEditActivity screen, String title) throws Exception {
        ((EditText) screen.findViewById(R.id.share_edit_title_input)).setText(title);
        // The share runs past the click, so the result is read only after the screen finishes.
        screen.findViewById(R.id.share_edit_share).performClick();
        waitFor("share result", screen::isFinishing);
        assertEquals(ShareEditActivity.RESULT_SHARE_DONE, shadowOf(screen).getResultCode());
        // The screen passes its toast text back in the result intent; callers compare it with the
        // expected string.
        return shadowOf(screen).getResultIntent().getStringExtra(ShareEditActivity.EXTRA_SHARE_RESULT_TOAST);
    }

    private MainActivity startMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        mControllers.add(splash);
        // Lets the splash's file scan finish before time is advanced.
        idleFileThread();
        // Runs main-looper tasks due within 3100 ms, after which the splash's next activity is
        // recorded and read below.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        mControllers.add(main);
        // Drains the scan the main activity starts, so the gallery list has the written work.
        idleFileThread();
        return main.get();
    }

    /** Gallery: long-press the first work, Share, and pick the target in the popup. */
    private static void shareFirstWorkFromGallery(MainActivity main, String targetName) {
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.gallery_recycler_view);
        View decor = main.getWindow().getDecorView();
        // The decor is measured and laid out at 1080 by 1920 so the RecyclerView binds position 0;
        // without layout the holder lookup returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // The long-press enters selection mode, which brings up the share button pressed next.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        main.findViewById(R.id.gallery_select_bottom_share_btn).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Popup entries are tagged with target names, so the tag picks the entry.
        View entry = popup.getContentView().findViewWithTag(targetName);
        assertNotNull("popup offers " + targetName, entry);
        entry.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        // Needs a signed-in LoginUser, whose token is sent in X-User-Token.
        c.setRequestProperty("X-User-Token", LoginUser.getInstance().getUserToken());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- each target gets the work ----

    @Test
    public void galleryShareOfAPanoramaToTheAlbumExportsItIntoDcimAndTellsTheScanner() throws Exception {
        writePanoJpeg(storage("galleryOriginal"), PANO);
        MainActivity main = startMain();
        shareFirstWorkFromGallery(main, "local");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), next.getComponent().getClassName());
        ShareEditActivity screen = build(next);
        String toast = share(screen, "");
        // Handing the screen's result back to the main activity lets the gallery show the toast
        // checked at the end.
        shadowOf(main).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Only one file is expected in DCIM/Camera, the exported share.
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, enough to check the 2:1 ratio.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        assertEquals("a 360 share keeps the 2:1 panorama", 2 * o.outHeight, o.outWidth);
        // The export must be passed to the media scanner so the album lists it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(main.getString(R.string.share_result_saved, saved[0].getAbsolutePath()), toast);
        assertEquals("the gallery shows the share's result", toast, latestToast());
    }

    @Test
    public void weiboSignInFromTheGalleryGoesOnToTheShareScreen() throws Exception {
        writePanoJpeg(storage("galleryOriginal"), PANO);
        // Registering the package makes the sign-in path start that app; the refused-login test
        // below leaves it out.
        install("com.sina.weibo");
        MainActivity main = startMain();
        shareFirstWorkFromGallery(main, "weibo");

        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sina.weibo", signIn.getComponent().getPackageName());
        // Answers the sign-in as the app would, with an access token and an expiry in seconds.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(Oauth2AccessToken.KEY_ACCESS_TOKEN, "weibo-token").putExtra(Oauth2AccessToken.KEY_EXPIRES_IN, "3600"));
        ShadowLooper.idleMainLooper();
        // The token is kept by the SDK's keeper, and the share screen starts next.
        assertEquals("weibo-token", AccessTokenKeeper.readAccessToken(mApp).getToken());
        assertEquals(ShareEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flatWorksGoToTheirAppsAsFiles() throws Exception {
        File processed = storage("galleryProcessed");
        File photo = com.melsatra.extradata.MediaFiles.jpeg(processed, "IMG_20261216_120000.jpg", 80, 60);
        File video = com.melsatra.extradata.MediaFiles.mp4(processed, "VID_20261216_120000.mp4", 64, 48);
        // Columns: target name, the package the send intent must name, and the MIME type; image
        // rows share the photo, the video row shares the video.
        String[][] cases = {
                {"snapchat", "com.snapchat.android", "image/jpeg"},
                {"weibo", "com.sina.weibo", "image/jpeg"},
                {"wechat", "com.tencent.mm", "image/jpeg"},
                {"twitter", "com.twitter.android", "video/mp4"},
        };
        for (String[] c : cases) {
            install(c[1]);
            ShareEditActivity screen = openShareScreen(work(c[2].startsWith("image") ? photo : video), target(c[0]));
            // The type selector is hidden for flat works.
            assertEquals(View.GONE, screen.findViewById(R.id.share_edit_type).getVisibility());
            String toast = share(screen, "");

            Intent sent = shadowOf(screen).getNextStartedActivity();
            // The case's target name is the assertion message, so a failure names the row that
            // broke.
            assertEquals(c[0], Intent.ACTION_SEND, sent.getAction());
            assertEquals(c[0], c[1], sent.getPackage());
            assertEquals(c[0], c[2], sent.getType());
            assertNotNull(c[0], sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
            // The success toast is built from the target's own title resource.
            assertEquals(screen.getString(R.string.share_result_success, screen.getString(target(c[0]).getTitleRes())), toast);
        }
    }

    @Test
    public void panoramaVideoToVeerIsExportedIntoTheCacheAndHandedToVeer() throws Exception {
        install("com.velotech.veer");
        // Two seconds, well under the target's limit, unlike the 31-minute video below.
        File video = panoVideo("VID_20261216_130000_00_003.mp4", 2);
        ShareEditActivity screen = openShareScreen(work(video), target("veer"));
        String toast = share(screen, "");

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.velotech.veer", sent.getPackage());
        assertEquals("Mono", sent.getStringExtra("veer_stereo_type"));
        String path = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath();
        // A VeeR share within its limits goes to the export cache, not into the album.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Insta360Moment/export/video/"));
        assertTrue(new File(path).length() > 0);
        assertEquals(screen.getString(R.string.share_result_success, "VeeR"), toast);

        // With the other stitching mode, or after an edit saved into the file, the cached export is not reused.
        SharedPreferenceUtils.setBoolean("setting_use_seamless", false);
        ShareEditActivity again = openShareScreen(work(video), target("veer"));
        share(again, "");
        String unstitched = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath();
        assertNotEquals(path, unstitched);
        // Moving the modified time a minute forward counts as an edit saved into the file, so the
        // export is made again.
        video.setLastModified(video.lastModified() + 60000);
        ShareEditActivity edited = openShareScreen(work(video), target("veer"));
        share(edited, "");
        assertNotEquals(unstitched, shadowOf(edited).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath());
    }

    @Test
    public void panoramaToWechatIsPostedAndSentAsALinkThroughTheSdk() throws Exception {
        TestServer.signIn(mServer, "wx@example.com", "secret1");
        // The signature the SDK checks is read from its own constant by reflection, so the
        // registered package passes that check.
        String signature = ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        install("com.tencent.mm", new Signature(signature));
        File pano = writePanoJpeg(storage("galleryOriginal"), PANO);
        ShareEditActivity screen = openShareScreen(work(pano), target("wechat"));
        // The controller holds the share params, whose items give the exported file's path.
        ShareExportController controller = ReflectionHelpers.getField(screen, "mController");
        String toast = share(screen, "Sunset");

        // The exported work is on the object storage under the key the server gave; the post lists it.
        byte[] exported = Files.readAllBytes(new File(ShareUtils.getShareItem(ShareItemSingleOriginal.class,
                controller.getShareParams().mShareItems).mTargetPath).toPath());
        // The key is recomputed as works/ plus the MD5 of the exported bytes, and the stored
        // object must match those bytes.
        assertArrayEquals(exported, mOss.getObject("works/" + com.melsatra.insta360moment.util.MD5Util.getMD5String(exported)));
        String mine = get("share/v1/listMyShare");
        assertTrue(mine, mine.contains("Sunset"));
        // WeChat gets one SendMessageToWX request with the post's page.
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").startsWith(ShareTarget.POST_PAGE_URL));
        assertEquals("Sunset", sent.getStringExtra("_wxobject_title"));
        assertEquals(screen.getString(R.string.share_result_success, "WeChat"), toast);
    }

    @Test
    public void panoramaVideoToWeiboIsPostedAndSentAsALinkToTheWeiboApp() throws Exception {
        TestServer.signIn(mServer, "wb@example.com", "secret1");
        install("com.sina.weibo");
        File video = panoVideo("VID_20261216_150000_00_005.mp4", 2);
        AirFileManager.getInstance().setAirWorkCache(work(video));
        AirShareManager.getInstance().setShareTarget(target("weibo"));
        // Built by hand so the controller is at hand for the newIntent reply later.
        ActivityController<ShareEditActivity> c = Robolectric.buildActivity(ShareEditActivity.class,
                new Intent(mApp, ShareEditActivity.class)).setup();
        mControllers.add(c);
        ShareEditActivity screen = c.get();
        ((EditText) screen.findViewById(R.id.share_edit_title_input)).setText("Waves");
        screen.findViewById(R.id.share_edit_share).performClick();

        // Weibo takes no panorama video as a file: the post's page goes to the Weibo app.
        Intent[] sent = new Intent[1];
        // A lambda can't assign a local, so the one-element array carries the polled intent out of
        // the wait.
        waitFor("weibo share", () -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("com.sina.weibo", sent[0].getPackage());
        assertEquals("Waves", sent[0].getStringExtra("_weibo_message_text"));
        assertTrue(sent[0].getStringExtra("_weibo_message_media_url").startsWith(ShareTarget.POST_PAGE_URL));
        // The Weibo app answers "shared" with a new intent to the share screen.
        c.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        waitFor("share result", screen::isFinishing);
        assertEquals(screen.getString(R.string.share_result_success, "Weibo"),
                shadowOf(screen).getResultIntent().getStringExtra(ShareEditActivity.EXTRA_SHARE_RESULT_TOAST));
    }

    // ---- what the items compute, and the limits ----

    @Test
    public void videoOverTheTargetsLimitIsRefused() throws Exception {
        install("com.velotech.veer");
        // 31 × 60 = 1860 seconds puts the video over the target's limit.
        File video = panoVideo("VID_20261216_140000_00_004.mp4", 31 * 60);
        ShareEditActivity screen = openShareScreen(work(video), target("veer"));
        String toast = share(screen, "");

        assertEquals(screen.getString(R.string.share_result_over_limit, "VeeR"), toast);
        assertNull("VeeR gets nothing", shadowOf(screen).getNextStartedActivity());
        // Nothing was exported or scanned for the refused video.
        assertEquals(0, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    // ---- the community post ----

    @Test
    public void communityPostUploadsTheWorkAndCoverAndCreatesThePost() throws Exception {
        TestServer.signIn(mServer, "poster@example.com", "secret1");
        writePanoJpeg(storage("galleryOriginal"), PANO);
        MainActivity main = startMain();
        ProgressListener listener = new ProgressListener();
        // Registered before the share starts so every progress event of the upload is caught.
        EventBus.getDefault().register(listener);

        // PostDialog: "all works" opens the share list; tapping the work signs in to the community.
        PostDialog dialog = new PostDialog();
        dialog.show(main.getFragmentManager(), "post");
        ShadowLooper.idleMainLooper();
        dialog.getView().findViewById(R.id.post_dialog_group1).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<GalleryShareActivity> list = Robolectric.buildActivity(GalleryShareActivity.class, listIntent).setup();
        mControllers.add(list);
        // Calls the list's click handler directly with the first ALL work, skipping layout of the
        // share list.
        list.get().onClickGalleryItem(0, AirFileManager.getInstance().getAirWorkList("ALL").get(0));
        ShadowLooper.idleMainLooper();
        ShareEditActivity screen = build(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.share_edit_tags_input)).setText("#sky sea");
        ShareExportController controller = ReflectionHelpers.getField(screen, "mController");
        String toast = share(screen, "Over the sea");
        EventBus.getDefault().unregister(listener);

        assertEquals(main.getString(R.string.share_result_posted), toast);
        // The community gets the little-star cover: 512 x 512, type 101, fov 135 at distance 750.
        ShareItem star = ShareUtils.getShareItem(ShareItemSingleThumbnailLittleStar.class, controller.getShareParams().mShareItems);
        assertEquals(101, star.mType);
        assertEquals(135, star.mFov, 0);
        assertEquals(750, star.mDistance, 0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the cover's size, which must be 512 square.
        BitmapFactory.decodeFile(star.mTargetPath, o);
        assertEquals(512, o.outWidth);
        assertEquals(512, o.outHeight);
        // The work and the cover are on the object storage; the post carries title and tags.
        ShareItem original = ShareUtils.getShareItem(ShareItemSingleOriginal.class, controller.getShareParams().mShareItems);
        // Exactly two objects, the work and the cover, reach the store.
        assertEquals(2, mOss.getKeys().size());
        assertTrue(mOss.getKeys().contains("works/" + com.melsatra.insta360moment.util.MD5Util.getMD5String(Files.readAllBytes(new File(original.mTargetPath).toPath()))));
        // Upload progress reached 100 during the share.
        assertTrue(listener.mProgress.contains(100));
        String mine = get("share/v1/listMyShare");
        assertTrue(mine, mine.contains("Over the sea") && mine.contains("sky") && mine.contains("sea"));
    }

    @Test
    public void uploadInBlocksReportsProgressOfTheWholeFile() throws Exception {
        // 5 × 1048576 + 1000 = 5,243,880 bytes of seeded random data, the same bytes on every run.
        byte[] data = new byte[5 * 1024 * 1024 + 1000];
        new java.util.Random(3).nextBytes(data);
        File file = new File(mApp.getCacheDir(), "big.bin");
        Files.write(file.toPath(), data);
        ProgressListener listener = new ProgressListener();
        EventBus.getDefault().register(listener);
        com.melsatra.insta360moment.model.manager.UploadParams params = new com.melsatra.insta360moment.model.manager.UploadParams();
        params.mFilePath = file.getPath();
        params.mUploadUrl = "works/big";
        params.mEstimatedSize = data.length;
        params.mAppKey = "AK";
        params.mSecretKey = "SK";
        params.mBucket = "community";
        params.mRegion = "oss-local";
        // The program's loop: append a block, then the next one from the position the server gives.
        AirUploadManager.getInstance().appendUpload(77, params);
        waitFor("first block", () -> listener.mAppends.size() == 1);
        // The last progress after the first block is a share of the whole file, so it stays under
        // 100.
        int afterFirst = listener.mProgress.get(listener.mProgress.size() - 1);
        params.mNextPosition = listener.mAppends.get(0).getNextPosition();
        AirUploadManager.getInstance().appendUpload(77, params);
        waitFor("second block", () -> listener.mAppends.size() == 2);
        EventBus.getDefault().unregister(listener);

        assertArrayEquals(data, mOss.getObject("works/big"));
        assertEquals(79, afterFirst);
        // After the second block the next position equals the full length, 5,243,880.
        assertEquals(data.length, listener.mAppends.get(1).getNextPosition());
        assertEquals(100, (int) listener.mProgress.get(listener.mProgress.size() - 1));
    }

    // ---- error paths ----

    @Test
    public void weiboLoginRefusedShowsTheLoginTip() throws Exception {
        writePanoJpeg(storage("galleryOriginal"), PANO);
        MainActivity main = startMain();
        shareFirstWorkFromGallery(main, "weibo");

        // Without the package registered, the login fails and no share screen starts.
        assertNull("no share screen", shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.login_tip, "weibo"), latestToast());
    }

    @Test
    public void uploadFailureEndsTheShareWithoutAPost() throws Exception {
        TestServer.signIn(mServer, "down@example.com", "secret1");
        // Stopping the object store before the share makes the upload fail.
        mOss.stop();
        File pano = writePanoJpeg(storage("galleryOriginal"), PANO);
        ShareEditActivity screen = openShareScreen(work(pano), AirShareManager.getInstance().getCommunityShareTarget());
        String toast = share(screen, "Lost");

        assertEquals(screen.getString(R.string.share_result_upload_failed), toast);
        // No post titled Lost is listed for the user.
        assertTrue(get("share/v1/listMyShare").indexOf("Lost") < 0);
    }

    /**
     * Collects upload progress and append results through EventBus. Both lists are copy-on-write
     * because events may be delivered on an upload thread while the test thread reads them.
     */
    public static class ProgressListener {
        final List<Integer> mProgress = new java.util.concurrent.CopyOnWriteArrayList<>();

        final List<com.melsatra.insta360moment.event.AirUploadAppendResultEvent> mAppends = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onProgress(AirUploadProgressEvent event) {
            mProgress.add(event.getProgress());
        }

        @Subscribe
        public void onAppend(com.melsatra.insta360moment.event.AirUploadAppendResultEvent event) {
            mAppends.add(event);
        }
    }
}
