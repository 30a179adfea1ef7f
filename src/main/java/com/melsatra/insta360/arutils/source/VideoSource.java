/*
 * Represents a local or remote video, or a live stream, as a source whose lens offset is read
 * lazily and whose details come from ARMetadtaUtils. The Context-and-path and path-and-offset
 * constructors start a background check on http or https .m3u8 playlists. That check switches
 * sourceType to LIVE_STREAM when the playlist has no end marker. getTextureVO applies an offset
 * once, preferring one already set, and falls back to the default texture when none works;
 * hasOffset and getOffset force that first read.
 */
package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 视频源 包括在线的网络视频源和本地视频源
 *
 */
public class VideoSource extends Source<String> {

    /**
     * Volatile because the live-check thread may write it after construction; until that thread
     * finishes, getType reports VIDEO.
     */
    protected volatile SOURCE_TYPE sourceType = SOURCE_TYPE.VIDEO;

    /**
     * 视频源
     *
     * @param filePath
     *            视频本地地址或网络地址
     */
    public VideoSource(Context context, String filePath) {
        this.path = filePath;
        this.context = context;
        startLiveCheck();
    }

    /**
     * 本地视频源
     *
     * @param file
     *            视频文件
     */
    public VideoSource(File file) {
        this.path = file.getAbsolutePath();
    }

    /**
     * 在线网络视频源
     *
     * @param path
     *            视频地址
     * @param sourceType
     *            指定视频类型-直播:SOURCE_TYPE.LIVE_STREAM 点播:SOURCE_TYPE.VIDEO
     */
    public VideoSource(String path, SOURCE_TYPE sourceType) {
        // Uses the given type as is and starts no live check.
        this.path = path;
        this.sourceType = sourceType;
    }

    /**
     * @param path   本地视频路径 or 网络视频url
     * @param offset strOffset
     */
    public VideoSource(String path, String offset) {
        this.path = path;
        this.offset = offset;
        startLiveCheck();
    }

    /**
     * @param path   本地视频路径 or 网络视频url
     * @param offset strOffset
     */
    public VideoSource(String path, String offset, SOURCE_TYPE sourceType) {
        this.path = path;
        this.sourceType = sourceType;
        this.offset = offset;
    }

    @Override
    public MODEL_TYPE getModelType() {
        String projectionType = getProjectionType();
        String stereoType = getStereoType();
        // Both projection and stereo type must be non-empty; the stereo label then selects the
        // layout, and any other label gives NORMAL.
        if (!TextUtils.isEmpty(projectionType)
                && !TextUtils.isEmpty(stereoType)) {
            if (stereoType.equals("2D")) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (stereoType.equals("side by side")) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (stereoType.equals("top and bottom")) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }

    /**
     * Only http or https URLs ending in .m3u8 are checked; the playlist is fetched on a new thread
     * so the constructor does not wait on the network.
     */
    private void startLiveCheck() {
        if (path.toLowerCase().startsWith("http://")
                || path.toLowerCase().startsWith("https://")) {
            if (path.toLowerCase().endsWith(".m3u8")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLiveM3u8Source(path)) {
                            sourceType = SOURCE_TYPE.LIVE_STREAM;
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVO == null) {
            // An offset passed to the constructor or set earlier is used without reading the
            // media.
            if (!TextUtils.isEmpty(offset)){
                applyOffset(offset);
            }else {
                applyOffset(readOffset(path));
            }
            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetFound = true;
            }
        }
        return textureVO;
    }

    @Override
    public String getOffset() {
        hasOffset();//这里是为了防止getOffset在getTextureVO之前被调用的情况
        return super.getOffset();
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetFound;
    }

    @Override
    public SOURCE_TYPE getType() {
        return sourceType;
    }

    /**
     * Unlike the image version, this writes each intermediate value into the offset field: the
     * embedded ARObject offset first, then metadata, then its Base64-decoded form. Only a value
     * passing isOffsetData is returned; otherwise the result is null, while the field keeps the
     * last value.
     */
    private String readOffset(String filePath) {
        String strOffset = null;
        //本地或网络下载来的内置读取offset
        ARObject arObject = ARObject.create(context, filePath);
        if (null != arObject) {
            offset = arObject.getOffset();
        }
        if (offset == null) {
            offset = ARMetadtaUtils.getOffset(SourceFactory.create(context, filePath));
        }

        //如果是Base64数据，这里就开始进行Base64解密。
        if (TextUtils.isEmpty(offset)) {
            Insta360Log.w("offset", "offset is null!!!!:");
        } else {
            if (isBase64Data(offset)) {
                offset = new String(Base64.decode(offset, Base64.DEFAULT));
            }
            //判断一下offset数据是否是符合规范。
            if (isOffsetData(offset)) {
                strOffset = offset;
            } else {
                Insta360Log.w("offset", "是offset数据:" + offset);
            }
        }
        return strOffset;
    }

    /**
     * Makes a blocking GET and returns true only for a successful response whose body starts with
     * #EXTM3U and lacks #EXT-X-ENDLIST. An on-demand playlist ending with #EXT-X-ENDLIST, a failed
     * request, any exception or an OutOfMemoryError gives false.
     */
    public static boolean isLiveM3u8Source(String uri) {
        boolean ret = false;
        Request request = new Request.Builder().url(uri).build();
        try {
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                String context = response.body().string();
                if (context.startsWith("#EXTM3U")) {
                    if (context.contains("#EXT-X-ENDLIST")) {
                        Insta360Log.i("xym", "是点播资源");
                    } else {
                        Insta360Log.i("xym", "是直播资源");
                        ret = true;
                    }
                }
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBitrate() {
        return ARMetadtaUtils.getBitrate(this);
    }

    public long getDuration() {
        return ARMetadtaUtils.getDuration(this);
    }

    public double getFps() {
        return ARMetadtaUtils.getFps(this);
    }

    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    public String getMake() {
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel() {
        return ARMetadtaUtils.getModel(this);
    }

    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    @Override
    public int getWidth() {
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    @Override
    public String getProjectionType() {
        return ARMetadtaUtils.getProjectionType(this);
    }

    @Override
    public String getStereoType() {
        return ARMetadtaUtils.getStereoType(this);
    }
}
