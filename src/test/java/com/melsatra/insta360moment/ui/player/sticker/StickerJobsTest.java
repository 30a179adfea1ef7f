/*
 * Runs the sticker screen end to end on a 1024 by 512 JPEG carrying encoded extra data. The work
 * goes in through the file manager's cache and the starting view orientation through a quaternion
 * extra. The test places a sticker with the face button, then adds, mirrors and rotates, and
 * saves. The saved picture's path replaces the cached work, and the output is checked for the
 * GPano equirectangular projection tag and for extra data that keeps the serial number while the
 * file type turns to stitch.
 */
package com.melsatra.insta360moment.ui.player.sticker;

import android.content.Intent;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;
import com.melsatra.insta360moment.ui.view.player.StickerPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker screen the player opens places stickers (by hand; face detection's
 * licence is refused), and saves a new panorama picture that becomes the player's work.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the work cached here does not reach the next
        // test.
        GalleryTestSupport.reset();
    }

    @Test
    public void stickersAreSavedIntoANewPicture() throws Exception {
        GalleryTestSupport.grantStorage();
        // Twice as wide as high, the 2:1 shape of an equirectangular picture.
        File photo = MediaFiles.jpeg(GalleryTestSupport.storage("galleryOriginal"), "IMG_20170812_153012.insp", 1024, 512);
        byte[] meta = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().serial_number("SN123")
                .camera_type("Insta360 ONE").file_type("photo").build());
        ARObject.write(RuntimeEnvironment.getApplication(), photo.getAbsolutePath(), meta, null, null, ARObject.FORMAT_ONE);
        AirWork work = new AirWork();
        work.setLocalWork(new LocalWork(photo.getAbsolutePath()));
        // No extra names the picture, so the cache must hold the work before the activity is
        // built.
        AirFileManager.getInstance().setAirWorkCache(work);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                        .putExtra("sticker_holder_quaternion", new double[]{Math.sqrt(0.5), 0, Math.sqrt(0.5), 0})).setup().get();
        // mPlayerView is private and read by reflection, so renaming the field breaks this test
        // only at run time.
        final StickerPlayerView player = ReflectionHelpers.getField(activity, "mPlayerView");
        // Polls until the picture is decoded, because the assertions below need the source in the
        // player.
        GalleryTestSupport.waitFor("picture loaded", () -> !player.isSourceNull() && !player.isLoadingSource());
        // the view the player had
        assertEquals(Math.sqrt(0.5), player.getGestureController().getHolder(0).getOrientation().y, 1e-6);

        // face detection is refused: the sticker is placed by hand
        activity.findViewById(R.id.sticker_face).performClick();
        // Polls because the sticker appears some time after the click, not within it.
        GalleryTestSupport.waitFor("sticker placed", player::isHasSticker);
        TextView tip = (TextView) activity.findViewById(R.id.sticker_tip);
        assertEquals(activity.getString(R.string.sticker_face_unavailable), tip.getText().toString());
        activity.findViewById(R.id.sticker_add).performClick();
        activity.findViewById(R.id.sticker_mirror).performClick();
        activity.findViewById(R.id.sticker_rotate).performClick();
        // One rotate click leaves 15. Two stickers are listed: the one placed by the face button
        // and the one from add.
        assertEquals(15, player.getStickerRotation());
        assertEquals(2, player.getStickerResList().size());

        activity.findViewById(R.id.sticker_save).performClick();

        // Finishing is the signal that the save is done, so the result code and cache are read
        // only after it.
        GalleryTestSupport.waitFor("saved", activity::isFinishing);
        assertEquals(StickerActivity.RESULT_STICKER_SAVED, shadowOf(activity).getResultCode());
        String saved = AirFileManager.getInstance().getAirWorkCache().getUrl();
        // A new path means the save wrote a separate file and left the source picture as it was.
        assertNotEquals(photo.getAbsolutePath(), saved);
        File out = new File(saved);
        assertTrue(out.length() > 0);
        // ISO-8859-1 maps each byte to one char, so the binary JPEG can be searched for the XMP
        // text without decoding errors.
        String bytes = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("GPano:ProjectionType=\"equirectangular\""));
        ARObject extra = ARObject.create(RuntimeEnvironment.getApplication(), saved);
        extra.syncParse();
        // The source's file type was photo; the new picture's extra data reads stitch, while the
        // serial number is carried over.
        assertEquals("stitch", extra.getFileType());
        assertEquals("SN123", extra.getSerialNumber());
    }
}
