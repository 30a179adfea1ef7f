/*
 * Runs decoding in native code behind the ICodec calls, taking MediaCodec's format keys, flags and
 * BufferInfo. configure checks the MediaFormat and hands mime, size, codec-specific data and
 * Surface to native code; start, stop and flush turn a nonzero native result into
 * IllegalStateException. Input buffers are direct ByteBuffers kept on the Java side, created when
 * native dequeue first hands out an index and passed back on queue.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FFCodec implements ICodec {

    private static final String TAG = "FFCodec-java";

    static {
        // Runs once at class initialisation, before any native method can be called.
        ARPlayer.NativeLibsLoader.load();
    }

    /**
     * Each input buffer holds 1024 * 1024 * 3 = 3,145,728 bytes.
     */
    static final int kInputBufferSize = 1024 * 1024 * 3;

    /**
     * Keyed by input index; an index gets a buffer once and keeps it until flush clears the map.
     */
    private SparseArray<ByteBuffer> mInputBufs;
    /**
     * Guards release so nativeDestroy runs at most once, even when finalize calls release again.
     */
    private boolean mReleased;
    private long mNativeInstance;

    FFCodec() {
        mInputBufs = new SparseArray<>(20);
        nativeCreate();
    }

    public static FFCodec createDecoderByType(final String mimeType) throws IOException {
        return new FFCodec();
    }

    /**
     * A missing mime, width or height, or the encode flag, throws RuntimeException before native
     * code is reached.
     */
    @Override
    public void configure(final MediaFormat format, final Surface surface, final MediaCrypto crypto, final int flags) {
        if (!format.containsKey(MediaFormat.KEY_MIME)) {
            throw new RuntimeException("mime not set in MediaFormat");
        }
        if (!format.containsKey(MediaFormat.KEY_WIDTH)) {
            throw new RuntimeException("width not set in MediaFormat");
        }
        if (!format.containsKey(MediaFormat.KEY_HEIGHT)) {
            throw new RuntimeException("height not set in MediaFormat");
        }
        if ((flags & MediaCodec.CONFIGURE_FLAG_ENCODE) != 0) {
            throw new RuntimeException("encoder not support");
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        byte[] csd0 = null;
        // csd-0 is copied from position to limit, e.g. 40 remaining bytes give a 40-byte array;
        // without it csd0 stays null.
        if (format.containsKey("csd-0")) {
            ByteBuffer csd0b = format.getByteBuffer("csd-0");
            csd0 = new byte[csd0b.remaining()];
            csd0b.get(csd0);
        }
        int retv = nativeConfigure(mime, width, height, csd0, surface);
        if (retv != 0) {
            throw new IllegalStateException("configure error: " + retv);
        }
    }

    @Override
    public void start() {
        int retv = nativeStart();
        if (retv != 0) {
            throw new IllegalStateException("start error: " + retv);
        }
    }

    @Override
    public void stop() {
        int retv = nativeStop();
        if (retv != 0) {
            throw new IllegalStateException("stop error: " + retv);
        }
    }

    @Override
    public void flush() {
        int retv = nativeFlush();
        // Buffers are dropped even if native flush failed, so indices dequeued later get new
        // buffers.
        mInputBufs.clear();
        if (retv != 0) {
            throw new IllegalStateException("flush error: " + retv);
        }
    }

    @Override
    public void release() {
        if (!mReleased) {
            nativeDestroy();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        // Only indices returned by dequeueInputBuffer and not cleared by flush since then have a
        // buffer.
        if (mInputBufs.indexOfKey(index) < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        }
        return mInputBufs.get(index);
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        // Zero or more is an input index; any other value is returned unchanged.
        int retv = nativeDequeueInputBuffer(timeoutUs);
        if (retv >= 0) {
            // alloc buffer
            if (mInputBufs.indexOfKey(retv) < 0) {
                // Allocated on the first dequeue of this index and reused on later ones.
                Log.i(TAG, "alloc input buffer for index: " + retv);
                ByteBuffer buf = ByteBuffer.allocateDirect(kInputBufferSize);
                mInputBufs.append(retv, buf);
            }
        }
        return retv;
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        // An index never dequeued, or cleared by flush, throws; otherwise its buffer goes to
        // native code with the caller's offset and size.
        int i = mInputBufs.indexOfKey(index);
        if (mInputBufs.indexOfKey(index) < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        }
        ByteBuffer buf = mInputBufs.valueAt(i);
        int retv = nativeQueueInputBuffer(index, buf, offset, size, presentationTimeUs, flags);
        if (retv != 0) {
            throw new IllegalStateException("queue input buffer failed: " + retv);
        }
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo, long timeoutUs) {
        // Flags, timestamp and size are copied from the natively filled BufferInfo; offset is
        // always reported as 0, and the native result passes through.
        BufferInfo javaBufferInfo = new BufferInfo();
        final int retv = nativeDequeueOutputBuffer(javaBufferInfo, timeoutUs);
        bufferInfo.flags = javaBufferInfo.flags;
        bufferInfo.presentationTimeUs = javaBufferInfo.presentationTimeUs;
        bufferInfo.offset = 0;
        bufferInfo.size = javaBufferInfo.size;
        return retv;
    }

    @Override
    public void releaseOutputBuffer(final int index, final boolean render) {
        // A nonzero result throws, reporting the index rather than the native code.
        int retv = nativeReleaseOutputBuffer(index, render);
        if (retv != 0) {
            throw new IllegalStateException("release output buffer failed: " + index);
        }
    }

    private native void nativeCreate();

    private native void nativeDestroy();

    private native int nativeConfigure(String mime, int width, int height, byte[] data, Surface surface);

    private native int nativeStart();

    private native int nativeStop();

    private native int nativeFlush();

    private native int nativeDequeueInputBuffer(long timeoutUs);

    private native int nativeQueueInputBuffer(int index, ByteBuffer buf, int offset, int size, long presentationTimeUs, int flags);

    private native int nativeDequeueOutputBuffer(BufferInfo bufferInfo, long timeoutUs);

    private native int nativeReleaseOutputBuffer(int index, boolean render);

}
