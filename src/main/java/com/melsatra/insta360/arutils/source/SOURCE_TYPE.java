package com.melsatra.insta360.arutils.source;

/**
 * What a source plays: a still image, a video file (local or on demand), a live stream, or
 * something the path does not tell (SourceFactory then makes no source).
 */
public enum SOURCE_TYPE {
    IMAGE,
    VIDEO,
    LIVE_STREAM,
    UNKNOWN
}
