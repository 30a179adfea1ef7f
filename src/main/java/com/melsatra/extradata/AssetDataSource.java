/*
 * Gives DataAccessor access to content reached through a Uri, using a ContentResolver asset file
 * descriptor that open(flags) creates and close() releases. Every other method works on that
 * descriptor, so open must run first, and after close the descriptor is null until open runs
 * again. Each size, seek, read, write or truncate call creates its own stream or channel from the
 * descriptor.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

class AssetDataSource implements DataAccessor {
    /**
     * Held weakly, so open needs the Context to still be reachable when it runs.
     */
    private WeakReference<Context> contextRef;
    private Uri uri;
    private AssetFileDescriptor descriptor;

    public AssetDataSource(Context context, Uri uri) {
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;
    }

    @Override
    public long getSize() throws IOException {
        return descriptor.createInputStream().getChannel().size();
    }
    @Override
    public void writeByte(int b) throws IOException {
        descriptor.createOutputStream().write(b);
    }
    @Override
    public void seek(long position) throws IOException {
        descriptor.createInputStream().getChannel().position(position);
    }
    @Override
    public void open(String flags) throws FileNotFoundException {
        descriptor = contextRef.get().getContentResolver().openAssetFileDescriptor(uri,flags);
    }
    @Override
    public void writeBytes(byte[] bytes) throws IOException {
        descriptor.createOutputStream().write(bytes);
    }
    @Override
    public int read(byte[] bytes) throws IOException {
        return descriptor.createInputStream().read(bytes);
    }
    @Override
    public void close() throws IOException {
        descriptor.close();
        descriptor = null;
    }
    @Override
    public void truncate(long size) throws IOException {
        descriptor.createOutputStream().getChannel().truncate(size);
    }
    @Override
    public void writeString(String str) throws IOException {
        // Each char keeps only its low 8 bits, so "é" (U+00E9) becomes byte 0xE9 and U+0141
        // becomes 0x41.
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) str.charAt(i);
        }
        descriptor.createOutputStream().write(bytes);
    }

}
