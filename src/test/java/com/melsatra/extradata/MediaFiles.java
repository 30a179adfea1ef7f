/*
 * Builds the inputs that the extra-data tests read. These are JPEGs filled with seeded noise,
 * small MP4s assembled from nested boxes, serialized gyro records and encoded ExtraMetadata. Two
 * ways of serving files are included: a ContentProvider over a static directory and a
 * MockWebServer dispatcher that answers Range headers. Every MP4 byte array is composed from the
 * helpers at the bottom (be32, cat, box, fullBox, text, hex), nesting from the sample table up to
 * moov. DirProvider takes its directory from a static field, so a test sets dir before it
 * registers the provider.
 */
package com.melsatra.extradata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Test media made on the fly: JPEGs (ImageIO), minimal MP4s (hand-built boxes), gyro samples,
 * a content provider serving a directory and an http dispatcher that honours Range requests.
 */
public class MediaFiles {

    /**
     * The same string goes into the MP4's XMP box and into oneMetadata, so tests compare getOffset
     * with it whichever source was read.
     */
    public static final String OFFSET = "2_480.000_480.000_470.000_0.000_0.000_0.000_1440.000_480.000_470.000_180.000_0.000_0.000_1920_960";

    /**
     * A noisy w x h JPEG (noise keeps it well over the 4 KB the extra data parser needs).
     */
    public static File jpeg(File dir, String name, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seed 7 gives identical pixels for equal sizes, so a file is reproducible between runs. A
        // 256 x 128 image holds 32768 random pixels.
        Random random = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * A 2 s, 30 fps, w x h MP4 (side-by-side stereo equirectangular, made by "Melsatra"/"M1")
     * with an XMP box holding OFFSET and 8000 bytes of media data.
     */
    public static File mp4(File dir, String name, int w, int h) throws IOException {
        return mp4(dir, name, w, h, 8000);
    }

    public static File mp4(File dir, String name, int w, int h, int mediaBytes) throws IOException {
        byte[] st3d = fullBox("st3d", new byte[]{2});
        byte[] sv3d = box("sv3d", box("proj", fullBox("equi", new byte[16])));
        ByteArrayOutputStream avc1 = new ByteArrayOutputStream();
        // These 78 zero bytes fill the fixed part of a visual sample entry, so its own width and
        // height read as 0. The track size comes from tkhd instead.
        avc1.write(new byte[78]);
        avc1.write(st3d);
        avc1.write(sv3d);
        byte[] stsd = fullBox("stsd", cat(be32(1), box("avc1", avc1.toByteArray())));
        // There is one run of 60 samples, each lasting 1000 ticks. With the mdhd timescale of
        // 30000 this gives 60 x 1000 / 30000 = 2 s, which is 30 fps.
        byte[] stts = fullBox("stts", cat(be32(1), be32(60), be32(1000)));
        byte[] stsz = fullBox("stsz", cat(be32(0), be32(60)));
        byte[] stbl = box("stbl", cat(stsd, stts, stsz));
        // The body is pre_defined 0, the handler type "vide", then 13 zero bytes: 12 reserved
        // bytes and the terminator of an empty name.
        byte[] hdlr = fullBox("hdlr", cat(be32(0), "vide".getBytes(StandardCharsets.ISO_8859_1), new byte[13]));
        // The fields are creation 0, modification 0, timescale 30000 and duration 60000, which
        // again comes to 2 s. The last 4 bytes hold language and pre_defined.
        byte[] mdhd = fullBox("mdhd", cat(be32(0), be32(0), be32(30000), be32(60000), new byte[4]));
        // minf holds a data handler too, as QuickTime writes it
        byte[] dhlr = fullBox("hdlr", cat("dhlr".getBytes(StandardCharsets.ISO_8859_1), "alis".getBytes(StandardCharsets.ISO_8859_1), new byte[13]));
        byte[] mdia = box("mdia", cat(mdhd, hdlr, box("minf", cat(dhlr, stbl))));
        // tkhd width and height are 16.16 fixed point after 72 header bytes. For example, 1920 <<
        // 16 = 0x07800000.
        byte[] tkhd = fullBox("tkhd", cat(new byte[72], be32(w << 16), be32(h << 16)));
        byte[] trak = box("trak", cat(tkhd, mdia));
        // 2017-08-12 15:30:12 UTC in seconds since 1904
        long created = 1502551812L + 2082844800L;
        // The cast wraps 3585396612 to -709570684, but be32 writes the same 32 bits, so the field
        // reads back as unsigned 3585396612. Timescale 1000 and duration 2000 give 2 s. The 80
        // zero bytes fill the rest of a version-0 header.
        byte[] mvhd = fullBox("mvhd", cat(be32((int) created), be32((int) created), be32(1000), be32(2000), new byte[80]));
        byte[] udta = box("udta", cat(text("\u00a9mak", "Melsatra"), text("\u00a9mod", "M1"), text("\u00a9cmt", "stereo")));
        String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description xmlns:ins=\"http://ns.melsatra.com/ar/1.0/\" ins:Offset=\"" + OFFSET + "\"/>"
                + "</rdf:RDF></x:xmpmeta>";
        // A top-level uuid box holds a 16-byte identifier followed by the XMP text in UTF-8. It
        // sits after moov and before mdat.
        byte[] uuid = box("uuid", cat(hex("be7acfcb97a942e89c71999491e3afac"), xmp.getBytes(StandardCharsets.UTF_8)));
        byte[] ftyp = box("ftyp", cat("isom".getBytes(StandardCharsets.ISO_8859_1), be32(512)));
        // mdat holds only zeros and sets the file's size. For example, 3 << 20 makes a file just
        // over 3 MB.
        byte[] mdat = box("mdat", new byte[mediaBytes]);
        File file = new File(dir, name);
        // The top-level order is ftyp, moov, uuid, mdat.
        Files.write(file.toPath(), cat(ftyp, box("moov", cat(mvhd, trak, udta)), uuid, mdat));
        return file;
    }

    /**
     * n gyro records 10 ms apart from t0 ms, turning at rate rad/s about z with a little shake.
     */
    public static byte[] gyro(int n, long t0, double rate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            GyroInfo info = new GyroInfo();
            // Timestamps rise by 10 ms per record. For example, gyro(50, 1000, 0.2) runs from 1000
            // to 1490, and rotation_x stays within ±0.3.
            info.setTimestamp(t0 + i * 10L);
            info.setGravity_z(-9.8);
            info.setRotation_x(0.3 * Math.sin(i * 0.7));
            info.setRotation_z(rate);
            byte[] b = info.toBytes();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /**
     * Metadata of a ONE camera shot.
     */
    public static byte[] oneMetadata(String cameraType, int frameRate) {
        // The tests check these values: filter "vivid", dimension 1920 x 960 and the frame rate
        // passed in.
        return ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type(cameraType)
                .serial_number("SN123").offset(OFFSET).frame_rate(frameRate).first_frame_timestamp(1000L)
                .dimension(new ExtraMetadata.Vector2.Builder().x(1920).y(960).build())
                .user_options(new ExtraMetadata.ExtraUserOptions.Builder().filter("vivid").build()).build());
    }

    /**
     * Serves the files of a directory as content://&lt;authority&gt;/&lt;name&gt;.
     */
    public static class DirProvider extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance. It is shared by
         * all tests, so the last assignment wins.
         */
        public static File dir;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment is taken as a file name in dir. The mode string, such as "r"
            // or "rw", is parsed, so writes through the Uri reach the real file.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations return null or 0; all reads and writes go through openFile.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Serves one file's bytes; "Range: bytes=a-" / "bytes=a-b" get a 206 with that part. Like real
     * servers it ignores a range it cannot satisfy and sends the whole file.
     */
    public static Dispatcher rangeServer(final byte[] data) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(data));
                }
                // The limit -1 keeps a trailing empty part. "bytes=100-" becomes ["100", ""], so
                // end is the last index, while "bytes=0-99" gives end 99. Any other shape yields
                // end -1.
                String[] parts = range.replace("bytes=", "").split("-", -1);
                int start = Integer.parseInt(parts[0]);
                int end = parts.length != 2 ? -1 : parts[1].isEmpty() ? data.length - 1 : Integer.parseInt(parts[1]);
                // For 10 bytes of data, "bytes=4-20" has end 20 >= 10, so the whole file is
                // returned with status 200. The same happens for end -1.
                if (start > end || end >= data.length) {
                    return new MockResponse().setBody(new Buffer().write(data));
                }
                // The range is inclusive. For 10 bytes of data, "bytes=4-" gives end 9, a 6-byte
                // part and "bytes 4-9/10".
                byte[] part = new byte[end - start + 1];
                System.arraycopy(data, start, part, 0, part.length);
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                        .setBody(new Buffer().write(part));
            }
        };
    }

    // ---- box writing

    static byte[] be32(int v) {
        // The value is written big-endian, most significant byte first, and >>> keeps all 32 bits
        // of negative values.
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /**
     * Parts are joined in argument order. This write overload of ByteArrayOutputStream throws no
     * IOException.
     */
    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] box(String type, byte[] body) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(8 + body.length);
            d.write(type.getBytes(StandardCharsets.ISO_8859_1));
            d.write(body);
            return out.toByteArray();
        } catch (IOException e) {
            // IOException is declared by DataOutputStream; it is rethrown unchecked so box needs
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static byte[] fullBox(String type, byte[] body) {
        // The 4 prepended zero bytes are version 0 and flags 0.
        return box(type, cat(new byte[4], body));
    }

    static byte[] text(String type, String value) {
        byte[] t = value.getBytes(StandardCharsets.UTF_8);
        // The 2-byte big-endian length comes before the 2-byte language field and the UTF-8 text.
        // For example, "stereo" gives 00 06 15 C7 followed by 6 bytes.
        return box(type, cat(new byte[]{(byte) (t.length >> 8), (byte) t.length, 0x15, (byte) 0xc7}, t));
    }

    static byte[] hex(String s) {
        // Each byte takes two chars. For example, "7f" gives 127 and "ff" gives (byte) 255 = -1,
        // and an odd final char is dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
