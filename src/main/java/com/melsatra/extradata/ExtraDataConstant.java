/*
 * Shared constants: two 32-character identifier strings, two four-byte version markers, byte
 * widths for header fields, a read buffer size and string keys for metadata entries.
 */
package com.melsatra.extradata;

public interface ExtraDataConstant {
    String UUID = "8db42d694ccc418790edff439fe026bf";

    String UUID2 = "9c792b1ac55c40418d36ffb0d1d16b58";

    int TEMP_READ_BUFFER = 4096;

    /**
     * Stored low byte first, so Utils.toInteger reads VER as 2 and VER3 as 3.
     */
    byte[] VER = {0x02, 0x00, 0x00, 0x00};
    byte[] VER3 = {0x03, 0x00, 0x00, 0x00};

    /**
     * LENGTH_UUID and LENGTH_UUID2 equal the 32 characters of UUID and UUID2, so reading that many
     * bytes with Utils.readString can return a whole identifier for comparison.
     */
    int LENGTH_UUID = 32;
    int LENGTH_UUID2 = 32;
    int LENGTH_VER = 4;
    /**
     * A four-byte width matches Utils.toInteger(bytes, offset), which reads exactly four bytes,
     * low byte first.
     */
    int LENGTH_SIZE = 4;
    int LENGTH_RESERVE = 8;
    int LENGTH_SIZE2 = 4;

    /**
     * The ONE_ widths add up to 4 + 1 + 4 + 1 + 32 = 42 bytes.
     */
    int ONE_LENGTH_TOTAL_SIZE = 4;
    int ONE_LENGTH_FORMAT_N = 1;
    int ONE_LENGTH_SIZE_N = 4;
    int ONE_LENGTH_TYPE_N = 1;
    int ONE_LENGTH_RESERVE = 32;

    /**
     * Every key value here is distinct, so each names one entry. Some constant names differ from
     * their values, such as KEY_THUMBNAIL_DATA_POSITION holding video_thumbnail_position, so
     * search by value as well as by name.
     */
    String KEY_URL = "url";

    String KEY_VERSION = "version";
    String KEY_CREATE_TIME = "create_time";
    String KEY_EXPORT_TIME = "export_time";
    String KEY_CAMERA_TYPE = "camera_type";
    String KEY_IP = "ip";
    String KEY_SERIAL_NUMBER = "serial_number";

    String KEY_OBJECT_GPS = "gps";
    String KEY_OBJECT_GYRO = "gyro";
    String KEY_DIMENSION = "dimension";
    String KEY_FRAME_RATE = "frame_rate";

    String KEY_OFFSET = "offset";
    String KEY_ORIGINAL_OFFSET = "original_offset";
    String KEY_EULER_ENABLED = "euler_enabled";
    String KEY_GYRO_ENABLED = "gyro_enabled";
    String KEY_OBJECT_EULER = "euler";
    String KEY_OBJECT_ORIENTATION = "orientation";
    String KEY_FILTER = "filter";
    String KEY_BE_FILTER = "be_filter";
    String KEY_FW_VERSION = "fw_version";

    String KEY_EXTRA_META_DATA_POSITION = "extra_meta_data_position";
    String KEY_EXTRA_META_DATA_LENGTH = "extra_meta_data_length";
    String KEY_THUMBNAIL_DATA_POSITION = "video_thumbnail_position";
    String KEY_THUMBNAIL_DATA_LENGTH = "video_thumbnail_length";
    String KEY_THUMBNAIL_DATA = "video_thumbnail_data";
    String KEY_THUMBNAIL_GYRO_CALIBRATE_MODE = "thumbnail_gyro_calibrate_mode";
    String KEY_THUMBNAIL_GYRO_TIMESTAMP = "thumbnail_gyro_timestamp";
    String KEY_THUMBNAIL_GYRO_INDEX = "thumbnail_gyro_index";
    String KEY_VIDEO_GYRO_COUNT = "video_gyro_count";
    String KEY_VIDEO_GYRO_DATA_LENGTH = "video_gyro_data_length";
    String KEY_VIDEO_GYRO_DATA_POSITION = "video_gyro_data_position";
    String KEY_VIDEO_GYRO_DATA_TYPE = "video_gyro_data_type";
    String KEY_VIDEO_GYRO_TIME_OFFSET = "video_gyro_time_offset";
    String KEY_VIDEO_GYRO_DATA = "video_gyro_data";
    String KEY_VIDEO_GYRO_ISAPPLY = "video_gyro_isapply";
    String KEY_FILE_LAST_MODIFIED_TIME = "file_last_modified_time";
    String KEY_FILE_SIZE = "file_size";

    String KEY_FILE_TYPE = "file_type";
    String KEY_TOTAL_TIME = "total_time";
    String KEY_FIRST_FRAME_TIMESTAMP = "first_frame_timestamp";
    String KEY_TRIGGER_SOURCE = "trigger_source";
    String KEY_HDR_STATE = "hdr_state";
    String KEY_HDR_IDENTIFIER = "hdr_identifier";
    String KEY_GAMMA_MODE = "gamma_mode";
    String KEY_LOGO_TYPE = "logo_type";
    String KEY_IMAGE_TRANSLATE = "image_translate";

    String KEY_RM_PURPLE = "rm_purple";

    String KEY_TOTAL_SIZE = "total_size";
}
