/*
 * Gives DataAccessor its bytes from a local File through one RandomAccessFile: open makes the
 * handle in the mode it is given, every other method hands its call to that handle, and close lets
 * it go. Only open and close work before open; the rest need the handle and throw
 * NullPointerException without it.
 */
package com.melsatra.extradata;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * extract data from a local file
 */

class FileAccessor implements DataAccessor {

    private final File file;
    private RandomAccessFile raf;

    public FileAccessor(File file) {
        this.file = file;
    }

    @Override
    public void open(String flags) throws IOException {
        raf = new RandomAccessFile(file, flags);
    }

    @Override
    public void close() throws IOException {
        // The null check makes a second close, or a close before open, do nothing.
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    @Override
    public long getSize() throws IOException {
        return raf.length();
    }

    @Override
    public void seek(long position) throws IOException {
        raf.seek(position);
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return raf.read(bytes);
    }

    @Override
    public void writeByte(int value) throws IOException {
        raf.write(value);
    }

    @Override
    public void writeBytes(byte[] bytes) throws IOException {
        raf.write(bytes);
    }

    @Override
    public void writeString(String str) throws IOException {
        raf.writeBytes(str);
    }

    @Override
    public void truncate(long size) throws IOException {
        raf.setLength(size);
    }
}
