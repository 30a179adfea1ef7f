/*
 * Declares the native side of an editing job: one init method picks the job type (transcode, trim,
 * trim with a texture filter, or export of media items with background music) and reports success
 * as a boolean. execute, terminate and deinit then drive the job. Progress and outcome come back
 * through the registered Callback.
 */
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public class NativeBridge {
    public interface Callback {
        void onNativeError(final int error);

        void onNativeEnd();

        void onNativeCanceled();

        void onNativeProgress(final double percent);
    }

    private long mNativeStrategy;

    /**
     * options is handed to native code exactly as the owning Strategy holds it.
     */
    public native boolean initTranscode(final String inputURL,
                                        final String outputURL,
                                        final String[] options);

    /**
     * The left and right bounds are millisecond values passed straight through.
     */
    public native boolean initTrim(final String inputURL,
                                   final String outputURL,
                                   final long leftTimeInMs,
                                   final long rightTimeInMs,
                                   final String[] options);

    public native boolean initTrimAndRender(final String inputURL,
                                            final String outputURL,
                                            final long leftTimeInMs,
                                            final long rightTimeInMs,
                                            final TextureFilter textureFilter,
                                            final String[] options);

    public native boolean initExport(final String inputURL,
                                     final String outputURL,
                                     final StrategyExport.MediaItem[] items,
                                     final StrategyExport.BGM bgm,
                                     final TextureFilter textureFilter,
                                     final String[] options);

    public native void deinit();

    public native void execute();

    public native void terminate();

    /**
     * Strategy subclasses register themselves here only after their init call succeeds.
     */
    public native void addCallback(Callback callback);
}
