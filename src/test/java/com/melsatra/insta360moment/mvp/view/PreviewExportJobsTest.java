/*
 * Drives the bullet-time preview and the free-capture screen under Robolectric: each is opened
 * with the same MP4, its save button is clicked, and the test waits for the result text to appear.
 * The output is then compared with the source, by name pattern and by bytes, in a folder under
 * external storage. setUp writes the source video, whose name carries a capture time, and wraps it
 * in an AirWork, and tearDown resets the shared test storage. Two more tests cover the presenter's
 * section trimming for the seek bar and cancelling a running save with the back key.
 */
package com.melsatra.insta360moment.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.arveditor.strategy.ShadowNativeBridge;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bullet-time preview the gallery opens and the free-capture screen the
 * player opens save their clip through their presenters' exports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class, instrumentedPackages = "com.melsatra.arveditor")
public class PreviewExportJobsTest {
    /**
     * The source video written for each test, and the AirWork whose LocalWork points at it.
     */
    private File mVideo;
    private AirWork mWork;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.grantStorage();
        // The file name is the stem that the outputs must keep, with a "(n)" suffix added.
        mVideo = GalleryTestSupport.writeMp4(GalleryTestSupport.storage("galleryOriginal"), "VID_20170812_153012.mp4");
        mWork = new AirWork();
        mWork.setLocalWork(new LocalWork(mVideo.getAbsolutePath()));
    }

    @After
    public void tearDown() {
        GalleryTestSupport.reset();
    }

    /**
     * Resolves an export folder under external storage, where the tests look for the presenters'
     * outputs.
     */
    private static File processed(String folder) {
        return new File(Environment.getExternalStorageDirectory(), "Insta360Moment/galleryProcessed/" + folder);
    }

    /**
     * Launches from a plain host activity, checks that the started intent targets
     * BulletTimeActivity, then builds the screen from that intent so it receives whatever launch
     * put in it.
     */
    private BulletTimeActivity openBulletTime() {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        BulletTimeActivity.launch(gallery, mWork);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BulletTimeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BulletTimeActivity.class, started).setup().get();
    }

    @Test
    public void bulletTimeSaveWritesTheClip() throws Exception {
        BulletTimeActivity activity = openBulletTime();

        activity.findViewById(R.id.bullet_time_save).performClick();

        final TextView result = (TextView) activity.findViewById(R.id.bullet_time_export_result);
        // The result TextView turning visible is the signal that the export has finished.
        GalleryTestSupport.waitFor("bullet time export", () -> result.getVisibility() == View.VISIBLE);
        File[] outputs = processed("bulletTimeExport").listFiles();
        assertNotNull(outputs);
        assertEquals(1, outputs.length);
        // Exactly one output whose name is the source stem plus a number in parentheses.
        assertTrue(outputs[0].getName().matches("VID_20170812_153012\\(\\d+\\)\\.mp4"));
        assertEquals(activity.getString(R.string.export_success, outputs[0].getAbsolutePath()), result.getText().toString());
        assertArrayEquals(Files.readAllBytes(mVideo.toPath()), Files.readAllBytes(outputs[0].toPath()));
    }

    @Test
    public void trimmedPreviewKeepsOnlyTheSectionsInsideTheTrim() throws Exception {
        // The presenter is read from the activity's private mPresenter field.
        IBulletTimePreviewContract.Presenter presenter = ReflectionHelpers.getField(openBulletTime(), "mPresenter");
        // Three sections, each given as begin, end and speed: 0–0.2 at 1, 0.2–0.6 at 2 and 0.6–1
        // at 1.
        ArrayList<Section> sections = new ArrayList<>(Arrays.asList(
                new Section(0f, 0.2f, 1f), new Section(0.2f, 0.6f, 2f), new Section(0.6f, 1f, 1f)));

        // With a trim of 0.25 to 0.75 (width 0.5), the first section lies outside and is dropped.
        // The second is clipped to 0.25–0.6 and rescaled to 0–0.7, because (0.6 − 0.25) / 0.5 =
        // 0.7. The third becomes 0.7–1.
        List<Section> preview = presenter.getPreviweSectionForSeekBar(sections, 0.25f, 0.75f);

        assertEquals(2, preview.size());
        assertEquals(0f, preview.get(0).getBegin(), 1e-5);
        assertEquals(0.7f, preview.get(0).getEnd(), 1e-5);
        assertEquals(2f, preview.get(0).getSpeed(), 0);
        assertEquals(1f, preview.get(1).getEnd(), 1e-5);
    }

    @Test
    public void backWhileSavingCancelsTheExport() throws Exception {
        BulletTimeActivity activity = openBulletTime();
        activity.findViewById(R.id.bullet_time_save).performClick();
        // The export panel is shown as soon as save is clicked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bullet_time_export_panel).getVisibility());

        activity.onBackPressed();

        // Back closes the panel and keeps the activity open, instead of leaving the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.bullet_time_export_panel).getVisibility());
        assertFalse(activity.isFinishing());
        // Gives any export still running half a second to write, so an empty folder afterwards
        // shows the save was stopped.
        Thread.sleep(500);
        GalleryTestSupport.waitFor("idle", () -> true);
        File[] outputs = processed("bulletTimeExport").listFiles();
        // The folder may never have been created, which listFiles reports as null.
        assertTrue(outputs == null || outputs.length == 0);
    }

    @Test
    public void freeCaptureSaveWritesNumberedClip() throws Exception {
        // The work is placed in AirFileManager's cache before launch, because the intent carries
        // only the video path.
        AirFileManager.getInstance().setAirWorkCache(mWork);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeCaptureActivity.class)
                .putExtra("videoPath", mVideo.getAbsolutePath());
        FreeCaptureActivity activity = Robolectric.buildActivity(FreeCaptureActivity.class, intent).setup().get();

        activity.findViewById(R.id.free_capture_save).performClick();

        final TextView result = (TextView) activity.findViewById(R.id.free_capture_export_result);
        GalleryTestSupport.waitFor("free capture export", () -> result.getVisibility() == View.VISIBLE);
        // The expected output name has the exact suffix "(1)".
        File output = new File(processed("freeCaptureExport"), "VID_20170812_153012(1).mp4");
        assertEquals(activity.getString(R.string.export_success, output.getAbsolutePath()), result.getText().toString());
        assertArrayEquals(Files.readAllBytes(mVideo.toPath()), Files.readAllBytes(output.toPath()));
    }
}
