/*
 * Drives the camera as a USB device through the app: the attach intent that leads to the tree
 * picker, attach and detach broadcasts with their toasts, the activation check against TestServer,
 * dropping a check when the device is detached, and firmware upload to a CameraFirmwareEndpoint.
 * The helpers come from GalleryTestSupport by static import. An Events object on the default
 * EventBus counts check events and keeps the latest upload progress and result, and waitFor polls
 * those fields while idling the main looper. Each test's setUp and tearDown bracket it so that the
 * next test finds fresh AirCamera, USBStorage and AirFileManager singletons.
 */
package com.melsatra.insta360moment.ui.main;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360moment.event.AirUploadFirmwareEvent;
import com.melsatra.insta360moment.event.AirUploadFirmwareProgressEvent;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheck;
import com.melsatra.insta360moment.model.manager.AirUploadManager;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.ui.view.dialog.AirCameraCheckActivationDialog;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.stubdevice.CameraFirmwareEndpoint;
import com.melsatra.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.melsatra.insta360moment.ui.gallery.GalleryTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera as a USB device: the attach intent, the status toasts on the screen in front, the
 * activation check (always refused by the server stand-in) and the firmware upload to the camera's
 * endpoint stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraUsbJobsTest {

    /**
     * Gives the endpoint's receive folder and the firmware file; JUnit deletes both after each
     * test.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Set by startMain or by the first test; tearDown only runs the activity's lifecycle down when
     * it is non-null.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * Stays null unless a test starts a server; tearDown passes it to TestServer.stop either way.
     */
    private StubServer mServer;
    private final Events mEvents = new Events();

    @Before
    public void setUp() {
        grantStorage();
        // Registered after grantStorage, so the bus is already freed when the subscriber joins.
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events posted while the activity is torn down out of the
        // counts. The activity is destroyed before reset() drops the singletons it may still
        // reach.
        EventBus.getDefault().unregister(mEvents);
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        TestServer.stop(mServer);
        reset();
    }

    private MainActivity startMain() {
        // The extra opens MainActivity on the Gallery tab; setup() takes it through create, start
        // and resume.
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("main_activity_switch_to_tab",
                MainActivity.SwitchToTab.Gallery)).setup();
        return mMain.get();
    }

    @Test
    public void attachIntentOpensTheAppWhichAsksForTheCardTree() {
        // The device is added to the UsbManager shadow first, so the app finds a mass-storage
        // device when it reacts to the intent.
        attachMassStorage();
        // Only create() is run, because the activity finishes during creation, as isFinishing then
        // confirms.
        ActivityController<CameraInsertedActivity> inserted = Robolectric.buildActivity(CameraInsertedActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).create();
        assertTrue(inserted.get().isFinishing());
        assertEquals(AirCamera.CameraStatus.PLUGIN, AirCamera.getInstance().getCameraStatus());
        Intent splashIntent = shadowOf(inserted.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.StartActivity.USBStorageReady,
                mainIntent.getSerializableExtra("main_activity_start_activity"));
        // No USB tree has been saved (chooseUsbTree is not called), and MainActivity is expected
        // to ask for one with ACTION_OPEN_DOCUMENT_TREE.
        mMain = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        Intent picker = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        splash.destroy();
    }

    @Test
    public void attachAndDetachShowTheirToastsOnTheScreenInFront() throws Exception {
        // The API base points at a closed port, so any request the attach starts fails without a
        // server.
        TestServer.pointAtClosedPort();
        MainActivity main = startMain();
        UsbDevice device = attachMassStorage();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        ShadowLooper.idleMainLooper();
        assertEquals(AirCamera.CameraStatus.PLUGIN, AirCamera.getInstance().getCameraStatus());
        assertEquals(main.getString(R.string.usb_connect), latestToast());

        detach(device);
        // The device leaves the shadow before the broadcast, so the receiver sees no camera and
        // the status turns ABSENT.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // The toast bar shows its queue one toast at a time.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(AirCamera.CameraStatus.ABSENT, AirCamera.getInstance().getCameraStatus());
        assertEquals(main.getString(R.string.usb_disconnect), latestToast());
    }

    @Test
    public void activationIsRefusedAndTheDialogOffersRetry() throws Exception {
        mServer = TestServer.start();
        // The stored serial lets the attach go on to the activation check against the started
        // server.
        SharedPreferenceUtils.setString("SERIAL", "TESTSERIAL1");
        MainActivity main = startMain();
        attachMassStorage();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // waitFor is used because the server's answer arrives on another thread; the first check
        // event marks the refused activation.
        waitFor("activation check", () -> mEvents.mChecks > 0);
        assertEquals(AirCameraCheck.ERROR_UNACTIVATED, AirCamera.getInstance().getCameraCheckErrorCode());
        AirCameraCheckActivationDialog dialog = (AirCameraCheckActivationDialog)
                main.getSupportFragmentManager().findFragmentByTag("dialog_camera_check");
        assertNotNull("the activation dialog is shown", dialog);

        Button confirm = dialog.getView().findViewById(R.id.dialog_camera_check_activation_confirm);
        assertEquals(main.getString(R.string.active_text), confirm.getText().toString());
        confirm.performClick();
        // A second event is awaited, because the first one came from the check at attach time.
        waitFor("activation answer", () -> mEvents.mChecks > 1);
        TextView description = dialog.getView().findViewById(R.id.dialog_camera_check_activation_description);
        // The expected text is the failure string, a space, the error code and the literal
        // "(3001)", all taken from the dialog's description view.
        assertEquals(main.getString(R.string.active_faile) + " " + AirCameraCheck.ERROR_ACTIVATE_FAIL + "(3001)",
                description.getText().toString());
        assertEquals(main.getString(R.string.retry), confirm.getText().toString());
        assertFalse(AirCamera.getInstance().isReady());
    }

    @Test
    public void detachDuringTheCheckDropsItsResult() throws Exception {
        TestServer.pointAtClosedPort();
        SharedPreferenceUtils.setString("SERIAL", "TESTSERIAL1");
        UsbDevice device = attachMassStorage();
        // Calling the camera directly, without any activity, keeps the test to the check's own
        // cancellation.
        AirCamera.getInstance().onUsbDeviceAttached();
        AirCameraCheck check = AirCamera.getInstance().getCameraCheckStep();
        detach(device);
        AirCamera.getInstance().onUsbDeviceDetached();
        assertTrue(check.isCanceled());
        // The real sleep lets background work end, and the 3100 ms idle runs any delayed
        // main-thread task. Zero check events and a storage that is not ready show both were
        // dropped.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(0, mEvents.mChecks);
        assertEquals(AirCamera.CameraStatus.ABSENT, AirCamera.getInstance().getCameraStatus());
        assertFalse("the delayed storage start was dropped", USBStorage.getInstance().isReady());
    }

    @Test
    public void firmwareUploadReachesTheCameraAndAFailedOneReportsIt() throws Exception {
        CameraFirmwareEndpoint endpoint = new CameraFirmwareEndpoint(mTemp.newFolder("camera"));
        // The preference gets whatever address getUploadUrl reports after start(0), so the test
        // never fixes a port itself.
        endpoint.start(0);
        SharedPreferenceUtils.setString(AirCamera.PREF_FIRMWARE_UPLOAD_URL, endpoint.getUploadUrl());
        // a name outside ASCII reaches the camera as the file's own name
        File firmware = mTemp.newFile("Air固件.bin");
        // 600 * 1024 = 614,400 bytes of value 7, compared byte for byte with what the endpoint
        // received.
        byte[] bytes = new byte[600 * 1024];
        Arrays.fill(bytes, (byte) 7);
        Files.write(firmware.toPath(), bytes);

        // The ids 41 and 42 tell the two uploads apart; the third argument is null in both.
        AirUploadManager.getInstance().uploadFirmwareToCamera(41, firmware.getAbsolutePath(), null);
        waitFor("upload result", () -> mEvents.mUpload != null);
        assertEquals(0, mEvents.mUpload.getErrorCode());
        // mUploadProgress keeps only the latest event, so 100 shows that the last progress report
        // was the full amount.
        assertEquals(100, mEvents.mUploadProgress);
        assertEquals(1, endpoint.getReceived().size());
        assertEquals("Air固件.bin", endpoint.getReceived().get(0).getName());
        assertArrayEquals(bytes, Files.readAllBytes(endpoint.getReceived().get(0).toPath()));

        endpoint.stop();
        // Clearing the result first makes waitFor wait for the second upload, not return at once
        // on the first one.
        mEvents.mUpload = null;
        AirUploadManager.getInstance().uploadFirmwareToCamera(42, firmware.getAbsolutePath(), null);
        waitFor("failed upload result", () -> mEvents.mUpload != null);
        assertEquals(-17004, mEvents.mUpload.getErrorCode());
    }

    public static class Events {
        volatile int mChecks;
        volatile int mUploadProgress;
        volatile AirUploadFirmwareEvent mUpload;

        @Subscribe
        public void onCheck(AirCameraCheckStatusChangeEvent event) {
            mChecks++;
        }

        @Subscribe
        public void onUploadProgress(AirUploadFirmwareProgressEvent event) {
            mUploadProgress = event.mProgress;
        }

        @Subscribe
        public void onUpload(AirUploadFirmwareEvent event) {
            mUpload = event;
        }
    }
}
