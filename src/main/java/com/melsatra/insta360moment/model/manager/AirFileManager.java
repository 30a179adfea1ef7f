/*
 * Keeps a single background thread that scans phone folders and a USB storage document tree for
 * media, merges what it finds into per-category lists of AirWork, and posts every list change on
 * the EventBus. A caller runs startAndWait once, then queues a search under an event id;
 * FileHandler runs queued searches one at a time on the "File" thread, and a stop call removes the
 * id so scans still in progress stop descending and skip their final result event. Camera,
 * camera-storage and USB-storage status events each queue a fresh ALL scan under id -120. The
 * remaining methods edit the shared lists, step through neighbouring works, build storage paths
 * (creating their folders), and run DocumentFile copies and thumbnail loads on a cached thread
 * pool.
 */
package com.melsatra.insta360moment.model.manager;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360moment.analytics.ServerAnalytics;
import com.melsatra.insta360moment.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360moment.event.AirCategoryRefreshEvent;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.event.AirFileSearchProgressEvent;
import com.melsatra.insta360moment.event.AirFileSearchResultEvent;
import com.melsatra.insta360moment.event.AirUSBStorageStatusChangeEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalVrvWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.model.manager.model.USBVrvWork;
import com.melsatra.insta360moment.model.manager.model.USBWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.util.FileUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.MD5Util;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirFileManager extends HandlerThread {

    private static final Logger sLogger = Logger.getLogger(AirFileManager.class);

    /**
     * Accepts plain media for the UNPANORAMA scan of the processed folder: a non-empty, non-hidden
     * file whose name ends in .jpg, .jpeg or .mp4. It implements Serializable so an instance can
     * travel inside a Bundle, in the filter array that is parallel to the folder array.
     */
    public static class UnPanoramaFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = 2L;

        @Override
        public boolean
        accept(File pathname) {
            // Zero-length files and names starting with a dot are rejected before any extension
            // test, so an empty "a.jpg" or a hidden ".x.mp4" never becomes a work.
            if (pathname == null
                    || pathname.length() == 0
                    || '.' == pathname.getName().charAt(0)) {
                return false;
            }

            boolean result = false;
            // The name is lowercased first, so "CLIP.MP4" matches ".mp4" as well.
            String name = pathname.getName().toLowerCase();
            if (name.endsWith(".jpg")
                    || name.endsWith(".jpeg")
                    || name.endsWith(".mp4")) {
                result = true;
            }
            return result;
        }

    }

    /**
     * Accepts panoramic media for the phone-side scan. Names ending in .insp or .insv pass
     * outright. Names ending in .vrv or .vrb pass only if the absolute path contains
     * "/Insta360Moment/". Names ending in .jpg, .jpeg or .mp4 pass only when the lowercased name
     * contains "3d" or "pano", or when SystemUtils.isPanoramaJpegOrMp4 accepts the file.
     */
    public static class PanoramaFileFilter implements FileFilter, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean
        accept(File pathname) {

            // The same empty-file and hidden-name guard as UnPanoramaFileFilter runs first; the
            // later tests assume a non-empty, visible file.
            if (pathname == null
                    || pathname.length() == 0
                    || '.' == pathname.getName().charAt(0)) {
                return false;
            }

            boolean result = false;
            String name = pathname.getName().toLowerCase();
            if (name.endsWith(".insp")
                    || name.endsWith(".insv")) {
                result = true;
            } else if (name.endsWith(".jpg")
                    || name.endsWith(".jpeg")
                    || name.endsWith(".mp4")
                    || name.endsWith(".vrv")
                    || name.endsWith(".vrb")) {
                if (name.endsWith(".vrv")
                        || name.endsWith(".vrb")) {
                    // A VR file passes only by location: "/sdcard/Insta360Moment/a.vrv" is
                    // accepted, while "/sdcard/Movies/a.vrv" is rejected although its extension
                    // matches.
                    result = pathname.getAbsolutePath().contains("/Insta360Moment/");
                } else {
                    // Both substring tests run on the lowercased name, so "PANO_1.JPG" passes
                    // through "pano". Because of short-circuit evaluation,
                    // SystemUtils.isPanoramaJpegOrMp4 is reached only when neither substring is
                    // present.
                    if (name.contains("3d")
                            || name.contains("pano")
                            || SystemUtils.isPanoramaJpegOrMp4(pathname)) {
                        result = true;
                    }

                }
            }
            return result;
        }

    }

    public static final String FILE_LIST_ALBUM = "album";

    /**
     * Folder names skipped together with their whole subtree, both by searchFiles and by
     * searchOneDocument. The test is an exact, case-sensitive match on the last path segment only,
     * so "Download" is still searched while "download" is not.
     */
    private static final List<String> EXCLUDE_DIR_NAMES =
            Arrays.asList("Android", "insta360atom", "album_share", "MicroMsg", "download", "USBWorkThumb",
                    "seamless", "Insta360One2");
    /**
     * Message "what" codes handled by FileHandler.handleMessage; each one selects which private
     * search method receives the Bundle.
     */
    private static final int FILE_START_SEARCH_FILES = 0;
    private static final int FILE_START_SEARCH_CATEGORY = 1;

    /**
     * startSearchCategory checks these through SystemUtils.checkPermissions. When the check fails,
     * the request is dropped without queuing anything and without posting any event.
     */
    private static final String PERMISSIONS[] = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Bundle keys. KEY_FOLDERS and KEY_FILE_FILTER hold parallel arrays: the private
     * startSearchFiles applies filter i to folder i, so the filter array must be at least as long
     * as the folder array.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_FOLDERS = "folder";
    private static final String KEY_RECUSIVE = "recusive";
    private static final String KEY_FILE_FILTER = "file_filter";
    private static final String KEY_CATEGORY = "category";

    /**
     * Created lazily by getInstance; creating it does not start the thread.
     */
    private static AirFileManager mInstance = null;

    /**
     * Assigned on the File thread in onLooperPrepared, so it stays null until the thread has
     * started. The public startSearchFiles and startSearchCategory dereference it and therefore
     * depend on startAndWait having returned first.
     */
    private FileHandler mHandler;
    /**
     * Event ids of searches that are still wanted. Start calls add an id and stop calls remove it,
     * while scans read it with indexOf to decide whether to keep going and whether to post their
     * result. Adding does not de-duplicate, and remove((Integer) id) drops only one occurrence, so
     * an id queued twice stays active after a single stop. The scans never remove an id when they
     * finish.
     */
    private ArrayList<Integer> mEventIdList;
    private Executor mFileCopyExecutor;
    /**
     * Running copies keyed by event id, so stopCopy can find them. A second startCopy with the
     * same id replaces the entry, and stopCopy then reaches only the newer copy.
     */
    private ConcurrentHashMap<Integer, DocumentFileCopyRunnable> mFileCopyList;

    /**
     * Category name to list of works. The four built-in names are filled in the constructor, and
     * any other name can be added through setAirWorkList. Scans replace whole lists, so a list a
     * caller obtained earlier stops reflecting the map after the next scan.
     */
    private HashMap<String, ArrayList<AirWork>> mFileListMap;
    /**
     * Released once in onLooperPrepared, after mHandler exists; startAndWait blocks on it.
     */
    private final CountDownLatch mLooperPrepared = new CountDownLatch(1);
    /**
     * A single slot, written by setAirWorkCache and read by getAirWorkCache; nothing else in this
     * class reads it.
     */
    private AirWork mAirWorkCache;

    /**
     * The enum names double as the keys of mFileListMap and as the category strings carried in
     * update and refresh events.
     */
    public enum Category {
        ALL, CAMERA, PHONE, UNPANORAMA,
    }

    /**
     * onProgressChanged is called after every 1024-byte chunk is written. onResult receives 0 when
     * the cache file is renamed to the target, and a negative code otherwise.
     */
    public interface IDocumentFileCopyListener {
        void onProgressChanged(long now, long total);

        void onResult(int code);
    }

    private AirFileManager(String tag, int priority) {
        super(tag, priority);

        EventBus.getDefault().register(this);

        mFileListMap = new HashMap<>();
        mFileListMap.put(Category.ALL.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.CAMERA.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.PHONE.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.UNPANORAMA.name(), new ArrayList<AirWork>());

        // A cached pool creates threads as they are needed, so copies and thumbnail loads run in
        // parallel rather than waiting on the File thread.
        mFileCopyExecutor = Executors.newCachedThreadPool();
        mFileCopyList = new ConcurrentHashMap<>();
    }

    /**
     * Creates the thread object with the tag "File" and priority 10 on first use. Only
     * startAndWait starts it.
     */
    public static AirFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirFileManager("File", 10);
        }
        return mInstance;
    }

    /**
     * Sorts in place, using AirWork.compareTo as the only ordering.
     */
    public static void sort(ArrayList<AirWork> allAirWork) {
        Collections.sort(allAirWork, new Comparator<AirWork>() {

            @Override
            public int compare(AirWork lhs, AirWork rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    /**
     * Removes entries through the iterator; removing them from the list inside a for-each would
     * throw ConcurrentModificationException.
     */
    public static void filterVideoOut(ArrayList<AirWork> allAirWork) {
        Iterator<AirWork> iAirWork = allAirWork.iterator();
        while (iAirWork.hasNext()) {
            AirWork airWork = iAirWork.next();
            if (airWork.isVideo()) {
                iAirWork.remove();
            }
        }
    }

    /**
     * Removes RAW and BULLET_TIME works in place, in the same iterator style as filterVideoOut.
     */
    public static void filterRawAndBulletTimeOut(ArrayList<AirWork> allAirWork) {
        Iterator<AirWork> iAirWork = allAirWork.iterator();
        while (iAirWork.hasNext()) {
            AirWork airWork = iAirWork.next();
            Work.DetailType detailType = airWork.getDetailType();
            if (detailType == Work.DetailType.RAW || detailType == Work.DetailType.BULLET_TIME) {
                iAirWork.remove();
            }
        }
    }

    /**
     * Runs on the new thread just before its loop starts. The no-argument Handler constructor
     * binds to the current thread's Looper, so FileHandler must be created here and not in the
     * constructor. The latch is counted down last, so a thread released from startAndWait always
     * sees mHandler set.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new FileHandler();
        mEventIdList = new ArrayList<Integer>();
        super.onLooperPrepared();
        mLooperPrepared.countDown();
    }

    /**
     * Starts the "File" thread once and returns when its handler exists, so searches can be
     * queued right after. The application calls it at start; later calls only wait.
     */
    public void startAndWait() {
        // The state check under the lock means only one caller starts the thread; a second start()
        // on a Thread throws IllegalThreadStateException.
        synchronized (this) {
            if (getState() == Thread.State.NEW) {
                start();
            }
        }
        try {
            mLooperPrepared.await();
        } catch (InterruptedException e) {
            // On interrupt the method returns without waiting further, with the interrupt flag
            // restored, and mHandler may still be null at that point.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Registers the event id and then queues a FILE_START_SEARCH_FILES message. The File thread
     * then posts an AirFileSearchProgressEvent for every folder that has hits, and a final
     * AirFileSearchResultEvent if the id is still registered when the scan ends. Each fileFilter
     * element is cast to FileFilter, so it must implement both interfaces, as the two filter
     * classes above do.
     */
    public void startSearchFiles(int eventId, String[] folder, boolean recusive,
                                 Serializable[] fileFilter) {
        synchronized (this) {
            mEventIdList.add(eventId);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putStringArray(KEY_FOLDERS, folder);
        bundle.putBoolean(KEY_RECUSIVE, recusive);
        bundle.putSerializable(KEY_FILE_FILTER, fileFilter);
        mHandler.enqueueMsg(FILE_START_SEARCH_FILES, bundle);
    }

    /**
     * Removes one occurrence of the id. A running scan sees the removal the next time it enters a
     * folder: it returns empty lists from then on and skips the final result event, but progress
     * events it has already posted stay delivered.
     */
    public void stopSearchFiles(int eventId) {
        synchronized (this) {
            mEventIdList.remove((Integer) eventId);
        }
    }

    /**
     * Registers the id and queues FILE_START_SEARCH_CATEGORY; the File thread later posts START
     * and END refresh events under this id.
     */
    public void startSearchCategory(int eventId, Category category) {
        if (SystemUtils.checkPermissions(PERMISSIONS)) {
            synchronized (this) {
                mEventIdList.add(eventId);
            }

            Bundle bundle = new Bundle();
            bundle.putInt(KEY_EVENT_ID, eventId);
            bundle.putSerializable(KEY_CATEGORY, category);
            mHandler.enqueueMsg(FILE_START_SEARCH_CATEGORY, bundle);
        }
    }

    /**
     * Like stopSearchFiles, this only removes one registration of the id. A category scan reaches
     * the id check only through the nested folder searches, not through its merge or USB steps.
     */
    public void stopSearchCategory(int eventId) {
        synchronized (this) {
            mEventIdList.remove((Integer) eventId);
        }
    }

    /**
     * Replaces the whole list for the category, which may be a new special category, and then
     * posts an update for that one name. The log line writes out every work in the list.
     */
    public void setAirWorkList(String category, ArrayList<AirWork> result) {
        sLogger.i("setAirWorkList, category: " + category + ", works " + Arrays.toString(result.toArray()));
        mFileListMap.put(category, result);
        sendAirCategoryUpdateEvent(category);
    }

    /**
     * Returns the live list held in the map, not a copy, so callers that change it change what
     * every other reader sees. It returns null for a name not in the map.
     */
    public ArrayList<AirWork> getAirWorkList(String category) {
        sLogger.i("getAirWorkList, category: " + category);
        return mFileListMap.get(category);
    }

    /**
     * Posts an update only if the category was present. Removing a built-in name makes later
     * getAirWorkList calls for it return null until a scan puts the list back.
     */
    public void removeAirWorkList(String category) {
        sLogger.i("removeAirWorkList, category: " + category);
        if (mFileListMap.containsKey(category)) {
            mFileListMap.remove(category);
            sendAirCategoryUpdateEvent(category);
        }
    }

    /**
     * Returns every key currently in the map, built-in and special; HashMap gives no fixed order.
     */
    public String[] getAllCategories() {
        Iterator<Map.Entry<String, ArrayList<AirWork>>> it = mFileListMap.entrySet().iterator();
        ArrayList<String> list = new ArrayList<>();
        while (it.hasNext()) {
            list.add(it.next().getKey());
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    public void setAirWorkCache(AirWork airWork) {
        mAirWorkCache = airWork;
    }

    public AirWork getAirWorkCache() {
        return mAirWorkCache;
    }

    /**
     * Finds curWork by equals. It returns null when curWork is not in the list; otherwise it hands
     * that index to the recursive walk as its stop point, so the walk ends after one full loop.
     */
    public AirWork getPreviousAirWork(String category, boolean isVideoOut, AirWork curWork) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(category);
        int index = airWorkList.indexOf(curWork);
        return index < 0 ? null : getPreviousAirWorkWithIndex(category, isVideoOut, curWork, index);
    }

    /**
     * Steps back one place from the candidate, wrapping from the first index to the last. It skips
     * any work that is a video when isVideoOut is set, and any work isFileAvailable rejects, by
     * recursing from the skipped work. Example with [A,B,C], current A, start 0: index -1 wraps to
     * 2, giving C; if C is skipped, recursion from C gives B; if B is skipped too, the next step
     * lands on 0 == start and the walk returns null. The recursion depth can reach the list size.
     */
    private AirWork getPreviousAirWorkWithIndex(String category, boolean isVideoOut, AirWork curWork, int start) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(category);
        AirWork result = null;
        int index = airWorkList.indexOf(curWork);
        index--;

        if (index < 0) {
            // 循环播放
            index = airWorkList.size() - 1;
        }

        // Reaching the start index ends the walk before curWork itself can be returned, even when
        // curWork would pass the checks.
        if (index == start) {
            return null;
        }

        result = airWorkList.get(index);
        if ((isVideoOut && result.isVideo())
                || !isFileAvailable(result)) {
            result = getPreviousAirWorkWithIndex(category, isVideoOut, result, start);
        }

        return result;
    }

    public AirWork getNextAirWork(String category, boolean isVideoOut, AirWork curWork) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(category);
        int index = airWorkList.indexOf(curWork);
        return index < 0 ? null : getNextAirWorkWithIndex(category, isVideoOut, curWork, index);
    }

    /**
     * Mirror of the backward walk. Example with [A,B,C], current C, start 2: index 3 is past the
     * end and wraps to 0, giving A, unless A is skipped, in which case the walk continues to B.
     */
    private AirWork getNextAirWorkWithIndex(String category, boolean isVideoOut, AirWork curWork, int start) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(category);
        AirWork result = null;
        int index = airWorkList.indexOf(curWork);
        index++;

        if (index > (airWorkList.size() - 1)) {
            // 循环播放
            index = 0;
        }

        if (index == start) {
            return null;
        }

        result = airWorkList.get(index);
        if ((isVideoOut && result.isVideo())
                || !isFileAvailable(result)) {
            result = getNextAirWorkWithIndex(category, isVideoOut, result, start);
        }

        return result;
    }

    /**
     * Finds the last ALL entry whose url equals path, scanning from the end, then steps backwards
     * with wraparound. It stops at the first work that is VRV and has a local part, or that is
     * VRV_3D with or without one, and returns that work's url. Example with [V1(VRV,local), P,
     * X=path]: start 2, then P at 1 is skipped and V1's url at 0 is returned.
     */
    public String getPreviousVrv(String path) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(Category.ALL.name());
        int start = -1;
        int end = -1;
        for (int i = airWorkList.size() - 1; i >= 0; i--) {
            if (airWorkList.get(i).getUrl().equals(path)) {
                start = i;
                break;
            }
        }
        // A path not in ALL has no neighbours.
        if (start < 0) {
            return null;
        }
        // When i drops to -1 it is reset to the last index inside the body, so the walk covers
        // every other entry once before the loop condition meets start again.
        for (int i = start - 1; i != start; i--) {
            if (i == -1) {
                i = airWorkList.size() - 1;
            }

            if ((airWorkList.get(i).getLocalWork() != null && airWorkList.get(i).getDetailType() == Work.DetailType.VRV)
                    || airWorkList.get(i).getDetailType() == Work.DetailType.VRV_3D) {
                end = i;
                return airWorkList.get(end).getUrl();
            }
        }
        return null;
    }

    /**
     * Forward mirror of getPreviousVrv. It uses the same last-match search for path and the same
     * VRV/VRV_3D test, and wraps from the end of the list to index 0.
     */
    public String getNextVrv(String path) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(Category.ALL.name());
        int start = -1;
        int end = -1;
        for (int i = airWorkList.size() - 1; i >= 0; i--) {
            if (airWorkList.get(i).getUrl().equals(path)) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        // Reaching size resets i to 0 inside the body, so the entries after start and then those
        // before it are each examined once.
        for (int i = start + 1; i != start; i++) {
            if (i == airWorkList.size()) {
                i = 0;
            }

            if ((airWorkList.get(i).getLocalWork() != null && airWorkList.get(i).getDetailType() == Work.DetailType.VRV)
                    || airWorkList.get(i).getDetailType() == Work.DetailType.VRV_3D) {
                end = i;
                return airWorkList.get(end).getUrl();
            }
        }
        return null;
    }

    /**
     * 发送本地文件系统广播文件已更新
     */
    public void addAirWorkToCategory(AirWork airWork) {
        // Routes the work by where it lives. A work with neither part is ignored. A USB-only work
        // goes to ALL and CAMERA. A local path containing the capture folder goes to ALL and
        // PHONE, plus CAMERA if a USB part exists. A local path containing the processed folder
        // goes to UNPANORAMA only. Any other local path returns before the media scan below. Each
        // private add posts its own update, and the combined event follows.
        if (airWork.getLocalWork() == null) {
            if (airWork.getUSBWork() == null) {
                return;
            } else {
                addAirWorkToCategory(Category.ALL, airWork);
                addAirWorkToCategory(Category.CAMERA, airWork);
                sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name());
            }
        } else {
            String filePath = airWork.getLocalWork().getUrl();
            File file = new File(filePath);
            // Absolute form so a relative url can still match the absolute folder strings; the
            // folder getters called next also create their folders as a side effect.
            filePath = file.getAbsolutePath();
            if (filePath.contains(getCaptureFolder())) {
                if (airWork.getUSBWork() != null) {
                    addAirWorkToCategory(Category.ALL, airWork);
                    addAirWorkToCategory(Category.CAMERA, airWork);
                    addAirWorkToCategory(Category.PHONE, airWork);
                    sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                } else {
                    addAirWorkToCategory(Category.ALL, airWork);
                    addAirWorkToCategory(Category.PHONE, airWork);
                    sendAirCategoryUpdateEvent(Category.ALL.name(), Category.PHONE.name());
                }
            } else if (filePath.contains(getProcessedFolder())) {
                addAirWorkToCategory(Category.UNPANORAMA, airWork);
                sendAirCategoryUpdateEvent(Category.UNPANORAMA.name());
            } else {
                return;
            }

        }

        // Only works that have a local file reach this point with something to scan, so the media
        // scanner is asked about phone-side files only.
        if (airWork.getLocalWork() != null) {
            SystemUtils.mediaCenterScanFile(airWork.getLocalWork().getUrl());
        }


    }

    /**
     * Rejects duplicates with a different key per category: CAMERA compares USB parts, PHONE and
     * UNPANORAMA compare local parts, and ALL compares whole works, all by equals. A duplicate
     * returns with no event. Otherwise the work is inserted at the head and the list is re-sorted,
     * so its final place comes from compareTo, and then one update event is posted.
     */
    private void addAirWorkToCategory(Category category, AirWork airWork) {
        ArrayList<AirWork> airWorkList = mFileListMap.get(category.name());
        switch (category) {
            case CAMERA:
                for (AirWork curWork : airWorkList) {
                    if (curWork.getUSBWork().equals(airWork.getUSBWork())) {
                        return;
                    }
                }
                break;
            case PHONE:
            case UNPANORAMA:
                for (AirWork curWork : airWorkList) {
                    if (curWork.getLocalWork().equals(airWork.getLocalWork())) {
                        return;
                    }
                }
                break;
            case ALL:
                for (AirWork curWork : airWorkList) {
                    if (curWork.equals(airWork)) {
                        return;
                    }
                }
                break;
            default:
                break;
        }

        airWorkList.add(0, airWork);
        sort(airWorkList);
        sendAirCategoryUpdateEvent(category.name());
    }

    /**
     * Calls AirWork.delete with flags that depend on the category, then drops the work from that
     * list. For CAMERA and PHONE the work also leaves ALL once both of its parts are null
     * afterwards. ALL removes the work from ALL, CAMERA and PHONE, but not from UNPANORAMA. Only
     * the named category is announced in the event, even when ALL also changed.
     */
    public void deleteAirWorkFromCategory(Category category, AirWork airWork) {
        switch (category) {
            case CAMERA:
                airWork.delete(false, true);
                getAirWorkList(Category.CAMERA.name()).remove(airWork);
                if (airWork.getLocalWork() == null && airWork.getUSBWork() == null) {
                    getAirWorkList(Category.ALL.name()).remove(airWork);
                }
                break;
            case PHONE:
                airWork.delete(true, false);
                getAirWorkList(Category.PHONE.name()).remove(airWork);
                if (airWork.getLocalWork() == null && airWork.getUSBWork() == null) {
                    getAirWorkList(Category.ALL.name()).remove(airWork);
                }
                break;
            case ALL:
                airWork.delete(true, true);
                getAirWorkList(Category.ALL.name()).remove(airWork);
                getAirWorkList(Category.CAMERA.name()).remove(airWork);
                getAirWorkList(Category.PHONE.name()).remove(airWork);
                break;
            case UNPANORAMA:
                airWork.delete(true, false);
                getAirWorkList(Category.UNPANORAMA.name()).remove(airWork);
                break;
        }

        sendAirCategoryUpdateEvent(category.name());
    }

    /**
     * Appends as given, with no de-duplication or sort, to an existing category list;
     * getAirWorkList returns null for an unknown name.
     */
    public void addAirWorkToSpecial(String category, AirWork... airWorks) {
        ArrayList<AirWork> airWorkList = getAirWorkList(category);
        for (AirWork airWork : airWorks) {
            airWorkList.add(airWork);
        }
        sendAirCategoryUpdateEvent(category);
    }

    /**
     * Each work is deleted with the same flags used for PHONE and UNPANORAMA before it leaves the
     * list, and a single update follows the loop.
     */
    public void deleteAirWorkFromSpecial(String category, AirWork... airWorks) {
        ArrayList<AirWork> airWorkList = getAirWorkList(category);
        for (AirWork airWork : airWorks) {
            airWork.delete(true, false);
            airWorkList.remove(airWork);
        }
        sendAirCategoryUpdateEvent(category);
    }

    /**
     * Matches a PHONE work by url. The break is needed because deleteAirWorkFromCategory removes
     * the work from the list being iterated, and taking another step would throw
     * ConcurrentModificationException.
     */
    public void deleteVrv(String path) {
        ArrayList<AirWork> airWorkList = getAirWorkList(Category.PHONE.name());
        for (AirWork curWork : airWorkList) {
            if (curWork.getUrl().equals(path)) {
                deleteAirWorkFromCategory(Category.PHONE, curWork);
                break;
            }
        }
    }

    /**
     * Used only by the neighbour walks: RAW, BULLET_TIME, VRV and VRV_3D works are stepped over;
     * every other detail type counts as available.
     */
    private boolean isFileAvailable(AirWork airWork) {
        boolean result = false;
        switch (airWork.getDetailType()) {
            case RAW:
            case BULLET_TIME:
            case VRV:
            case VRV_3D:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Posts a single AirCategoryUpdateEvent with id -104 that lists every name passed in, so
     * callers can announce several categories at once.
     */
    private void sendAirCategoryUpdateEvent(String... category) {
        AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
        event.setCategoriesUpdated(category);
        EventBus.getDefault().post(event);
    }

    /**
     * Brackets a category scan: startSearchCategory posts START before its searches and END after
     * the lists are stored, both under the caller's event id.
     */
    private void sendAirCategoryRefreshEvent(int eventId,
                                             AirCategoryRefreshEvent.CategoryRefreshStatus categoryRefreshStatus,
                                             String... category) {
        AirCategoryRefreshEvent event = new AirCategoryRefreshEvent(eventId);
        event.setCategoryRefreshStatus(categoryRefreshStatus);
        event.setCategoriesRefreshed(category);
        EventBus.getDefault().post(event);
    }

    /**
     * The name is built from the capture folder, an "IMG_" prefix, the yyyyMMdd_HHmmss_SSS
     * timestamp and ".insp". Two calls in the same millisecond give the same path.
     */
    public String
    getCapturePhotoPath() {
        return getCaptureFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    public String
    getCaptureVideoPath() {
        return getCaptureFolder() + "VID_" + getTimestamp() + ".insv";
    }


    public String getStitchFixPath() {
        return getStitchFolder() + "IMG_" + getTimestamp() + ".jpg";
    }

    /**
     * The file name is the MD5 of the url, so the same url maps to the same thumbnail path across
     * runs and the file can be reused as a cache.
     */
    public String getUSBWorkThumbPath(String url) {
        return getUSBWorkThumbFolder() + MD5Util.getMD5String(url) + ".jpg";
    }

    /**
     * Same MD5 naming as getUSBWorkThumbPath, but placed in the download cache folder.
     */
    public String getUSBWorkCacheThumbPath(String url) {
        return getDownloadCacheFolder() + MD5Util.getMD5String(url) + ".jpg";
    }
    /**
     * Named by SystemClock.uptimeMillis, which restarts at boot, so names from an earlier boot can
     * come round again.
     */
    public String getBleMiniThumbPath() {
        return getBleMiniThumbFolder() + SystemClock.uptimeMillis() + ".jpg";
    }

    /**
     * Uses the same folder and MD5 scheme as USB thumbnails, keyed by the file path.
     */
    public String getVrvThumbPath(String path) {
        return getUSBWorkThumbFolder() + MD5Util.getMD5String(path) + ".jpg";
    }

    public String
    getHDROriginalPhotoPath() {
        return getHDRFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    public String getWeiboPanoramaDownloadPath() {
        return getCaptureFolder() + "SINA_IMG_" + getTimestamp() + ".jpg";
    }

    /**
     * Unlike the other getters, this one builds its folder under SystemUtils.getInternalRootPath
     * and does not create it.
     */
    public String getCommunityResourceDownloadPath(String url) {
        return getCommunityResourceDownloadFolder() + SystemUtils.generateKeyByUrl(url) + ".jpg";
    }

    /**
     * Like the folder getters below, this creates the directory with mkdirs when it is missing,
     * ignores the result, and returns the path string either way, ending in "/".
     */
    public String
    getDownloadAppFolder() {
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/app/upgrade/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Keeps the base name and forces ".jpg": for example "IMG_1.insp" becomes
     * ".../seamless/unused/IMG_1.jpg". getSeamlessUsingPath and getSeamlessCachePath follow the
     * same rule in their own folders.
     */
    public String getSeamlessUnusedPath(String name) {
        return getSeamlessUnusedFolder() + FileUtils.removeFileExtension(name) + ".jpg";
    }

    public String getSeamlessUsingPath(String name) {
        return getSeamlessUsingFolder() + FileUtils.removeFileExtension(name) + ".jpg";
    }

    public String getSeamlessCachePath(String name) {
        return getSeamlessCacheFolder() + FileUtils.removeFileExtension(name) + ".jpg";
    }

    /**
     * A new SimpleDateFormat is made on each call because the class is not thread-safe, and this
     * runs on both the File thread and callers' threads.
     */
    private String
    getTimestamp() {
        Timestamp current = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return formatter.format(current);
    }

    /**
     * The cache and gallery roots built here use SystemUtils.getCurrentStoragePath, while the
     * seamless, stitch, HDR, thumbnail and firmware folders use
     * Environment.getExternalStorageDirectory.
     */
    public String getDownloadCacheFolder() {
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/cache/download/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    public String getInsta360MomentFolder() {
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    public String
    getCaptureFolder() {
        // This folder is the first root of the ALL scan, the output folder for captures, and the
        // substring that addAirWorkToCategory uses to route a work to PHONE.
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryOriginal/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getSeamlessUnusedFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/seamless/" +
                "unused/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        return path;
    }

    private String
    getSeamlessUsingFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/seamless/using" +
                "/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getSeamlessCacheFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/cache/seamless" +
                "/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getProcessedFolder() {
        // Root of the recursive UNPANORAMA scan, and the substring that routes a work to
        // UNPANORAMA in addAirWorkToCategory.
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    public String getStitchFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/cache/stitch/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getHDRFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/cache/hdr/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getUSBWorkThumbFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/cache/USBWorkThumb/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    private String
    getBleMiniThumbFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Moment/cache/bleMiniThumb/";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }


    public String
    getCommunityResourceDownloadFolder() {
        return SystemUtils.getInternalRootPath() + "/Insta360Moment/cache/community/resources/";
    }

    /**
     * The child string repeats a separator, but java.io.File normalises repeated separators, so
     * the result is ".../Insta360Moment/app/firmware/AirBoot".
     */
    public File getFwAirBootDir() {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "/Insta360Moment/app/firmware/" + File.separator + "AirBoot");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns true for any name that is not one of the enum names, null included, since
     * String.equals(null) is false.
     */
    public boolean isSpecialCategory(String category) {
        for (Category c : Category.values()) {
            if (c.name().equals(category)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The copy is registered under eventId before it is submitted, so stopCopy can find it as soon
     * as this method returns.
     */
    public void startCopy(int eventId, DocumentFile source, File cache, File target,
                          IDocumentFileCopyListener documentFileCopyListener) {
        DocumentFileCopyRunnable documentFileCopyRunnable = new DocumentFileCopyRunnable(source, cache, target,
                documentFileCopyListener);
        mFileCopyList.put(eventId, documentFileCopyRunnable);
        mFileCopyExecutor.execute(documentFileCopyRunnable);
    }

    /**
     * Runs the load on the same pool as copies. It is not added to mFileCopyList, so stopCopy
     * cannot reach it.
     */
    public void startLoadThumb(int eventId, AirWork airWork, Work.IWorkLoadThumbListener listener) {
        AirFileManager.LoadThumbRunnable loadThumbRunnable = new AirFileManager.LoadThumbRunnable(airWork, listener);
        mFileCopyExecutor.execute(loadThumbRunnable);
    }

    /**
     * Removes the entry and calls stop(). The copy loop checks the stop flag only between
     * 1024-byte reads, so a read already under way finishes first.
     */
    public void stopCopy(int eventId) {
        DocumentFileCopyRunnable documentFileCopyRunnable = mFileCopyList.get(eventId);
        if (documentFileCopyRunnable != null) {
            mFileCopyList.remove(eventId);
            documentFileCopyRunnable.stop();

            if (documentFileCopyRunnable.mDocumentFileCopyListener != null) {
                documentFileCopyRunnable.mDocumentFileCopyListener.onResult(-20004);
            }
        }
    }

    public Executor getFileCopyExecutor() {
        return mFileCopyExecutor;
    }

    // 此方法为异步处理，在子线程中运行
    private void startSearchCategory(Bundle bundle) {
        // For ALL, CAMERA and PHONE, one combined pass rebuilds all three lists: it scans phone
        // folders, lists USB documents, merges both into the previous ALL list by name, and then
        // derives CAMERA and PHONE from the result. UNPANORAMA has its own recursive scan.
        int eventId = bundle.getInt(KEY_EVENT_ID);
        Category category = (Category) bundle.getSerializable(KEY_CATEGORY);
        switch (category) {
            case ALL:
            case CAMERA:
            case PHONE:
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.START,
                        Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                // 拍摄机子文件系统
                Bundle bundle1 = new Bundle();
                bundle1.putInt(KEY_EVENT_ID, eventId);
                // Two folders scanned without recursion, each with its own filter entry, because
                // the private startSearchFiles indexes the filter array by folder. The capture
                // folder sits inside the second folder, but without recursion it is listed only
                // once.
                bundle1.putStringArray(KEY_FOLDERS, new String[]{getCaptureFolder(), getInsta360MomentFolder()});
                bundle1.putBoolean(KEY_RECUSIVE, false);
                bundle1.putSerializable(KEY_FILE_FILTER, new Serializable[]{new PanoramaFileFilter(),
                        new PanoramaFileFilter()});
                // Called directly on this thread rather than queued, so it also posts progress and
                // result events under the same event id.
                ArrayList<AirWork> fileResult = startSearchFiles(bundle1);
                ArrayList<LocalWork> newLocalWorkList = new ArrayList<>();
                for (int i = 0; i < fileResult.size(); i++) {
                    newLocalWorkList.add(fileResult.get(i).getLocalWork());
                }

                sLogger.v("newLocalWorkList: ");
                for (int i = 0; i < newLocalWorkList.size(); i++) {
                    sLogger.v("newLocalWorkList: " + newLocalWorkList.get(i));
                }

                // 拍摄机U盘系统
                ArrayList<USBWork> newUSBWorkList = startSearchDocuments();
                sLogger.v("newUSBWorkList: ");
                for (int i = 0; i < newUSBWorkList.size(); i++) {
                    sLogger.v("newUSBWorkList: " + newUSBWorkList.get(i));
                }

                // 合并
                ArrayList<AirWork> oldAll = getAirWorkList(Category.ALL.name());
                // The merge works on a copy, so the list readers hold is not changed while the
                // merge runs; the new list is published only through setAirWorkList.
                ArrayList<AirWork> resultAll = oldAll == null ? new ArrayList<AirWork>() : new ArrayList<>(oldAll);

                // For each old work, the first new local item and the first new USB item with an
                // equal name (case-sensitive) are claimed and removed from their lists, so each
                // new item is matched at most once. Example: old "IMG_1.insp" has a local part,
                // and a new local "IMG_1.insp" exists but no USB one; the work keeps its local
                // part and its USB part is set to null.
                Iterator<AirWork> itOldAllWorkList = resultAll.iterator();
                while (itOldAllWorkList.hasNext()) {
                    sLogger.v("merge, ********************");
                    AirWork oldAirWork = itOldAllWorkList.next();

                    LocalWork newLocalWork = null;
                    boolean isOldAirWorkContainsNewLocalWork = false;
                    Iterator<LocalWork> itLocalWorkList = newLocalWorkList.iterator();
                    while (itLocalWorkList.hasNext()) {
                        newLocalWork = itLocalWorkList.next();
                        if (oldAirWork.getName().equals(newLocalWork.getName())) {
                            isOldAirWorkContainsNewLocalWork = true;
                            // 从新列表中删除
                            itLocalWorkList.remove();
                            break;
                        }
                    }

                    USBWork newUSBWork = null;
                    boolean isOldAirWorkContainsNewUSBWork = false;
                    Iterator<USBWork> itUSBWorkList = newUSBWorkList.iterator();
                    while (itUSBWorkList.hasNext()) {
                        newUSBWork = itUSBWorkList.next();
                        if (oldAirWork.getName().equals(newUSBWork.getName())) {
                            isOldAirWorkContainsNewUSBWork = true;
                            // 从新列表中删除
                            itUSBWorkList.remove();
                            break;
                        }
                    }

                    // Neither side still has a file of this name, so the work is marked invalid
                    // before it is dropped, which lets holders of the object tell that it is gone.
                    if (!isOldAirWorkContainsNewLocalWork && !isOldAirWorkContainsNewUSBWork) {
                        // 旧 AirWork 中既没有新的本地文件，也没有新的USB文件，所以删除该旧 AirWork
                        sLogger.v("merge, found old AirWork which do not contains any new LocalWork or USBWork, " +
                                "remove this old AirWork");
                        oldAirWork.setValid(false);
                        itOldAllWorkList.remove();
                        continue;
                    }

                    if (isOldAirWorkContainsNewLocalWork) {
                        sLogger.v("merge, old AirWork matches new LocalWork");
                        // When the old work already has a local part, that existing object is kept
                        // and the new matching one is discarded; only a work that had been
                        // USB-only takes the new object.
                        if (oldAirWork.getLocalWork() == null) {
                            sLogger.v("*** merge, maybe old AirWork's USBWork matches new LocalWork, so set its LocalWork");
                            oldAirWork.setLocalWork(newLocalWork);
                        }
                    } else {
                        sLogger.v("merge, old AirWork do not match any new LocalWork, so set its LocalWork to null");
                        oldAirWork.setLocalWork(null);
                    }

                    if (isOldAirWorkContainsNewUSBWork) {
                        sLogger.v("merge, old AirWork matches new USBWork");
                        if (oldAirWork.getUSBWork() == null) {
                            sLogger.v("*** merge, maybe old AirWork's LocalWork matches new USBWork, so set its USBWork");
                            oldAirWork.setUSBWork(newUSBWork);
                        }
                    } else {
                        sLogger.v("merge, old AirWork do not match any new USBWork, so set its USBWork to null");
                        oldAirWork.setUSBWork(null);
                    }
                }

                // 此时新文件列表中只剩下新添加的文件
                ArrayList<AirWork> newlyAddedAirWorkList = new ArrayList<>();

                LocalWork newlyAddedLocalWork;
                Iterator<LocalWork> itLocalWorkList = newLocalWorkList.iterator();
                while (itLocalWorkList.hasNext()) {
                    newlyAddedLocalWork = itLocalWorkList.next();
                    USBWork newlyAddedUSBWork = null;
                    Iterator<USBWork> itUSBWorkList = newUSBWorkList.iterator();
                    while (itUSBWorkList.hasNext()) {
                        newlyAddedUSBWork = itUSBWorkList.next();
                        if (newlyAddedLocalWork.getName().equalsIgnoreCase(newlyAddedUSBWork.getName())) {
                            sLogger.v("merge, add new AirWork which contains both new LocalWork and " +
                                    "new USBWork");
                            AirWork airWork = new AirWork();
                            airWork.setLocalWork(newlyAddedLocalWork);
                            airWork.setUSBWork(newlyAddedUSBWork);
                            newlyAddedAirWorkList.add(airWork);
                            itLocalWorkList.remove();
                            itUSBWorkList.remove();
                            break;
                        }
                    }
                }

                for (LocalWork localWork : newLocalWorkList) {
                    sLogger.v("merge, add new AirWork which only contains new LocalWork");
                    AirWork listItem = new AirWork();
                    listItem.setLocalWork(localWork);
                    newlyAddedAirWorkList.add(listItem);
                }
                for (USBWork usbWork : newUSBWorkList) {
                    sLogger.v("merge, add new AirWork which only contains new USBWork");
                    AirWork listItem = new AirWork();
                    listItem.setUSBWork(usbWork);
                    newlyAddedAirWorkList.add(listItem);
                }

                // 添加完之后需要重新排序
                resultAll.addAll(newlyAddedAirWorkList);
                sort(resultAll);

                // 将处理后的相片的mSeamlessString从null变成无缝路径
                for (AirWork item : resultAll) {
                    if (item.isPhoto()) {
                        String temp = getSeamlessUsingPath(item.getName());
                        File file = new File(temp);
                        if (file.exists()) {
                            item.setSeamlessUrl(temp);
                        }
                    }
                    sLogger.v("attachToSeamless " + item);
                }

                sLogger.v("resultAll");
                for (int i = 0; i < resultAll.size(); i++) {
                    sLogger.v("resultAll " + resultAll.get(i));
                }

                // Each setAirWorkList call posts its own update. CAMERA (works with a USB part)
                // and PHONE (works with a local part) hold the same AirWork objects as ALL, so a
                // change to one object shows in all three lists.
                setAirWorkList(Category.ALL.name(), resultAll);
                sLogger.v("merge, new Category.ALL list size is " + getAirWorkList(Category.ALL.name()).size());

                sLogger.v("resultCamera");
                ArrayList<AirWork> resultCamera = new ArrayList<>();
                for (int i = 0; i < resultAll.size(); i++) {
                    AirWork airWork = resultAll.get(i);
                    if (airWork.getUSBWork() != null) {
                        resultCamera.add(airWork);
                        sLogger.v("resultCamera " + airWork);
                    }
                }

                setAirWorkList(Category.CAMERA.name(), resultCamera);
                sLogger.v("merge, new Category.CAMERA list size is " + getAirWorkList(Category.CAMERA.name()).size());

                sLogger.v("resultPhone");
                ArrayList<AirWork> resultPhone = new ArrayList<>();
                // The "SERIAL" preference is written only while it is empty. The first phone work
                // with a non-empty serial stores it, and later scans leave the stored value alone.
                boolean findSerial = !TextUtils.isEmpty(SharedPreferenceUtils.getString("SERIAL", null));
                for (int i = 0; i < resultAll.size(); i++) {
                    AirWork airWork = resultAll.get(i);
                    if (airWork.getLocalWork() != null) {
                        resultPhone.add(airWork);
                        if (!findSerial) {
                            String serial = airWork.getLocalWork().getSerial();
                            if (!TextUtils.isEmpty(serial)) {
                                SharedPreferenceUtils.setString("SERIAL", serial);
                                findSerial = true;
                            }
                        }
                        sLogger.v("resultPhone: " + airWork);
                    }
                }

                setAirWorkList(Category.PHONE.name(), resultPhone);
                sLogger.v("merge, new Category.PHONE list size is " + getAirWorkList(Category.PHONE.name()).size());

                // A combined update follows the per-list updates, then END closes the START posted
                // at the beginning of the pass.
                sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.END,
                        Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());

                break;
            case UNPANORAMA:
                // The processed folder is scanned recursively with UnPanoramaFileFilter, and the
                // sorted result replaces the UNPANORAMA list.
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.START,
                        Category.UNPANORAMA.name());
                // 未拼接文件
                Bundle bundle2 = new Bundle();
                bundle2.putInt(KEY_EVENT_ID, eventId);
                bundle2.putStringArray(KEY_FOLDERS, new String[]{getProcessedFolder()});
                bundle2.putBoolean(KEY_RECUSIVE, true);
                bundle2.putSerializable(KEY_FILE_FILTER, new Serializable[]{new UnPanoramaFileFilter()});
                ArrayList<AirWork> resultUnpano = startSearchFiles(bundle2);
                sort(resultUnpano);
                setAirWorkList(Category.UNPANORAMA.name(), resultUnpano);
                sendAirCategoryUpdateEvent(Category.UNPANORAMA.name());
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.END,
                        Category.UNPANORAMA.name());
                break;
        }
    }

    // 此方法为同步处理，在startSearchCategory线程中运行
    private ArrayList<AirWork> startSearchFiles(Bundle bundle) {
        // Runs on the File thread, both for queued FILE_START_SEARCH_FILES messages and when
        // called from the category scan. Null folders produce an immediate result event with error
        // -20000 and an empty list. Otherwise each folder is searched with its paired filter, and
        // the final result event is posted only while the id is still registered. The id is left
        // registered afterwards.
        int eventId = bundle.getInt(KEY_EVENT_ID);
        String[] folder = bundle.getStringArray(KEY_FOLDERS);
        boolean recusive = bundle.getBoolean(KEY_RECUSIVE);
        Serializable[] fileFilter = (Serializable[]) bundle.getSerializable(KEY_FILE_FILTER);

        sLogger.d("search files task : " + Arrays.deepToString(folder));

        ArrayList<AirWork> resultList;
        if (folder == null) {
            AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
            event.setErrorCode(-20000);
            EventBus.getDefault().post(event);
            resultList = new ArrayList<>();
        } else {
            sLogger.d("search files task start");
            resultList = new ArrayList<>();
            for (int i = 0; i < folder.length; i++) {
                // Each filter element is cast to FileFilter here; a filter array shorter than the
                // folder array throws ArrayIndexOutOfBoundsException on the File thread.
                resultList.addAll(searchFiles(eventId, recusive, folder[i], (FileFilter) fileFilter[i]));
            }

            if (mEventIdList.indexOf(eventId) >= 0) {
                sLogger.d("search files task finished (ok)");
                AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
                event.setErrorCode(0);
                event.setFolders(folder);
                event.setResultFiles(resultList);
                EventBus.getDefault().post(event);
            } else {
                sLogger.d("search files task finished (canceled)");
            }
        }
        return resultList;
    }

    // 纯文件搜索，不在此处做任何多余处理
    private ArrayList<AirWork> searchFiles(int eventId, boolean recusive, String folder,
                                           FileFilter fileFilter) {
        sLogger.i("startSearchFiles " + folder);
        ArrayList<AirWork> resultList;
        // The id is checked on entry to every folder, including each recursive call, so a stop
        // takes effect at the next folder rather than partway through a listing.
        if (mEventIdList.indexOf(eventId) < 0) {
            // 搜索条件被取消
            resultList = new ArrayList<>();
        } else if (folder == null || !new File(folder).isDirectory()) {
            // 文件夹参数不是一个目录
            resultList = new ArrayList<>();
        } else if (EXCLUDE_DIR_NAMES.contains(new File(folder).getName())
                || new File(folder).getName().charAt(0) == '.') {
            // 排除指定文件夹
            resultList = new ArrayList<>();
        } else {
            // 获得文件列表
            resultList = new ArrayList<>();
            // 查找子文件并且添加到当前列表
            File[] files = new File(folder).listFiles(fileFilter);
            if (files.length > 0) {
                ArrayList<AirWork> resultPerFolderList = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    AirWork airWork = new AirWork();
                    // VR files become LocalVrvWork and all other accepted files plain LocalWork;
                    // each one is wrapped in a fresh AirWork.
                    if (files[i].getAbsolutePath().endsWith(".vrv")
                            || files[i].getAbsolutePath().endsWith(".vrb")) {
                        airWork.setLocalWork(new LocalVrvWork(files[i].getAbsolutePath()));
                    } else {
                        airWork.setLocalWork(new LocalWork(files[i].getAbsolutePath()));
                    }
                    resultPerFolderList.add(airWork);
                }
                resultList.addAll(resultPerFolderList);

                // Posted once per folder that has hits, with just that folder's works, before any
                // subfolder is visited.
                AirFileSearchProgressEvent event = new AirFileSearchProgressEvent(eventId);
                event.setErrorCode(0);
                event.setFolder(folder);
                event.setResultFiles(resultPerFolderList);
                EventBus.getDefault().post(event);
            }

            if (recusive) {
                // Subfolders are listed without the media filter, so a folder is descended into
                // whatever its own name is; the exclusion checks run when the recursive call
                // enters it.
                File[] dirs = new File(folder).listFiles(new FileFilter() {
                    @Override
                    public boolean
                    accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
                for (int i = 0; i < dirs.length; i++) {
                    resultList.addAll(searchFiles(eventId, true, dirs[i].getAbsolutePath(), fileFilter));
                }
            }
        }

        return resultList;
    }

    // 纯文件搜索，不在此处做任何多余处理
    private ArrayList<USBWork> startSearchDocuments() {
        ArrayList<USBWork> searchResults;
        // USB works are listed only when a tree URI is stored under "app_usb_storage_path" and
        // USBStorage reports READY; otherwise the merge sees no USB files, and every old work
        // loses its USB part.
        String usbStorageDocumentUri = SharedPreferenceUtils.getString("app_usb_storage_path", null);
        if (usbStorageDocumentUri == null
                || USBStorage.getInstance().getUSBStorageStatus() != USBStorage.USBStorageStatus.READY) {
            // U盘document uri为空或者U盘没有准备好
            searchResults = new ArrayList<>();
        } else {
            // Three sources are combined: .insp/.insv under the Camera01 folder, "PIC_" folders at
            // the root, and .vrv/.vrb files at the root.
            DocumentFile rootDocumentFile = DocumentFile.fromTreeUri(AirApplication.getInstance(),
                    Uri.parse(usbStorageDocumentUri));
            DocumentFile camera0Document = findDocumentFileCamera01(rootDocumentFile);

            // 查找子文件并且添加到当前列表
            searchResults = new ArrayList<>();
            sLogger.d("search documents task start");
            searchResults.addAll(searchOneDocument(camera0Document));
            searchResults.addAll(searchProDocument(rootDocumentFile));
            searchResults.addAll(searchVrvDocument(rootDocumentFile));
        }
        return searchResults;
    }

    /**
     * Walks the tree depth-first. Every .insp or .insv becomes a USBWork, and a .dng in the same
     * folder with the same base name is attached as its raw name: "VID_1.insv" next to "VID_1.dng"
     * gets raw name "VID_1.dng". A null or non-directory argument, such as a missing Camera01,
     * returns an empty list.
     */
    private ArrayList<USBWork> searchOneDocument(DocumentFile recusiveDocumentFile) {
        sLogger.i("searchOneDocument " + recusiveDocumentFile);
        ArrayList<USBWork> resultList;
        if (recusiveDocumentFile == null || !recusiveDocumentFile.isDirectory()) {
            // 文件夹参数不是一个目录
            resultList = new ArrayList<>();
        } else if (EXCLUDE_DIR_NAMES.contains(DocumentFileUtils.getDocumentFileName(recusiveDocumentFile))
                || DocumentFileUtils.getDocumentFileName(recusiveDocumentFile).charAt(0) == '.') {
            // 排除指定文件夹
            resultList = new ArrayList<>();
        } else {
            // 获得当前文件夹下的所有带有"insv"与"insp"后缀的视频与照片
            resultList = new ArrayList<>();
            DocumentFile[] files = DocumentFileUtils.listFilesBySuffix(recusiveDocumentFile, new String[]{"insp", "insv"});
            // 获得当前文件夹下的所有带有"dng"后缀的RAW文件
            DocumentFile[] rawFiles = DocumentFileUtils.listFilesBySuffix(recusiveDocumentFile, new String[]{"dng"});

            // Raw files are only attached to media files; a .dng without a media partner of the
            // same base name does not produce a work.
            if (files.length > 0) {
                ArrayList<USBWork> resultPerFolderList = new ArrayList<>();
                for (DocumentFile file : files) {
                    USBWork usbWork = new USBWork(file);
                    for (DocumentFile rawFile : rawFiles) {
                        String rawFileName = DocumentFileUtils.getDocumentFileName(rawFile);
                        String mediaFileNameWithoutExtension = FileUtils.removeFileExtension(rawFileName);
                        String usbWorkNameWithoutExtension = FileUtils.removeFileExtension(usbWork.getName());
                        if (mediaFileNameWithoutExtension.equals(usbWorkNameWithoutExtension)) {
                            usbWork.setRawName(rawFileName);
                            break;
                        }
                    }
                    resultPerFolderList.add(usbWork);
                }
                resultList.addAll(resultPerFolderList);
            }

            // Subfolders are always searched here; unlike searchFiles, this walk has no recursion
            // flag and no event-id check.
            DocumentFile[] dirs = DocumentFileUtils.listFilesByDirectory(recusiveDocumentFile, true);
            for (int i = 0; i < dirs.length; i++) {
                resultList.addAll(searchOneDocument(dirs[i]));
            }
        }

        return resultList;
    }

    /**
     * Looks only at root entries whose names start with "PIC_". Each one must contain "pano.jpg"
     * or "3d.jpg" (compared case-insensitively) and also "thumbnail.jpg" (exact case); an entry
     * missing either is skipped. When both pano.jpg and 3d.jpg are present, the one listed last is
     * used.
     */
    private ArrayList<USBWork> searchProDocument(DocumentFile rootDocumentFile) {
        ArrayList<USBWork> resultPerFolderList = new ArrayList<>();
        if (rootDocumentFile.isDirectory()) {
            DocumentFile[] proFileDirectory = DocumentFileUtils.listFilesByPre(rootDocumentFile, "PIC_");
            for (DocumentFile proFile : proFileDirectory) {
                DocumentFile[] proFileDetail = proFile.listFiles();
                DocumentFile panoFile = null;
                DocumentFile thumbnailFile = null;
                for (DocumentFile proFileItem : proFileDetail) {
                    Log.i("xyz sub File name", DocumentFileUtils.getDocumentFileName(proFileItem));
                    if (DocumentFileUtils.getDocumentFileName(proFileItem).toLowerCase().equals("pano.jpg") ||
                            DocumentFileUtils.getDocumentFileName(proFileItem).toLowerCase().equals("3d.jpg")) {
                        panoFile = proFileItem;
                    } else if (DocumentFileUtils.getDocumentFileName(proFileItem).equals("thumbnail.jpg")) {
                        thumbnailFile = proFileItem;
                    }
                }
                if (panoFile == null || thumbnailFile == null) {
                    continue;
                } else {
                    USBWork usbWork = new USBWork(proFile,panoFile,thumbnailFile);
                    resultPerFolderList.add(usbWork);
                }
            }
        }
        return resultPerFolderList;
    }

    /**
     * Only root-level entries with a .vrv or .vrb suffix are checked, and those that are files
     * become USBVrvWork with just the document set; subfolders are not searched.
     */
    private ArrayList<USBWork> searchVrvDocument(DocumentFile rootDocumentFile) {
        ArrayList<USBWork> resultPerFolderList = new ArrayList<>();
        if (rootDocumentFile.isDirectory()) {
            DocumentFile[] vrvFileDirectory = DocumentFileUtils.listFilesBySuffix(rootDocumentFile, new String[]{"vrv", "vrb"});
            for (DocumentFile vrvFile : vrvFileDirectory) {
                if (vrvFile.isFile()) {
                    USBWork usbWork = new USBVrvWork(null, vrvFile,null);
                    resultPerFolderList.add(usbWork);
                }
            }
        }
        return resultPerFolderList;
    }

    /**
     * 获得文件系统中的Camera01文件夹
     *
     * @param documentFile {@link DocumentFile}
     * @return {@link DocumentFile} 返回名为"Camera01"的{@link DocumentFile}
     */
    private DocumentFile findDocumentFileCamera01(DocumentFile documentFile) {
        // A folder already named "Camera01" is returned as it is. Otherwise a "DCIM" child is
        // followed recursively, which finds root/DCIM/Camera01; without a DCIM child, "Camera01"
        // is looked up directly under the current folder. Example: the root has DCIM and DCIM has
        // no Camera01, so the recursion finds no DCIM under DCIM and returns
        // DCIM.findFile("Camera01"), which is null.
        if (documentFile == null) {
            documentFile = null;
        } else if (!DocumentFileUtils.getDocumentFileName(documentFile).equals("Camera01")) {
            DocumentFile DCIM = documentFile.findFile("DCIM");
            if (DCIM != null) {
                documentFile = findDocumentFileCamera01(DCIM);
            } else {
                documentFile = documentFile.findFile("Camera01");
            }
        }
        return documentFile;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Runs on the main thread and reacts only to successful events with id -100. Both READY
        // and ABSENT queue a full ALL rescan under id -120, so USB works appear or drop out on the
        // next merge; any other status does nothing.
        if (event.getEventId() != -100
                || event.getErrorCode() != 0) {
            return;
        }

        switch (AirCamera.getInstance().getCameraStatus()) {
            case READY:
                ServerAnalytics.getInstance().setRecordUSBWorkFlag(true);
                startSearchCategory(-120, Category.ALL);
                break;
            case ABSENT:
                ServerAnalytics.getInstance().setRecordUSBWorkFlag(false);
                startSearchCategory(-120, Category.ALL);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        // Only successful events with id -113 count, and a rescan is queued only while the camera
        // reports ready.
        if (event.getEventId() != -113
                || event.getErrorCode() != 0) {
            return;
        }

        if (AirCamera.getInstance().isReady()) {
            startSearchCategory(-120, Category.ALL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUSBStorageStatusChangeEvent(AirUSBStorageStatusChangeEvent event) {
        // Only successful events with id -119 count. Both READY and ABSENT rescan, because
        // startSearchDocuments includes USB works only in the READY state.
        if (event.getEventId() != -119
                || event.getErrorCode() != 0) {
            return;
        }

        switch (USBStorage.getInstance().getUSBStorageStatus()) {
            case READY:
                startSearchCategory(-120, Category.ALL);
                break;
            case ABSENT:
                startSearchCategory(-120, Category.ALL);
                break;
        }
    }

    /**
     * Bound to the File thread's Looper, so every search it receives runs there one at a time, and
     * a later request waits in the queue until the current scan and merge finish.
     */
    private class FileHandler extends Handler {

        public boolean
        enqueueMsg(int what, Bundle bundle) {
            if (hasMessages(what)) {

            }
            // obtainMessage takes a pooled Message already targeted at this handler; sendMessage
            // returns false if the looper is quitting.
            Message msg = obtainMessage(what);
            msg.setData(bundle);
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            // Codes other than the two search codes fall through without effect.
            switch (msg.what) {
                case FILE_START_SEARCH_FILES:
                    startSearchFiles(bundle);
                    break;
                case FILE_START_SEARCH_CATEGORY:
                    startSearchCategory(bundle);
                    break;
            }
        }

    }

    /**
     * Copies a DocumentFile into a cache file through the ContentResolver, then renames the cache
     * file onto the target, so the target path appears only once the copy is complete. It reports
     * progress after each chunk. The result is 0 when the rename succeeds, -20005 when it fails,
     * and -20002 on an IOException.
     */
    private static class DocumentFileCopyRunnable implements Runnable {

        private DocumentFile mSource;
        private File mCache;
        private File mTarget;
        /**
         * Both fields are volatile because stop() runs on the caller's thread while run() runs on
         * a pool thread.
         */
        private volatile IDocumentFileCopyListener mDocumentFileCopyListener;
        private volatile boolean mIsStopped = false;

        private DocumentFileCopyRunnable(DocumentFile source, File cache, File target,
                                         IDocumentFileCopyListener documentFileCopyListener) {
            mSource = source;
            mCache = cache;
            mTarget = target;
            mDocumentFileCopyListener = documentFileCopyListener;
        }

        @Override
        public void run() {
            // Removes a leftover cache file from an earlier attempt before the new stream is
            // opened.
            if (mCache.exists()) {
                mCache.delete();
            }

            // The total comes from DocumentFile.length and is passed through unchanged, so
            // progress is reported against whatever size the provider reports.
            long totalSize = mSource.length();
            long currentSize = 0;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = AirApplication.getInstance().getContentResolver().openInputStream(mSource.getUri());
                os = new FileOutputStream(mCache);
                byte[] b = new byte[1024];
                int len = 0;
                // The flag is checked before each read. When stopped, the loop exits without
                // renaming and without onResult, and the partly written cache file stays on disk.
                while (!mIsStopped) {
                    len = is.read(b);
                    if (len < 0) {
                        os.flush();

                        // renameTo returns false rather than throwing, for example when the cache
                        // and the target are on different filesystems; that result is turned into
                        // code -20005.
                        boolean result = mCache.renameTo(mTarget);
                        // The listener is read into a local once, so a concurrent stop() that
                        // clears the field between the null check and the call cannot cause a
                        // NullPointerException.
                        IDocumentFileCopyListener listener = mDocumentFileCopyListener;
                        if (listener != null) {
                            listener.onResult(result ? 0 : -20005);
                        }
                        break;
                    } else {
                        os.write(b, 0, len);
                        currentSize += len;
                        IDocumentFileCopyListener listener = mDocumentFileCopyListener;
                        if (listener != null) {
                            listener.onProgressChanged(currentSize, totalSize);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                IDocumentFileCopyListener listener = mDocumentFileCopyListener;
                if (listener != null) {
                    listener.onResult(-20002);
                }
                // The listener is cleared after an error so that nothing further reaches it for
                // this copy.
                mDocumentFileCopyListener = null;
            } finally {
                // Each stream is closed in its own try block, so a failure closing the output does
                // not keep the input open.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sets the flag that run() polls between reads and clears the listener, so no progress or
         * result reaches the caller once stop() has been called.
         */
        public void
        stop() {
            mIsStopped = true;
            mDocumentFileCopyListener = null;
        }
    }

    /**
     * Runs AirWork.loadThumb on a pool thread, so the listener is called on whatever thread
     * loadThumb uses.
     */
    private static class LoadThumbRunnable implements Runnable {

        private AirWork mAirWork;
        private Work.IWorkLoadThumbListener mListener;

        private LoadThumbRunnable(AirWork airWork, Work.IWorkLoadThumbListener listener) {
            mAirWork = airWork;
            mListener = listener;
        }

        @Override
        public void run() {
            mAirWork.loadThumb(mListener);
        }
    }

}
