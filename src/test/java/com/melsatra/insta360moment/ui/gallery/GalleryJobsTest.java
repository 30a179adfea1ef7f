/*
 * Exercises the gallery from a cold start. Each test writes work files into storage folders or
 * onto a registered USB card, runs SplashActivity into MainActivity, and checks the lists,
 * selection, deletion, copying and the screens that follow. File scanning runs on a separate
 * thread, so steps that change files or storage call idleFileThread. UI effects posted to the main
 * looper are flushed with ShadowLooper before they are asserted. The controllers the tests build
 * are kept in mControllers so tearDown can shut them down before GalleryTestSupport.reset clears
 * shared state. Events collects the copy progress and result posted on EventBus.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkProgressEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkResultEvent;
import com.melsatra.insta360moment.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360moment.event.AirUSBStorageStatusChangeEvent;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryDefaultEmptyView;
import com.melsatra.insta360moment.ui.gallery.viewholder.GalleryIntroduceEmptyView;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.main.SplashActivity;
import com.melsatra.insta360moment.ui.setting.SettingFragment;
import com.melsatra.insta360moment.mvp.view.BulletTimeActivity;
import com.melsatra.insta360moment.ui.player.PlayerActivity;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's jobs from the program's start (Splash, then Main on the Gallery tab) on works the
 * test writes into the storage folder and onto the camera card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

    /**
     * Two panorama names used across the tests. Wherever both are listed, the tests expect PANO_1
     * before PANO_2.
     */
    private static final String PANO_1 = "IMG_20261216_101010_00_001.jpg";
    private static final String PANO_2 = "IMG_20261215_101010_00_002.jpg";

    /**
     * Every activity controller a test builds, kept so tearDown can move each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    /**
     * Grants storage access before each test so scanning can read the folders the test writes.
     */
    @Before
    public void setUp() {
        grantStorage();
    }

    /**
     * Shuts down each controller and then resets the shared gallery state. A controller whose
     * activity is already finished may throw on these calls, so that exception is ignored to let
     * the rest be torn down.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        reset();
    }

    /**
     * Starts the program as a user would. The file thread is idled so the first scan finishes, and
     * the main looper is advanced by 3100 ms so tasks posted within that span run. Then the
     * activity that Splash started is built from its own intent, and the file thread is idled
     * again so MainActivity's lists are filled.
     */
    private MainActivity startMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        mControllers.add(splash);
        idleFileThread();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        mControllers.add(main);
        idleFileThread();
        return main.get();
    }

    private static GalleryFragment gallery(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryFragment) {
                return (GalleryFragment) f;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    /**
     * Returns the gallery list after laying out the whole window, so view holders for visible
     * positions exist.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.gallery_recycler_view);
        layout(activity.getWindow().getDecorView());
        return rv;
    }

    /**
     * Measures and lays a view out at exactly 1080 by 1920, enough for the first rows of a list to
     * be bound.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static GalleryAdapter adapter(Activity activity) {
        return (GalleryAdapter) list(activity).getAdapter();
    }

    /**
     * Item view at a position. It fails with a message if the row is not bound after layout, for
     * example when the position is past the end.
     */
    private static View cell(Activity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        assertNotNull("cell " + position + " shown", holder);
        return holder.itemView;
    }

    private static List<String> names(List<AirWork> works) {
        List<String> names = new ArrayList<>();
        for (AirWork w : works) {
            names.add(w.getName());
        }
        return names;
    }

    /**
     * Idles the main looper so a just-requested dialog fragment is committed, taps its confirm
     * button, and idles again so the work posted by the confirm runs before the caller asserts.
     */
    private static void confirm(android.support.v4.app.FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " shown", dialog);
        dialog.getView().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks that selection follows the work, not its position in the list.
     */
    @Test
    public void selectionKeepsItsWorkWhenARefreshAddsANewerOne() throws Exception {
        File original = storage("galleryOriginal");
        File older = writePanoJpeg(original, PANO_2);
        MainActivity main = startMain();
        // A long press enters select mode with the older work, the only one listed, selected.
        cell(main, 0).performLongClick();

        // A newer work arrives while selecting; it sorts in front of the selected one.
        File newer = writePanoJpeg(original, PANO_1);
        SwipeRefreshLayout refresh = main.findViewById(R.id.gallery_refresh_layout);
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh on it
        // directly does what a pull gesture would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        idleFileThread();
        // The newer work now takes index 0, so a selection kept by index would point at the wrong
        // file.
        assertEquals(List.of(PANO_1, PANO_2), names(adapter(main).getWorks()));

        main.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        confirm(main, "dialog_delete_files");
        assertFalse("the selected work is deleted", older.exists());
        assertTrue("the new, unselected work is kept", newer.exists());
    }

    /**
     * Checks category listing, thumbnails, pull to refresh, rescan on a storage change, and
     * switching categories through the popup.
     */
    @Test
    public void listsWorksByCategoryRefreshesAndSwitchesCategory() throws Exception {
        File original = storage("galleryOriginal");
        writePanoJpeg(original, PANO_1);
        // Written to a different folder; it must not appear under Phone but does appear under the
        // flat photos and videos category.
        writeMp4(storage("galleryProcessed"), "VID_20261214_090000.mp4");
        MainActivity main = startMain();

        // PHONE: one panorama cell, titled, with its thumbnail drawn once it is extracted.
        TextView category = main.findViewById(R.id.gallery_category_text);
        assertEquals("Phone", category.getText().toString());
        assertEquals(List.of(PANO_1), names(adapter(main).getWorks()));
        String thumb = AirFileManager.getInstance().getUSBWorkThumbPath(PANO_1);
        // The thumbnail is extracted in the background, so the test polls for the file before
        // checking that the cell draws it.
        waitFor("thumbnail extracted", () -> new File(thumb).exists());
        ShadowLooper.idleMainLooper();
        View cell = cell(main, 0);
        assertEquals(PANO_1, ((TextView) cell.findViewById(R.id.gallery_work_pano_title)).getText().toString());
        waitFor("thumbnail shown", () -> ((android.widget.ImageView) cell(main, 0)
                .findViewById(R.id.gallery_work_pano_content)).getDrawable() != null);

        // Pull to refresh finds a new work; the spinner stops on the END event.
        writePanoJpeg(original, PANO_2);
        SwipeRefreshLayout refresh = main.findViewById(R.id.gallery_refresh_layout);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        // The spinner is on right after onRefresh and turns off only after the file thread has run
        // the scan.
        assertTrue(refresh.isRefreshing());
        idleFileThread();
        assertFalse(refresh.isRefreshing());
        assertEquals(List.of(PANO_1, PANO_2), names(adapter(main).getWorks()));

        // A new storage folder rescans the lists, and the spinner stops when they are done too.
        EventBus.getDefault().post(new AirSettingStorageChangedEvent(SettingFragment.EVENT_ID_STORAGE_CHANGED));
        assertTrue(refresh.isRefreshing());
        idleFileThread();
        assertFalse(refresh.isRefreshing());

        // The category popup switches to the flat works, three to a row.
        main.findViewById(R.id.gallery_category).performClick();
        // The popup is not laid out by the activity, so its content view is laid out here before
        // row 3, the "Photos and videos" entry, is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.popup_gallery_category_recyclerview);
        layout(popup.getContentView());
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Photos and videos", category.getText().toString());
        assertEquals(List.of("VID_20261214_090000.mp4"), names(adapter(main).getWorks()));
        assertEquals(1, adapter(main).getSpanSize(0));
        // The duration text is read from the mp4 that writeMp4 wrote.
        assertEquals("00:05", ((TextView) cell(main, 0).findViewById(R.id.gallery_item_unpano_duration)).getText().toString());
    }

    /**
     * Checks select all, refusal to share two works, leaving select mode on a storage event, and
     * deleting every selected work.
     */
    @Test
    public void selectModeDeletesSelectedWorksAndRefusesSharingTwo() throws Exception {
        File a = writePanoJpeg(storage("galleryOriginal"), PANO_1);
        File b = writePanoJpeg(storage("galleryOriginal"), PANO_2);
        MainActivity main = startMain();

        cell(main, 0).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gallery_select_bar).getVisibility());
        main.findViewById(R.id.gallery_select_select_all_btn).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.gallery_select_bottom_share_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Sharing with both works selected shows the not-supported toast instead of starting a
        // share.
        assertEquals(main.getString(R.string.album_share_not_support), latestToast());
        ShadowLooper.idleMainLooper();

        // A storage change leaves select mode, bars and tabs included.
        EventBus.getDefault().post(new AirUSBStorageStatusChangeEvent(-119));
        // The select bar is hidden and the main tabs are shown again, so the event has ended
        // select mode.
        assertEquals(View.GONE, main.findViewById(R.id.gallery_select_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab).getVisibility());
        cell(main, 0).performLongClick();
        main.findViewById(R.id.gallery_select_select_all_btn).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        confirm(main, "dialog_delete_files");
        assertFalse(a.exists());
        assertFalse(b.exists());
        // Both lists lose the deleted works, not only the files on disk.
        assertTrue(AirFileManager.getInstance().getAirWorkList("PHONE").isEmpty());
        assertTrue(AirFileManager.getInstance().getAirWorkList("ALL").isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.gallery_select_bar).getVisibility());
    }

    /**
     * Checks that tapping a panorama opens the player and tapping a bullet-time work opens its own
     * screen.
     */
    @Test
    public void tappingAWorkOpensTheScreenOfItsType() throws Exception {
        writePanoJpeg(storage("galleryOriginal"), PANO_1);
        writeBulletTime(storage("galleryOriginal"));
        MainActivity main = startMain();

        cell(main, 0).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is told where it was opened from and which category it came from, and the
        // tapped work is put in the work cache.
        assertEquals(2, player.getIntExtra("player_activity_from", 0));
        assertEquals("PHONE", player.getStringArrayExtra("file_list_categories")[0]);
        assertEquals(PANO_1, AirFileManager.getInstance().getAirWorkCache().getName());

        // Lets main-looper work from the first tap finish before the second cell is tapped.
        ShadowLooper.idleMainLooper();
        cell(main, 1).performClick();
        Intent bulletTime = shadowOf(main).getNextStartedActivity();
        assertEquals(BulletTimeActivity.class.getName(), bulletTime.getComponent().getClassName());
    }

    /**
     * Checks adding a folder: the found folders are listed, a folder's works are shown, and
     * deleting its last work closes it and removes it from the list.
     */
    @Test
    public void addFolderListsFoldersAndDeletingTheLastWorkClosesTheFolder() throws Exception {
        File trip = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/trip");
        File work = writePanoJpeg(trip, "IMG_20261201_080000_pano.jpg");
        MainActivity main = startMain();

        main.findViewById(R.id.gallery_add_folder).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchDirsActivity> search = Robolectric.buildActivity(SearchDirsActivity.class, searchIntent).setup();
        mControllers.add(search);
        idleFileThread();
        RecyclerView dirs = search.get().findViewById(R.id.search_dirs_recyclerview);
        layout(search.get().getWindow().getDecorView());
        // Two rows are listed, and the written folder is the row at position 1.
        assertEquals(2, dirs.getAdapter().getItemCount());
        View row = dirs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("trip", ((TextView) row.findViewById(R.id.recyclerview_search_dirs_item_name)).getText().toString());
        row.performClick();

        // The folder screen is started for a result, so its intent is read from the for-result
        // record.
        Intent displayIntent = shadowOf(search.get()).getNextStartedActivityForResult().intent;
        ActivityController<SearchDirsDisplayActivity> display =
                Robolectric.buildActivity(SearchDirsDisplayActivity.class, displayIntent).setup();
        mControllers.add(display);
        assertEquals(1, adapter(display.get()).getWorks().size());
        cell(display.get(), 0).performLongClick();
        display.get().findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        confirm(display.get(), "dialog_delete_files");
        assertFalse(work.exists());
        // Deleting the only work in the folder finishes the display screen.
        assertTrue("the emptied folder closes", display.get().isFinishing());

        Intent result = shadowOf(display.get()).getResultIntent();
        // Hands the display screen's result back to the search screen as the framework would. That
        // drops the folder's list and leaves one row.
        shadowOf(search.get()).receiveResult(displayIntent, Activity.RESULT_OK, result);
        assertNull("closing drops the folder's list", AirFileManager.getInstance().getAirWorkList(trip.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, dirs.getAdapter().getItemCount());
    }

    /**
     * Checks that a USB card's works are listed under Camera, that a RAW work only opens its info
     * dialog, that sharing copies a work to the phone with progress, and that a delete confirmed
     * after unplugging keeps the copy.
     */
    @Test
    public void cameraCardListsInCameraCategoryAndCopiesToThePhone() throws Exception {
        // API requests go to a closed port, so no real network answer affects the gallery.
        TestServer.pointAtClosedPort();
        File card = registerUsbCard();
        File camera01 = new File(card, "DCIM/Camera01");
        writePanoJpeg(camera01, "IMG_20261214_080000_00_002.insp");
        writePanoJpeg(camera01, "IMG_20261213_080000_00_003.insp");
        // Only the second .insp has a .dng of the same base name, and it is the work asserted as
        // RAW below.
        writeBytes(new File(camera01, "IMG_20261213_080000_00_003.dng"), new byte[512]);
        writeBytes(new File(card, "clip.vrv"), new byte[5000]);
        // Gives the clip a fixed modification time; the expected order below lists it last.
        new File(card, "clip.vrv").setLastModified(1500000000000L);
        MainActivity main = startMain();
        assertEquals("Phone", ((TextView) main.findViewById(R.id.gallery_category_text)).getText().toString());

        // The card is plugged in and its tree was chosen: the storage gets ready, CAMERA lists it.
        UsbDevice device = attachMassStorage();
        chooseUsbTree();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The attach broadcast starts the storage setup; advancing the looper by 3100 ms runs what
        // it posted, after which the storage must report ready.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertTrue(USBStorage.getInstance().isReady());
        idleFileThread();
        assertEquals("Camera", ((TextView) main.findViewById(R.id.gallery_category_text)).getText().toString());
        List<AirWork> works = adapter(main).getWorks();
        assertEquals(List.of("IMG_20261214_080000_00_002.insp", "IMG_20261213_080000_00_003.insp", "clip.vrv"), names(works));
        assertEquals(Work.DetailType.RAW, works.get(1).getDetailType());
        // A Crystal View file's length is read through its document on the card.
        assertEquals(5, works.get(2).getDuration());

        // A RAW work only shows the info dialog.
        cell(main, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("RAW_TIP"));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RAW_TIP")).dismiss();

        // Share of a card-only work asks to copy it first; the copy reports progress and lands in PHONE.
        Events events = new Events();
        // The subscriber is registered for the copy's duration and unregistered in finally, so a
        // failing assertion cannot leave it on the bus for later tests.
        EventBus.getDefault().register(events);
        try {
            cell(main, 0).performLongClick();
            main.findViewById(R.id.gallery_select_bottom_share_btn).performClick();
            // The work is only on the card, so share first asks to download it; confirming starts
            // the copy.
            confirm(main, "dialog_airwork_download");
            AirWork copied = works.get(0);
            waitFor("copy finished", () -> events.mResult != null);
            assertEquals(0, events.mResult.getErrorCode());
            // The last progress event reports 100, and the copied work is now linked to a local
            // file in the phone folder and listed under PHONE.
            assertEquals(100, events.mLastProgress);
            assertNotNull(copied.getLocalWork());
            assertTrue(new File(storage("galleryOriginal"), "IMG_20261214_080000_00_002.insp").exists());
            assertTrue(AirFileManager.getInstance().getAirWorkList("PHONE").contains(copied));
            assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.gallery_work_pano_phone).getVisibility());

            // A delete chosen in CAMERA and confirmed after the card is pulled leaves the phone's copy.
            cell(main, 0).performLongClick();
            main.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
            // The card is pulled between the delete request and its confirmation; the category
            // falls back to Phone, and confirming then must not remove the phone's copy.
            detach(device);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
            assertEquals("Phone", ((TextView) main.findViewById(R.id.gallery_category_text)).getText().toString());
            confirm(main, "dialog_delete_files");
            assertTrue(new File(storage("galleryOriginal"), "IMG_20261214_080000_00_002.insp").exists());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * Checks the empty views: the introduction when there are no works, and the default empty view
     * once a card is ready with none.
     */
    @Test
    public void emptyStorageShowsTheIntroductionThenTheEmptyCard() throws Exception {
        // API requests fail on the closed port, so the gallery's empty state comes only from local
        // files.
        TestServer.pointAtClosedPort();
        MainActivity main = startMain();
        assertTrue(AirFileManager.getInstance().getAirWorkList("ALL").isEmpty());
        ViewGroup emptyCell = (ViewGroup) cell(main, 0);
        assertTrue(emptyCell.getChildAt(0) instanceof GalleryIntroduceEmptyView);

        // The introduction leads to the insertion steps; the last step opens the tree picker.
        GalleryIntroduceEmptyView intro = (GalleryIntroduceEmptyView) emptyCell.getChildAt(0);
        intro.findViewById(R.id.gallery_tourial_open_next).performClick();
        int pages = intro.mBannerView.getItemCount();
        assertTrue(pages >= 2);
        // Tapping next once per banner page walks past the last page, and that last tap opens the
        // tree picker.
        for (int i = 0; i < pages; i++) {
            intro.mBtnNext.performClick();
        }
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // A ready card with no works shows the default empty view with its buy link.
        registerUsbCard();
        chooseUsbTree();
        attachMassStorage();
        // The storage is initialised directly instead of through an attach broadcast, and the file
        // thread is idled so the empty card's scan finishes.
        USBStorage.getInstance().init();
        idleFileThread();
        View empty = ((ViewGroup) cell(main, 0)).getChildAt(0);
        assertTrue(empty instanceof GalleryDefaultEmptyView);
        assertNotNull(empty.findViewById(R.id.gallery_empty_buy_btn));
    }

    /**
     * Checks that a file that cannot be decoded is still listed and titled, while its thumbnail is
     * never written.
     */
    @Test
    public void damagedFileIsListedAndItsThumbnailFailsQuietly() throws Exception {
        File damaged = new File(storage("galleryOriginal"), "IMG_20261216_111111_pano.jpg");
        writeBytes(damaged, "not a picture".getBytes());
        MainActivity main = startMain();

        assertEquals(List.of(damaged.getName()), names(adapter(main).getWorks()));
        // Binds cell 0, which starts the thumbnail load for the damaged file.
        cell(main, 0);
        // The adapter's private list of works still loading; once it is empty, the attempt has
        // ended, whether it succeeded or not.
        List<?> loading = ReflectionHelpers.getField(adapter(main), "mLoadingAirWorkList");
        waitFor("thumbnail attempt ended", loading::isEmpty);
        assertFalse(new File(AirFileManager.getInstance().getUSBWorkThumbPath(damaged.getName())).exists());
        assertEquals(damaged.getName(), ((TextView) cell(main, 0).findViewById(R.id.gallery_work_pano_title)).getText().toString());
    }

    /**
     * Checks that the share screen omits the bullet-time work and that filtering does not remove
     * it from the shared ALL list.
     */
    @Test
    public void shareListLeavesRawAndBulletTimeInTheGallery() throws Exception {
        writePanoJpeg(storage("galleryOriginal"), PANO_1);
        writeBulletTime(storage("galleryOriginal"));
        startMain();
        assertEquals(2, AirFileManager.getInstance().getAirWorkList("ALL").size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryShareActivity.class);
        intent.putExtra("file_list_categories", new String[]{"ALL"});
        ActivityController<GalleryShareActivity> share = Robolectric.buildActivity(GalleryShareActivity.class, intent).setup();
        mControllers.add(share);
        assertEquals(List.of(PANO_1), names(adapter(share.get()).getWorks()));
        // The ALL list still has both works after the share screen filtered its own view.
        assertEquals("the gallery keeps its bullet-time work", 2, AirFileManager.getInstance().getAirWorkList("ALL").size());
    }

    /**
     * Records copy events for the camera card test. The fields are volatile because EventBus's
     * default posting mode runs these methods on whatever thread posts, while waitFor reads them
     * from the test thread.
     */
    public static class Events {
        volatile int mLastProgress;
        volatile AirDownloadUSBWorkResultEvent mResult;

        @Subscribe
        public void onProgress(AirDownloadUSBWorkProgressEvent event) {
            // Only the latest progress value is kept, so the test can check that the copy reached
            // 100.
            mLastProgress = event.getProgress();
        }

        @Subscribe
        public void onResult(AirDownloadUSBWorkResultEvent event) {
            // Set once the copy finishes; waitFor polls this field becoming non-null.
            mResult = event;
        }
    }
}
