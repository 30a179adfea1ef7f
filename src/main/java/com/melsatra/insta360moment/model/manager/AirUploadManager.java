/*
 * Uploads files to object storage in resumable blocks and pushes firmware files to a camera over
 * HTTP, reporting each outcome as an EventBus event tagged with the caller's eventId. A caller
 * asks the backend for upload credentials with requestUploadKey, may probe the storage endpoint
 * with checkAliyunServer, then calls appendUpload; each call sends one block of at most 4 MiB
 * starting at mNextPosition and posts the server's next position together with the same params.
 * Running appends are kept in mUploadTaskList, so a repeat call for a busy eventId is ignored and
 * stopUpload can cancel one. Firmware upload runs on an AsyncTask that streams a multipart POST
 * body and posts progress and a final result.
 */
package com.melsatra.insta360moment.model.manager;

import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.melsatra.insta360moment.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360moment.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360moment.event.AirUploadAppendResultEvent;
import com.melsatra.insta360moment.event.AirUploadFirmwareEvent;
import com.melsatra.insta360moment.event.AirUploadFirmwareProgressEvent;
import com.melsatra.insta360moment.event.AirUploadProgressEvent;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.airresult.GenerateUploadKeyResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.api.upload.UploadStorage;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.share.single.ShareExportController;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirUploadManager {

    private static final Logger sLogger = Logger.getLogger(ShareExportController.class);
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static AirUploadManager instance;
    /** Setting that replaces the region's storage endpoint, e.g. http://127.0.0.1:8081. */
    public static final String PREF_OSS_ENDPOINT = "oss_endpoint";

    private AirUploadManager() {
    }

    /**
     * A client for the endpoint. An endpoint given by address (the setting) is reached with its
     * address as the Host header; the SDK uses that header for address endpoints only.
     */
    private static OSSClient newOSSClient(String endpoint, OSSCredentialProvider credentialProvider) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        return new OSSClient(AirApplication.getInstance(), endpoint, credentialProvider, conf);
    }

    public static AirUploadManager getInstance() {
        if (instance == null) {
            instance = new AirUploadManager();
        }
        return instance;
    }

    /*
     * 获取上传 key
     */
    public void requestUploadKey(int eventId, String[] md5) {
        sLogger.d("requestUploadKey");
        // Sends the md5 list to the backend and always answers with exactly one
        // AirShareRequestUploadKeyResultEvent for eventId: errorCode 0 with storage, first upload
        // item and cover on success, or -17000 on failure.
        AirRxNetworkHelper.pack(AirApi.generateUploadKey(md5), GenerateUploadKeyResultData.class).subscribe(new InstaApiSubscriber<GenerateUploadKeyResultData>() {

            @Override
            public void onApiSuccess(GenerateUploadKeyResultData data) {
                sLogger.d("requestUploadKey success, file has been uploaded before ? " + data.uploadItems.get(0).exist);
                AirShareRequestUploadKeyResultEvent event = new AirShareRequestUploadKeyResultEvent(eventId);
                event.setErrorCode(0);
                event.setUploadStorage(data.storage);
                event.setUploadItem(data.uploadItems.get(0));//这里只取第一个
                event.setApiCover(data.cover);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.d("requestUploadKey api error");
                AirShareRequestUploadKeyResultEvent event = new AirShareRequestUploadKeyResultEvent(eventId);
                // Each operation has its own failure code: -17000 here, -17001 for the server
                // check, -17003 for appends and -17004 for firmware; the detail code goes in
                // setError.
                event.setErrorCode(-17000);
                event.setError(error.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable error) {
                sLogger.d("requestUploadKey plain error");
                AirShareRequestUploadKeyResultEvent event = new AirShareRequestUploadKeyResultEvent(eventId);
                event.setErrorCode(-17000);
                // A plain error has no API code, so the fixed detail -9998 is used; append
                // failures use the same value.
                event.setError(-9998);
                EventBus.getDefault().post(event);
            }
        });
    }

    /*
     * 检查阿里云服务器可用性
     */
    public void checkAliyunServer(int eventId, UploadStorage uploadStorage) {
        sLogger.d("checkAliyunServer");
        String endpoint = SharedPreferenceUtils.getString(PREF_OSS_ENDPOINT, "https://" + uploadStorage.region + ".aliyuncs.com");
        OSSCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(uploadStorage.appKey, uploadStorage.secretKey);
        OSSClient oss = newOSSClient(endpoint, credentialProvider);

        // The test object need not exist, because any reply from the server counts as available.
        HeadObjectRequest head = new HeadObjectRequest(uploadStorage.bucket, "TestServerAvailable");
        oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                sLogger.d("checkAliyunServer success");
                AirShareCheckAliyunResultEvent event = new AirShareCheckAliyunResultEvent(eventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 没有客户端异常即说明服务端有响应，服务器可用
                if (null == clientException) {
                    // A ServiceException such as a not-found reply for the test key still means
                    // the server answered, so this also reports errorCode 0.
                    sLogger.d("checkAliyunServer success");
                    AirShareCheckAliyunResultEvent event = new AirShareCheckAliyunResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else {
                    sLogger.d("checkAliyunServer fail");
                    AirShareCheckAliyunResultEvent event = new AirShareCheckAliyunResultEvent(eventId);
                    // Only a client-side failure, where no response arrived, is reported as
                    // unavailable.
                    event.setErrorCode(-17001);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Last logged percent, shared by every upload on this manager; it starts at -1 so the first
     * callback always logs.
     */
    private int mProgress = -1;

    /*
     * 从断点开始上传
     */
    public void appendUpload(final int eventId, final UploadParams uploadParams) {
        // A busy eventId returns without posting any event, so the caller keeps waiting on the
        // running task's result.
        if (mUploadTaskList.containsKey(eventId)) {//如果正在上传
            return;
        }
        sLogger.d("do append upload " + uploadParams.mFilePath + " to " + uploadParams.mUploadUrl + ", next position is " + uploadParams.mNextPosition);

        RandomAccessFile fi = null;
        ByteArrayOutputStream baos = null;
        try {
            // 4 MiB is 4,194,304 bytes.
            final int blockSize = 4 * 1024 * 1024;//一次传 4M
            File f = new File(uploadParams.mFilePath);
            fi = new RandomAccessFile(f, "r");
            fi.seek(uploadParams.mNextPosition);
            // Remaining bytes capped at one block: a 10,000,000-byte file at position 8,388,608
            // gives 1,611,392 bytes; at position equal to the length it gives 0, and an empty
            // block is sent.
            int maxDataCount = Math.min((int) (fi.length() - uploadParams.mNextPosition), blockSize);
            baos = new ByteArrayOutputStream(maxDataCount);

            byte[] buffer = new byte[1024];
            int len;
            // Reads 1 KB at a time from the seek position until the cap is reached or the file
            // ends.
            while ((baos.size() < maxDataCount) && ((len = fi.read(buffer)) != -1)) {              //读取文件的内容
                baos.write(buffer, 0 ,len);
            }
            sLogger.d("append size " + baos.toByteArray().length);

            ObjectMetadata meta = new ObjectMetadata();
            meta.setContentType("application/octet-stream");//设置 content type
            AppendObjectRequest append = new AppendObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl, baos.toByteArray(), meta);
            // The storage server appends only at the object's current length, so mNextPosition
            // must equal the position returned by the previous append (0 for a new object).
            append.setPosition(uploadParams.mNextPosition);
            append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
                @Override
                public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                    AirUploadProgressEvent event = new AirUploadProgressEvent(eventId);
                    // Progress is measured against the estimated total, not this block: currentSize
                    // counts this request's bytes only, so the blocks before mNextPosition are added.
                    // For example, 50,000,000 of 200,000,000 bytes gives 25.
                    int curProgress = (int) ((float) (uploadParams.mNextPosition + currentSize) * 100 / uploadParams.mEstimatedSize);//以预估总大小作为终点计算进度
                    // Logs only when the percent changes or on the final callback. An event is
                    // posted for every callback.
                    if (mProgress != curProgress || currentSize == totalSize) {
                        mProgress = curProgress;
                        sLogger.d((currentSize < uploadParams.mNextPosition ? "reseek" : "append upload") + " progress: " + curProgress + " (path: " + uploadParams.mFilePath + ")");
                        sLogger.d("nextPosition " + uploadParams.mNextPosition + ", currentSize: " + currentSize + ", totalSize: " + totalSize + ", estimatedSize: " + uploadParams.mEstimatedSize);
                    }
                    // If mEstimatedSize is below the real size the computed percent can pass 100,
                    // so the posted value is capped.
                    event.setProgress(Math.min(curProgress, 100));
                    EventBus.getDefault().post(event);
                }
            });

            String endpoint = SharedPreferenceUtils.getString(PREF_OSS_ENDPOINT, "https://" + uploadParams.mRegion + ".aliyuncs.com");
            OSSCredentialProvider credentialProvider;
            // Without a security token the key pair is used directly; with one, the three values
            // form temporary STS credentials.
            if (uploadParams.mSecurityToken == null) {
                credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey);
            } else {
                credentialProvider = new OSSStsTokenCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey, uploadParams.mSecurityToken);
            }
            OSSClient oss = newOSSClient(endpoint, credentialProvider);
            // Callbacks remove the entry under this same lock, so a request that finishes at once
            // still waits until put has run, and its entry cannot be left behind.
            synchronized (mUploadTaskList) {
            OSSAsyncTask<AppendObjectResult> task = oss.asyncAppendObject(append, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {

                @Override
                public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                    sLogger.d("append upload success");
                    synchronized (mUploadTaskList) {
                        mUploadTaskList.remove(eventId);
                    }
                    AirUploadAppendResultEvent event = new AirUploadAppendResultEvent(eventId);
                    event.setErrorCode(0);
                    // The next position equals the object's new length and is the start offset for
                    // the following appendUpload call.
                    event.setNextPosition(result.getNextPosition());
                    event.setUploadParams(uploadParams);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    sLogger.e("append upload fail , ClientException is " + clientException + ", details "+ (clientException == null ? "" : clientException.getMessage()) +", ServiceException is " + serviceException + ", details " + (serviceException == null ? "" : serviceException.getMessage()));
                    synchronized (mUploadTaskList) {
                        mUploadTaskList.remove(eventId);
                    }
                    AirUploadAppendResultEvent event = new AirUploadAppendResultEvent(eventId);
                    // Server and client failures share one code; the params are returned so the
                    // caller can retry from the same position.
                    event.setErrorCode(-17003);
                    event.setError(-9998);
                    event.setUploadParams(uploadParams);
                    EventBus.getDefault().post(event);
                }
            });
            mUploadTaskList.put(eventId, task);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AirUploadAppendResultEvent event = new AirUploadAppendResultEvent(eventId);
            event.setErrorCode(-17003);
            event.setError(-9998);
            event.setUploadParams(uploadParams);
            EventBus.getDefault().post(event);
        } finally {
            // The block was already copied into the request by toByteArray, so closing the file
            // and buffer here does not affect the upload.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps eventId to its running append; an entry lives from request start until a completion
     * callback or stopUpload removes it.
     */
    private ConcurrentHashMap<Integer, OSSAsyncTask> mUploadTaskList = new ConcurrentHashMap<>();

    /*
     * 停止上传进程
     * 删除上传记录
     */
    public void stopUpload(int eventId) {
        sLogger.d("stop upload");
        OSSAsyncTask task = mUploadTaskList.get(eventId);
        // Only a live task is cancelled; the entry is removed in every case, so a later
        // appendUpload for this eventId can start.
        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();//已结束或已取消的任务无需 cancel
        }
        mUploadTaskList.remove(eventId);
    }

    /*
     * 升级相机固件（独立线程）
     */
    public void uploadFirmwareToCamera(int eventId, String filePath, String uploadUrl) {
        // Without an address the camera's upload setting is used.
        if (uploadUrl == null || uploadUrl.isEmpty()) {
            // Falls back to the upload address held by the camera instance.
            uploadUrl = com.melsatra.insta360moment.model.camera.AirCamera.getInstance().getFirmwareUploadUrl();
        }
        // A new task is built per call because an Android AsyncTask instance can run only once.
        UploadFirmwareToCameraTask uploadTask = new UploadFirmwareToCameraTask(eventId, filePath, uploadUrl);
        uploadTask.execute();
    }

    /*
     * 升级相机固件的实现，上传固件到相机
     */
    private static class UploadFirmwareToCameraTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Each task holds one file, one target address and its own multipart boundary for the life
         * of the upload.
         */
        private int mEventId;
        private File mFile;
        private String mUploadUrl;
        private String mBoundary;

        private UploadFirmwareToCameraTask(int eventId, String filePath, String uploadUrl) {
            mEventId = eventId;
            mUploadUrl = uploadUrl;
            mFile = new File(filePath);
            // A fresh random boundary per task makes a clash with bytes inside the firmware file
            // very unlikely.
            mBoundary = UUID.randomUUID().toString();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sLogger.d("upload firmware to camera result: " + result);
            AirUploadFirmwareEvent event = new AirUploadFirmwareEvent(mEventId);
            if (result != null && result) {
                event.setErrorCode(0);
            } else {
                event.setErrorCode(-17004);
            }
            EventBus.getDefault().post(event);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a percent from 0 to 100.
            sLogger.d("upload firmware to camera progress: " + values[0]);
            AirUploadFirmwareProgressEvent event = new AirUploadFirmwareProgressEvent(mEventId);
            event.mProgress = values[0];
            EventBus.getDefault().post(event);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns true once the body is written and the response has been read; any
            // IOException gives false.
            FileInputStream fInputStream = null;
            HttpURLConnection connection = null;
            try {
                fInputStream = new FileInputStream(mFile);
                URL url = new URL(mUploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Output must be enabled before a request body can be written.
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);

                // 上传固件总长度
                long length = 0;
                {
                   length = new StringBuilder("--" + mBoundary + "\r\n").toString().getBytes("UTF-8").length
                            + new StringBuilder("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n").toString().getBytes("UTF-8").length
                            + new StringBuilder("Content-Type:application/octet-stream " + "\r\n").toString().getBytes("UTF-8").length
                            + new StringBuilder("\r\n").toString().getBytes("UTF-8").length
                            + new StringBuilder("\r\n").toString().getBytes("UTF-8").length
                            + new StringBuilder("--" + mBoundary + "--\r\n").toString().getBytes("UTF-8").length
                            + mFile.length();
                    sLogger.i("totalLength: " + length);
                }
                // The body is streamed without buffering, and HttpURLConnection fails if the bytes
                // written differ from this length.
                connection.setFixedLengthStreamingMode(length);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Close");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
                connection.setConnectTimeout(30 * 1000);
                // 30 s to connect and 60 s to wait for data, which covers the camera's reply after
                // the last byte.
                connection.setReadTimeout(60 * 1000);

                // 开始连接对象
                connection.connect();

                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes("--" + mBoundary + "\r\n");
                outputStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n").getBytes("UTF-8"));
                outputStream.writeBytes("Content-Type:application/octet-stream " + "\r\n");
                outputStream.writeBytes("\r\n");

                int bufferSize;
                int maxBufferSize = 256 * 1024;
                // available() shrinks as the file is read, so later chunks never exceed this first
                // buffer size; an empty file gives a zero-length buffer and the loop is skipped.
                bufferSize = Math.min(fInputStream.available(), maxBufferSize);
                byte[] buf = new byte[bufferSize];
                int readLength = fInputStream.read(buf, 0, bufferSize);
                long sendLength = 0;
                while (readLength > 0) {
                    // 写固件数据
                    outputStream.write(buf, 0, readLength);
                    sendLength += readLength;
                    // For example, 1,048,576 of 4,194,304 bytes sent gives 25.
                    publishProgress((int) (sendLength * 100 / mFile.length()));
                    bufferSize = Math.min(fInputStream.available(), maxBufferSize);
                    readLength = fInputStream.read(buf, 0, bufferSize);
                }

                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + mBoundary + "--\r\n");
                // Ensures a final 100 is posted even for an empty file, where the loop never
                // published.
                publishProgress(100);

                // Reading the response code completes the request and waits for the camera's
                // reply.
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                sLogger.i("update firmware to camera, http url connection: response code: " + responseCode + ", response message: " + responseMessage);
                fInputStream.close();
                outputStream.flush();
                outputStream.close();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fInputStream != null) {
                    try {
                        fInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return false;
        }
    }
}
