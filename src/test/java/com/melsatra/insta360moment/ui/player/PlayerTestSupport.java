/*
 * Static helpers for player tests that share one storage folder. pano writes a 2:1 JPEG with
 * encoded extra data into that folder. scan makes the file manager list it under the ALL and PHONE
 * categories. galleryTap then finds the listed work by name, caches it in the manager and returns
 * the player intent, and waitPlaying blocks until the player view has it loaded. The other helpers
 * send synthetic touches and dialog clicks to views and flush the main looper afterwards, so the
 * assertions that follow see what the handlers did.
 */
package com.melsatra.insta360moment.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.ui.view.player.BasePlayerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.idleFileThread;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.storage;
import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;

/**
 * Works in the storage folder, the gallery's scan, the intent the gallery builds for a tap, and
 * waits for the player's loader thread.
 */
final class PlayerTestSupport {

    /**
     * Only a holder of static helpers; never instantiated.
     */
    private PlayerTestSupport() {
    }

    static File originals() {
        return storage("galleryOriginal");
    }

    /**
     * A 2:1 JPEG with the given extra data; its time is set a minute back so a save shows.
     */
    static File pano(String name, ExtraMetadata.Builder meta) throws IOException {
        // noisy pixels keep the file over the 4 KB the extra data reader needs
        File file = MediaFiles.jpeg(originals(), name, 256, 128);
        // Stamps the creation time as now before encoding, then writes the encoded extra data into
        // the JPEG at its path.
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                ExtraMetadata.ADAPTER.encode(meta.creation_time(System.currentTimeMillis()).build()), null, null, 3);
        file.setLastModified(System.currentTimeMillis() - 60000);
        return file;
    }

    /** What the splash does: the category scans the gallery lists. */
    static void scan() {
        // startAndWait comes first so the manager is running before either category search is
        // queued.
        AirFileManager manager = AirFileManager.getInstance();
        manager.startAndWait();
        manager.startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.ALL);
        manager.startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.PHONE);
        // Draining the file thread here means both category lists are filled when scan returns, so
        // work can be called straight after.
        idleFileThread();
    }

    static AirWork work(String category, String name) {
        // Compares exact names in list order; with duplicate names the first listed work wins, and
        // a name missing from the list ends in the AssertionError below.
        for (AirWork work : AirFileManager.getInstance().getAirWorkList(category)) {
            if (work.getName().equals(name)) {
                return work;
            }
        }
        throw new AssertionError(name + " not listed in " + category);
    }

    /** GalleryFragment's tap on a panorama of the PHONE category. */
    static Intent galleryTap(String name) {
        return galleryTap("PHONE", name);
    }

    static Intent galleryTap(String category, String name) {
        // Throws through work when scan has not listed the name in that category yet.
        AirWork work = work(category, name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("player_activity_from", 2);
        intent.putExtra("file_list_categories", new String[]{category});
        // The work travels through the manager's cache rather than the intent, so a later
        // galleryTap overwrites it before the first intent is used.
        AirFileManager.getInstance().setAirWorkCache(work);
        return intent;
    }

    static BasePlayerView player(Activity activity, int container) {
        // Assumes the player view is the first child of the FrameLayout with the given id; an
        // empty container yields null.
        return (BasePlayerView) ((FrameLayout) activity.findViewById(container)).getChildAt(0);
    }

    static void waitPlaying(final BasePlayerView player, final String name) throws InterruptedException {
        // Requiring the URL to end with the name keeps an earlier file's URL from counting; both
        // loading flags must also have cleared.
        waitFor("player loads " + name, () -> player.getUrl() != null && player.getUrl().endsWith(name)
                && !player.isLoadingSource() && !player.isLoadingExtraData());
        // Runs the main-thread work posted as loading finished, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static ARObject readBack(File file) {
        ARObject arObject = ARObject.create(RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        // syncParse parses on the calling thread, so the getters return parsed values once this
        // returns.
        arObject.syncParse();
        return arObject;
    }

    static void tap(View view) {
        // Down and up share one down time and fall 50 ms apart at (50, 50), well inside the
        // long-press timeout, so the view takes them as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        ShadowLooper.idleMainLooper();
    }

    static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Five moves, 20 ms apart, each a fifth further along; with dx = 100 the x values are 120,
        // 140, 160, 180 and 200, and the up lands at 200 at 120 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 100 + dx * i / 5, 100 + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first so a dialog shown through a posted fragment transaction is attached before
        // the tag lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " shown", dialog);
        return dialog;
    }

    static void press(FragmentActivity activity, String tag, boolean confirm) {
        // The confirm and cancel ids come from the app's confirm dialog layout, so this only works
        // for dialogs built on that layout.
        dialog(activity, tag).getView().findViewById(confirm ? R.id.dialog_air_confirm_confirm
                : R.id.dialog_air_confirm_cancel).performClick();
        ShadowLooper.idleMainLooper();
    }
}
