package com.melsatra.extradata;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A read-only DataAccessor whose data is loaded into a ByteBuffer for
 * random access. The buffer holds the tail of the source; when a read needs
 * more data, the buffer is grown towards the start of the source, reading
 * ahead at least 2 MB beyond the data already buffered (at most the whole source).
 */

public abstract class BufferedStreamSource implements DataAccessor {
	/**
	 * Offset in the source that the next read starts at; set by seek and advanced by read().
	 */
	private long position;
	private ByteBuffer buffer;
	/**
	 * Number of bytes at the end of buffer that hold source data; the last byte of the buffer is
	 * the last byte of the source, and any unfilled gap sits at the front.
	 */
	private int bufferLength;
    private final String tag = getClass().getName();

    public BufferedStreamSource() {
        position = 0;
        bufferLength = 0;
    }
	
	@Override
    public int read(byte[] bytes) throws IOException {
        // Read the data into memory, trying to read ahead gradually
        int bufferRemaining = (buffer == null) ? 0 : buffer.remaining();

        Log.i(tag, "read buffer,remaining:" + bufferRemaining + ";length:" + bytes.length);
        // Refill when fewer bytes remain than requested, or when position lies in front of the
        // buffered tail.
        if (bufferRemaining < bytes.length || size() - position > bufferLength) {
            // The current bunch isn't sufficient. Read a new bunch.
            int readAhead = (int) Math.min(size(), Math.max(size() - position, 2 * 1024
                    * 1024 + bufferLength));
            refillBuffer(readAhead);
        }

        Log.i(tag, "contentBuffer;pos:" + buffer.position()
                + ";capacity:" + buffer.capacity());

        int readLen = readFromBuffer(bytes);
        if (readLen > 0) {
            position += readLen;
        }

        return readLen;
    }


    @Override
    public void seek(long position) throws IOException {
        this.position = position;
        int tailSize = (int) (size() - position);
        // Only move within the buffer when the buffered tail covers position; otherwise the next
        // read() refills and repositions.
        if (buffer == null || bufferLength < tailSize) {
            // The current buffer block doesn't have anything from our position.
            if (buffer != null) {
                Log.i(tag,"buffer data length:" + bufferLength + ";tailSize:" + tailSize);
            }
        }else{
            repositionBuffer();
        }
        Log.i(tag,"seek:" + position);
    }
	
	/**
	 * Writes are ignored with a warning; no exception reaches the caller.
	 */
	@Override
    public void writeByte(int value) {
        Log.w(tag,"can't writeByte!!");
    }

	@Override
    public void truncate(long size) {
        Log.w(tag,"can't truncate!!");
    }
	
	@Override
    public void close() throws IOException {
        releaseSource();
        // With the buffer dropped, the next read() reads its whole block from the source.
        if (buffer != null) {
            ((Buffer) buffer).clear();
            buffer = null;
        }
    }
	
	@Override
    public void writeBytes(byte[] bytes) {
        Log.w(tag,"can't writeBytes!!");
    }
	
	@Override
    public void writeString(String str) {
        Log.w(tag,"can't writeBytes!!");
    }

    protected abstract void loadRange(long start, long size) throws IOException;

    /*
     * To be implemented by subclasses to close any handles to the file or
     * stream.
     */
    protected abstract void releaseSource() throws IOException;

    protected abstract InputStream getInputStream();

    /* Prepares the input stream to read from the given position to the end. */
    protected void loadFrom(long start) throws IOException {
        loadRange(start, -1);
    }

    /*
     * Replaces the readahead buffer block with one of the given size that ends
     * at the end of the source. Data already buffered is carried over and only
     * the bytes in front of it are read.
     */
    protected void refillBuffer(int bytesToRead) throws IOException {
        Log.i(tag,"read bunch buffer,size:" + bytesToRead);
        // Release the current source
        releaseSource();

        // Set up the new buffer and read the new data
        ByteBuffer currentbuffer = ByteBuffer.allocate(bytesToRead);
        // E.g. bufferLength 2 MB, bytesToRead 4 MB: toRead is 2 MB, the old data lands in [2 MB, 4
        // MB) and the new read fills [0, 2 MB).
        int toRead = bytesToRead;
        if (buffer != null) {
            // carry over the rest of the buffer and release references to it
            toRead = bytesToRead - bufferLength;
            ((Buffer) currentbuffer).position(toRead);
            ((Buffer) buffer).position(buffer.capacity() - bufferLength);
            currentbuffer.put(buffer);
            ((Buffer) buffer).clear();
            buffer = null;
        }
        Log.i(tag, "copy orignal data:" + "currentbuffer:" + currentbuffer.capacity()
                + ";pos:" + currentbuffer.position() + ";bufferToread:" + toRead);
        // Read new stuff
        loadFrom(size() - bytesToRead);
        // The stream now starts at the front of the new block, so toRead bytes end exactly where
        // the carried-over data begins.
        byte[] readBuffer = new byte[toRead];

        int readLength = 0;
        // With no stream, nothing is read and the front toRead bytes stay unfilled.
        if (getInputStream() != null) {
            while (readLength < readBuffer.length) {
                int n = getInputStream().read(readBuffer,
                        readLength, readBuffer.length - readLength);
                if (n < 0) break;
                readLength += n;
            }
        }
        // Place the bytes read directly in front of the carried-over data
        ((Buffer) currentbuffer).position(toRead - readLength);
        currentbuffer.put(readBuffer, 0, readLength);

        // Counts only bytes actually filled; a short read leaves a gap of toRead - readLength at
        // the front.
        bufferLength = currentbuffer.capacity() - (toRead - readLength);
        buffer = currentbuffer;

        // Seek to the position we were actually asked for
        repositionBuffer();

        Log.i(tag, "bufferToRead:" + toRead + ";read length:" + readLength
                + ";datalength:" + bufferLength + ";pos:" + buffer.position());
    }

    /* Copies data from the buffer into the given array; returns the count copied, or -1 at the end. */
    protected int readFromBuffer(byte[] b) {
        // Copy as much as is left, up to the length of b.
        int n = Math.min(b.length, buffer.remaining());
        if (n == 0 && b.length > 0) {
            return -1;
        }
        buffer.get(b, 0, n);
        return n;
    }

    /**
     * Maps position to a buffer index, using the fact that the buffer ends at the end of the
     * source. E.g. capacity 4 MB, size 10 MB, position 7 MB gives index 1 MB. A position in front
     * of the block gives a negative index, which Buffer.position rejects.
     */
    protected void repositionBuffer() throws IOException {
        // Seek to the correct position in the buffer
        int proposedPos = (int) (buffer.capacity() - (size() - position));
        Log.i(tag, "currentPosition:" + position + ";file size:" + size() + ";datalength:"
                + bufferLength + ";pos:" + buffer.position() + ";proposedPos:" + proposedPos);
        ((Buffer) buffer).position(proposedPos);
    }

}
