/*
 * Names and filters DocumentFile entries, taking each name from the last segment of its decoded
 * URI and caching it in a static map so repeat lookups skip the work. The list methods each call
 * listFiles once on the given directory and keep the children matched by name suffix, name prefix
 * or directory flag, returned as arrays in listing order.
 */
package com.melsatra.insta360moment.model.manager;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.melsatra.insta360moment.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 工具类
 */

public class DocumentFileUtils {

    private static final Logger sLogger = Logger.getLogger(DocumentFileUtils.class);

    /**
     * Filled by getDocumentFileName; nothing shown removes entries.
     */
    private static HashMap<DocumentFile, String> sDocumentFileStringHashMap = new HashMap<>();

    public static String getDocumentFileName(DocumentFile documentFile) {
        if (sDocumentFileStringHashMap == null) {
            sDocumentFileStringHashMap = new HashMap<>();
        }

        String result = sDocumentFileStringHashMap.get(documentFile);
        // Fallback order is cache, URI segment, getName, then "Unknown", so a stored value is
        // never empty and a cache hit is never retried.
        if (TextUtils.isEmpty(result)) {
            result = getNameFromUri(documentFile.getUri());
            if (TextUtils.isEmpty(result)) {
                result = documentFile.getName();
                if (TextUtils.isEmpty(result)) {
                    result = "Unknown";
                }
            }

            sDocumentFileStringHashMap.put(documentFile, result);
        }

        return result;
    }

    private static String getNameFromUri(Uri uri) {
        String result = null;
        // For example, a document URI ending in primary%3ADCIM%2FIMG.jpg decodes to
        // primary:DCIM/IMG.jpg, and the last "/" segment gives IMG.jpg; a segment like
        // primary:IMG.jpg is cut after its last colon.
        try {
            String uriPath = URLDecoder.decode(uri.toString(), "utf-8");
            if (!TextUtils.isEmpty(uriPath)) {
                String[] SplitsResult = uriPath.split("/");
                // A string made only of slashes splits into an empty array, leaving the result
                // null.
                if (SplitsResult.length > 0) {
                    result = SplitsResult[SplitsResult.length - 1];
                    if (result.contains(":")) {
                        String[] proFileSplits = result.split(":");
                        result = proFileSplits[proFileSplits.length - 1];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DocumentFile[] listFilesBySuffix(DocumentFile documentFile, String... suffixs) {
        DocumentFile[] list = documentFile.listFiles();
        ArrayList<DocumentFile> result = new ArrayList<>();
        for (DocumentFile singleFile : list) {
            for (String suffix : suffixs) {
                // Only the name is lowercased, so suffixes must be passed in lower case to match
                // names such as VIDEO.MP4.
                if (DocumentFileUtils.getDocumentFileName(singleFile).toLowerCase().endsWith(suffix)) {
                    result.add(singleFile);
                    // Stops after the first matching suffix so a file is added once.
                    break;
                }
            }
        }
        DocumentFile[] resultIntArray = new DocumentFile[result.size()];
        for (int i = 0; i < result.size(); i++) {
            resultIntArray[i] = result.get(i);
        }

        return resultIntArray;
    }

    public static DocumentFile[] listFilesByPre(DocumentFile documentFile, String... pres) {
        DocumentFile[] list = documentFile.listFiles();
        ArrayList<DocumentFile> result = new ArrayList<>();
        for (DocumentFile singleFile : list) {
            for (String pre : pres) {
                // Unlike the suffix filter, prefixes are matched with case.
                if (DocumentFileUtils.getDocumentFileName(singleFile).startsWith(pre)) {
                    result.add(singleFile);
                    break;
                }
            }
        }
        DocumentFile[] resultIntArray = new DocumentFile[result.size()];
        for (int i = 0; i < result.size(); i++) {
            resultIntArray[i] = result.get(i);
        }

        return resultIntArray;
    }

    public static DocumentFile[] listFilesByDirectory(DocumentFile documentFile, boolean folder) {
        DocumentFile[] list = documentFile.listFiles();
        ArrayList<DocumentFile> result = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            // && binds tighter than ||, so this keeps directories when folder is true and
            // non-directories when it is false.
            if (list[i].isDirectory() && folder || !list[i].isDirectory() && !folder) {
                result.add(list[i]);
            }
        }
        DocumentFile[] resultIntArray = new DocumentFile[result.size()];
        for (int i = 0; i < result.size(); i++) {
            resultIntArray[i] = result.get(i);
        }

        return resultIntArray;
    }
}
