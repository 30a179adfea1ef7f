/*
 * Drives the app's upgrade checks and prompts, camera activation and usage analytics against a
 * StubServer. TestServer starts the server in each setUp and stops it in tearDown. Tests seed the
 * server's store, trigger a check or search, and then poll with TestServer.await, which idles the
 * main looper for up to 10 s, for stored results, dialogs on MainActivity or records on the
 * server. Upgrade results on the application object outlive a test, so setUp clears them.
 */
package com.melsatra.insta360moment.model.api;

import android.content.pm.PackageInstaller;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.ServerAnalytics;
import com.melsatra.insta360moment.model.api.airresult.JsonResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360moment.util.AppVersionUtils;
import com.melsatra.insta360moment.util.FirmwareVersionUtils;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upgrade checks and prompts, camera activation and usage analytics against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        // These results are cleared so that waiting for a non-null result sees only this test's
        // check.
        AirApplication.getInstance().mUpgradeResultData = null;
        AirApplication.getInstance().mFirmwareUpgradeResultData = null;
    }

    @After
    public void tearDown() {
        TestServer.stop(mServer);
        GalleryTestSupport.reset();
    }

    /**
     * Stores a 5-byte package on the server and publishes release 99.0.0 pointing at it, forced or
     * not. It then runs the check and waits until the app knows of a later version.
     */
    private void publishApp(boolean forced) {
        String path = mServer.getStore().putFile("moment-99.apk", new byte[]{1, 2, 3, 4, 5});
        mServer.getStore().publishAppRelease("Official", "99.0.0", "99.0.0", "Faster export", forced, true,
                mServer.getBaseUrl() + path);
        UpgradeChecker.checkAppUpgrade();
        assertTrue(TestServer.await(AppVersionUtils::hasLaterAppVersion));
    }

    /**
     * Looks a dialog up by its tag; null means it is not showing.
     */
    private static Fragment dialog(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void laterAppReleaseIsPromptedDownloadedAndHandedToTheInstaller() {
        // Storage is granted before the download that the confirm click starts.
        GalleryTestSupport.grantStorage();
        publishApp(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestServer.await(() -> dialog(main, "dialog_app_upgrade_official") instanceof AppUpgradeDialog));

        AppUpgradeDialog prompt = (AppUpgradeDialog) dialog(main, "dialog_app_upgrade_official");
        ((Button) prompt.getView().findViewById(R.id.dialog_app_upgrade_confirm)).performClick();
        // A non-empty list of installer sessions shows that the downloaded package was handed
        // over.
        PackageInstaller installer = RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
        assertTrue("the package reaches the installer", TestServer.await(() -> !installer.getAllSessions().isEmpty()));
        // The cached file is named after the release version, not after the server's file name.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "upgrade/moment-99.0.0.apk").isFile());
    }

    @Test
    public void releaseOfTheInstalledVersionIsNotOffered() {
        mServer.getStore().publishAppRelease("Official", "1.0", "1.0", "Same", true, true, null);
        UpgradeChecker.checkAppUpgrade();
        // Waits until a result is stored, so that the false below comes from the check and not
        // from a missing result.
        assertTrue(TestServer.await(() -> AirApplication.getInstance().mUpgradeResultData != null));
        assertFalse(AppVersionUtils.hasLaterAppVersion());
    }

    @Test
    public void forcedReleaseCancelledQuitsTheApp() {
        GalleryTestSupport.grantStorage();
        publishApp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestServer.await(() -> dialog(main, "dialog_app_upgrade_official") != null));
        ((Button) dialog(main, "dialog_app_upgrade_official").getView().findViewById(R.id.dialog_app_upgrade_cancel)).performClick();
        // Cancelling a forced release finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedFirmwarePromptIsNotRepeatedOnceShown() {
        GalleryTestSupport.grantStorage();
        // The camera reports 1.0.0 and the server publishes a forced 1.2.0, so a later firmware is
        // found.
        SharedPreferenceUtils.setString(FirmwareVersionUtils.PREF_CAMERA_FW_VERSION, "1.0.0");
        mServer.getStore().publishFirmwareRelease("1.2.0", "Sharper stitching", true, null, null);
        UpgradeChecker.checkFirmwareUpgrade();
        assertTrue(TestServer.await(FirmwareVersionUtils::hasLaterFirmwareVersion));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestServer.await(() -> dialog(main, "dialog_firmware_upgrade") instanceof FirmwareUpgradeDialog));
        // Showing the prompt clears the notify flag.
        assertFalse(AirApplication.getInstance().mIsFirmwareUpgradeNeedNotify);

        ((FirmwareUpgradeDialog) dialog(main, "dialog_firmware_upgrade")).dismissAllowingStateLoss();
        TestServer.await(() -> dialog(main, "dialog_firmware_upgrade") == null);
        // A second dialog check after the dismissal, with the looper idled, must not show the
        // prompt again.
        main.checkDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("shown once per start", dialog(main, "dialog_firmware_upgrade"));
    }

    @Test
    public void cameraActivationIsAlwaysRefused() {
        // Both activation calls are expected to come back as API error 3001.
        assertEquals(3001, apiError(AirApi.activate("IXE1234567", "one")));
        assertEquals(3001, apiError(AirApi.isActivate("IXE1234567")));
    }

    /**
     * The array is a mutable cell the anonymous subscriber can write. 0 means no answer yet,
     * success stores MAX_VALUE so it cannot equal an error code, and a transport failure stores
     * -9998.
     */
    private static int apiError(Observable<?> request) {
        final int[] code = {0};
        AirRxNetworkHelper.pack((Observable) request, JsonResultData.class).subscribe(new InstaApiSubscriber<JsonResultData>() {
            @Override
            public void onApiSuccess(JsonResultData data) {
                code[0] = Integer.MAX_VALUE;
            }

            @Override
            public void onApiError(InstaApiError error) {
                code[0] = error.errorCode;
            }

            @Override
            public void onPlainError(Throwable e) {
                code[0] = -9998;
            }
        });
        // If the wait times out, the code is still 0, and the caller's comparison fails.
        TestServer.await(() -> code[0] != 0);
        return code[0];
    }

    @Test
    public void analyticsUploadsNewWorksInBatchesAndRecordsTheLaunch() throws Exception {
        GalleryTestSupport.grantStorage();
        File original = GalleryTestSupport.storage("galleryOriginal");
        // Writes 31 panorama JPEGs, whose names differ in the last two digits 00 to 30. Together
        // with the .vrv file, that makes 32 works.
        for (int i = 0; i < 31; i++) {
            GalleryTestSupport.writePanoJpeg(original, String.format("IMG_20261201_0800%02d_pano.jpg", i));
        }
        GalleryTestSupport.writeBytes(new File(original, "crystal.vrv"), new byte[3000]);
        ServerAnalytics analytics = ServerAnalytics.getInstance();
        analytics.startOnce();
        // The first-time flag is set through reflection, and the last upload time is reset to 0,
        // so every work counts as new.
        ReflectionHelpers.setField(analytics, "mIsFirstTimeRecordPanoLocalWork", true);
        SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", 0L);

        // The gallery search is what hands the works to analytics.
        AirFileManager.getInstance().startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.ALL);
        assertTrue("the launch is recorded", TestServer.await(() -> mServer.getStore().getLaunchCount() == 1));
        // All 32 records must arrive under the uid that analytics stored.
        assertTrue("32 works in two batches", TestServer.await(() -> {
            String uid = SharedPreferenceUtils.getString("server_analytics_uid", "");
            return !uid.isEmpty() && mServer.getStore().getCaptureRecords(uid).size() == 32;
        }));
        // A completed upload moves the last-upload time forward.
        assertTrue(SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L) > 0);
    }
}
