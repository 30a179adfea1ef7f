/*
 * Locates trailer blocks at the end of a file read through a DataAccessor. Each block ends with a
 * 32-byte marker string, found by scanning the last 4 KB before a given end position. Fixed-size
 * fields just before the marker give the block's data length, from which the block's start is
 * computed. findDataPosition chains these steps for the first marker, starting from the accessor's
 * size, and findGyroDataPosition does the same for the second marker, starting from a file size
 * the caller gives.
 */
package com.melsatra.extradata;

import android.util.Log;

import java.io.IOException;

/**
 * util to parser the extra data file
 */

class ExtraDataParser {

    //get buffer size
    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * searches the last BUFFER_SIZE bytes before offset for uuid1
     *
     * @param dataAccessor
     * @param offset
     * @return >0 distance from the uuid1 end to offset, =0 uuid1 ends at offset, <0 invalid
     * @throws IOException
     */
    public static int findUuid1Offset(DataAccessor dataAccessor, long offset) throws IOException {
        int result = -1;
        // A position under 4096, such as a 3000-byte file, cannot hold a full window, so the
        // result stays -1.
        if (offset < 0 || offset - BUFFER_SIZE < 0) {
            Log.e("extra", "file to small or is empty!! ");
        } else {
            byte[] indexBuffer = Utils.readByte(dataAccessor, offset - BUFFER_SIZE, BUFFER_SIZE);
            if (indexBuffer != null && new String(indexBuffer).contains("8db42d694ccc418790edff439fe026bf")) {
                int index = indexOfBytes(indexBuffer, "8db42d694ccc418790edff439fe026bf".getBytes());
                // This is the distance from the marker's last byte to offset. For offset 10000, a
                // marker at buffer index 4000 gives 4096 - (4000 + 32) = 64, so the marker ends at
                // 9936; index 4064 gives 0, meaning it ends exactly at offset. If the marker
                // occurs more than once in the window, the first one sets the result.
                result = BUFFER_SIZE - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (result > 0) {
                    Log.e("extra", "length:" + BUFFER_SIZE + " index:" + index + " offset:" + result);
                }
            } else {
                Log.w("extra", "file not found uuid1 !!:");
            }
        }
        return result;
    }

    /**
     * Byte-by-byte search that returns the first index where target fully matches, or -1; an empty
     * target never matches and also gives -1.
     */
    private static int indexOfBytes(byte[] source, byte[] target) {
        for (int i = 0; i < source.length; i++) {
            if (source.length - i >= target.length) {
                //begin match
                int j = 0;
                while (j < target.length) {
                    if (target[j] != source[i + j]) {
                        break;
                    }
                    if (j == target.length - 1) {
                        return i;
                    }
                    j++;
                }
            }
        }
        return -1;
    }

    /**
     * The block is laid out as data, a 4-byte length, 4 more bytes and the 32-byte marker. End
     * 9936 with length 500 gives 9936 - 500 - 40 = 9396, and a length of zero or less returns the
     * end itself.
     */
    public static long computeDataPosition(long dataEndPosition, int data1Length) {
        long result;
        if (data1Length > 0) {
            result = dataEndPosition - data1Length - 4 - 4 - 32;
        } else {
            result = dataEndPosition;
        }
        return result;
    }
    /**
     * find the extra data begin position
     *
     * @param extraFile extra file
     * @return data begin position
     * @throws IOException
     */
    public static long findDataPosition(DataAccessor extraFile) throws IOException {
        long position = extraFile.getSize();
        long uuid1EndPosition = position;
        //find the uuid1_end_position
        int uuid1offset = findUuid1Offset(extraFile, position);
        // A zero offset means the marker ends at the last byte, so the end position stays at the
        // file size.
        if (uuid1offset > 0) {
            uuid1EndPosition -= uuid1offset;
        } else if (uuid1offset < 0) {
            Log.i("xym", "can't found json data begin position!");
            return -1;
        }
        //find the data1_length
        int data1Length = readData1Length(extraFile, uuid1EndPosition);
        //compute the result
        return computeDataPosition(uuid1EndPosition, data1Length);
    }

    //find uuid2 offset

    /**
     * searches the last BUFFER_SIZE bytes before startIndex for uuid2
     *
     * @param dataAccessor
     * @param startIndex
     * @return >0 distance from the uuid2 end to startIndex, =0 uuid2 ends at startIndex, <0 invalid
     * @throws IOException
     */
    public static int findUuid2Offset(DataAccessor dataAccessor, long startIndex) throws IOException {
        int result = -1;
        if (startIndex < 0 || startIndex - BUFFER_SIZE < 0) {
            Log.e("extra", "file to small or is empty!! ");
        } else {
            byte[] indexBuffer = Utils.readByte(dataAccessor, startIndex - BUFFER_SIZE, BUFFER_SIZE);
            if (indexBuffer != null && new String(indexBuffer).contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                int index = indexOfBytes(indexBuffer, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                result = BUFFER_SIZE - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                if (result > 0) {
                    Log.e("extra", "length:" + BUFFER_SIZE + " index:" + index + " offset:" + result);
                }
            } else {
                Log.w("extra", "file not found uuid2 !!");
            }
        }
        return result;
    }

    public static int readData1Length(DataAccessor dataAccessor, long uuid1_end_position) throws IOException {
        // The length field sits 40 bytes before the marker's end: 32 for the marker plus 4 for the
        // field that readFooterSize reads.
        byte[] length = Utils.readByte(dataAccessor, uuid1_end_position - 32 - 4 - 4, 4);
        if (length == null) {
            throw new IOException("string size is empty or null!!");
        }
        int length2 = Utils.toInteger(length);
        Log.i("extra", "data1 length:" + length2);
        return length2;
    }
    /**
     * [data2 length] [uuid2]
     */
    public static long computeGyroDataStart(long data2EndPosition, int data2Length) {
        long result;
        if (data2Length > 0) {
            // This block is laid out as data, a 4-byte length, 8 more bytes and the 32-byte
            // marker, so end 9000 with length 1000 gives 9000 - 1000 - 44 = 7956.
            result = data2EndPosition - data2Length - 4 - 8 - 32;
        } else {
            result = data2EndPosition;
        }
        return result;
    }
    /**
     * reads the 4-byte int stored just before the 32-byte uuid
     * @throws IOException
     */
    public static int readFooterSize(final DataAccessor accessor,final long uuid_end_position) throws IOException {
        // Reads the 4 bytes at end - 36, directly between the length field and the marker.
        byte[] length = Utils.readByte(accessor, uuid_end_position - 32 - 4, 4);
        return Utils.toInteger(length);
    }

    public static int readTotalSize(DataAccessor dataAccessor, long uuid_end_position) throws IOException {
        // Reads the same 4 bytes as readData1Length, at end - 40; only the log text differs.
        byte[] length = Utils.readByte(dataAccessor, uuid_end_position - 32 - 4 - 4, 4);
        if (length == null) {
            throw new IOException("string size is empty or null!!");
        }
        int totalSize = Utils.toInteger(length);
        Log.i("extra", "total size:" + totalSize);
        return totalSize;
    }

    /**
     * Reads the 4-byte data2 length 44 bytes before the second marker's end, since this block has
     * 8 bytes rather than 4 between the length and the marker.
     */
    public static int readData2Length(DataAccessor dataAccessor, long uuid2_end_position) throws IOException {
        //read uuid2
        byte[] length = Utils.readByte(dataAccessor,uuid2_end_position - 32 - 8 - 4,4);
        // A null result from Utils.readByte becomes an IOException rather than a zero length.
        if(length == null){
            throw new IOException("string size is empty or null!!");
        }
        int length2 = Utils.toInteger(length);
        Log.i("extra","data2 length:"+length2);
        return length2;
    }

    public static long findGyroDataPosition(DataAccessor extraData,long fileSize)throws IOException {
        //read the uuid
        long position = fileSize;
        //find the uuid2_end_position
        int uuid2offset = ExtraDataParser.findUuid2Offset(extraData, position);
        // A positive offset moves the end back to the marker's last byte; -1 means the marker was
        // not in the 4 KB window, and no length is read.
        if (uuid2offset > 0) {
            position -= uuid2offset;
        }else if(uuid2offset < 0){
            Log.i("xym", "can't found gyro begin position!");
            //file error
            return -1;
        }
        //read data2 length
        int data2Length = ExtraDataParser.readData2Length(extraData, position);
        //read data2 start position
        long result = ExtraDataParser.computeGyroDataStart(position,data2Length);
        Log.i("xym","uuid2offset:"+uuid2offset+" uuid2EndPosition:" +position+" data2Length:"+data2Length+ " data2Position:"+result);
        return result;
    }


}
