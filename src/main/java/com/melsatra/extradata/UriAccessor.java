/*
 * Reads content behind a content or file Uri string through the ContentResolver as a
 * BufferedStreamSource. Each loadRange reopens the Uri, refreshes the total size and skips forward
 * to the start offset, leaving the stream for getInputStream; releaseSource closes it.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * extract data from the uri
 */

public class UriAccessor extends BufferedStreamSource {

    private Context context;
    private String uri;
    private long size;

    private InputStream stream;

    private final String className = this.getClass().getName();

    public UriAccessor(Context context, String uri){
        this.context = context;
        this.uri = uri;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    protected void loadRange(long start, long size) throws IOException {
        stream = context.getContentResolver().openInputStream(Uri.parse(uri));
        // This.size is the field, not the size parameter, and it is rebuilt on every load; a 0
        // from the channel counts as unknown and is replaced by a full byte count in measureSize.
        this.size = 0;
        // file streams report their size through the channel, other streams are counted through
        if(stream instanceof FileInputStream){
            this.size = ((FileInputStream) stream).getChannel().size();
        }
        if(this.size == 0){
            this.size = measureSize();
        }
        long remaining = start;
        while(remaining > 0){
            long skipped = stream.skip(remaining);
            // Skip may return 0 without reaching the end, so one byte is read to keep going: with
            // 10000 remaining, a skip of 0 and one byte read leave 9999. End of stream stops the
            // loop early.
            if(skipped <= 0){
                if(stream.read() == -1){
                    break;
                }
                skipped = 1;
            }
            remaining -= skipped;
        }
    }

    private long measureSize() throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        try {
            long total = 0;
            byte[] buf = new byte[8192];
            int n;
            while((n = in.read(buf)) != -1){
                total += n;
            }
            return total;
        } finally {
            in.close();
        }
    }

    @Override
    public void open(String format) throws IOException {
        loadFrom(0);
    }

    @Override
    protected InputStream getInputStream() {
        return stream;
    }

    @Override
    protected void releaseSource() throws IOException {
        if(null != stream){
            stream.close();
            stream = null;
        }
    }
}
