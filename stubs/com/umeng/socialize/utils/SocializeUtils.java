// Stand-in for the Umeng social SDK's SocializeUtils (not served): only the file-reading helper
// the app calls.
package com.umeng.socialize.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SocializeUtils {

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] File2byte(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
