/*
 * Reads one file from the app's assets as a DataAccessor that supports only reading. open opens
 * the asset once to record its length from available() and then closes it, so seek, which closes
 * any stream and reopens the asset skipping to the requested offset, must come before read. Every
 * write and truncate call only logs an error.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * extract data from assets files
 */

class AssetAccessor implements DataAccessor {
    /**
     * Held weakly, so each open or seek needs the Context to still be reachable at the time of the
     * call.
     */
    private WeakReference<Context> contextRef = null;
    private String path = null;
    private long size;

    private InputStream stream;

    public AssetAccessor(Context context, String assets){
        contextRef = new WeakReference<Context>(context);
        path = assets;
    }

    private void openStream(long startPoint) throws IOException {
        this.stream= contextRef.get().getAssets().open(path.replace("Assets://",""));
        stream.skip(startPoint);
    }
    @Override
    public long getSize() {
        Log.i("AssertAccessor", "fileSize :" + size);
        return size;
    }

    @Override
    public void writeByte(int data) {
      Log.e("AssertAccessor","asset accessor can't writeByte!!");
    }

    @Override
    public void seek(long point) throws IOException {
        Log.i("AssertAccessor", "seek :" + point);
        close();
        openStream(point);
    }

    @Override
    public void open(String format) throws IOException {
        stream = contextRef.get().getAssets().open(path.replace("Assets://",""));
        if(null != stream) {
            size = stream.available();
            stream.close();
        }
    }

    @Override
    public void writeBytes(byte[] bytes) {
        Log.e("AssertAccessor","asset accessor can't writeBytes!!");
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return stream.read(bytes);
    }

    @Override
    public void close() throws IOException {
        if(null != stream){
            stream.close();
        }
    }

    @Override
    public void truncate(long sz) {
        Log.e("AssertAccessor","asset accessor can't truncate!!");
    }

    @Override
    public void writeString(String str) {
        Log.e("AssertAccessor","asset accessor can't truncate!!");
    }
}
