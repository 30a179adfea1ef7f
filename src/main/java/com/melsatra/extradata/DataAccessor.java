package com.melsatra.extradata;

import java.io.IOException;

/**
 * Random access to the bytes of a media file, whatever holds it (a file, an asset, a content Uri or
 * an http url). Implementors write the primitive methods; the parser and ARObject call the
 * RandomAccessFile-like names below, which map onto them.
 */
public interface DataAccessor {

    /**
     * @param flags "r" to read, "rw" to read and write
     */
    void open(String flags) throws IOException;

    void close() throws IOException;

    long getSize() throws IOException;

    void seek(long position) throws IOException;

    /**
     * Reads up to bytes.length bytes at the current position; returns how many were read, or -1 at
     * the end.
     */
    int read(byte[] bytes) throws IOException;

    void writeByte(int value) throws IOException;

    void writeBytes(byte[] bytes) throws IOException;

    /**
     * Writes the low byte of each char, like RandomAccessFile.writeBytes(String).
     */
    void writeString(String str) throws IOException;

    void truncate(long size) throws IOException;

    default long size() throws IOException {
        return getSize();
    }

    default long length() throws IOException {
        return getSize();
    }

    default void setLength(long newLength) throws IOException {
        truncate(newLength);
    }

    default void write(int value) throws IOException {
        writeByte(value);
    }

    default void write(byte[] bytes) throws IOException {
        writeBytes(bytes);
    }

    /**
     * Callers pass Utils.Bytes2HexString output, one char per byte.
     */
    default void writeHex(String str) throws IOException {
        writeString(str);
    }

    /**
     * Fills the whole array, reading as often as needed; stops early only at the end of the data.
     */
    default int readFully(byte[] bytes) throws IOException {
        int total = 0;
        while (total < bytes.length) {
            byte[] chunk = total == 0 ? bytes : new byte[bytes.length - total];
            int n = read(chunk);
            if (n <= 0) {
                break;
            }
            if (chunk != bytes) {
                System.arraycopy(chunk, 0, bytes, total, n);
            }
            total += n;
        }
        return total;
    }
}
