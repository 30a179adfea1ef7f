/*
 * Reads and writes a block of extra data stored at the end of a media file, which may be named by
 * a local path, an asset, a content URI or an http URL. The static create and load methods choose
 * an accessor by URL prefix and parse the footer into key-value entries with parseHeader. Each
 * result is kept in a static map of soft references keyed by URL and reused while the file's
 * last-modified time still matches. Thumbnail and gyro bytes are read later by the sync and async
 * parse methods, which reuse an accessor opened by startSequenctialRead when there is one. commit
 * rewrites the footer in the version 2 layout (a JSON section) or the version 3 layout (typed
 * protobuf blocks), and only for local FILE or URI sources.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.PBExtraData;
import com.melsatra.extradata.protobuf.PBGyroData;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.ByteString;

/**
 * Every parsed field lives in the key-value store inherited from ExtraData. Instances come only
 * from the static factories, because the constructor is private.
 */
public class ARObject extends ExtraData {
    public static final String TAG = "ARObject";

    /**
     * Block type codes. parseHeader compares them with the type byte of each version 3 block
     * trailer, and writeOneFormat writes the same codes: 1 for metadata, 2 for thumbnail, 3 for
     * gyro.
     */
    public static final int TYPE_META_DATA = 1;
    public static final int TYPE_THUMBNAIL_DATA = 2;
    public static final int TYPE_GYRO_DATA = 3;

    /**
     * These values equal the extra_data_version numbers that commit dispatches on: 3 selects
     * writeOneFormat and 2 selects writeAirFormat.
     */
    public static final int FORMAT_ONE = 3;
    public static final int FORMAT_AIR = 2;

    /**
     * Maps a URL, or a file's absolute path, to its parsed object. Soft references let the
     * collector reclaim idle entries, and getCached then returns null. Every access goes through
     * the synchronized static methods or an explicit lock on ARObject.class.
     */
    private static HashMap<String, SoftReference<ARObject>> cache = new HashMap<>();

    /**
     * The reference is weak so that a cached object does not keep a Context alive. openAccessor
     * passes null once the Context has been reclaimed.
     */
    private WeakReference<Context> contextRef;
    /**
     * Each instance has one worker thread, so its async parse tasks run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by startSequenctialRead. While it is non-null, the sync parse methods read through it
     * instead of opening their own accessor, and they never close it.
     */
    private DataAccessor sequentialAccessor;

    private ARObject() {

    }

    /**
     * Requires extrametadata and swallows every failure, including that one, logging it instead of
     * throwing. The caller's metadata and payloads are merged into the object for the URL, and
     * then the object is committed. The format argument only takes effect when the file has no
     * extra data yet.
     */
    public static synchronized void write(Context context, @NonNull String url, byte[] extrametadata, byte[] gyrodata,
            byte[] thumbnaildata, int extraDataFormat) {
        try {
            if (extrametadata == null) {
                throw new Exception("extrametadata can not be null!");
            }

            // The stored thumbnail and gyro bytes are loaded into memory first. A later commit
            // therefore still has them when the caller passes null for either argument.
            ARObject obj = create(context, url);
            obj.syncParseThumbnailData();
            obj.syncParseVideoGyroData();

            if (extrametadata != null) {
                try {
                    //unpack extrametadata
                    readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(extrametadata), obj);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (gyrodata != null) {
                // The flag makes hasVideoGyroData true. Without it the merge and read paths would
                // ignore the bytes set on the next line.
                obj.putBoolean("has_video_gyro_data", true);
                obj.setVideoGyroData(ByteString.of(gyrodata));
            }

            if (thumbnaildata != null) {
                obj.putBoolean("has_thumbnail_data", true);
                obj.setThumbnailData(ByteString.of(thumbnaildata));
            }

            obj.commit(extraDataFormat);
        } catch (Throwable e) {
            Log.e("ARObject",
                    "write buffer failed! " + e.getMessage() + " extrametadata:" + extrametadata + " gyrodata:"
                            + gyrodata + " thumbnaildata:" + thumbnaildata);
            e.printStackTrace();
        }
    }

    public static synchronized ARObject create(Context context, String url) {
        if (url == null) {
            return createUrlPlaceholder();
        } else if (url.toLowerCase().startsWith("http")) {
            return loadUrl(url);
        } else if (url.toLowerCase().startsWith("asset")) {
            return loadAsset(context, url);
        } else if (url.toLowerCase().startsWith("content")) {
            return loadDocument(context, url);
        } else {
            return loadFile(new File(url));
        }
    }

    /**
     * A cached entry is returned even when context is null; an uncached URI needs a Context. If
     * parsing fails, the partly filled object is still returned but is not cached, because the
     * cache put comes after parseHeader.
     */
    public static synchronized ARObject create(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (getCached(uri.toString()) != null) {
            return getCached(uri.toString());
        }

        if (context == null) {
            return null;
        }

        ARObject obj = new ARObject();
        DataAccessor accessor = null;

        try {
            accessor = AccessorFactory.create(context, uri.toString(), AccessorFactory.AccessorType.URI);
            accessor.open("r");
            obj.putString("url", uri.toString());
            obj.putInt("url_type", AccessorFactory.AccessorType.URI.getCode());
            obj.contextRef = new WeakReference<>(context);
            // -1 means no modification time is tracked, so a cached URI entry is reused without
            // any staleness check.
            obj.setFileLastModifiedTime(-1);
            parseHeader(accessor, obj);
            cache.put(uri.toString(), new SoftReference<>(obj));
        } catch (ExtraDataException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    /**
     * Without a Context, asset and content URLs resolve to null. File paths and http URLs still
     * work.
     */
    @Deprecated
    public static ARObject create(String url) {
        return create(null, url);
    }

    /**
     * The placeholder has no "url" key. isLocalFile is therefore false and commit refuses to
     * write, and openAccessor throws a NullPointerException that the sync methods catch.
     */
    private static ARObject createUrlPlaceholder() {
        ARObject obj = new ARObject();
        obj.putInt("url_type", AccessorFactory.AccessorType.URL.getCode());
        obj.setFileLastModifiedTime(-1);
        return obj;
    }

    /**
     * A cached entry is returned without comparing modification times, because asset entries are
     * stamped -1.
     */
    private static ARObject loadAsset(Context context, String url) {
        if (getCached(url) != null) {
            return getCached(url);
        }

        if (context == null || url == null) {
            return null;
        }

        ARObject obj = new ARObject();
        DataAccessor accessor = null;

        try {
            accessor = AccessorFactory.create(context, url, AccessorFactory.AccessorType.ASSERT);
            accessor.open("r");
            obj.putString("url", url);
            obj.putInt("url_type", AccessorFactory.AccessorType.ASSERT.getCode());
            obj.contextRef = new WeakReference<>(context);
            obj.setFileLastModifiedTime(-1);
            parseHeader(accessor, obj);
            cache.put(url, new SoftReference<>(obj));
        } catch (ExtraDataException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    /**
     * A cached entry is reused only when the document's current lastModified equals the stored
     * one. For example, stored 1000 and current 2000 evicts the entry and parses the document
     * again. If parsing fails, the new object is returned uncached.
     */
    private static ARObject loadDocument(Context context, String url) {
        if (context == null) {
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(url));
        ARObject obj = getCached(url);
        if (obj != null) {
            if (documentFile.lastModified() == obj.getFileLastModifiedTime()) {
                return obj;
            }
            cache.remove(url);
        }

        obj = new ARObject();
        DataAccessor accessor = null;
        try {
            accessor = AccessorFactory.create(context, url, AccessorFactory.AccessorType.DOCUMENT_FILE);
            accessor.open("r");
            obj.putString("url", url);
            obj.putInt("url_type", AccessorFactory.AccessorType.DOCUMENT_FILE.getCode());
            // Stamping the time read through DocumentFile lets the next loadDocument call detect a
            // changed document.
            obj.setFileLastModifiedTime(documentFile.lastModified());
            obj.contextRef = new WeakReference<>(context);

            Log.i("xym", "lastModifiedTime:" + documentFile.lastModified() + ";uri:" + url + ";type:" + obj
                    .getInt("url_type"));
            parseHeader(accessor, obj);

            cache.put(url, new SoftReference<>(obj));
        } catch (ExtraDataException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * No I/O happens here; only the URL and its type are recorded. The entry is cached
     * immediately, so the same object is returned for that URL from then on. An empty URL gives
     * null.
     */
    private static ARObject loadUrl(String url) {
        ARObject result;
        if (TextUtils.isEmpty(url)) {
            result = null;
        } else if (getCached(url) != null) {
            result = getCached(url);
        } else {
            result = new ARObject();
            result.putString("url", url);
            result.putInt("url_type", AccessorFactory.AccessorType.URL.getCode());
            result.setFileLastModifiedTime(-1);
            cache.put(url, new SoftReference<>(result));
        }
        return result;
    }

    /**
     * If the path does not exist, the cached object is returned when there is one, otherwise null.
     * If the path exists, a cached object whose stamp equals file.lastModified() is reused.
     * Otherwise the entry is evicted and the file parsed again; for example, stamp 1000 against a
     * current time of 2000 means a reparse.
     */
    private static ARObject loadFile(File file) {
        ARObject result = null;
        if (file != null) {
            ARObject cached = getCached(file.getAbsolutePath());
            boolean needLoad = true;
            if (!file.exists()) {
                needLoad = false;
                if (cached != null) {
                    result = cached;
                }
            }

            if (needLoad) {
                if (cached != null) {
                    if (file.lastModified() == cached.getFileLastModifiedTime()) {
                        return cached;
                    } else {
                        cache.remove(file.getAbsolutePath());
                    }
                }

                ARObject obj = new ARObject();
                result = obj;
                DataAccessor accessor = null;
                try {
                    // The FILE accessor is created with a null Context, since a plain path needs
                    // none.
                    accessor = AccessorFactory.create(null, file.getAbsolutePath(), AccessorFactory.AccessorType.FILE);
                    accessor.open("r");
                    obj.putString("url", file.getAbsolutePath());
                    obj.putInt("url_type", AccessorFactory.AccessorType.FILE.getCode());
                    obj.setFileLastModifiedTime(file.lastModified());
                    Log.i("xym", "lastModifiedTime:" + file.lastModified());
                    parseHeader(accessor, obj);
                    cache.put(file.getAbsolutePath(), new SoftReference<>(obj));
                } catch (ExtraDataException | IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (accessor != null) {
                        try {
                            accessor.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fills obj from the footer at the logical end of the data. A negative offset from
     * findUuid1Offset marks obj as having no data. Version 3 walks a chain of blocks backwards:
     * each block is a payload followed by a 6-byte trailer (format, type, size). Metadata is
     * decoded at once, while thumbnail and gyro only get their position and length recorded.
     * Version 2 reads a JSON section and an optional gyro section. Any other version throws.
     * Length checks throw before a bad size can move a read position below zero.
     */
    private static synchronized ARObject parseHeader(DataAccessor accessor, ARObject obj)
            throws ExtraDataException, IOException {
        String url = obj.getString("url");
        Log.i(TAG, "read from file,object:" + obj.toString() + ";url:" + url);
        long fileLength = accessor.length();
        //find uuid1
        int uuid1offset = ExtraDataParser.findUuid1Offset(accessor, fileLength);
        if (uuid1offset < 0) {
            obj.putBoolean("has_data", false);
            Log.i(TAG, "read failed,uuid1offset < 0");
        } else {
            long fileEndPosition = fileLength;
            // A positive offset moves the logical end back by that many bytes, so everything that
            // follows is measured from fileEndPosition rather than from the file length.
            if (uuid1offset > 0) {
                fileEndPosition -= uuid1offset;
            }
            obj.putBoolean("has_data", true);

            int endExtraDataVersion = ExtraDataParser.readFooterSize(accessor, fileEndPosition);
            if (endExtraDataVersion == 3) {
                Log.i(TAG, "read ONE version");
                obj.putInt("extra_data_version", 3);

                int totalSize = ExtraDataParser.readTotalSize(accessor, fileEndPosition);
                obj.putInt("total_size", totalSize);
                Log.i("xym", "Total size:" + totalSize + ";fileEndPosition:" + fileEndPosition + ";fileLength:"
                        + fileLength);
                // The same fixed 72 bytes that writeOneFormat adds to footsize for its tail.
                // Example: fileEndPosition 10000 and totalSize 200 give a start of 9928 and a
                // finish of 9800. The trailer is read at 9922; a size of 122 puts the metadata at
                // 9800, and the loop ends there.
                long readDataPosition = fileEndPosition - 32 - 4 - 4 - 32;
                long finishPosition = fileEndPosition - totalSize;
                while (finishPosition < readDataPosition) {
                    Log.i("while",
                            "finishPosition:" + finishPosition + " readDataPosition:" + readDataPosition + ";obj:"
                                    + obj.toString());
                    // Steps back over the 6-byte trailer: 1 format byte, 1 type byte and a 4-byte
                    // size. The payload lies immediately before it.
                    readDataPosition = readDataPosition - 4 - 1 - 1;

                    byte[] sizeData = Utils.readByte(accessor, readDataPosition, 6);
                    int formatN = Utils.toInteger(sizeData, 0, 1);
                    int typeN = Utils.toInteger(sizeData, 1, 1);
                    int sizeN = Utils.toInteger(sizeData, 2, 4);
                    // A negative size, or one larger than the current position, means the trailer
                    // is corrupt. Throwing stops the walk before it could read at a negative
                    // offset.
                    if (sizeN < 0 || sizeN > readDataPosition) {
                        throw new ExtraDataException("invalid extra data block size:" + sizeN + " at position:"
                                + readDataPosition);
                    }
                    if (typeN == 1) {
                        Log.i(TAG, "find metadata");
                        readDataPosition = readDataPosition - sizeN;
                        readExtraMetadata(accessor, obj, sizeN, readDataPosition);
                    } else if (typeN == 2) {
                        Log.i(TAG, "find thumbnail");
                        readDataPosition = readDataPosition - sizeN;
                        putThumbnailInfo(obj, sizeN, readDataPosition);
                    } else if (typeN == 3) {
                        Log.i(TAG, "find gyro data");
                        readDataPosition = readDataPosition - sizeN;
                        putGyroInfo(obj, sizeN, readDataPosition);
                    } else {
                        // Unknown block types are skipped by their size, so blocks this code does
                        // not understand do not stop the walk.
                        Log.i(TAG, "find unsupported data");
                        readDataPosition = readDataPosition - sizeN;
                    }
                    Log.i("xym", "sizeN:" + sizeN + " typeN:" + typeN + " formatN:" + formatN);
                }
            } else if (endExtraDataVersion == 2) {
                Log.i(TAG, "read AIR Version");
                obj.putInt("extra_data_version", 2);

                int data1Length = ExtraDataParser.readData1Length(accessor, fileEndPosition);
                // Rejects a length that is negative or larger than the data before the footer,
                // before any bytes are read with it.
                if (data1Length < 0 || data1Length > fileEndPosition) {
                    throw new ExtraDataException("invalid data1 length:" + data1Length);
                }
                long data1Position = ExtraDataParser.computeDataPosition(fileEndPosition, data1Length);
                String json = Utils.readString(accessor, data1Position, data1Length);

                parseJson(obj, json);

                // 40 bytes of footer plus the JSON section lie between the logical end and the end
                // of the gyro section.
                long uuid2EndPosition = fileEndPosition - 32 - 4 - 4 - data1Length;
                int uuid2offset = ExtraDataParser.findUuid2Offset(accessor, uuid2EndPosition);

                // A negative offset means there is no gyro section, and only the JSON fields are
                // kept.
                if (uuid2offset >= 0) {
                    if (uuid2offset > 0) {
                        uuid2EndPosition -= uuid2offset;
                        Log.e(TAG, "uuid2 offset 不为0!!");
                    }

                    int data2Length = ExtraDataParser.readData2Length(accessor, uuid2EndPosition);
                    if (data2Length < 0 || data2Length > uuid2EndPosition) {
                        throw new ExtraDataException("invalid data2 length:" + data2Length);
                    }
                    long data2Position = ExtraDataParser.computeGyroDataStart(uuid2EndPosition, data2Length);

                    Log.i("xym",
                            "read ok uuid2offset:" + uuid2offset + " uuid2EndPosition:" + uuid2EndPosition + " data2Length:" + data2Length
                                    + " data2Position:" + data2Position);
                    putGyroInfo(obj, data2Length, data2Position);
                }
            } else {
                throw new ExtraDataException("unsupport extra data version:" + endExtraDataVersion + " to decode!!");
            }
        }
        return obj;
    }

    /**
     * The stored thumbnail is read into src and then released from it, so only the returned
     * ByteString holds those bytes. A thumbnail already held by dst wins, the stored one is the
     * fallback, and the result is null when neither exists. This must run before writeOneFormat
     * truncates the file.
     */
    private static ByteString mergeThumbnail(DataAccessor accessor, ARObject src, ARObject dst) {
        src.readThumbnailData(accessor);
        ByteString srcThumb = src.getThumbnailData();
        ByteString dstThumb = dst.getThumbnailData();
        src.releaseThumbnailData();

        if (dstThumb == null) {
            if (srcThumb != null) {
                dstThumb = srcThumb;
            } else {
                dstThumb = null;
            }
        }
        return dstThumb;
    }

    /**
     * Only when dst holds no gyro bytes in memory are the stored bytes read from the file through
     * src. src's copy is released afterwards. The result is null when neither source has gyro
     * data.
     */
    private static ByteString mergeGyroData(DataAccessor accessor, ARObject src, ARObject dst) {
        ByteString srcGyro = dst.getVideoGyroData();
        if (srcGyro == null) {
            src.readGyroData(accessor);
            srcGyro = src.getVideoGyroData();
            src.releaseVideoGyroData();

            if (srcGyro == null) {
                srcGyro = null;
            }
        }
        return srcGyro;
    }

    /**
     * Records only where the thumbnail sits. The bytes themselves are read later by
     * readThumbnailData or syncParseThumbnailData.
     */
    private static void putThumbnailInfo(ARObject obj, int thumbnailLength, long thumbnailPosition) {
        obj.putBoolean("has_thumbnail_data", true);
        obj.putInt("video_thumbnail_length", thumbnailLength);
        obj.putLong("video_thumbnail_position", thumbnailPosition);
    }

    /**
     * Records only the location of the gyro data. The bytes are read later, as a protobuf message
     * for version 2 and as raw bytes for version 3.
     */
    private static void putGyroInfo(ARObject obj, int data2Length, long data2Position) {
        obj.putBoolean("has_video_gyro_data", true);
        obj.putInt("video_gyro_data_length", data2Length);
        obj.putLong("video_gyro_data_position", data2Position);
    }

    /**
     * The metadata flag is set before parsing, so it stays true even when the JSON is malformed
     * and the exception is swallowed. A missing info or extraData section leaves those fields
     * unchanged.
     */
    private static void parseJson(ARObject obj, String json) {
        Log.i(TAG, "Json:" + json);
        try {
            obj.putBoolean("has_has_extra_meta_data", true);
            Gson gson = new Gson();
            Type type = new TypeToken<Data>() {
            }.getType();
            Data data = gson.fromJson(json, type);

            obj.setVersion(data.version);
            obj.setFileType(data.fileType);

            if (data.info != null) {
                obj.setOrientation(data.info.orientation);
                obj.setSerialNumber(data.info.serialNumber);
                obj.setCreationTime(data.info.creationTime);
                obj.setExportTime(data.info.exportTime);
                obj.setIp(data.info.ip);
                obj.setCameraType(data.info.cameraType);
                obj.setFWVersion(data.info.firmwareVersion);

                obj.setOffset(data.info.offset);
                obj.setGps(data.info.gps);
                obj.setGyro(data.info.gyro);
            }

            if (data.extraData != null) {
                obj.setFilter(data.extraData.filter);
                obj.setBeFilter(data.extraData.befilter);
                obj.setRmPurple(data.extraData.rmPurple);
                obj.setEuler(data.extraData.euler);
                obj.setGyroEnabled(data.extraData.gyroEnabled);
                obj.setEulerEnabled(data.extraData.eulerEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The counterpart of parseJson. It always emits both the info and extraData sections, built
     * from the object's current values.
     */
    private static String toJson(ARObject obj) {
        Gson gson = new Gson();
        Data data = new Data();
        data.version = obj.getVersion();
        data.fileType = obj.getFileType();
        data.info = new Data.Info();
        data.info.orientation = obj.getOrientation();
        data.info.serialNumber = obj.getSerialNumber();
        data.info.creationTime = obj.getCreationTime();
        data.info.exportTime = obj.getExportTime();
        data.info.ip = obj.getIp();
        data.info.cameraType = obj.getCameraType();
        data.info.firmwareVersion = obj.getFWVersion();
        data.info.offset = obj.getOffset();
        data.info.gps = obj.getGps();
        data.info.gyro = obj.getGyro();
        data.extraData = new Data.ExtraData();
        data.extraData.filter = obj.getFilter();
        data.extraData.befilter = obj.getBeFilter();
        data.extraData.rmPurple = obj.isRmPurple();
        data.extraData.euler = obj.getEuler();
        data.extraData.gyroEnabled = obj.isGyroEnabled();
        data.extraData.eulerEnabled = obj.isEulerEnabled();
        return gson.toJson(data);
    }

    /**
     * An IOException from reading or decoding propagates to parseHeader's caller. The flags and
     * location are set before decoding, so they remain set even if the decode fails.
     */
    private static void readExtraMetadata(DataAccessor accessor, ARObject out, int extraMetaLength,
            long metaDataPosition) throws IOException {
        byte[] extraMetaBytes = Utils.readByte(accessor, metaDataPosition, extraMetaLength);

        out.putBoolean("has_has_extra_meta_data", true);
        out.putInt("extra_meta_data_length", extraMetaLength);
        out.putLong("extra_meta_data_position", metaDataPosition);
        readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(extraMetaBytes), out);
    }

    /**
     * Copies the time offset, apply flag, count, type and data from the decoded message's gyrodata
     * field into this object.
     */
    private void applyGyroData(PBExtraData pbExtraData) {
        Log.i(TAG, "pbExtraData:" + pbExtraData.gyrodata.toString());
        setVideoGyroTimeOffset(pbExtraData.gyrodata.timeoffset);
        setVideoGyroApply(pbExtraData.gyrodata.isApply);
        setVideoGyroCount(pbExtraData.gyrodata.count);
        setVideoGyroDataType(pbExtraData.gyrodata.type.getValue());
        setVideoGyroData(pbExtraData.gyrodata.gyroData);
    }

    /**
     * The inverse of applyGyroData. writeAirFormat calls it to serialise the in-memory gyro fields
     * into one PBExtraData message.
     */
    private static byte[] encodeGyroData(ARObject obj) {
        PBGyroData pbGyroData = new PBGyroData.Builder().timeoffset(obj.getVideoGyroTimeOffset())
                .isApply(obj.isVideoGyroApply()).count(obj.getVideoGyroCount())
                .type(PBGyroDataType.fromValue(obj.getVideoGyroDataType())).gyroData(obj.getVideoGyroData()).build();

        PBExtraData pbExtraData = new PBExtraData(pbGyroData);
        return PBExtraData.ADAPTER.encode(pbExtraData);
    }

    /**
     * Returns null both when the URL was never cached and when its soft reference has been
     * cleared.
     */
    private static ARObject getCached(String url) {
        SoftReference<ARObject> ref = cache.get(url);
        return ref != null ? ref.get() : null;
    }

    /**
     * Returns false only when the gyro flag is missing. Otherwise it returns true, even if the
     * read failed or the version is neither 2 nor 3. Version 3 derives the count from the raw
     * length: 5600 bytes divided by 56 gives 100.
     */
    private boolean readGyroData(DataAccessor accessor) {
        if (!hasVideoGyroData()) {
            return false;
        }

        int length = getInt("video_gyro_data_length");
        long position = getLong("video_gyro_data_position");
        try {
            if (getExtraDataVersion() == 2) {
                Log.i("xym", "gyro data position:" + position + " gyro data length:" + length);
                byte[] bufsize = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " bufsize:" + bufsize.length);
                PBExtraData pbExtraData = PBExtraData.ADAPTER.decode(bufsize);
                applyGyroData(pbExtraData);
            } else if (getExtraDataVersion() == 3) {
                Log.i("xym", "gyro data position:" + position + " gyro data length:" + length);
                byte[] gyroByteBuffer = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " gyroByteBuffer:" + gyroByteBuffer.length);
                setVideoGyroTimeOffset(getFirstFrameTimestamp());
                setVideoGyroApply(getGyroCalibrateMode() != 1);
                setVideoGyroCount(gyroByteBuffer.length / 56);
                setVideoGyroData(ByteString.of(gyroByteBuffer));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns false when there is no thumbnail flag, and also for version 2. Version 3 loads the
     * raw bytes from the recorded position.
     */
    private boolean readThumbnailData(DataAccessor accessor) {
        if (!hasThumbnailData()) {
            return false;
        }

        int length = getInt("video_thumbnail_length");
        long position = getLong("video_thumbnail_position");
        try {
            if (getExtraDataVersion() == 2) {
                return false;
            } else if (getExtraDataVersion() == 3) {
                Log.i("xym", "thumbnail data position:" + position + " thumbnail data length:" + length);
                byte[] thumbnailByteBuffer = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
                setThumbnailData(ByteString.of(thumbnailByteBuffer));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Joins the user options and info fields into one labelled string and hashes it. Version 2
     * uses the first list. Any other version also appends fileSize and originalOffset, so the same
     * edits on those files give a different id. Gyro is appended only when it is present, and
     * getEuler must not be null. Changing a label or the order changes every id produced.
     */
    public String calculateExtraDataStringId() {
        StringBuilder sb = new StringBuilder();
        if (getExtraDataVersion() == 2) {
            //AIR
            sb.append("filter_").append(getFilter());
            sb.append("_befilter_").append(getBeFilter());
            sb.append("_euler_").append(getEuler().getStringId());
            sb.append("_eulerEnabled_").append(isEulerEnabled());
            sb.append("_gyroEnabled_").append(isGyroEnabled());
            sb.append("_rmPurple_").append(isRmPurple());
            sb.append("_offset_").append(getOffset());
            if (getGyro() != null) {
                sb.append("_gyro_").append(getGyro().getStringId());
            }
            sb.append("_ip_").append(getIp());
        } else {
            //one
            //1. user options
            sb.append("filter_").append(getFilter());
            sb.append("_befilter_").append(getBeFilter());
            sb.append("_euler_").append(getEuler().getStringId());
            sb.append("_eulerEnabled_").append(isEulerEnabled());
            sb.append("_gyroEnabled_").append(isGyroEnabled());
            sb.append("_rmPurple_").append(isRmPurple());
            //2. info
            sb.append("_offset_").append(getOffset());
            if (getGyro() != null) {
                sb.append("_gyro_").append(getGyro().getStringId());
            }
            sb.append("_ip_").append(getIp());
            sb.append("_fileSize_").append(getFileSize());
            sb.append("_originalOffset_").append(getOriginalOffset());
        }

        Log.i("xym", "getStringId:" + sb.toString());
        return new HashEncoder().hash(sb.toString());
    }

    public boolean hasThumbnailData() {
        return getBoolean("has_thumbnail_data");
    }

    public boolean hasVideoGyroData() {
        return getBoolean("has_video_gyro_data");
    }

    /**
     * The key is set by parseJson, readExtraMetadata and readFromExtraMetadata, and it is checked
     * under this exact name.
     */
    public boolean hasExtraMetaData() {
        return getBoolean("has_has_extra_meta_data");
    }

    /**
     * Dimension and image translate are included only when their arrays are non-null, using
     * elements 0 and 1. Nested objects are serialised with toByteString, and a null object leaves
     * its field unset. Integer codes are mapped back to enum constants with fromValue.
     */
    public static synchronized ExtraMetadata bundleToExtraMetadata(ARObject obj) {
        int[] dim = obj.getDimension();
        ExtraMetadata.Vector2 dimension = null;
        if (dim != null) {
            dimension = new ExtraMetadata.Vector2.Builder().x(dim[0]).y(dim[1]).build();
        }
        int[] it = obj.getImageTranslate();
        ExtraMetadata.Vector2 image_translate = null;
        if (it != null) {
            image_translate = new ExtraMetadata.Vector2.Builder().x(it[0]).y(it[1]).build();
        }
        ExtraMetadata.ExtraUserOptions user_options = new ExtraMetadata.ExtraUserOptions.Builder().filter(obj
                .getFilter()).befilter(obj.getBeFilter()).euler(obj.getEuler() != null ? obj
                .getEuler().toByteString() : null).rm_purple(obj.isRmPurple()).gyro_calibrate_mode(
                ExtraMetadata.GyroCalibrateMode.fromValue(obj.getGyroCalibrateMode()))
                .euler_enable(obj.isEulerEnabled())
                .logo_type(ExtraMetadata.ExtraUserOptions.LogoType.fromValue(obj.getLogoType()))
                .build();
        ExtraMetadata data = new ExtraMetadata.Builder().camera_type(obj.getCameraType()).creation_time(obj
                .getCreationTime()).dimension(dimension).export_time(obj.getExportTime()).file_size
                (obj.getFileSize())
                .file_type(obj.getFileType()).first_frame_timestamp(obj.getFirstFrameTimestamp()).frame_rate(obj
                        .getFrameRate()).fw_version(obj.getFWVersion())
                .gamma_mode(obj.getGammaMode()).gps(obj.getGps() != null ? obj.getGps().toByteString() : null)
                .gyro(obj.getGyro() != null ? obj.getGyro().toByteString() : null).hdr_identifier(obj
                        .getHDRIdentifier()).hdr_state(ExtraMetadata.HDR_STATE.fromValue(obj.getHDRState()))
                .image_translate(image_translate).ip(obj.getIp()).offset(obj.getOffset()).orientation
                        (obj
                                .getOrientation() != null ? obj.getOrientation().toByteString()
                                : null).original_offset(
                        obj.getOriginalOffset()).user_options(user_options).serial_number(obj
                        .getSerialNumber()).total_time(obj.getTotalTime()).trigger_source(ExtraMetadata
                        .TriggerSource.fromValue(obj.getTriggerSource())).build();

        return data;
    }

    /**
     * Only non-null source fields are copied, so anything absent keeps its prior value on dst.
     * Dimension and image translate need both x and y. Because this sets the first frame
     * timestamp, the override below also moves the gyro time offset.
     */
    public static synchronized void readFromExtraMetadata(ExtraMetadata src, ARObject dst) {
        dst.putBoolean("has_has_extra_meta_data", true);
        // info
        if (src.camera_type != null) {
            dst.setCameraType(src.camera_type);
        }
        if (src.creation_time != null) {
            dst.setCreationTime(src.creation_time);
        }
        if (src.dimension != null && src.dimension.x != null && src.dimension.y != null) {
            dst.setDimension(src.dimension.x, src.dimension.y);
        }
        if (src.export_time != null) {
            dst.setExportTime(src.export_time);
        }
        if (src.file_size != null) {
            dst.setFileSize(src.file_size);
        }
        if (src.file_type != null) {
            dst.setFileType(src.file_type);
        }
        if (src.first_frame_timestamp != null) {
            dst.setFirstFrameTimestamp(src.first_frame_timestamp);
        }
        if (src.frame_rate != null) {
            dst.setFrameRate(src.frame_rate);
        }
        if (src.fw_version != null) {
            dst.setFWVersion(src.fw_version);
        }
        if (src.gamma_mode != null) {
            dst.setGammaMode(src.gamma_mode);
        }
        if (src.gps != null) {
            dst.setGps(Gps.create(src.gps));
        }
        if (src.gyro != null) {
            // The gyro encoding is chosen from the camera type in the same message; a missing
            // camera type selects AIR.
            dst.setGyro(Gyro.create(src.gyro, gyroTypeOf(src.camera_type)));
        }
        if (src.hdr_identifier != null) {
            dst.setHDRIdentifier(src.hdr_identifier);
        }
        if (src.hdr_state != null) {
            dst.setHDRState(src.hdr_state.getValue());
        }
        if (src.image_translate != null && src.image_translate.x != null && src.image_translate.y != null) {
            dst.setImageTranslate(src.image_translate.x, src.image_translate.y);
        }
        if (src.ip != null) {
            dst.setIp(src.ip);
        }
        if (src.offset != null) {
            dst.setOffset(src.offset);
        }
        if (src.orientation != null) {
            dst.setOrientation(Orientation.create(src.orientation));
        }
        if (src.original_offset != null) {
            dst.setOriginalOffset(src.original_offset);
        }
        if (src.user_options != null) {
            if (src.user_options.filter != null) {
                dst.setFilter(src.user_options.filter);
            }
            if (src.user_options.befilter != null) {
                dst.setBeFilter(src.user_options.befilter);
            }
            if (src.user_options.euler != null) {
                dst.setEuler(Euler.create(src.user_options.euler));
            }
            if (src.user_options.rm_purple != null) {
                dst.setRmPurple(src.user_options.rm_purple);
            }
            if (src.user_options.gyro_calibrate_mode != null) {
                dst.setGyroCalibrateMode(src.user_options.gyro_calibrate_mode.getValue());
            }
            if (src.user_options.euler_enable != null) {
                dst.setEulerEnabled(src.user_options.euler_enable);
            }
            if (src.user_options.logo_type != null) {
                dst.setLogoType(src.user_options.logo_type.getValue());
            }
        }
        if (src.serial_number != null) {
            dst.setSerialNumber(src.serial_number);
        }
        if (src.total_time != null) {
            dst.setTotalTime(src.total_time);
        }
        if (src.trigger_source != null) {
            dst.setTriggerSource(src.trigger_source.getValue());
        }
        // gyro
        if (src.thumbnail_gyro_index != null) {
            if (src.thumbnail_gyro_index.index != null) {
                dst.setThumbGyroIndex(src.thumbnail_gyro_index.index);
            }
            if (src.thumbnail_gyro_index.timestamp != null) {
                dst.setThumbGyroTimestamp(src.thumbnail_gyro_index.timestamp);
            }
        }
    }

    /**
     * A case-insensitive match: any camera type containing "one" selects ONE. Null and every other
     * value select AIR.
     */
    private static Gyro.GyroType gyroTypeOf(String camera_type) {
        if (camera_type == null) {
            return Gyro.GyroType.AIR;
        }
        return camera_type.toLowerCase().contains("one") ? Gyro.GyroType.ONE : Gyro.GyroType.AIR;
    }

    /**
     * Rebuilds an accessor from the stored "url" and "url_type". The accessor is returned
     * unopened, so the caller must open and close it. The Context is null if it was never set or
     * has been reclaimed.
     */
    private DataAccessor openAccessor() {
        String url = getString("url");
        if (url == null) {
            throw new NullPointerException("createAccessor url is null.");
        }

        AccessorFactory.AccessorType type = AccessorFactory.AccessorType.fromCode(getInt("url_type"));
        Context context = contextRef != null ? contextRef.get() : null;
        return AccessorFactory.create(context, url, type);
    }

    /**
     * Opens one read accessor that the sync parse methods share until stopSequenctialRead closes
     * it. On failure the field stays null and false is returned, and the parse methods then fall
     * back to opening their own accessor.
     */
    public boolean startSequenctialRead() {
        boolean result = false;
        try {
            sequentialAccessor = openAccessor();
            sequentialAccessor.open("r");
            result = true;
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            sequentialAccessor = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The field is cleared in the finally block, so a close that throws still leaves no stale
     * accessor behind.
     */
    public void stopSequenctialRead() {
        if (sequentialAccessor != null) {
            try {
                sequentialAccessor.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                sequentialAccessor = null;
            }
        }
    }

    /**
     * Parses the header into this object again. Existing keys are overwritten but never cleared.
     * Errors are printed and swallowed.
     */
    public void syncParse() {
        DataAccessor accessor = null;
        try {
            if (sequentialAccessor != null) {
                accessor = sequentialAccessor;
            } else {
                accessor = openAccessor();
                accessor.open("r");
            }
            parseHeader(accessor, this);
        } catch (ExtraDataException | IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Closes only an accessor this call opened. The shared sequential accessor stays open
            // for the next reads.
            if (accessor != null && sequentialAccessor != accessor) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when there is no thumbnail flag or the version is 2, and true otherwise, even
     * if reading failed. The version is checked before the change check, so a version 2 file is
     * never reparsed here.
     */
    public boolean syncParseThumbnailData() {
        if (!hasThumbnailData()) {
            return false;
        }

        int length = getInt("video_thumbnail_length");
        long position = getLong("video_thumbnail_position");
        DataAccessor accessor = null;
        try {
            if (sequentialAccessor != null) {
                accessor = sequentialAccessor;
            } else {
                accessor = openAccessor();
                accessor.open("r");
            }

            if (getExtraDataVersion() == 2) {
                return false;
            } else if (getExtraDataVersion() == 3) {
                // A changed local file may have moved the block. Reparsing refreshes the position
                // and length before any bytes are read.
                if (isLocalFile() && isFileHasChanged()) {
                    syncParse();
                    length = getInt("video_thumbnail_length");
                    position = getLong("video_thumbnail_position");
                }
                Log.i("xym", "thumbnail data position:" + position + " thumbnail data length:" + length);
                byte[] thumbnailByteBuffer = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
                setThumbnailData(ByteString.of(thumbnailByteBuffer));
            }
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null && accessor != sequentialAccessor) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Unlike the thumbnail path, the change check runs before the version dispatch, so a reparse
     * can also update the version used below.
     */
    public boolean syncParseVideoGyroData() {
        if (!hasVideoGyroData()) {
            return false;
        }

        int length = getInt("video_gyro_data_length");
        long position = getLong("video_gyro_data_position");
        DataAccessor accessor = null;
        try {
            if (sequentialAccessor != null) {
                accessor = sequentialAccessor;
            } else {
                accessor = openAccessor();
                accessor.open("r");
            }

            if (isLocalFile() && isFileHasChanged()) {
                syncParse();
                length = getInt("video_gyro_data_length");
                position = getLong("video_gyro_data_position");
            }
            if (getExtraDataVersion() == 2) {
                Log.i("xym", "gyro data position:" + position + " gyro data length:" + length);
                byte[] bufsize = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " bufsize:" + bufsize.length);
                PBExtraData pbExtraData = PBExtraData.ADAPTER.decode(bufsize);
                applyGyroData(pbExtraData);
            } else if (getExtraDataVersion() == 3) {
                Log.i("xym", "gyro data position:" + position + " gyro data length:" + length);
                byte[] gyroByteBuffer = Utils.readByte(accessor, position, length);
                Log.i("xym", "read file size:" + accessor.length() + " gyroByteBuffer:" + gyroByteBuffer.length);
                setVideoGyroTimeOffset(getFirstFrameTimestamp());
                setVideoGyroApply(getGyroCalibrateMode() != 1);
                // The count is the raw length divided by 56; for example, 560 bytes gives 10.
                setVideoGyroCount(gyroByteBuffer.length / 56);
                setVideoGyroData(ByteString.of(gyroByteBuffer));
            }
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null && accessor != sequentialAccessor) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Runs on this instance's worker thread. The callback runs on that thread after the parse even
     * when the parse failed, because errors are swallowed.
     */
    public void asyncParse(final AsyncCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                syncParse();
                if (callback != null) {
                    callback.finish();
                }
            }
        });
    }

    public void asyncParseThumbnailData(final AsyncCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                syncParseThumbnailData();
                if (callback != null) {
                    callback.finish();
                }
            }
        });
    }

    public void asyncParseVideoGyroData(final AsyncCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                syncParseVideoGyroData();
                if (callback != null) {
                    callback.finish();
                }
            }
        });
    }

    /**
     * The version 2 default matters only for a file with no extra data yet; existing data keeps
     * its own version.
     */
    public void commit() {
        commit(FORMAT_AIR);
    }

    /**
     * Write to the local file.
     */
    public void commit(int format) {
        // For an ARObject this is the same monitor as the static synchronized methods, so a commit
        // never overlaps header parsing or cache updates.
        synchronized (getClass()) {
            if (!isLocalFile()) {
                Log.e("error", "url:" + getString("url") + " can't commit!");
                return;
            }
            if (!isWritableFile()) {
                Log.e("error", "url:" + getString("url") + " can't commit!");
                return;
            }

            // A file that already has extra data keeps its version, so it is rewritten in the
            // layout it already uses.
            if (isFreshFile()) {
                putInt("extra_data_version", format);
            }

            if (getExtraDataVersion() == 2) {
                writeAirFormat();
            } else if (getExtraDataVersion() == 3) {
                writeOneFormat();
            } else {
                Log.e("error", "extra data version:" + getExtraDataVersion() + " can't commit!");
            }
        }
    }

    /**
     * Builds the JSON section as hex: the JSON bytes, their 4-byte length, VER and a fixed marker.
     * A file without data gets the section appended at its end. Otherwise writing starts where the
     * old data begins, or where the old gyro section begins when gyro bytes are in memory. The
     * file is truncated there and the gyro section, if any, is written before the JSON.
     */
    private void writeAirFormat() {
        DataAccessor accessor = null;
        try {
            String json = toJson(this);
            if (isFreshFile()) {
                Log.i("xym", "write json data:" + json);
            }
            accessor = openAccessor();
            accessor.open("rw");
            json = Utils.Bytes2HexString(json.getBytes()) + Utils.Bytes2HexString(Utils.IntToByteArray(json.getBytes().length)) + Utils
                    .Bytes2HexString(VER) + "8db42d694ccc418790edff439fe026bf";
            // For a file with data, writing starts where findDataPosition says the old extra data
            // begins; otherwise it starts at the current end of the file.
            long gyroDataFinishPosition = !isFreshFile() ? ExtraDataParser.findDataPosition(accessor)
                    : accessor.length();

            if (containsKey("video_gyro_data")) {
                byte[] gyroDataBuf = encodeGyroData(this);
                Log.i("xym", "write gyroDataBuf:" + gyroDataBuf.length);
                if (!isFreshFile()) {
                    long tempGyroDataFinishPosition = ExtraDataParser.findGyroDataPosition(accessor,
                            gyroDataFinishPosition);
                    // Only a positive result replaces the start; otherwise writing starts at the
                    // JSON section found above.
                    if (tempGyroDataFinishPosition > 0) {
                        gyroDataFinishPosition = tempGyroDataFinishPosition;
                    }
                }

                // write gyro data, then json
                accessor.setLength(gyroDataFinishPosition);
                // Truncating to this position on the line above drops the old sections, so a
                // shorter new footer leaves no stale bytes after it.
                accessor.seek(gyroDataFinishPosition);
                // Writes the gyro payload, its 4-byte length, 8 zero bytes and a second marker,
                // followed by the JSON section.
                accessor.write(gyroDataBuf);
                accessor.writeHex(Utils.Bytes2HexString(Utils.IntToByteArray(gyroDataBuf.length)));
                accessor.write(new byte[8]);
                accessor.writeHex("9c792b1ac55c40418d36ffb0d1d16b58");
                accessor.writeHex(json);
            } else {
                // write json
                accessor.setLength(gyroDataFinishPosition);
                accessor.seek(gyroDataFinishPosition);
                accessor.writeHex(json);
            }
            // From now on isFreshFile is false, so a later commit finds and replaces this data
            // instead of appending again.
            putBoolean("has_data", true);
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the current footer into a scratch object, merges gyro and thumbnail bytes (in-memory
     * first), encodes the metadata, and truncates the file where the old data began. It then
     * writes each block as payload, format byte, type byte and 4-byte length, followed by the
     * tail. If parseHeader throws, nothing is truncated or written.
     */
    private void writeOneFormat() {
        ExtraMetadata data = null;
        DataAccessor accessor = null;
        ARObject src = new ARObject();

        try {
            accessor = openAccessor();
            accessor.open("rw");

            /** 先解析头部 */
            parseHeader(accessor, src);

            /** 合并gyro数据 */
            ByteString dstGyro = mergeGyroData(accessor, src, this);

            /** 合并thumbnail数据 */
            ByteString dstThumb = mergeThumbnail(accessor, src, this);

            /** Encode extra metadata. */
            data = bundleToExtraMetadata(this);
            byte[] dstMeta = ExtraMetadata.ADAPTER.encode(data);

            // total_size from the parsed footer marks where the old extra data begins, counting
            // back from the end of the file.
            long lastReadPos = accessor.length() - src.getInt("total_size");
            /** Cut off the old extra data and continue writing from there. */
            accessor.setLength(lastReadPos);
            accessor.seek(lastReadPos);

            int totalDataSize = 0;
            if (dstGyro != null) {
                byte[] gyro = dstGyro.toByteArray();
                accessor.writeHex(Utils.Bytes2HexString(gyro));
                // Gyro and thumbnail blocks get format 0 and metadata gets format 1. parseHeader
                // reads this byte but only logs it.
                accessor.write(0); // format byte.
                accessor.write(3);
                accessor.writeHex(Utils.Bytes2HexString(Utils.IntToByteArray(gyro.length)));
                totalDataSize += gyro.length + 1 + 1 + 4;
            }

            if (dstThumb != null) {
                byte[] thumb = dstThumb.toByteArray();
                accessor.write(thumb);
                accessor.write(0); // format byte.
                accessor.write(2);
                accessor.writeHex(Utils.Bytes2HexString(Utils.IntToByteArray(thumb.length)));
                totalDataSize += thumb.length + 1 + 1 + 4;
            }

            // Written last so that it sits next to the tail, which makes it the first block
            // parseHeader meets when walking backwards.
            accessor.write(dstMeta);
            accessor.write(1); // format byte.
            accessor.write(1);
            accessor.writeHex(Utils.Bytes2HexString(Utils.IntToByteArray(dstMeta.length)));
            totalDataSize += dstMeta.length + 1 + 1 + 4;

            /** Write tail. */
            accessor.write(new byte[32]);
            // Worked example: a 560-byte gyro block, a 1000-byte thumbnail and 200 bytes of
            // metadata give a totalDataSize of 566 + 1006 + 206 = 1778, and a footsize of 1778 +
            // 72 = 1850.
            int footsize = totalDataSize + 32 + 4 + 4 + 32;
            accessor.writeHex(Utils.Bytes2HexString(Utils.IntToByteArray(footsize)));
            accessor.writeHex(Utils.Bytes2HexString(VER3));
            accessor.writeHex("8db42d694ccc418790edff439fe026bf");
        } catch (ExtraDataException | IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (accessor != null) {
                try {
                    accessor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the "has_data" flag is not set: parseHeader found no data, or the object was never
     * parsed.
     */
    public boolean isFreshFile() {
        return !getBoolean("has_data");
    }

    /**
     * Treats a missing or reclaimed cache entry as changed. Otherwise it compares the modification
     * time of the url, read as a filesystem path, with the cached object's stamp, which may be
     * this object's own.
     */
    public boolean isFileHasChanged() {
        String url = getString("url");
        SoftReference<ARObject> ref;
        synchronized (ARObject.class) {
            ref = cache.get(url);
        }
        if (ref == null) {
            return true;
        }
        if (ref.get() == null) {
            return true;
        }

        File file = new File(url);
        return file.lastModified() != ref.get().getFileLastModifiedTime();
    }

    /**
     * Any non-empty URL that does not start with http counts as local, including asset and content
     * URLs.
     */
    public boolean isLocalFile() {
        String url = getString("url");
        return !TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http");
    }

    /**
     * The -1 default means an object without a stored type is never writable. Asset, document and
     * http sources are not writable either.
     */
    public boolean isWritableFile() {
        int type = getInt("url_type", -1);
        return type == AccessorFactory.AccessorType.FILE.getCode() || type == AccessorFactory.AccessorType
                .URI.getCode();
    }

    public void releaseThumbnailData() {
        remove("video_thumbnail_data");
    }

    public void releaseVideoGyroData() {
        remove("video_gyro_data");
    }

    /**
     * Version 2 uses the stored flag. Any other version derives the answer from the calibrate
     * mode, which is true unless the mode is NO_CALIBRATE.
     */
    @Override
    public boolean isVideoGyroApply() {
        return getVersion() == 2 ?
                super.isVideoGyroApply() :
                ExtraMetadata.GyroCalibrateMode.fromValue(getGyroCalibrateMode())
                        != ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE;
    }

    @Override
    public void setVideoGyroApply(boolean isVideoGyroApply) {
        // Outside version 2, true is stored as DEFAULT_CALIBRATE and false as NO_CALIBRATE,
        // replacing any other calibrate mode.
        if (getVersion() == 2) {
            super.setVideoGyroApply(isVideoGyroApply);
        } else {
            setGyroCalibrateMode((isVideoGyroApply ? ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE
                    : ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).getValue());
        }
    }

    @Override
    public boolean isGyroEnabled() {
        // Outside version 2, this reads the same calibrate mode as isVideoGyroApply, so the two
        // always agree there.
        return getVersion() == 2 ?
                super.isGyroEnabled() :
                ExtraMetadata.GyroCalibrateMode.fromValue(getGyroCalibrateMode())
                        != ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE;
    }

    @Override
    public void setGyroEnabled(boolean isGyroEnabled) {
        // Outside version 2, this writes the same calibrate mode as setVideoGyroApply, so the last
        // of the two calls decides the value.
        if (getVersion() == 2) {
            super.setGyroEnabled(isGyroEnabled);
        } else {
            setGyroCalibrateMode((isGyroEnabled ? ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE
                    : ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).getValue());
        }
    }

    @Override
    public void setFirstFrameTimestamp(long firstFrameTimestamp) {
        super.setFirstFrameTimestamp(firstFrameTimestamp);
        // 兼容第一帧时间戳和陀螺仪时间戳不一致的情况
        if (getVideoGyroTimeOffset() != firstFrameTimestamp) {
            setVideoGyroTimeOffset(firstFrameTimestamp);
        }
    }
}
