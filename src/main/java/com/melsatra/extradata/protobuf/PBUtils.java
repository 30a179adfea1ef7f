package com.melsatra.extradata.protobuf;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Helpers for the raw gyro payloads of a video.
 */
public class PBUtils {

    /**
     * Splits the payload into GyroInfo.SIZE-byte records; a trailing partial record is dropped. A
     * null payload gives an empty list, never null.
     */
    public static List<GyroInfo> toList(ByteString data) {
        List<GyroInfo> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        int count = data.size() / GyroInfo.SIZE;
        for (int i = 0; i < count; i++) {
            result.add(GyroInfo.parse(data.substring(i * GyroInfo.SIZE, (i + 1) * GyroInfo.SIZE)));
        }
        return result;
    }
}
