/*
 * Reports the app's media works and app launches to a remote analytics API, doing the work on its
 * own looper thread. Category-update events decide which runs start: local panorama and
 * non-panorama runs at most once per instance, and a camera run whenever the USB flag is set and
 * the right categories arrive. Each run keeps only works newer than a time stored in shared
 * preferences. It then moves through handler messages: start, collect one file entry per message
 * until a batch of up to UPLOAD_SIZE is full or the list ends, and send the batch. On success it
 * raises the stored time and starts again after the last sent index. startOnce must have returned
 * before any event is handled, because the handler only exists once the looper is prepared.
 */
package com.melsatra.insta360moment.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.airresult.RecordAppLaunchResultData;
import com.melsatra.insta360moment.model.api.airresult.RecordCaptureItemsResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A looper thread whose handler runs every batching step one at a time in queue order. The
 * EventBus callback only builds the work lists and queues the first message of each run.
 */
public class ServerAnalytics extends HandlerThread {

    private static Logger sLogger = Logger.getLogger(ServerAnalytics.class);

    /**
     * Assigned on the looper thread and read from the EventBus thread, hence volatile. It stays
     * null until onLooperPrepared runs, so every enqueue relies on startOnce having returned
     * first.
     */
    private volatile ServerAnalyticHandler mHandler;
    /**
     * Counted down once the handler is assigned. startOnce blocks on it, and any later await
     * returns at once.
     */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    /**
     * Filled lazily by getInstance; the thread it holds is not started there.
     */
    private static ServerAnalytics mInstance;

    /**
     * Largest number of file entries sent in one request; each run passes it down as uploadSize.
     */
    private static final int UPLOAD_SIZE = 30;
    /**
     * When true, the next category update naming exactly ALL, PHONE and CAMERA starts a camera
     * run, and that run clears the flag again.
     */
    private boolean mRecordUSBWorkFlag = false;

    /**
     * Both first-time flags are cleared when their run starts and never set again, so each local
     * run happens at most once for this instance.
     */
    private boolean mIsFirstTimeRecordPanoLocalWork = true;
    private boolean mIsFirstTimeRecordUnpanoLocalWork = true;

    /**
     * Event id of the latest run of each kind, or -1 before any run. Batches are routed by
     * matching their id against these fields, and a success callback only continues while the id
     * still matches, so a run whose field has since been given another id stops after its current
     * batch.
     */
    private int mEventIdOnCameraInsertRecordUSBWork = -1;
    private int mEventIdRecordPanoLocalCaptureItem = -1;
    private int mEventIdRecordUnpanoLocalCaptureItem = -1;


    /**
     * Bundle keys shared by every queued message: run id, current list index, batch size and the
     * JSON array of collected file entries.
     */
    private static final String KEY_EVENT_ID = "key_event_id";
    private static final String KEY_UPLOAD_INDEX = "key_upload_index";
    private static final String KEY_UPLOAD_SIZE = "key_upload_size";
    private static final String KEY_FILES_ARRAY = "key_files_array";
    /**
     * Message codes handled by ServerAnalyticHandler; each code picks the Bundle-taking method of
     * the same purpose.
     */
    private static final int SERVER_ANALYTICS_RECORD_CAMREA_WORK = 0;
    private static final int SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK = 1;
    private static final int SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK = 2;
    private static final int SERVER_ANALYTICS_RECORD_APP_LAUNCH = 3;
    private static final int SERVER_ANALYTICS_GET_FILES= 4;
    private static final int SERVER_ANALYTICS_START_WORK_RECORD = 5;


    /**
     * Registers for category updates as soon as the object exists, even before the thread starts.
     * The isRegistered guard is needed because EventBus rejects registering the same subscriber
     * twice.
     */
    public ServerAnalytics(String name, int priority) {
        super(name, priority);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Creates the single instance with thread priority 5. The thread is not started here, see
     * startOnce.
     */
    public static ServerAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new ServerAnalytics("ServerAnalytics", 5);
        }
        return mInstance;
    }

    /**
     * Arms a single camera run; onCameraInsertRecordUSBWork resets the flag to false.
     */
    public void setRecordUSBWorkFlag(boolean recordUSBWorkFlag) {
        this.mRecordUSBWorkFlag = recordUSBWorkFlag;
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread once its looper exists, so the handler built here binds to that
        // looper. The countdown comes after the assignment, which is what lets startOnce return
        // with mHandler already set.
        mHandler = new ServerAnalyticHandler();
        mHandlerReady.countDown();
        super.onLooperPrepared();
    }

    /**
     * Queues the start of a batch at index. The numbers travel in the bundle, and the work list
     * travels as the message object.
     */
    private void startWorkRecord(int eventId, ArrayList<AirWork> airWorkList, int index, int uploadSize) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_START_WORK_RECORD, bundle, airWorkList);
    }

    /**
     * Starts the thread once and waits until its handler exists, so that events arriving
     * afterwards can be queued.
     */
    public void startOnce() {
        // Holding the lock stops two callers from both seeing NEW and both calling start, which
        // would throw IllegalThreadStateException on the second call.
        synchronized (this) {
            if (getState() == State.NEW) {
                start();
            }
        }
        try {
            // Waits for the handler to exist. If interrupted, the interrupt flag is restored and
            // the method returns, possibly before mHandler is set.
            mHandlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queues sending of a batch that is already filled. Here index is the list index of the
     * batch's last work, and the success callback continues from index + 1.
     */
    private void recordPanoLocalWork(int eventId, ArrayList<AirWork> airWorkList, int index, int uploadSize, JSONArray files) {
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.i("record pano local work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK, bundle, airWorkList);
    }

    /**
     * Same as the panorama variant, but queues the non-panorama send.
     */
    private void recorUnpanoLocalWork(int eventId, ArrayList<AirWork> airWorkList, int index, int uploadSize, JSONArray files) {
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.i("record unpano local work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK, bundle, airWorkList);
    }

    /**
     * Same as the panorama variant, but queues the camera-work send.
     */
    private void recordUSBWork(int eventId, ArrayList<AirWork> airWorkList, int index, int uploadSize, JSONArray files) {
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.i("record camera work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_CAMREA_WORK, bundle, airWorkList);
    }

    /**
     * Only the event id is queued, and the handler-side recordAppLaunch does not read it.
     */
    private void recordAppLaunch(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_APP_LAUNCH, bundle, null);
    }


    /**
     * Queues one collection step for uploadIndex. The same filesArray is passed forward, so
     * entries build up across messages until a batch is sent.
     */
    private void getFilesInfo(int eventId, JSONArray filesArray, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putSerializable(KEY_FILES_ARRAY, filesArray);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_GET_FILES, bundle, airWorkList);
    }

    /**
     * Runs on the handler thread. It ends a run once index passes the end; for example, index 65
     * of a 65-work list after the last batch logs "record work finish". Otherwise it begins an
     * empty batch at index.
     */
    private void startWorkRecord(Bundle bundle, ArrayList<AirWork> airWorkList) {
        int index = bundle.getInt(KEY_UPLOAD_INDEX);
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.i("record work finish");
            return;
        }
        JSONArray filesArray = new JSONArray();
        bundle.putSerializable(KEY_FILES_ARRAY, filesArray);
        int eventId = bundle.getInt(KEY_EVENT_ID);
        int uplaodIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        getFilesInfo(eventId, filesArray, airWorkList, uplaodIndex, uploadSize);
    }

    /**
     * Sends one panorama batch. Errors are only logged and nothing is queued after them, so the
     * rest of this run's works are not sent.
     */
    public void recordPanoLocalWork(Bundle bundle, ArrayList<AirWork> airWorkList) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        final JSONArray files_final = files;
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)), RecordCaptureItemsResultData.class)
                .subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
                    @Override
                    public void onApiSuccess(RecordCaptureItemsResultData resultData) {
                        // A non-empty uid from the server is stored, and
                        // getRecordCaptureItemParams adds it to every later request.
                        if (resultData.uid != null && !resultData.uid.equals("")) {
                            SharedPreferenceUtils.setString("server_analytics_uid", resultData.uid);
                        }
                        // The stored time advances from the batch's first entry only. A missing
                        // capture_time reads as 0, which the strict comparison never stores.
                        JSONObject file = files_final.getJSONObject(0);
                        long captureTime = 0l;
                        if (file.containsKey("capture_time")) {
                            captureTime = file.getLong("capture_time");

                        }
                        sLogger.i("recordCaptureItems pano local onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + ",update captureTime: " + captureTime);
                        // Example: stored 1000 with capture_time 1500 stores 1500; 800 leaves
                        // 1000. The panorama and non-panorama runs share this key.
                        Long lastTime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0l);
                        if (lastTime < captureTime) {
                            SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", captureTime);
                        }
                        // The next batch starts just after this batch's last index, but only while
                        // this run is still the latest panorama run.
                        if (mEventIdRecordPanoLocalCaptureItem == eventId) {
                            startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("recordCaptureItems onApiError " + instaApiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.i("recordCaptureItems onPlainError");
                    }
                });
    }


    /**
     * Same as the panorama sender, but it raises the shared local time to the larger of the first
     * entry's capture_time and export_time.
     */
    public void recorUnpanoLocalWork(Bundle bundle, ArrayList<AirWork> airWorkList) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        final JSONArray files_final = files;
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)), RecordCaptureItemsResultData.class)
                .subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
                    @Override
                    public void onApiSuccess(RecordCaptureItemsResultData resultData) {
                        if (resultData.uid != null && !resultData.uid.equals("")) {
                            SharedPreferenceUtils.setString("server_analytics_uid", resultData.uid);
                        }
                        JSONObject file = files_final.getJSONObject(0);
                        long captureTime = 0l;
                        if (file.containsKey("capture_time")) {
                            captureTime = file.getLong("capture_time");

                        }
                        long exportTime = 0l;
                        if (file.containsKey("export_time")) {
                            exportTime = file.getLong("export_time");
                        }
                        sLogger.i("recordCaptureItems unpano local work onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + ",update exportTime: " + exportTime + ",captureTime: " + captureTime);
                        Long lastTime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0l);
                        if (lastTime < captureTime) {
                            SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", captureTime);
                        }
                        // Re-read so the export comparison sees the value just written. Example:
                        // stored 1000, capture 1500 and export 2000 store 1500 and then 2000.
                        lastTime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0l);
                        if (lastTime < exportTime) {
                            SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", exportTime);
                        }
                        if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
                            startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("recordCaptureItems onApiError " + instaApiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.i("recordCaptureItems onPlainError");
                    }
                });
    }

    /**
     * Same as the panorama sender, but it keeps its time under a separate camera key, so local and
     * camera runs filter independently.
     */
    public void recordUSBWork(Bundle bundle, ArrayList<AirWork> airWorkList) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        final JSONArray files_final = files;
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)), RecordCaptureItemsResultData.class)
                .subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
                    @Override
                    public void onApiSuccess(RecordCaptureItemsResultData resultData) {
                        if (resultData.uid != null && !resultData.uid.equals("")) {
                            SharedPreferenceUtils.setString("server_analytics_uid", resultData.uid);
                        }
                        JSONObject file = files_final.getJSONObject(0);
                        long captureTime = 0l;
                        if (file.containsKey("capture_time")) {
                            captureTime = file.getLong("capture_time");

                        }

                        sLogger.i("recordCaptureItems camera work onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + ",update captureTime: " + captureTime);
                        // Only this camera-work key is read by onCameraInsertRecordUSBWork.
                        Long lastTime = SharedPreferenceUtils.getLong("server_analytics_camrera_work_last_time", 0l);
                        if (lastTime < captureTime) {
                            SharedPreferenceUtils.setLong("server_analytics_camrera_work_last_time", captureTime);
                        }
                        if (eventId == mEventIdOnCameraInsertRecordUSBWork) {

                            startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("recordCaptureItems onApiError " + instaApiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.i("recordCaptureItems onPlainError");
                    }
                });
    }

    private void recordAppLaunch(Bundle bundle) {
        // Sends a fixed app name with the cached serial and firmware version. The bundle is
        // ignored, and the outcome is only logged.
        AirRxNetworkHelper.pack(AirApi.recordAppLaunch("one_android", getAirCameraSerial(), getFirmwareVersion()), RecordAppLaunchResultData.class)
                .subscribe(new InstaApiSubscriber<RecordAppLaunchResultData>() {
                    @Override
                    public void onApiSuccess(RecordAppLaunchResultData resultData) {
                        sLogger.i("recordAppLaunch onApiSuccess");
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("recordAppLaunch onApiError " + instaApiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.i("recordAppLaunch onApiError");
                    }
                });
    }

    /**
     * Runs on a background thread, not the main thread. Only events with id -104 and error code 0
     * start anything.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() == -104) {
            if (event.getErrorCode() == 0) {
                String[] categoriesUpdated = event.getCategoriesUpdated();
                ArrayList<String> categoryList = new ArrayList<String>();
                // Copied into a list so the contains checks below can be used.
                for (int i = 0; i < categoriesUpdated.length; i++) {
                    categoryList.add(categoriesUpdated[i]);
                }
                sLogger.i("categoriesUpdated: " + Arrays.toString(categoriesUpdated));

                // The length must be exactly 3 and include ALL, PHONE and CAMERA, so an update
                // that also names a fourth category does not match. The app-launch record shares
                // the panorama first-time flag, so it is sent at most once too.
                if (categoriesUpdated.length == 3 && categoryList.contains(AirFileManager.Category.ALL.name())
                        && categoryList.contains(AirFileManager.Category.PHONE.name())
                        && categoryList.contains(AirFileManager.Category.CAMERA.name())
                        && mIsFirstTimeRecordPanoLocalWork) {
                    onAppLaunchRecordPanoLocalWork();
                    onAppLanch();
                }

                // Independent of the three-category check: any update naming UNPANORAMA starts the
                // non-panorama run, once.
                if (mIsFirstTimeRecordUnpanoLocalWork && categoryList.contains(AirFileManager.Category.UNPANORAMA.name())) {
                    onAppLaunchRecordUnpanoLocalWork();
                }


                // Needs the same exact three categories as the panorama run, plus the flag armed
                // by setRecordUSBWorkFlag.
                if (mRecordUSBWorkFlag
                        && categoriesUpdated.length == 3 && categoryList.contains(AirFileManager.Category.ALL.name())
                        && categoryList.contains(AirFileManager.Category.PHONE.name())
                        && categoryList.contains(AirFileManager.Category.CAMERA.name())) {
                    onCameraInsertRecordUSBWork();
                }
            }
        }
    }

    private void onCameraInsertRecordUSBWork() {
        // Cleared first, so further category updates do not start another camera run until the
        // flag is armed again.
        mRecordUSBWorkFlag = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.CAMERA.name());
        // Only the camera list is sorted before filtering; the local lists keep the order
        // AirFileManager returns.
        AirFileManager.sort(airWorkList);

        // Read from the camera key, which only recordUSBWork advances.
        Long USBWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_camrera_work_last_time", 0l);
        ArrayList<AirWork> USBWorkList = getUnuploadList(airWorkList, USBWorkLasttime);
        sLogger.i("camera start record USBWorkLasttime: " + USBWorkLasttime + ", need upload airWork size: " + (USBWorkList == null ? "null" : USBWorkList.size() + ""));
        // A fresh id makes this the latest camera run, so an older camera chain stops at its next
        // success callback.
        mEventIdOnCameraInsertRecordUSBWork = AirApplication.getInstance().getEventId();
        startWorkRecord(mEventIdOnCameraInsertRecordUSBWork, USBWorkList, 0, UPLOAD_SIZE);
    }

    private void onAppLaunchRecordUnpanoLocalWork() {
        // Cleared before the list is read, so this run is not repeated even if its list is empty.
        mIsFirstTimeRecordUnpanoLocalWork = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.UNPANORAMA.name());

        // The same key as the panorama run, so a batch sent by either run also filters the other's
        // next run.
        Long localUnpanoWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0l);
        ArrayList<AirWork> localWorkList = getUnuploadList(airWorkList, localUnpanoWorkLasttime);
        mEventIdRecordUnpanoLocalCaptureItem = AirApplication.getInstance().getEventId();
        sLogger.i("local start record unpano localWorkLasttime: " + localUnpanoWorkLasttime + ", need upload airWork size: " + (localWorkList == null ? "null" : localWorkList.size() + ""));
        startWorkRecord(mEventIdRecordUnpanoLocalCaptureItem, localWorkList, 0, UPLOAD_SIZE);
    }

    private void onAppLaunchRecordPanoLocalWork() {
        // Cleared before the list is read, so this run is not repeated even if its list is empty.
        mIsFirstTimeRecordPanoLocalWork = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.PHONE.name());

        Long localPanoWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0l);
        ArrayList<AirWork> localWorkList = getUnuploadList(airWorkList, localPanoWorkLasttime);
        mEventIdRecordPanoLocalCaptureItem = AirApplication.getInstance().getEventId();
        sLogger.i("local start record pano localWorkLasttime: " + localPanoWorkLasttime + ", need upload airWork size: " + (localWorkList == null ? "null" : localWorkList.size()));
        startWorkRecord(mEventIdRecordPanoLocalCaptureItem, localWorkList, 0, UPLOAD_SIZE);
    }

    private void onAppLanch() {
        // Takes a new event id from the application, though only the id is queued.
        int eventId = AirApplication.getInstance().getEventId();
        recordAppLaunch(eventId);
    }

    /**
     * Returns a new list of works whose time is strictly greater than lastTime, in input order.
     * Example: with lastTime 1500, a work at 1500 is left out and one at 1501 is kept.
     */
    private ArrayList<AirWork> getUnuploadList(ArrayList<AirWork> airWorkList, long lastTime) {
        ListIterator<AirWork> iterator = airWorkList.listIterator();
        ArrayList<AirWork> unuploadWorkList = new ArrayList<>();
        while (iterator.hasNext()) {
            AirWork airWork = iterator.next();
            long createTime;
            if (airWork.isUnPanorama()) {
                ISource iSource = SourceFactory.create(AirApplication.getInstance(), airWork.getUrl());
                // Non-panorama works use their metadata create time. A value of 0 means missing or
                // unparseable, and then the work's own create time is used.
                createTime = convertTimeToLong(ARMetadtaUtils.getCreateTime(iSource));
                if (createTime == 0l) {
                    createTime = airWork.getCreateTime();
                }
            } else {
                createTime = airWork.getCreateTime();
            }

            if (createTime > lastTime && airWork != null) {
                unuploadWorkList.add(airWork);
            }
        }
        return unuploadWorkList;
    }

    /**
     * Builds the request body. It is rebuilt for every batch, so device, network and storage
     * values reflect the moment of sending.
     */
    private JSONObject getRecordCaptureItemParams(JSONArray files) {
        JSONObject jsonObject = new JSONObject();
        // uid is sent only after a response has stored one.
        if (!SharedPreferenceUtils.getString("server_analytics_uid", "").equals("")) {
            jsonObject.put("uid", SharedPreferenceUtils.getString("server_analytics_uid", ""));
        }
        jsonObject.put("app", "one_android");
        jsonObject.put("app_version", SystemUtils.getAppVersionName());
        jsonObject.put("serial", getAirCameraSerial());
        // The camera field is present only while AirCamera reports ready.
        if (AirCamera.getInstance().isReady()) {
            jsonObject.put("camera", "one_android");
        }
        jsonObject.put("phone_identifier", SystemUtils.getDeviceId(AirApplication.getInstance()));
        jsonObject.put("phone_model", SystemUtils.getSystemModel());
        jsonObject.put("phone_system_version", SystemUtils.getSystemVersion());
        // Any connection that is not wifi is reported as "4g".
        jsonObject.put("network", SystemUtils.isWifiNetWorkAvailable() ? "wifi" : "4g");
        JSONObject disk_info = new JSONObject();
        // Disk figures are converted to MB, and used is total minus available. Memory figures
        // below are sent as SystemUtils returns them, without conversion.
        disk_info.put("total", SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.MB));
        disk_info.put("available", SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.MB));
        disk_info.put("used", SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize() - SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.MB));
        jsonObject.put("disk_info", disk_info);
        JSONObject memory_info = new JSONObject();
        memory_info.put("total", SystemUtils.getTotalMemory());
        memory_info.put("available", SystemUtils.getAvailMemory());
        memory_info.put("used", SystemUtils.getTotalMemory() - SystemUtils.getAvailMemory());
        jsonObject.put("memory_info", memory_info);
        jsonObject.put("files", files);
        sLogger.i("jsonObject: " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Collects one entry per message. Example with 65 valid works and size 30: indexes 0 to 29
     * fill a batch that is sent at index 29, success restarts at 30, the batch 30 to 59 follows,
     * and then 60 to 64 is sent because 64 is the last index.
     */
    private void getFilesInfo(Bundle bundle, ArrayList<AirWork> airWorkList) {
        int eventId = bundle.getInt(KEY_EVENT_ID);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        // Reached when the trailing works were skipped. Passing size - 1 makes the success
        // callback restart at size, which ends the run.
        if (uploadIndex >= airWorkList.size()) {
            // The last works were skipped: the entries collected so far still form a batch.
            if (files.size() > 0) {
                sendFilesBatch(eventId, airWorkList, airWorkList.size() - 1, uploadSize, files);
            }
            return;
        }
        // Precondition: airWorkList is not null. startWorkRecord checks this before any collection
        // step is queued.
        AirWork airWork = airWorkList.get(uploadIndex);
        // A null or invalid work is skipped, and collection moves on to the next index. A valid
        // work with neither a local nor a camera work is skipped the same way.
        if (airWork != null && airWork.isValid()) {
            JSONObject[] fileArray = new JSONObject[1];
            if (airWork.getLocalWork() != null || airWork.getUSBWork() != null) {
                fileArray[0] = getFileInfo(airWork);
                files.add(fileArray[0]);
                // A batch is sent when it is full or when this is the last index. Otherwise the
                // next index is queued as a separate message.
                if (files.size() >= uploadSize || uploadIndex >= airWorkList.size() - 1) {
                    // The first field that matches the id decides which sender runs. An id that
                    // matches none of them drops the batch, and that run ends.
                    if (eventId == mEventIdOnCameraInsertRecordUSBWork) {
                        recordUSBWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId ==  mEventIdRecordPanoLocalCaptureItem) {
                        recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId ==  mEventIdRecordUnpanoLocalCaptureItem) {
                        recorUnpanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    }

                } else {
                    getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                }
            } else {
                // A work with neither a local nor a camera work adds no entry but still advances
                // the index.
                getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
            }
        } else {
            getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
        }
    }

    /**
     * The same routing as in getFilesInfo, used for a batch that ends in skipped works.
     */
    private void sendFilesBatch(int eventId, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize, JSONArray files) {
        if (eventId == mEventIdOnCameraInsertRecordUSBWork) {
            recordUSBWork(eventId, airWorkList, uploadIndex, uploadSize, files);
        } else if (eventId == mEventIdRecordPanoLocalCaptureItem) {
            recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
        } else if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
            recorUnpanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
        }
    }

    /**
     * Builds one file entry. The file_type values come from FileType names, and time fields are
     * epoch milliseconds, or 0 when unknown.
     */
    private JSONObject getFileInfo(AirWork airWork) {
        JSONObject file = new JSONObject();

        file.put("file_name", airWork.getName());

        if (airWork.isUnPanorama()) {
            // Non-panorama works take their type from the metadata model string, compared exactly.
            // export_time comes from the metadata create time, and capture_time comes from the
            // work itself.
            ISource iSource = SourceFactory.create(AirApplication.getInstance(), airWork.getUrl());
            String model = ARMetadtaUtils.getModel(iSource);
            String createTime = ARMetadtaUtils.getCreateTime(iSource);
            if ("OneAndroid.BulletTime".equals(model)) {
                file.put("file_type", FileType.bullet_time.name());
            } else if ("OneAndroid.FreeCapture".equals(model)) {
                file.put("file_type", FileType.free_capture.name());
            } else if ("OneAndroid.Animation.Photo".equals(model)) {
                file.put("file_type", FileType.photo_animation.name());
            } else if ("OneAndroid.Animation.Video".equals(model)) {
                file.put("file_type", FileType.video_animation.name());
            } else if ("OneAndroid.MultiView".equals(model)) {
                // Multi-view works are sent without a file_type.
            } else {
                // A model that matches none of the known strings falls back to photo2d or video2d
                // by media kind.
                if (airWork.isPhoto()) {
                    file.put("file_type", FileType.photo2d.name());
                } else {
                    file.put("file_type", FileType.video2d.name());
                }
            }
            file.put("export_time", convertTimeToLong(createTime));
            file.put("capture_time", airWork.getCreateTime());
        } else {
            // Other works are typed from the work itself: bullet-time captures first, then video
            // or photo.
            if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                file.put("file_type", FileType.bullet_time_raw.name());
            } else {
                if (airWork.isVideo()) {
                    file.put("file_type", FileType.video.name());
                } else {
                    file.put("file_type", FileType.photo.name());
                }
            }
            file.put("capture_time", airWork.getCreateTime());
        }

        // duration is added only for videos, in whatever unit getDuration returns.
        if (airWork.isVideo()) {
            file.put("duration", airWork.getDuration());
        }

        // Any work that has a USB work counts as sd_card, even if it also has a local work.
        file.put("storage", airWork.getUSBWork() != null ? "sd_card" : "phone");

        if (airWork.getGps() != null) {
            // gps is added only when the work has a location.
            JSONObject gps = new JSONObject();
            gps.put("lat", airWork.getGps().getLatitude());
            gps.put("lng", airWork.getGps().getLongitude());
            file.put("gps", gps);
        }

        return file;
    }

    /**
     * Built on the looper thread with no looper argument, so it handles messages on this thread
     * one at a time, in the order they were sent.
     */
    class ServerAnalyticHandler extends Handler {
        /**
         * Returns sendMessage's result, which is false when the looper has quit and the message is
         * dropped. The bundle and obj are attached as given.
         */
        public boolean enqueueMsg(int what, Bundle data, Object obj) {
            if (hasMessages(what)) {}
            Message msg = obtainMessage(what);
            msg.setData(data);
            msg.obj = obj;
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case SERVER_ANALYTICS_RECORD_CAMREA_WORK:
                    ServerAnalytics.this.recordUSBWork(bundle, (ArrayList<AirWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK:
                    ServerAnalytics.this.recordPanoLocalWork(bundle, (ArrayList<AirWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK:
                    ServerAnalytics.this.recorUnpanoLocalWork(bundle, (ArrayList<AirWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_RECORD_APP_LAUNCH:
                    ServerAnalytics.this.recordAppLaunch(bundle);
                    break;
                case SERVER_ANALYTICS_GET_FILES:
                    ServerAnalytics.this.getFilesInfo(bundle, (ArrayList<AirWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_START_WORK_RECORD:
                    ServerAnalytics.this.startWorkRecord(bundle, (ArrayList<AirWork>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Names are sent as file_type strings via name(), so renaming a constant changes the value
     * sent to the server.
     */
    private enum FileType {
        photo, video, free_capture, bullet_time_raw, bullet_time, photo_animation, video_animation, photo2d, video2d
    }

    private String getAirCameraSerial() {
        // Caches the latest serial the camera reported, so requests carry it after disconnect; the
        // result is "" if none was ever seen.
        if (AirCamera.getInstance().getSerial() != null) {
            SharedPreferenceUtils.setString("server_analytics_ari_camera_serial", AirCamera.getInstance().getSerial());
        }
        return SharedPreferenceUtils.getString("server_analytics_ari_camera_serial", "");
    }

    private String getFirmwareVersion() {
        // Caches the firmware version the same way as the serial.
        if (AirCamera.getInstance().getFWVersion() != null) {
            SharedPreferenceUtils.setString("server_analytics_firmware_version", AirCamera.getInstance().getFWVersion());
        }
        return SharedPreferenceUtils.getString("server_analytics_firmware_version", "");
    }


    /**
     * Parses the colon-separated metadata time in the device's default time zone into epoch
     * milliseconds. Null, empty or unparseable input returns 0, which callers treat as unknown.
     */
    private long convertTimeToLong(String time) {
        long l = 0l;
        if (time != null && !time.equals("")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date date = sdf.parse(time);
                l = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return l;
    }
}
