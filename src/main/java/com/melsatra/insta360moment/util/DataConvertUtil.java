package com.melsatra.insta360moment.util;

/**
 * Null-safe conversions of values that come from links and server data.
 */
public class DataConvertUtil {

    /**
     * Parses a decimal int. Null, blank or unparsable text gives 0 (no such id).
     */
    public static int string2int(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
