package com.melsatra.insta360.arutils.exception;

import com.melsatra.insta360.arutils.source.ISource;

/**
 * A source could not be loaded. Codes: 101 the file is missing or the media Uri cannot be read,
 * 102 the data cannot be decoded, 103 the path has a form no loader knows.
 */
public class SourceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final transient ISource source;

    public SourceException(int code, ISource source) {
        super("source error " + code);
        this.code = code;
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public ISource getSource() {
        return source;
    }
}
