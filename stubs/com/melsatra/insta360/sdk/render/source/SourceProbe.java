// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Reads what a loader needs from a file's header: a still must be a
// complete JPEG or PNG header with its size, a video an MP4 with a movie header and its duration.
package com.melsatra.insta360.sdk.render.source;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads only file headers, and any IOException, such as a file too short, gives null or -1. A PNG
 * needs its signature and header tag, and width and height are then read at offset 16. A JPEG is
 * walked segment by segment until a start-of-frame segment gives height and then width. An MP4
 * needs ftyp first; moov is found among the top-level boxes and mvhd inside it, and its duration
 * is divided by its timescale.
 */
public final class SourceProbe {

    /**
     * Width and height of a still, or null when the file is not a readable JPEG or PNG.
     */
    public static int[] probeImageSize(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int b0 = raf.read();
            int b1 = raf.read();
            if (b0 == 0x89 && b1 == 'P') {
                byte[] header = new byte[22];
                raf.readFully(header);
                if (header[0] != 'N' || header[1] != 'G' || header[10] != 'I' || header[11] != 'H') {
                    return null;
                }
                raf.seek(16);
                return new int[]{raf.readInt(), raf.readInt()};
            }
            if (b0 != 0xFF || b1 != 0xD8) {
                return null;
            }
            while (true) {
                int marker = raf.read();
                if (marker < 0) {
                    return null;
                }
                if (marker != 0xFF) {
                    return null;
                }
                int type = raf.read();
                while (type == 0xFF) {
                    type = raf.read();
                }
                if (type < 0 || type == 0xD9 || type == 0xDA) {
                    return null;
                }
                if (type == 0x01 || (type >= 0xD0 && type <= 0xD7)) {
                    continue;
                }
                int length = raf.readUnsignedShort();
                if (length < 2) {
                    return null;
                }
                boolean sof = type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC;
                if (sof) {
                    raf.read();
                    int height = raf.readUnsignedShort();
                    int width = raf.readUnsignedShort();
                    return width > 0 && height > 0 ? new int[]{width, height} : null;
                }
                raf.seek(raf.getFilePointer() + length - 2);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Duration in milliseconds from the MP4 movie header, or -1 when the file is not a readable
     * MP4 (no ftyp box first, or no moov/mvhd).
     */
    public static long probeVideoDurationMs(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            if (length < 8) {
                return -1;
            }
            raf.seek(4);
            if (!"ftyp".equals(readType(raf))) {
                return -1;
            }
            long moov = findBox(raf, 0, length, "moov");
            if (moov < 0) {
                return -1;
            }
            long moovEnd = moov + boxSize(raf, moov, length);
            long mvhd = findBox(raf, moov + 8, moovEnd, "mvhd");
            if (mvhd < 0) {
                return -1;
            }
            raf.seek(mvhd + 8);
            int version = raf.read();
            raf.skipBytes(3);
            long timescale;
            long duration;
            if (version == 1) {
                raf.skipBytes(16);
                timescale = raf.readInt() & 0xFFFFFFFFL;
                duration = raf.readLong();
            } else {
                raf.skipBytes(8);
                timescale = raf.readInt() & 0xFFFFFFFFL;
                duration = raf.readInt() & 0xFFFFFFFFL;
            }
            if (timescale == 0) {
                return -1;
            }
            return duration * 1000 / timescale;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String readType(RandomAccessFile raf) throws IOException {
        byte[] type = new byte[4];
        raf.readFully(type);
        return new String(type, "US-ASCII");
    }

    private static long boxSize(RandomAccessFile raf, long start, long end) throws IOException {
        raf.seek(start);
        long size = raf.readInt() & 0xFFFFFFFFL;
        if (size == 1) {
            raf.seek(start + 8);
            size = raf.readLong();
        } else if (size == 0) {
            size = end - start;
        }
        return size;
    }

    private static long findBox(RandomAccessFile raf, long start, long end, String wanted) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            long size = boxSize(raf, position, end);
            raf.seek(position + 4);
            String type = readType(raf);
            if (size < 8) {
                return -1;
            }
            if (type.equals(wanted)) {
                return position;
            }
            position += size;
        }
        return -1;
    }

    private SourceProbe() {
    }
}
