package com.melsatra.insta360moment.ui.gallery;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.api.TestServer;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.stubdevice.UsbCardProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the gallery and camera tests: writes works into the storage folder and the USB
 * card folder, attaches a mass-storage device to the UsbManager shadow, waits for the "File"
 * thread, and clears the app's singletons after a test.
 */
public final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    /** Called first by each test: grants storage and frees the EventBus poster an earlier test left stuck. */
    public static Application grantStorage() {
        TestServer.unstickEventBus();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    public static File storage(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Insta360Moment/" + folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * A 2:1 JPEG (a panorama) carrying extra data written by ARObject.write: creation time, serial
     * and an embedded thumbnail.
     */
    public static File writePanoJpeg(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Extra data is only looked for in files of 4 KB or more: pad the picture.
        writeBytes(file, java.util.Arrays.copyOf(jpeg(64, 32, 0xFF3366CC), 8192));
        ExtraMetadata meta = new ExtraMetadata.Builder().serial_number("TESTSERIAL1")
                .creation_time(System.currentTimeMillis()).file_type("photo").build();
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                ExtraMetadata.ADAPTER.encode(meta), null, jpeg(32, 16, 0xFF22AA44), 3);
        return file;
    }

    /**
     * An MP4 (its bytes are not a real movie) whose extra data gives a total time of 5 s.
     */
    public static File writeMp4(File dir, String name) throws IOException {
        File file = new File(dir, name);
        writeBytes(file, new byte[8192]);
        ExtraMetadata meta = new ExtraMetadata.Builder().total_time(5).frame_rate(30).build();
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                ExtraMetadata.ADAPTER.encode(meta), null, null, 3);
        return file;
    }

    /** A 120 fps panorama video (.insv): a bullet-time work, older than the photos above. */
    public static File writeBulletTime(File dir) throws IOException {
        File file = new File(dir, "VID_20261214_120000_00_005.insv");
        writeBytes(file, new byte[8192]);
        ExtraMetadata meta = new ExtraMetadata.Builder().frame_rate(120).total_time(3).build();
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                ExtraMetadata.ADAPTER.encode(meta), null, null, 3);
        return file;
    }

    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * The camera's card: the stand-in provider over a folder, registered under its authority.
     */
    public static File registerUsbCard() {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usb_card");
        root.mkdirs();
        UsbCardProvider.setRootFolder(root);
        ProviderInfo info = new ProviderInfo();
        info.authority = UsbCardProvider.AUTHORITY;
        Robolectric.buildContentProvider(UsbCardProvider.class).create(info);
        return root;
    }

    /** The tree the user picks in the document-tree picker, saved as the app does. */
    public static void chooseUsbTree() {
        SharedPreferenceUtils.setString("app_usb_storage_path", UsbCardProvider.getTreeUri().toString());
    }

    public static UsbDevice attachMassStorage() {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mClass", UsbConstants.USB_CLASS_MASS_STORAGE);
        usbShadow().addOrUpdateUsbDevice(device, true);
        return device;
    }

    public static void detach(UsbDevice device) {
        usbShadow().removeUsbDevice(device);
    }

    private static org.robolectric.shadows.ShadowUsbManager usbShadow() {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        return shadowOf(manager);
    }

    /** Lets the "File" thread finish its queue, then delivers the events it posted. */
    public static void idleFileThread() {
        shadowOf(AirFileManager.getInstance().getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the toast bar shown last, or null. */
    public static String latestToast() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || popup.getContentView() == null) {
            return null;
        }
        TextView text = popup.getContentView().findViewById(R.id.air_toast_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Drops the singletons the app keeps across tests (file manager thread, USB storage, camera).
     */
    public static void reset() {
        AirFileManager fileManager = ReflectionHelpers.getStaticField(AirFileManager.class, "mInstance");
        if (fileManager != null) {
            if (EventBus.getDefault().isRegistered(fileManager)) {
                EventBus.getDefault().unregister(fileManager);
            }
            fileManager.quit();
        }
        ReflectionHelpers.setStaticField(AirFileManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(USBStorage.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AirCamera.class, "sInstance", null);
        UsbCardProvider.setRootFolder(null);
    }
}
