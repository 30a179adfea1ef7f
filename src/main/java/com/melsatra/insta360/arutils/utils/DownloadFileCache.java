/*
 * Downloads a url into a cache subdirectory under a name made from the url's MD5 hex plus its
 * short extension, and returns the file already there when it has content. download is
 * synchronized on the one shared instance, so one download runs at a time. downloadAndCallback
 * queues work on a single background thread that calls download and then the callback. Bytes go to
 * a ".part" file that is renamed into place only after the whole body is written.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads remote media into the app's cache directory (one file per url, named by its hash) and
 * serves the cached copy afterwards.
 */
public class DownloadFileCache {

    private static final String TAG = "DownloadFileCache";
    private static final String DIR = "arutils_download";

    private static DownloadFileCache sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DownloadFileCache getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadFileCache();
        }
        return sInstance;
    }

    /**
     * Where the url is (or will be) kept; the extension of the url is kept so type checks by name
     * still work.
     */
    public File getCacheFile(Context context, String url) {
        String name = hash(url);
        // Strips the query and fragment, so "v/clip.mp4?x=1" still yields the extension ".mp4".
        String lastSegment = url.replaceAll("[?#].*$", "");
        int slash = lastSegment.lastIndexOf('/');
        int dot = lastSegment.lastIndexOf('.');
        if (dot > slash && lastSegment.length() - dot <= 6) {
            name += lastSegment.substring(dot).toLowerCase();
        }
        return new File(new File(context.getCacheDir(), DIR), name);
    }

    /**
     * Blocks until the file is downloaded; returns the cached copy when there is one, or null when
     * the download fails.
     */
    public synchronized File download(Context context, String url) {
        if (context == null || url == null) {
            return null;
        }
        File target = getCacheFile(context, url);
        // An empty file counts as absent, so a zero-length leftover is downloaded again.
        if (target.exists() && target.length() > 0) {
            return target;
        }
        File dir = target.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            Insta360Log.e(TAG, "can't create " + dir);
            return null;
        }
        // The side file keeps a broken transfer from sitting at the target name, where the check
        // above would take it as a finished download.
        File temp = new File(dir, target.getName() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Insta360Log.e(TAG, "download failed: " + response.code() + " " + url);
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!temp.renameTo(target)) {
                Insta360Log.e(TAG, "can't move download into " + target);
                temp.delete();
                return null;
            }
            Insta360Log.i(TAG, "downloaded " + url + " -> " + target + " (" + target.length() + " bytes)");
            return target;
        } catch (IOException | IllegalArgumentException e) {
            Insta360Log.e(TAG, "download failed: " + e + " " + url);
            // Removes whatever part of the body was written before the failure.
            temp.delete();
            return null;
        }
    }

    /**
     * Downloads in the background, then calls back whether or not it worked (the caller then
     * looks for the file).
     */
    public void downloadAndCallback(final Context context, final String url, final ACallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The result is dropped and the callback fires even on failure, so the caller must
                // look for a non-empty cache file itself.
                download(context, url);
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads with leading zeros so every name
            // is exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Used when MD5 is unavailable: the url's hashCode in hex, a shorter name that
            // collides more easily.
            return Integer.toHexString(url.hashCode());
        }
    }
}
