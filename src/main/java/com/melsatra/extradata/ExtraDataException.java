package com.melsatra.extradata;

/**
 * The extra data at the end of a file cannot be decoded (unknown version, block sizes that run
 * past the start of the file).
 */
public class ExtraDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExtraDataException(String message) {
        super(message);
    }
}
