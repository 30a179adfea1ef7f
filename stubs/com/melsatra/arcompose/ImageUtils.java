// Stand-in for the maker's native image metadata writer (libarcompose): writes EXIF entries through
// android.media.ExifInterface and XMP (GPano) entries into the JPEG's XMP packet, in plain Java.
// Keys use the "Exif.Image.Make" / "Xmp.GPano.Name" form; the last part names the tag.
package com.melsatra.arcompose;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    public static class ImageMeta {
        public Map<String, String> exif = new LinkedHashMap<>();
        public Map<String, String> xmp = new LinkedHashMap<>();
    }

    public static class GpsData {
        public final double latitude;
        public final double longitude;
        public final double altitude;

        public GpsData(double latitude, double longitude, double altitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }
    }

    public static class ExifDataTool {
        /**
         * Puts the GPS position as EXIF rationals (degrees/minutes/seconds) with its references.
         */
        public static void writeGps(Map<String, String> exif, GpsData gps) {
            exif.put("Exif.GPSInfo.GPSLatitude", toDms(gps.latitude));
            exif.put("Exif.GPSInfo.GPSLatitudeRef", gps.latitude >= 0 ? "N" : "S");
            exif.put("Exif.GPSInfo.GPSLongitude", toDms(gps.longitude));
            exif.put("Exif.GPSInfo.GPSLongitudeRef", gps.longitude >= 0 ? "E" : "W");
            exif.put("Exif.GPSInfo.GPSAltitude", Math.round(Math.abs(gps.altitude) * 1000) + "/1000");
            exif.put("Exif.GPSInfo.GPSAltitudeRef", gps.altitude >= 0 ? "0" : "1");
        }

        private static String toDms(double value) {
            double v = Math.abs(value);
            int deg = (int) v;
            double minutesFull = (v - deg) * 60;
            int min = (int) minutesFull;
            long secMilli = Math.round((minutesFull - min) * 60 * 1000);
            return deg + "/1," + min + "/1," + secMilli + "/1000";
        }
    }

    /**
     * Marks the JPEG as an equirectangular panorama. Returns false when the file is not a JPEG or
     * cannot be rewritten.
     */
    public static boolean writePanoInfo(String path) {
        try {
            PanoInfo.writeImagePanoramaInfo(path);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writePanoInfo failed: " + path + ": " + e);
            return false;
        }
    }

    /**
     * Writes every EXIF and XMP entry of meta into the file. Returns false on failure.
     */
    public static boolean writeImageMeta(String path, ImageMeta meta) {
        try {
            if (!meta.exif.isEmpty()) {
                ExifInterface exifInterface = new ExifInterface(path);
                for (Map.Entry<String, String> e : meta.exif.entrySet()) {
                    exifInterface.setAttribute(lastPart(e.getKey()), e.getValue());
                }
                exifInterface.saveAttributes();
            }
            if (!meta.xmp.isEmpty()) {
                Map<String, String> gpano = new HashMap<>();
                for (Map.Entry<String, String> e : meta.xmp.entrySet()) {
                    if (e.getKey().startsWith("Xmp.GPano.")) {
                        gpano.put(lastPart(e.getKey()), e.getValue());
                    }
                }
                JpegXmp.mergeGPano(path, gpano);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeImageMeta failed: " + path + ": " + e);
            return false;
        }
    }

    private static String lastPart(String key) {
        int i = key.lastIndexOf('.');
        return i < 0 ? key : key.substring(i + 1);
    }
}
