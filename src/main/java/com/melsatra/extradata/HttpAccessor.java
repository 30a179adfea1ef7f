/*
 * Reads a remote file over HTTP with OkHttp as a BufferedStreamSource. open sends a plain GET only
 * to learn the length from the response body, then closes it. loadRange later sends a Range
 * request for the wanted bytes and keeps the call, body and stream in fields, which getInputStream
 * hands out and releaseSource closes.
 */
package com.melsatra.extradata;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * extract data from the url
 */

class HttpAccessor extends BufferedStreamSource {
    private String url;

    /**
     * Set only by open, so it stays 0 until then; it is -1 when the server sends no length, since
     * OkHttp reports an unknown content length that way.
     */
    private long fileSize;

    private Call call;

    private InputStream stream;

    private ResponseBody body;

    public HttpAccessor(String url){
        this.url = url;
    }
    @Override
    public long getSize() {
        return this.fileSize;
    }

    @Override
    protected void loadRange(long start, long size) throws IOException {
        Log.i("HttpAccessor", "open;pos:" + start + ";size:" + size);
        // A Range header's end is inclusive. For example, start 100 with size 50 requests
        // bytes=100-149; a negative size (unknown) requests bytes=100- up to the end.
        Request request =
                new Request.Builder()
                        .addHeader("RANGE", "bytes=" + start + "-" + (size < 0 ? "" : String.valueOf(start + size - 1)))
                        .url(url)
                        .build();

        Log.i("wwww", "position:" + start+" mFileSize:"+fileSize);
        call = new OkHttpClient().newCall(request);
        Response response = call.execute();
        // On success the body is kept open, because the stream that getInputStream returns comes
        // from it.
        if (response != null && response.isSuccessful()) {
            body = response.body();
            stream = body.byteStream();
        }else{
            Log.e("wwww","http open error:"+response.code());
            response.close();
            throw new IOException("http open error:" + response.code());
        }
    }
    @Override
    public void open(String format) throws IOException {
        Request getLengthrequest = new Request.Builder().url(url).build();
        Call getLengthCall = new OkHttpClient().newCall(getLengthrequest);
        Response getLengthresponse = getLengthCall.execute();
        if(getLengthresponse != null && getLengthresponse.isSuccessful()){
            ResponseBody responseBody = getLengthresponse.body();
            this.fileSize = responseBody.contentLength();
            responseBody.close();
        }else{
            Log.e("wwww","http open error:"+getLengthresponse.code());
            getLengthresponse.close();
            throw new IOException("http open error:" + getLengthresponse.code());
        }
        if (getLengthCall != null) {
            getLengthCall.cancel();
        }
    }

    @Override
    protected InputStream getInputStream() {
        return stream;
    }

    @Override
    protected void releaseSource() throws IOException {
        // Closes the stream, then the body it belongs to, then the call, setting each field to
        // null so a second release does nothing.
        if(null != stream){
            stream.close();
            stream = null;
        }
        if(null != body) {
            body.close();
            body = null;
        }
        if(null != call){
            call.cancel();
            call = null;
        }
    }
}
