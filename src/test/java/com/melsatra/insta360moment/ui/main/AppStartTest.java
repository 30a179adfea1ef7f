/*
 * Runs the app's start through Robolectric as one test: it grants the storage permissions, may
 * copy the files of a folder into the capture folder, advances SplashActivity's clock until it
 * starts MainActivity, then builds MainActivity from that same intent and clicks through the tabs.
 * After each step, assertShown checks that exactly one visible fragment sits in the main container
 * and that it has the expected class. snapshot then draws the whole window into a PNG file. The
 * fixed qualifiers give a 360x640 dp screen at xhdpi, so every picture is 720x1280 pixels.
 */
package com.melsatra.insta360moment.ui.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.ui.community.CommunityFragment;
import com.melsatra.insta360moment.ui.gallery.GalleryFragment;
import com.melsatra.insta360moment.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as its host runs it: the launcher SplashActivity with the storage permissions granted, the
 * 3-second splash, then MainActivity on the Gallery tab; the other tabs show their fragments. It also writes a
 * PNG of each tab under target/ (README's start command), so a person can look at what the program shows.
 * With -Dworks=DIR the files of DIR are first copied into the phone storage's gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void splashLeadsToMainOnTheGalleryTabAndTabsSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // listFiles returns null when the path is not a directory or cannot be read, so a bad
        // -Dworks path quietly seeds nothing instead of failing.
        File[] works = System.getProperty("works") == null ? null : new File(System.getProperty("works")).listFiles();
        if (works != null) {
            File gallery = new File(AirFileManager.getInstance().getCaptureFolder());
            for (File work : works) {
                // Files.copy is called without REPLACE_EXISTING, so a name already present in the
                // capture folder throws and fails the test.
                Files.copy(work.toPath(), new File(gallery, work.getName()).toPath());
            }
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so the splash's delayed start only runs when the clock moves;
        // 3100 ms goes just past the delay.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Returns null if the splash started nothing, which the next assertion reports by name
        // instead of failing later with a null pointer.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Passing the splash's own intent keeps any extras the splash set, so MainActivity starts
        // exactly as it would after a real launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // The loop sleeps for real, about one second over ten rounds, because the scan runs on
        // another thread. Only the idle after each sleep delivers what that thread posted to the
        // main thread.
        for (int i = 0; i < 10; i++) {
            // the file thread scans the storage and loads the thumbnails; the cells rebind on the main thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertShown(main, GalleryFragment.class);
        snapshot(main, "start-gallery");

        main.findViewById(R.id.main_tab_community).performClick();
        // The click may post the fragment switch; idling commits it before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertShown(main, CommunityFragment.class);
        snapshot(main, "start-community");

        main.findViewById(R.id.main_tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, SettingFragment.class);
        snapshot(main, "start-settings");
    }

    /**
     * The type must match exactly, since getClass is compared and a subclass would fail. More than
     * one visible fragment in the container fails with "only one tab shows".
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_fragment_container && f.isVisible()) {
                assertTrue("only one tab shows", shown == null);
                shown = f;
            }
        }
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
    }

    private static void snapshot(MainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with EXACTLY specs at the display size means the drawn bitmap
        // covers the full screen, whatever layout the window has done so far.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file sits under the working directory's target folder and is overwritten each run;
        // PNG is lossless, so the quality value of 100 has no effect.
        File out = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
