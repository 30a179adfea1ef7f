package com.melsatra.insta360moment.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers about the device, storage, units, dates and file types.
 */
public class SystemUtils {

    private static final Logger sLogger = Logger.getLogger(SystemUtils.class);

    /**
     * Preference holding the storage root chosen in the settings (absent: the primary external
     * storage).
     */
    public static final String PREF_STORAGE_PATH = "setting_storage_path";
    private static final String PREF_DEVICE_ID = "system_utils_device_id";

    /** Highest beauty level offered; level 0 is "off". */
    private static final int BEAUTY_FILTER_MAX_LEVEL = 5;

    /** Capture time in file names, e.g. IMG_20170812_153012_00_001.insp. */
    private static final Pattern NAME_TIME_PATTERN = Pattern.compile("(\\d{8})_(\\d{6})");

    public enum StorageUnit {
        B(0), KB(1), MB(2), GB(3), TB(4);

        private final int mPower;

        StorageUnit(int power) {
            mPower = power;
        }

        public double getBytes() {
            return Math.pow(1024, mPower);
        }
    }

    private static Context context() {
        return AirApplication.getInstance();
    }

    // ---------------------------------------------------------------- sizes and units

    public static int dp2px(float dp) {
        float density = context().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int mm2px(int mm) {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, dm));
    }

    /**
     * {width, height} of the whole display in pixels.
     */
    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                return new int[]{dm.widthPixels, dm.heightPixels};
            }
        }
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * {width, height} of the area the activity may draw in (display without system decorations).
     */
    public static int[] getApplicationSize(Activity activity) {
        if (activity == null) {
            return getScreenSize();
        }
        Rect rect = new Rect();
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor != null) {
            decor.getWindowVisibleDisplayFrame(rect);
        }
        if (rect.width() > 0 && rect.height() > 0) {
            return new int[]{rect.width(), rect.height()};
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        if (point.x > 0 && point.y > 0) {
            return new int[]{point.x, point.y};
        }
        return getScreenSize();
    }

    public static int getStatusBarHeight() {
        Resources res = context().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dp2px(24);
    }

    /**
     * Diagonal of the display in inches.
     */
    public static float getScreenInch() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    /**
     * {width, height} of a drawable resource at its own pixel size (no density scaling).
     */
    public static int[] getResourceWidthAndHeight(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context().getResources(), resId, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Where a watermark of imgWidth x imgHeight goes on a width x height output: scaled to a
     * twelfth of the output height, in the bottom right corner with a margin of a 36th of the
     * height.
     */
    public static CropRect getWatermarkRect(int width, int height, int imgWidth, int imgHeight) {
        return getWatermarkRect(width, height, imgWidth, imgHeight, 0, 0);
    }

    /**
     * As getWatermarkRect(width, height, imgWidth, imgHeight), moved further left by offsetRight
     * and further up by offsetBottom pixels (e.g. to stay inside a crop).
     */
    public static CropRect getWatermarkRect(int width, int height, int imgWidth, int imgHeight, int offsetRight, int offsetBottom) {
        int markHeight = Math.max(1, height / 12);
        int markWidth = imgHeight > 0 ? Math.round(markHeight * (float) imgWidth / imgHeight) : markHeight;
        int margin = height / 36;
        CropRect rect = new CropRect();
        rect.right = width - margin - offsetRight;
        rect.bottom = height - margin - offsetBottom;
        rect.left = rect.right - markWidth;
        rect.top = rect.bottom - markHeight;
        return rect;
    }

    /**
     * Clips the view to a rounded rectangle of the given corner radius (pixels); 0 removes it.
     */
    public static void cropViewByCornerRadius(View view, final int radius) {
        if (radius <= 0) {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    // ---------------------------------------------------------------- permissions and settings

    /**
     * Whether every given permission is granted.
     */
    public static boolean checkPermissions(String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSettingAutoRotateON() {
        return Settings.System.getInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Switching the camera mode goes over Bluetooth: returns true when Bluetooth is on. Otherwise
     * asks the user to turn it on (when the device has Bluetooth) and returns false.
     */
    public static boolean checkBlueToothForSwitchMode(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            sLogger.d("no bluetooth on this device");
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        if (activity != null) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        return false;
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWifiNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---------------------------------------------------------------- device and app

    public static String getAppVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A stable id of this installation: ANDROID_ID, or else a random id kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = SharedPreferenceUtils.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferenceUtils.setString(PREF_DEVICE_ID, id);
        }
        return id;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The SIM's ISO country code, else the locale's country; never null ("" when unknown).
     */
    public static String getDefaultCountryCodeBySimCard() {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                code = tm.getSimCountryIso();
            } catch (SecurityException e) {
                code = null;
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code == null ? "" : code;
    }

    /**
     * A bind name shortened for display: the first and last characters around "***", keeping the
     * domain of an e-mail address ("alice@mail.com" gives "a***e@mail.com"). Names of one or two
     * characters keep their first character only.
     */
    public static String getThirdLoginAbbrBindName(String bindName) {
        if (TextUtils.isEmpty(bindName)) {
            return "";
        }
        String name = bindName;
        String domain = "";
        int at = bindName.indexOf('@');
        if (at > 0) {
            name = bindName.substring(0, at);
            domain = bindName.substring(at);
        }
        if (name.length() <= 2) {
            return name.charAt(0) + "***" + domain;
        }
        return name.charAt(0) + "***" + name.charAt(name.length() - 1) + domain;
    }

    /**
     * Total memory of the device in MB.
     */
    public static long getTotalMemory() {
        return readMemoryInfo().totalMem / (1024 * 1024);
    }

    /**
     * Available memory of the device in MB.
     */
    public static long getAvailMemory() {
        return readMemoryInfo().availMem / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    // ---------------------------------------------------------------- storage

    /**
     * Root of the primary external storage, where the app keeps its downloaded pages and caches.
     */
    public static String getFileStoragePath() {
        return getInternalRootPath();
    }

    public static String getInternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The storage root chosen in the settings when it is still a writable folder, else the primary
     * external storage.
     */
    public static String getCurrentStoragePath() {
        String path = SharedPreferenceUtils.getString(PREF_STORAGE_PATH, null);
        if (path != null) {
            File dir = new File(path);
            if (dir.isDirectory() && dir.canWrite()) {
                return dir.getAbsolutePath();
            }
        }
        return getInternalRootPath();
    }

    public static long getPrimaryStorageTotalSize() {
        StatFs statFs = new StatFs(getInternalRootPath());
        return statFs.getTotalBytes();
    }

    public static long getPrimaryStorageAvailableSize() {
        StatFs statFs = new StatFs(getInternalRootPath());
        return statFs.getAvailableBytes();
    }

    public static float convertStorageUnit(long bytes, StorageUnit unit) {
        return (float) (bytes / unit.getBytes());
    }

    /**
     * Bytes in the largest unit that keeps the value at least 1, with one decimal: "512 B",
     * "1.5 KB", "12.0 MB", "1.2 GB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        StorageUnit unit = StorageUnit.KB;
        for (StorageUnit u : new StorageUnit[]{StorageUnit.KB, StorageUnit.MB, StorageUnit.GB, StorageUnit.TB}) {
            if (bytes >= u.getBytes()) {
                unit = u;
            }
        }
        return String.format(Locale.ENGLISH, "%.1f %s", convertStorageUnit(bytes, unit), unit.name());
    }

    /**
     * Asks the media scanner to index the file so galleries see it.
     */
    public static void mediaCenterScanFile(String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    public static String generateKeyByUrl(String url) {
        return MD5Util.getMD5String(url);
    }

    public static String getMD5(String s) {
        return MD5Util.getMD5String(s);
    }

    // ---------------------------------------------------------------- time and date

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getFormattedTime(int seconds) {
        return formatTime(seconds, seconds >= 3600);
    }

    /**
     * "current/total", both in the format of the total (with hours when the total has them).
     */
    public static String getFormattedTime(int currentSeconds, int totalSeconds) {
        boolean hours = totalSeconds >= 3600 || currentSeconds >= 3600;
        return formatTime(currentSeconds, hours) + "/" + formatTime(totalSeconds, hours);
    }

    private static String formatTime(int seconds, boolean withHours) {
        int s = Math.max(seconds, 0);
        if (withHours) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    public static Calendar today() {
        return Calendar.getInstance();
    }

    public static Calendar yesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The current time in the metadata form "yyyy:MM:dd HH:mm:ss".
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * The capture time in a file name such as "IMG_20170812_153012_00_001.insp" (local time, in
     * ms), or -1 when the name holds no valid yyyyMMdd_HHmmss.
     */
    public static long getTimeFromName(String name) {
        if (name == null) {
            return -1;
        }
        Matcher matcher = NAME_TIME_PATTERN.matcher(name);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setLenient(false);
        while (matcher.find()) {
            try {
                Date date = format.parse(matcher.group(1) + matcher.group(2));
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                // try the next match
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- file types

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJpeg(String path) {
        return hasExtension(path, "jpg", "jpeg");
    }

    public static boolean isJpegOrInsp(String path) {
        return hasExtension(path, "jpg", "jpeg", "insp");
    }

    public static boolean isMp4OrInsv(String path) {
        return hasExtension(path, "mp4", "insv");
    }

    /**
     * Whether a .jpg or .mp4 file holds a panorama, judged by its 2:1 (equirectangular) size.
     */
    public static boolean isPanoramaJpegOrMp4(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        int width = 0;
        int height = 0;
        String path = file.getAbsolutePath();
        if (isJpeg(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        } else if (hasExtension(path, "mp4")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = DataConvertUtil.string2int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = DataConvertUtil.string2int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                sLogger.e("cannot read video size of " + path + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing left to release
                }
            }
        }
        return width > 0 && height > 0 && width == height * 2;
    }

    // ---------------------------------------------------------------- filters

    /**
     * The style filters the player and exports offer, the original (no filter) first.
     */
    public static List<StyleFilter> getSupportedStyleFilterList() {
        List<StyleFilter> list = new ArrayList<>();
        list.add(StyleFilterOriginal.getInstance());
        list.addAll(StyleFilter.getPresetStyleFilters());
        return list;
    }

    /**
     * The beauty levels offered: 0 (off) to BEAUTY_FILTER_MAX_LEVEL.
     */
    public static List<Integer> getSupportedBeautyFilterLevelList() {
        List<Integer> levels = new ArrayList<>();
        for (int level = 0; level <= BEAUTY_FILTER_MAX_LEVEL; level++) {
            levels.add(level);
        }
        return levels;
    }

    // ---------------------------------------------------------------- camera insertion help and links

    /**
     * Phone makers whose USB port needs a particular way of inserting the camera, with the picture
     * and tip that show it.
     */
    private static final List<String> INSERT_HINT_MAKERS = Collections.unmodifiableList(Arrays.asList("huawei", "samsung", "xiaomi"));

    private static int insertHintIndex() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        return INSERT_HINT_MAKERS.indexOf(maker);
    }

    /**
     * The picture that shows how to insert the camera into this phone, or 0 when the phone needs
     * no particular way.
     */
    public static int getInsertResByDevice() {
        switch (insertHintIndex()) {
            case 0:
                return R.drawable.step1_huawei;
            case 1:
                return R.drawable.step1_samsung;
            case 2:
                return R.drawable.step1_xiaomi;
            default:
                return 0;
        }
    }

    /**
     * The tip that goes with getInsertResByDevice, or null when there is none.
     */
    public static String getInsertTipByDevice() {
        switch (insertHintIndex()) {
            case 0:
                return context().getString(R.string.insert_tip_huawei);
            case 1:
                return context().getString(R.string.insert_tip_samsung);
            case 2:
                return context().getString(R.string.insert_tip_xiaomi);
            default:
                return null;
        }
    }

    public static String getSdCardNotFoundLink() {
        return context().getString(R.string.sd_card_not_found_link);
    }

    /**
     * Starts a screen from any context; one that is not an activity starts it in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the store page in the browser.
     */
    public static void openPurchaseLink(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.purchase_link)));
        try {
            startActivity(context, intent);
        } catch (android.content.ActivityNotFoundException e) {
            sLogger.e("no browser for the purchase link");
        }
    }
}
