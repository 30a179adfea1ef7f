/*
 * Each public method opens its own ExifInterface on the given path. The writers call
 * saveAttributes once, after all their setAttribute calls, so a file is rewritten at most once per
 * call. Both saveExifInfoToFile overloads use putDate for the date tags, and the GPS overload adds
 * rationals built by toDms and by rounding the altitude to millimetres. copyExifFromOtherFile
 * finds tag names by reflection over ExifInterface's public TAG_ constants and copies each one the
 * source holds, minus NOT_COPIED. getExifInfoFromFile only reads.
 */
package com.melsatra.insta360.arutils.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads and writes the EXIF block of a picture (JPEG, PNG, WebP) through ExifInterface. Failures
 * are logged and reported as false.
 */
public class ExifTools {

    private static final String TAG = "ExifTools";

    /**
     * Tags that describe the encoded picture itself rather than the shot; they stay as the target
     * file has them.
     */
    private static final Set<String> NOT_COPIED = new HashSet<>(Arrays.asList(
            ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
            ExifInterface.TAG_PIXEL_X_DIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION,
            ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT, ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH,
            ExifInterface.TAG_STRIP_OFFSETS, ExifInterface.TAG_STRIP_BYTE_COUNTS,
            ExifInterface.TAG_ROWS_PER_STRIP, ExifInterface.TAG_COMPRESSION,
            ExifInterface.TAG_BITS_PER_SAMPLE, ExifInterface.TAG_SAMPLES_PER_PIXEL,
            ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION, ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH,
            ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH, ExifInterface.TAG_NEW_SUBFILE_TYPE,
            ExifInterface.TAG_SUBFILE_TYPE, ExifInterface.TAG_ORIENTATION));

    /**
     * SimpleDateFormat keeps mutable state, so a new one is made per call rather than shared. It
     * formats in the device's default time zone, and Locale.US keeps the digits ASCII.
     */
    private static String formatDate(long date) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(date));
    }

    /**
     * Copies the shot's EXIF (camera, exposure, time, GPS, XMP) from src into dst.
     */
    public static boolean copyExifFromOtherFile(String src, String dst) {
        try {
            // Both files are opened before anything is set; if either cannot be read, the
            // IOException skips the save and dst is left untouched.
            ExifInterface from = new ExifInterface(src);
            ExifInterface to = new ExifInterface(dst);
            int copied = 0;
            // getFields lists public fields only; keeping the static String fields named TAG_
            // picks up every tag constant of the running platform's ExifInterface.
            for (Field field : ExifInterface.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class
                        || !field.getName().startsWith("TAG_")) {
                    continue;
                }
                String tag = (String) field.get(null);
                if (NOT_COPIED.contains(tag)) {
                    continue;
                }
                // A tag that src lacks gives null and is skipped, so dst keeps its own value for
                // it; copied counts only the tags actually set.
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                    copied++;
                }
            }
            // Without saveAttributes the setAttribute calls stay in memory and nothing reaches
            // dst.
            to.saveAttributes();
            Insta360Log.i(TAG, "copied " + copied + " exif tags from " + src + " to " + dst);
            return true;
        } catch (IOException | IllegalAccessException | RuntimeException e) {
            Insta360Log.e(TAG, "copy exif failed: " + e);
            return false;
        }
    }

    /**
     * Stamps the shot time (ms since the epoch, local time) into the file.
     */
    public static boolean saveExifInfoToFile(String path, long date) {
        try {
            ExifInterface exif = new ExifInterface(path);
            putDate(exif, date);
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            Insta360Log.e(TAG, "save exif failed: " + e);
            return false;
        }
    }

    /**
     * Stamps the shot time and place (degrees, metres above sea level) into the file.
     */
    public static boolean saveExifInfoToFile(String path, double latitude, double longitude, double altitude,
            long date) {
        try {
            ExifInterface exif = new ExifInterface(path);
            putDate(exif, date);
            // toDms takes the absolute value and the REF tags carry the sign; 0 counts as N or E.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
            // Altitude is stored as millimetres over 1000, with the sign in ALTITUDE_REF (1 means
            // below sea level): -12.3456 m gives 12346/1000 and ref 1.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 1000) + "/1000");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude >= 0 ? "0" : "1");
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            Insta360Log.e(TAG, "save exif failed: " + e);
            return false;
        }
    }

    /**
     * Degrees as the EXIF rational triple "d/1,m/1,s/1000".
     */
    private static String toDms(double degrees) {
        // Worked example: 12.345 gives d = 12, then 0.345 * 60 = 20.7 so m = 20, then 0.7 * 60 *
        // 1000 rounds to 42000, giving 12/1,20/1,42000/1000; the rounding absorbs floating error
        // such as 41999.99.
        double v = Math.abs(degrees);
        int d = (int) v;
        v = (v - d) * 60;
        int m = (int) v;
        long s = Math.round((v - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }

    private static void putDate(ExifInterface exif, long date) {
        // One formatted string goes into DATETIME, DATETIME_ORIGINAL and DATETIME_DIGITIZED, so
        // the three never disagree.
        String value = formatDate(date);
        exif.setAttribute(ExifInterface.TAG_DATETIME, value);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, value);
        exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, value);
    }

    /**
     * A readable summary of the time and place stored in the file, or an empty string when it
     * cannot be read.
     */
    public static String getExifInfoFromFile(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            StringBuilder sb = new StringBuilder();
            // A missing tag appends the text null, since StringBuilder.append of a null String
            // writes null.
            sb.append("DateTime:").append(exif.getAttribute(ExifInterface.TAG_DATETIME));
            sb.append(" DateTimeOriginal:").append(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
            float[] latLong = new float[2];
            // getLatLong fills latitude, then longitude, in signed degrees and returns false when
            // the GPS tags are absent, which leaves position and altitude out; getAltitude(0)
            // yields 0 when no altitude is stored.
            if (exif.getLatLong(latLong)) {
                sb.append(" Latitude:").append(latLong[0]).append(" Longitude:").append(latLong[1]);
                sb.append(" Altitude:").append(exif.getAltitude(0));
            }
            sb.append(" Make:").append(exif.getAttribute(ExifInterface.TAG_MAKE));
            sb.append(" Model:").append(exif.getAttribute(ExifInterface.TAG_MODEL));
            return sb.toString();
        } catch (IOException | RuntimeException e) {
            Insta360Log.e(TAG, "read exif failed: " + e);
            return "";
        }
    }
}
