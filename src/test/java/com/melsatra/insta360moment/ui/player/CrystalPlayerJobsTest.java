/*
 * Opens VRV files in CrystalPlayerActivity under Robolectric the way the gallery does: the files
 * are written into the originals folder, launch() runs from a bare Activity, and the player is
 * built from the intent that call started. Each test stores its controller in mController so that
 * tearDown can pause, stop and destroy it before reset(). Robolectric runs no GL thread, so
 * frame() takes the view's renderer by reflection, calls onDrawFrame by hand, and then idles the
 * main looper so the UI updates that the frame posts are applied. The tests cover paging, VR and
 * field-of-view settings, deletion, seeking, play and pause, and the zero-length and
 * int-overflowing lengths.
 */
package com.melsatra.insta360moment.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.player.crystalview.CrystalPlayerActivity;
import com.melsatra.insta360moment.ui.view.crystalplayer.CrystalPlayerView;
import com.melsatra.insta360moment.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.grantStorage;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.idleFileThread;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.reset;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.writeBytes;
import static com.melsatra.insta360moment.ui.player.PlayerTestSupport.originals;
import static com.melsatra.insta360moment.ui.player.PlayerTestSupport.press;
import static com.melsatra.insta360moment.ui.player.PlayerTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VRV from the gallery plays in the crystal player over VREngine, whose natives
 * the stand-in ShadowVREngine (stubs/robolectric) replaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.weltatra.admin.lib")
public class CrystalPlayerJobsTest {

    /**
     * Every test sets this, either directly or through playVrv, so tearDown always has a
     * controller to close.
     */
    private ActivityController<CrystalPlayerActivity> mController;

    @Before
    public void setUp() {
        grantStorage();
        // With ButterKnife's debounce switched on, a click that follows another is dropped until
        // the main looper has run, so the tests idle the looper between clicks.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        try {
            mController.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // finished by the test
        }
        // Runs after the activity's own teardown, whether or not that teardown threw.
        reset();
    }

    private static String title(CrystalPlayerActivity activity) {
        // Idles first so that a title posted by a page change is already set when it is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.player_crytal_title)).getText().toString();
    }

    @Test
    public void vrvPagesThroughTheFolderSwitchesVrAndFovAndDeletes() throws Exception {
        File first = new File(originals(), "crystal_1.vrv");
        File second = new File(originals(), "crystal_2.vrv");
        writeBytes(first, new byte[4096]);
        writeBytes(second, new byte[4096]);
        // Both files exist before the scan, so the next button has a second file in the folder to
        // move to.
        scan();

        // GalleryFragment's tap on a VRV with a local copy: CrystalPlayerActivity.launch(context, url)
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CrystalPlayerActivity.launch(gallery, first.getAbsolutePath());
        // The player is built from the exact intent that launch() started, so the extras it reads
        // are the ones the gallery path writes.
        Intent launch = shadowOf(gallery).getNextStartedActivity();
        mController = Robolectric.buildActivity(CrystalPlayerActivity.class, launch).setup();
        CrystalPlayerActivity activity = mController.get();
        ViewGroup background = activity.findViewById(R.id.player_crytal_background);
        // The player view is added at runtime as the first child of the background; playerView()
        // relies on this position.
        assertTrue(background.getChildAt(0) instanceof CrystalPlayerView);
        assertEquals("crystal_1.vrv", title(activity));

        activity.findViewById(R.id.player_crytal_next).performClick();
        assertEquals("crystal_2.vrv", title(activity));
        // After paging, exactly one player view remains, so the old one is replaced rather than
        // stacked under the new one.
        assertEquals(1, countPlayers(background));
        // Five idle seconds with no touch are enough for the control bar to hide itself.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.player_crytal_control).getVisibility());

        activity.findViewById(R.id.player_crytal_more).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The settings popup is added as the last child of the decor view.
        PlayerSettingPopupWindow panel = (PlayerSettingPopupWindow) decor.getChildAt(decor.getChildCount() - 1);
        panel.findViewById(R.id.popup_player_setting_vr_mode_button).performClick();
        // VR mode is stored in the player_vrmode preference and also locks the screen to sensor
        // landscape.
        assertTrue(SharedPreferenceUtils.getBoolean("player_vrmode", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.popup_player_setting_vr_fov_item).getVisibility());
        panel.findViewById(R.id.tv_fov_up).performClick();
        // One press of the up button leaves 97 stored under crystal_fov, and the label shows the
        // same whole number.
        assertEquals(97f, SharedPreferenceUtils.getFloat("crystal_fov", 0), 0.001);
        assertEquals("Fov 97", ((TextView) panel.findViewById(R.id.tv_fov)).getText().toString());

        panel.findViewById(R.id.popup_player_setting_delete_button).performClick();
        // Confirms the dialog tagged TAG_DELETE_DIALOG; idleFileThread then lets the deletion run
        // to completion.
        press(activity, "TAG_DELETE_DIALOG", true);
        idleFileThread();
        assertTrue(activity.isFinishing());
        // Only the file on screen, the second one after paging, is removed, and the activity
        // closes.
        assertFalse(second.exists());
        assertTrue(first.exists());
    }

    @Test
    public void seekOnReleaseMovesThePositionAndPlayPauseToggles() throws Exception {
        // 4,000 bytes play for 4 s under the VREngine stand-in (1 ms a byte, positions in us)
        CrystalPlayerActivity activity = playVrv("crystal_clock.vrv", 4000);
        CrystalPlayerView player = playerView(activity);
        SeekBar seekBar = activity.findViewById(R.id.player_crytal_seek_bar);
        ImageView play = activity.findViewById(R.id.player_crytal_play_btn);

        // One second of playback has passed before the frames are drawn, so the progress must
        // reach at least 1,000 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame(player); // the first frame sets the progress before the max, so it takes two
        frame(player);
        // The bar counts milliseconds: 4,000 bytes give a 4 s length, so the max is 4,000.
        assertEquals(4_000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1_000);
        assertEquals(R.drawable.btn_player_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        long paused = player.getCurrentDuration();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame(player);
        assertFalse(player.isPlaying());
        // Positions are in microseconds and the bar is in milliseconds; for example, a position of
        // 1,200,000 µs shows as progress 1,200. While paused, the progress stays at that value.
        assertEquals(paused / 1000, seekBar.getProgress());
        assertEquals(R.drawable.btn_player_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // the user drags the thumb to 3/4 and lets go
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3_000);
        // Only the release seeks. Progress 3,000 ms becomes the position 3,000,000 µs.
        drag.onStopTrackingTouch(seekBar);
        assertEquals(3_000_000, player.getCurrentDuration());

        play.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After half a second of playback from 3,000 ms, the progress must reach at least 3,500.
        frame(player);
        assertTrue(player.isPlaying());
        assertTrue(seekBar.getProgress() >= 3_500);
    }

    @Test
    public void releasingTheSeekBarBeforeTheLengthIsKnownDoesNotCrash() throws Exception {
        // an empty VRV: the engine reports no length, so the first frame sets the max to 0
        CrystalPlayerActivity activity = playVrv("crystal_empty.vrv", 0);
        CrystalPlayerView player = playerView(activity);
        SeekBar seekBar = activity.findViewById(R.id.player_crytal_seek_bar);
        frame(player);
        assertEquals(0, seekBar.getMax());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Releasing the bar while the max is 0 must leave the position at 0 and keep the activity
        // open.
        drag.onStopTrackingTouch(seekBar);
        assertEquals(0, player.getCurrentDuration());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void seekBarOfAVideoLongerThan35MinutesSeeks() throws Exception {
        // 2,500,000 bytes play for about 41.7 minutes: 2,500,000,000 us, which overflows an int
        CrystalPlayerActivity activity = playVrv("crystal_long.vrv", 2_500_000);
        CrystalPlayerView player = playerView(activity);
        SeekBar seekBar = activity.findViewById(R.id.player_crytal_seek_bar);
        frame(player);
        frame(player);
        // The max must come out positive even though the length in microseconds exceeds
        // Integer.MAX_VALUE (2,147,483,647).
        assertTrue(seekBar.getMax() > 0);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        drag.onStopTrackingTouch(seekBar);
        // Half the max lands at about 1,250,000,000 µs. The 1 s tolerance covers rounding in the
        // bar's scale.
        assertEquals(1_250_000_000L, player.getCurrentDuration(), 1_000_000L);
    }

    /** A VRV of the given length in bytes, opened as the gallery opens it. */
    private CrystalPlayerActivity playVrv(String name, int length) throws Exception {
        File vrv = new File(originals(), name);
        // A length of 0 writes an empty file, which the empty-VRV test depends on.
        writeBytes(vrv, new byte[length]);
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CrystalPlayerActivity.launch(gallery, vrv.getAbsolutePath());
        // Stored in mController, like the first test's controller, so that tearDown closes it.
        mController = Robolectric.buildActivity(CrystalPlayerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup();
        return mController.get();
    }

    private static CrystalPlayerView playerView(CrystalPlayerActivity activity) {
        // Assumes that the player is the background's first child, as the first test asserts.
        return (CrystalPlayerView) ((ViewGroup) activity.findViewById(R.id.player_crytal_background)).getChildAt(0);
    }

    /** One frame of the GL thread, which Robolectric does not run. */
    private static void frame(CrystalPlayerView player) {
        // The renderer is read from the private mRenderer field. onDrawFrame is passed null, so
        // this renderer must not touch its GL argument.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        renderer.onDrawFrame(null);
        // Applies the progress and other UI updates that the frame posts to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static int countPlayers(ViewGroup background) {
        int players = 0;
        // Only CrystalPlayerView children are counted, so other views in the background do not
        // affect the count.
        for (int i = 0; i < background.getChildCount(); i++) {
            if (background.getChildAt(i) instanceof CrystalPlayerView) {
                players++;
            }
        }
        return players;
    }
}
