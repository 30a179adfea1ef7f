// Stand-in for the maker's native image metadata writer (libarcompose): reads and rewrites the XMP
// packet (APP1 "http://ns.adobe.com/xap/1.0/") of a JPEG file in plain Java.
package com.melsatra.arcompose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works on a whole JPEG read into memory. Each scanner starts after the SOI marker and steps from
 * segment to segment using the two-byte big-endian length field, which counts itself but not the
 * FF xx marker, so the next marker is at p + 2 + len. readSize stops at the first SOFn (skipping
 * C4, C8 and CC) and returns {width, height}. findXmp stops at SOS or EOI and matches an APP1
 * segment by its namespace header. mergeGPano reads the existing GPano attributes with a regex and
 * overlays the new values. It then rebuilds the whole APP1 packet and either splices it in place
 * of the old one or inserts it after the leading APPn segments, and overwrites the file.
 */
final class JpegXmp {
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    private static final Pattern GPANO_ATTR = Pattern.compile("GPano:(\\w+)=\"([^\"]*)\"");

    private JpegXmp() {
    }

    static byte[] readAll(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }

    /**
     * Width and height from the frame header (SOFn), or null when the file is not a JPEG.
     */
    static int[] readSize(String path) throws IOException {
        byte[] d = readAll(path);
        if (d.length < 4 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) {
            return null;
        }
        int p = 2;
        while (p + 4 <= d.length) {
            int marker = d[p + 1] & 0xFF;
            int len = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
            boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (sof && p + 9 <= d.length) {
                int h = ((d[p + 5] & 0xFF) << 8) | (d[p + 6] & 0xFF);
                int w = ((d[p + 7] & 0xFF) << 8) | (d[p + 8] & 0xFF);
                return new int[]{w, h};
            }
            if (marker == 0xDA) {
                break;
            }
            p += 2 + len;
        }
        return null;
    }

    /**
     * The GPano properties of the JPEG bytes' XMP packet (empty when there is none).
     */
    private static Map<String, String> readGPano(byte[] d) {
        Map<String, String> props = new LinkedHashMap<>();
        int[] seg = findXmp(d);
        if (seg != null) {
            String packet = new String(d, seg[0] + 4 + XMP_HEADER.length(), seg[1] - 2 - XMP_HEADER.length(), StandardCharsets.UTF_8);
            Matcher m = GPANO_ATTR.matcher(packet);
            while (m.find()) {
                props.put(m.group(1), m.group(2));
            }
        }
        return props;
    }

    /**
     * Merges the given GPano properties into the file's XMP packet, writing a new packet after the
     * leading APP segments when the file has none. Everything from the scan data on (including data
     * appended after the image) is kept as it is.
     */
    static void mergeGPano(String path, Map<String, String> values) throws IOException {
        byte[] d = readAll(path);
        if (d.length < 4 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG: " + path);
        }
        Map<String, String> props = readGPano(d);
        props.putAll(values);
        byte[] segment = buildSegment(props);

        ByteArrayOutputStream out = new ByteArrayOutputStream(d.length + segment.length);
        int[] old = findXmp(d);
        if (old != null) {
            out.write(d, 0, old[0]);
            out.write(segment);
            int end = old[0] + 2 + old[1];
            out.write(d, end, d.length - end);
        } else {
            int insertAt = 2;
            int p = 2;
            while (p + 4 <= d.length) {
                int marker = d[p + 1] & 0xFF;
                if ((d[p] & 0xFF) != 0xFF || marker < 0xE0 || marker > 0xEF) {
                    break;
                }
                int len = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
                p += 2 + len;
                insertAt = p;
            }
            out.write(d, 0, insertAt);
            out.write(segment);
            out.write(d, insertAt, d.length - insertAt);
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(out.toByteArray());
        }
    }

    /**
     * {offset of the segment's marker, segment length field} of the XMP APP1, or null.
     */
    private static int[] findXmp(byte[] d) {
        int p = 2;
        while (p + 4 <= d.length && (d[p] & 0xFF) == 0xFF) {
            int marker = d[p + 1] & 0xFF;
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            int len = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
            if (marker == 0xE1 && len >= 2 + XMP_HEADER.length()
                    && new String(d, p + 4, XMP_HEADER.length(), StandardCharsets.ISO_8859_1).equals(XMP_HEADER)) {
                return new int[]{p, len};
            }
            p += 2 + len;
        }
        return null;
    }

    private static byte[] buildSegment(Map<String, String> props) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>")
                .append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">")
                .append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">")
                .append("<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\"");
        for (Map.Entry<String, String> e : props.entrySet()) {
            sb.append(" GPano:").append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        sb.append("/></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>");
        byte[] packet = sb.toString().getBytes(StandardCharsets.UTF_8);
        int len = 2 + XMP_HEADER.length() + packet.length;
        if (len > 0xFFFF) {
            throw new IOException("XMP packet too large");
        }
        ByteArrayOutputStream seg = new ByteArrayOutputStream();
        seg.write(0xFF);
        seg.write(0xE1);
        seg.write(len >> 8);
        seg.write(len & 0xFF);
        seg.write(XMP_HEADER.getBytes(StandardCharsets.ISO_8859_1));
        seg.write(packet);
        return seg.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /**
     * The equirectangular GPano entries for a w x h image.
     */
    static Map<String, String> panoEntries(int w, int h) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("UsePanoramaViewer", "True");
        m.put("ProjectionType", "equirectangular");
        m.put("CroppedAreaImageWidthPixels", String.valueOf(w));
        m.put("CroppedAreaImageHeightPixels", String.valueOf(h));
        m.put("FullPanoWidthPixels", String.valueOf(w));
        m.put("FullPanoHeightPixels", String.valueOf(h));
        m.put("CroppedAreaLeftPixels", "0");
        m.put("CroppedAreaTopPixels", "0");
        return m;
    }
}
