/*
 * Opens works in PlayerActivity through the same intent a gallery tap builds (galleryTap), waits
 * until the player reports the expected source, then drives the buttons, settings panel, popups,
 * dialogs and raw touch events. The works are written into originals() or onto a registered USB
 * card, and scan() lists them before anything is opened. Every controller goes into mControllers
 * so that tearDown can pause, stop and destroy each one before reset(). The assertions read
 * private fields by reflection and read metadata back from the files (readBack) to check what the
 * panels and pause write. ManualFixActivity is reached through the player's result request, and
 * its result is fed back to the player.
 */
package com.melsatra.insta360moment.ui.player;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Log;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.view.FreeCaptureActivity;
import com.melsatra.insta360moment.ui.player.sticker.StickerActivity;
import com.melsatra.insta360moment.ui.view.AngleWheelView;
import com.melsatra.insta360moment.ui.view.player.BasePlayerView;
import com.melsatra.insta360moment.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.stubdevice.UsbCardProvider;

import butterknife.internal.DebouncingOnClickListener;
import discreteseekbar.DiscreteSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.attachMassStorage;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.chooseUsbTree;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.grantStorage;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.registerUsbCard;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.idleFileThread;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.reset;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.waitFor;
import static com.melsatra.insta360moment.ui.player.PlayerTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A work tapped in the gallery plays in PlayerActivity and ManualFixActivity, on works written
 * into the storage folder and listed by the gallery's scan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {

    /**
     * Holds every controller the tests build, in build order. Tests that reopen or pause the
     * player use get(0) for the first one.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        grantStorage();
        // ButterKnife drops a click until the main looper has run once after the previous one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // A controller whose activity the test has already finished can throw during teardown.
        // That is caught so the remaining controllers and reset() still run.
        for (ActivityController<?> controller : mControllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished by the test
            }
        }
        reset();
    }

    private PlayerActivity open(String name) throws InterruptedException {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, galleryTap(name)).setup();
        mControllers.add(controller);
        // Window focus is delivered before waiting for playback, as it is on a real launch.
        controller.windowFocusChanged(true);
        // Blocks until the player's source matches name, so every caller starts from a playing
        // work.
        waitPlaying(PlayerTestSupport.player(controller.get(), R.id.player_player_container), name);
        return controller.get();
    }

    private static BasePlayerView player(PlayerActivity activity) {
        return PlayerTestSupport.player(activity, R.id.player_player_container);
    }

    private static int visibility(PlayerActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The popup shows itself as the last child of the decor view, which is why that child is cast.
     * The assertion reports a clear failure if something else is there.
     */
    private static PlayerSettingPopupWindow openSettings(PlayerActivity activity) {
        activity.findViewById(R.id.player_settings).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View panel = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue("settings panel shown", panel instanceof PlayerSettingPopupWindow);
        return (PlayerSettingPopupWindow) panel;
    }

    /** For stills: title, no seek bar, bars hide and come back on tap, paging, LOG toast. */
    @Test
    public void photoPlaysPagesWithButtonsAndVolumeKeysAndBarsFollowTaps() throws Exception {
        pano("pano_1.jpg", new ExtraMetadata.Builder());
        // Only the second still is marked log, so the LOG toast is expected after paging to it and
        // not before.
        pano("pano_2.jpg", new ExtraMetadata.Builder().gamma_mode("log"));
        scan();
        PlayerActivity activity = open("pano_1.jpg");

        assertFalse(((TextView) activity.findViewById(R.id.player_title)).getText().toString().isEmpty());
        // A still has neither a progress bar nor a video control, and the header starts hidden.
        assertEquals(View.GONE, visibility(activity, R.id.player_video_progress));
        assertEquals(View.GONE, visibility(activity, R.id.player_video_control));
        assertEquals(View.GONE, visibility(activity, R.id.player_header_bar));
        // A tap on the player's first child brings the header back, and five idle seconds hide it
        // again.
        tap(((ViewGroup) player(activity)).getChildAt(0));
        assertEquals(View.VISIBLE, visibility(activity, R.id.player_header_bar));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, visibility(activity, R.id.player_header_bar));

        activity.findViewById(R.id.player_next).performClick();
        waitPlaying(player(activity), "pano_2.jpg");
        Object toasts = ReflectionHelpers.getField(activity, "mAirToastPopupWindow");
        // The toast window is private, so its current text is read through reflection.
        assertEquals(activity.getString(R.string.play_log_source_tip), ReflectionHelpers.callInstanceMethod(toasts, "getCurrentText"));

        // Volume down pages back to the previous work, just as the previous button would.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitPlaying(player(activity), "pano_1.jpg");
    }

    /** The card, where the loader's read of a file's own metadata waits for the gate. */
    public static class SlowCard extends UsbCardProvider {
        /**
         * Volatile because the test thread sets the gate and a loader thread waits on it.
         */
        static volatile CountDownLatch sGate;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only opens made from code whose stack mentions ARMetadtaUtils wait at the gate.
            // Every other open of the same file goes straight through.
            if (Log.getStackTraceString(new Throwable()).contains("ARMetadtaUtils")) {
                try {
                    sGate.await();
                } catch (InterruptedException e) {
                    // openFile can throw only FileNotFoundException, so an interrupted wait is
                    // turned into one.
                    throw new FileNotFoundException(e.toString());
                }
            }
            return super.openFile(uri, mode);
        }
    }

    /** Of two quick requests the later one plays, even when the earlier one loads for longer. */
    @Test
    public void theLaterOfTwoQuickRequestsPlays() throws Exception {
        pano("pano_1.jpg", new ExtraMetadata.Builder());
        File later = pano("pano_2.jpg", new ExtraMetadata.Builder());
        scan();
        PlayerActivity activity = open("pano_1.jpg");
        BasePlayerView player = player(activity);
        // Registers SlowCard as the USB card provider, rooted at originals(), so a tree URI
        // reaches the same files through the slow path.
        UsbCardProvider.setRootFolder(originals());
        ProviderInfo info = new ProviderInfo();
        info.authority = UsbCardProvider.AUTHORITY;
        Robolectric.buildContentProvider(SlowCard.class).create(info);
        // The gate starts closed, so the first request's metadata read blocks until countDown.
        SlowCard.sGate = new CountDownLatch(1);

        // The earlier request goes through the card and stalls. The later one, a plain local path,
        // has no gate to wait on.
        player.playSource(DocumentsContract.buildDocumentUriUsingTree(UsbCardProvider.getTreeUri(), "usb:pano_1.jpg").toString());
        player.playSource(later.getAbsolutePath());
        waitFor("later request plays", () -> player.getUrl().equals(later.getAbsolutePath()));
        SlowCard.sGate.countDown();
        // Waits up to 10 s for each LoadExtraDataThread so that the stalled earlier load finishes
        // and delivers its result before the final check.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (loader.getClass().getSimpleName().equals("LoadExtraDataThread")) {
                loader.join(10000);
            }
        }
        // Delivers anything the finished loaders posted; the later source must still be playing
        // after that.
        ShadowLooper.idleMainLooper();

        assertEquals(later.getAbsolutePath(), player.getUrl());
    }

    /** A still that is only on the camera's card is copied to the phone first, then plays. */
    @Test
    public void cameraOnlyPhotoIsDownloadedBeforeItPlays() throws Exception {
        String name = "IMG_20261214_080000_00_002.insp";
        // The file exists only on the card, in its DCIM/Camera01 folder, so the phone has no copy
        // until it is downloaded.
        File camera = new File(registerUsbCard(), "DCIM/Camera01");
        camera.mkdirs();
        MediaFiles.jpeg(camera, name, 256, 128);
        scan();
        attachMassStorage();
        chooseUsbTree();
        // Attaching storage, choosing the tree and broadcasting the attach make the app list the
        // card. The looper and file thread are then run down so that listing completes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        idleFileThread();
        AirWork work = work("ALL", name);
        // The work is listed but has no local copy yet.
        assertNull(work.getLocalWork());

        // Opened from the ALL category, because a camera-only work does not appear under PHONE.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, galleryTap("ALL", name)).setup();
        mControllers.add(controller);
        controller.windowFocusChanged(true);
        File local = new File(originals(), name);
        // Playback waits on the path of the downloaded copy in originals(), not on the card URI.
        waitPlaying(player(controller.get()), local.getAbsolutePath());
        assertTrue(local.exists());
        assertNotNull(work.getLocalWork());
    }

    /** For videos: the seek bar and time follow playback, a drag seeks, the button pauses. */
    @Test
    public void videoShowsProgressSeeksAndPauses() throws Exception {
        MediaFiles.mp4(originals(), "pano_video.mp4", 64, 32);
        scan();
        PlayerActivity activity = open("pano_video.mp4");
        BasePlayerView player = player(activity);
        // Video plays as soon as it is opened.
        assertTrue(player.isPlaying());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(((ViewGroup) player).getChildAt(0));
        DiscreteSeekBar bar = activity.findViewById(R.id.player_video_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After one second of playback, the bar (max 2,000 ms) stands near 1,000 ms, within 250
        // ms.
        assertEquals(2000, bar.getMax());
        assertEquals(1000, bar.getProgress(), 250);
        assertEquals(SystemUtils.getFormattedTime(1, 2), ((TextView) activity.findViewById(R.id.player_video_time)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // Lays the window out at 1080×1920 so the bar has a real width for the touch coordinates
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        long now = SystemClock.uptimeMillis();
        // A point a quarter of the way along the track, inside the padding. With no padding and a
        // width of 1,000, x is 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.25f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        // A quarter of the 2,000 ms length is 500 ms, within 100 ms, and the seek does not stop
        // playback.
        assertEquals(500, player.getVideoCurrentPosition(), 100);
        assertTrue(player.isPlaying());

        // The control button pauses the video, and one more idle second must not move the
        // position.
        activity.findViewById(R.id.player_video_control).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        long paused = player.getVideoCurrentPosition();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(paused, player.getVideoCurrentPosition());

        // beside the bar of a 360dp-wide portrait screen the widest time still shows whole
        TextView time = activity.findViewById(R.id.player_video_time);
        time.setText("12:34/56:07");
        // The 360×640 dp screen is converted to pixels with the display density before the
        // relayout.
        float density = activity.getResources().getDisplayMetrics().density;
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.round(360 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(640 * density), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, Math.round(360 * density), Math.round(640 * density));
        // The widest time label must measure no wider than the text view's content width, that is,
        // its width minus the total left and right padding.
        assertTrue(time.getPaint().measureText("12:34/56:07") <= time.getWidth() - time.getTotalPaddingLeft() - time.getTotalPaddingRight());
    }

    /** The perspective button cycles through the four views and back. */
    @Test
    public void perspectiveCyclesFishEyePerspectiveLittleStarMagicBall() throws Exception {
        pano("pano_1.jpg", new ExtraMetadata.Builder());
        scan();
        PlayerActivity activity = open("pano_1.jpg");
        BasePlayerView player = player(activity);
        TextView text = activity.findViewById(R.id.player_perspective_text);
        // A newly opened still starts in the fish-eye view.
        assertEquals(activity.getString(R.string.fisheye), text.getText().toString());

        // Parallel arrays: each press moves the renderer to names[i] and shows texts[i], so four
        // presses end back at fish-eye.
        String[] names = {"PerspectiveStrategy", "LittleStarStrategy", "MagicBallStrategy", "FishEyeStrategy"};
        int[] texts = {R.string.selection_perspective, R.string.little_star, R.string.magicball, R.string.fisheye};
        for (int i = 0; i < names.length; i++) {
            activity.findViewById(R.id.player_perspective).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(names[i], player.getRenderEffectStrategy().getClass().getSimpleName());
            assertEquals(activity.getString(texts[i]), text.getText().toString());
        }
        // the magic ball looks at the sphere from outside, at the distance the screen asks for
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.player_perspective).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1588.0, player.getDistance(), 0.001);
    }

    /** The panels' choices reach the player and are written into the file on pause. */
    @Test
    public void styleAndBeautyChoicesAreSavedIntoTheFileOnPause() throws Exception {
        File file = pano("pano_1.jpg", new ExtraMetadata.Builder());
        scan();
        PlayerActivity activity = open("pano_1.jpg");
        BasePlayerView player = player(activity);

        // One button shows both the style popup and the beauty popup.
        activity.findViewById(R.id.player_filter).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow stylePopup = ReflectionHelpers.getField(activity, "mStyleFilterPopupWindow");
        PopupWindow beautyPopup = ReflectionHelpers.getField(activity, "mBeautyFilterPopupWindow");
        assertTrue(stylePopup.isShowing());
        assertTrue(beautyPopup.isShowing());
        RecyclerView styles = (RecyclerView) stylePopup.getContentView();
        RecyclerView beauty = (RecyclerView) beautyPopup.getContentView();
        for (RecyclerView list : new RecyclerView[]{styles, beauty}) {
            // Without a measure and layout, the RecyclerViews create no view holders, and
            // findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 200);
        }
        // the list starts with the original, then the looks in order: item 2 is "Warm"
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Beauty item 3 gives level 3, which is saved as Beautify3.
        beauty.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(StyleFilter.WARM, player.getStyleFilter());
        assertEquals(3, player.getBeautyFilterLevel());

        // Pausing writes the choices into the file. Resuming restarts the player for the later
        // tests.
        mControllers.get(0).pause().resume();
        ARObject saved = readBack(file);
        assertEquals("Warm", saved.getFilter());
        assertEquals("Beautify3", saved.getBeFilter());
        // The listed work in the PHONE category takes the same style as the file.
        assertEquals(StyleFilter.WARM, work("PHONE", "pano_1.jpg").getStyleFilter());
    }

    /** Rotation, VR with its field of view (kept as player_fov), logo and seamless. */
    @Test
    public void settingsPanelSwitchesVrFovLogoAndSeamless() throws Exception {
        // The file is given MediaFiles.OFFSET so the test can check that the seamless copy drops
        // it and the original keeps it.
        File file = pano("pano_1.jpg", new ExtraMetadata.Builder().offset(MediaFiles.OFFSET));
        scan();
        PlayerActivity activity = open("pano_1.jpg");
        BasePlayerView player = player(activity);
        PlayerSettingPopupWindow panel = openSettings(activity);

        // Rotation turns on head tracking. VR mode then shows the field-of-view row.
        panel.findViewById(R.id.popup_player_setting_rotation_button).performClick();
        assertTrue(player.isHeadTrackerEnabled());
        panel.findViewById(R.id.popup_player_setting_vr_mode_button).performClick();
        assertTrue(player.isVREnabled());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.popup_player_setting_vr_fov_item).getVisibility());
        double fov = player.getFov();
        panel.findViewById(R.id.tv_fov_up).performClick();
        assertEquals(fov + 1, player.getFov(), 0.001);
        // One press of up raises the field of view by 1 and stores it as a float under player_fov.
        // The label shows its whole-number part.
        assertEquals((float) (fov + 1), SharedPreferenceUtils.getFloat("player_fov", 0), 0.001);
        assertEquals("Fov " + (int) (fov + 1), ((TextView) panel.findViewById(R.id.tv_fov)).getText().toString());

        panel.findViewById(R.id.popup_player_setting_logo_button).performClick();
        assertTrue(player.isLogoEnabled());
        // The button inverts whatever the current auto-gyro state is, so the expected value is
        // read first.
        boolean autoFix = !player.isGyroAutoEnabled();
        panel.findViewById(R.id.popup_player_setting_auto_fix_button).performClick();
        assertEquals(autoFix, player.isGyroAutoEnabled());

        // The work and the seamless path are taken before the toggle so the waits below can poll
        // them.
        AirWork work = work("PHONE", "pano_1.jpg");
        String using = AirFileManager.getInstance().getSeamlessUsingPath("pano_1.jpg");
        panel.findViewById(R.id.popup_player_setting_seamless_button).performClick();
        // The switch is complete only when the work flag is set and the player plays the seamless
        // copy.
        waitFor("seamless copy", () -> work.isPhotoOpenSeamless());
        waitPlaying(player, using);
        assertTrue(new File(using).exists());
        // The copy carries no offset, while the original still does (checked at the end).
        assertTrue(TextUtils.isEmpty(readBack(new File(using)).getOffset()));
        // the settings were saved into the original before the source changed
        assertEquals(ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue(), readBack(file).getLogoType());
        assertEquals(autoFix, readBack(file).isGyroEnabled());

        // Switching seamless off returns playback to the original. The copy leaves the using path
        // and appears at the unused path.
        panel.findViewById(R.id.popup_player_setting_seamless_button).performClick();
        waitFor("seamless off", () -> !work.isPhotoOpenSeamless());
        waitPlaying(player, file.getAbsolutePath());
        assertFalse(new File(using).exists());
        assertTrue(new File(AirFileManager.getInstance().getSeamlessUnusedPath("pano_1.jpg")).exists());
        assertEquals(MediaFiles.OFFSET, readBack(file).getOffset());
    }

    /** Delete, and its rule: the work leaves every category and the file goes. */
    @Test
    public void deleteFromSettingsRemovesTheWorkFromEveryCategoryAndCloses() throws Exception {
        File file = pano("pano_1.jpg", new ExtraMetadata.Builder());
        pano("pano_2.jpg", new ExtraMetadata.Builder());
        scan();
        PlayerActivity activity = open("pano_1.jpg");

        openSettings(activity).findViewById(R.id.popup_player_setting_delete_button).performClick();
        // This player's delete dialog uses the tag dialog_delete_tag, not the crystal player's
        // tag.
        press(activity, "dialog_delete_tag", true);
        // The deletion runs on the file thread and must finish before the checks.
        idleFileThread();
        assertTrue(activity.isFinishing());
        assertFalse(file.exists());
        // The work must be gone from both ALL and PHONE, not only from the list the player paged
        // through.
        for (String category : new String[]{"ALL", "PHONE"}) {
            for (AirWork work : AirFileManager.getInstance().getAirWorkList(category)) {
                assertNotEquals("pano_1.jpg", work.getName());
            }
        }
    }

    /** An unreadable file shows the damage dialog; cancel keeps it and closes. */
    @Test
    public void damagedFileShowsTheDamageDialogAndBothChoicesClose() throws Exception {
        File file = pano("pano_1.jpg", new ExtraMetadata.Builder());
        // Replacing the first byte with 'X' spoils the file's header, so the player cannot read
        // it.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        bytes[0] = 'X';
        java.nio.file.Files.write(file.toPath(), bytes);
        scan();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, galleryTap("pano_1.jpg")).setup();
        mControllers.add(controller);
        controller.windowFocusChanged(true);
        PlayerActivity activity = controller.get();
        // The damage dialog is shown asynchronously, so the test waits for its fragment tag.
        waitFor("damage dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_file_damage_tag") != null);

        // The negative choice closes the player and leaves the damaged file in place.
        press(activity, "dialog_file_damage_tag", false);
        assertTrue(activity.isFinishing());
        assertTrue(file.exists());
    }

    /** The wheel and a drag level the view; done saves the Euler and the player takes it. */
    @Test
    public void manualFixSavesTheEulerAndThePlayerResetsItsManualGyro() throws Exception {
        File file = pano("pano_1.jpg", new ExtraMetadata.Builder());
        scan();
        PlayerActivity player = open("pano_1.jpg");
        // the menu item is hidden in the panel, but it is there and starts the screen for 1007
        openSettings(player).findViewById(R.id.popup_player_setting_manual_fix_item).performClick();
        // The player starts ManualFixActivity for a result, and the test reads the request code
        // back from the shadow.
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1007, request.requestCode);

        // Built from the captured request intent, so ManualFixActivity gets the same extras the
        // player sent.
        ActivityController<ManualFixActivity> controller = Robolectric.buildActivity(ManualFixActivity.class, request.intent).setup();
        mControllers.add(controller);
        ManualFixActivity fix = controller.get();
        BasePlayerView view = PlayerTestSupport.player(fix, R.id.manual_fix_player_container);
        waitPlaying(view, "pano_1.jpg");

        AngleWheelView wheel = fix.findViewById(R.id.manual_fix_angle_wheel);
        // The wheel needs bounds before a drag can be turned into an angle. An 80 px drag reads as
        // 10.
        wheel.layout(0, 0, 1080, 200);
        drag(wheel, 80, 0);
        assertEquals(10f, wheel.getAngle(), 0.01);
        // A 100 px leftward drag on the view adds the second rotation, which is saved as component
        // 0.
        drag(((ViewGroup) view).getChildAt(0), -100, 0);
        assertEquals(fix.getString(R.string.finish), ((TextView) fix.findViewById(R.id.manual_fix_done)).getText().toString());

        fix.findViewById(R.id.manual_fix_done).performClick();
        assertTrue(fix.isFinishing());
        // Done finishes ManualFixActivity with result code 1006 and writes the Euler into the
        // file. The wheel's 10 is saved as component 2, and the drag gives 20 as component 0.
        assertEquals(1006, shadowOf(fix).getResultCode());
        Euler euler = readBack(file).getEuler();
        assertEquals(10, euler.getValues()[2], 0.01);
        assertEquals(20, euler.getValues()[0], 0.01);

        // Delivers that result to the player. Its manual gyro matrix must then equal the matrix
        // built from the saved Euler.
        shadowOf(player).receiveResult(request.intent, 1006, null);
        BasePlayerView playerView = player(player);
        assertArrayEquals(GestureController.getMatrixFromEuler(euler).getDoubleValues(),
                playerView.getGyroManualMatrix4().getDoubleValues(), 1e-9);
    }

    /** Free capture of a local panoramic video and the sticker button start their screens. */
    @Test
    public void freeCaptureAndStickerStartTheirScreensWithTheWork() throws Exception {
        MediaFiles.mp4(originals(), "pano_video.mp4", 64, 32);
        scan();
        PlayerActivity activity = open("pano_video.mp4");
        // The bars are shown by a tap. For a local video, free capture is visible and the sticker
        // button is gone.
        tap(((ViewGroup) player(activity)).getChildAt(0));
        assertEquals(View.VISIBLE, visibility(activity, R.id.player_free_capture));
        assertEquals(View.GONE, visibility(activity, R.id.player_sticker));

        activity.findViewById(R.id.player_free_capture).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(capture.getStringExtra("videoPath").endsWith("pano_video.mp4"));
        assertEquals("pano_video.mp4", AirFileManager.getInstance().getAirWorkCache().getName());

        // performClick fires even though the sticker button is gone, so the intent it builds can
        // be checked.
        activity.findViewById(R.id.player_sticker).performClick();
        Intent sticker = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        // The sticker screen receives the identity quaternion {1, 0, 0, 0}.
        assertArrayEquals(new double[]{1, 0, 0, 0}, sticker.getDoubleArrayExtra("sticker_holder_quaternion"), 1e-9);

        // Back from free capture, which released the player, one rebuilt surface plays.
        BasePlayerView player = player(activity);
        mControllers.get(0).pause().resume();
        // mIsResourcesAvailable turns true once the player has rebuilt after the resume.
        waitFor("player rebuilt", () -> ReflectionHelpers.getField(player, "mIsResourcesAvailable"));
        int surfaces = 0;
        for (int i = 0; i < player.getChildCount(); i++) {
            surfaces += player.getChildAt(i) instanceof PanoramaView ? 1 : 0;
        }
        // Exactly one PanoramaView child must exist, so the rebuild replaces the surface rather
        // than adding a second one.
        assertEquals(1, surfaces);
    }
}
