package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in (Robolectric host only) for the native editor library behind NativeBridge
 * (libarveditor) in Robolectric runs: every init accepts an existing input and an output path,
 * execute copies the input to the output in ten steps, reporting progress (percent) after each and then the end through the registered
 * callback, and terminate makes a running execute stop, delete the partial output and report
 * cancel (or reports cancel at once when nothing runs). Registered through robolectric.properties
 * (shadows=...) with com.melsatra.arveditor in instrumentedPackages.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    /** Time each copy step takes, so a cancel can reach a running export. */
    static final long STEP_MS = 30;
    private static final int STEPS = 10;
    /** Error the editor reports when the input cannot be read or the output written. */
    static final int ERROR_IO = -13001;

    private String mInput;
    private String mOutput;
    private NativeBridge.Callback mCallback;
    private volatile boolean mTerminated;
    private volatile boolean mExecuting;

    @Implementation
    protected boolean initTranscode(String inputURL, String outputURL, String[] options) {
        return accept(inputURL, outputURL);
    }

    @Implementation
    protected boolean initTrim(String inputURL, String outputURL, long leftTimeInMs, long rightTimeInMs, String[] options) {
        return accept(inputURL, outputURL);
    }

    @Implementation
    protected boolean initTrimAndRender(String inputURL, String outputURL, long leftTimeInMs, long rightTimeInMs,
                                        TextureFilter textureFilter, String[] options) {
        return accept(inputURL, outputURL);
    }

    @Implementation
    protected boolean initExport(String inputURL, String outputURL, StrategyExport.MediaItem[] items,
                                 StrategyExport.BGM bgm, TextureFilter textureFilter, String[] options) {
        return items != null && accept(inputURL, outputURL);
    }

    private boolean accept(String input, String output) {
        if (input == null || output == null || !new File(input).isFile()) {
            return false;
        }
        mInput = input;
        mOutput = output;
        mTerminated = false;
        return true;
    }

    @Implementation
    protected void addCallback(NativeBridge.Callback callback) {
        mCallback = callback;
    }

    @Implementation
    protected void deinit() {
        mCallback = null;
        mInput = null;
        mOutput = null;
    }

    @Implementation
    protected void execute() {
        NativeBridge.Callback callback = mCallback;
        if (callback == null || mInput == null) {
            return;
        }
        mExecuting = true;
        File in = new File(mInput);
        File out = new File(mOutput);
        long total = in.length();
        long step = Math.max(1, (total + STEPS - 1) / STEPS);
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[(int) Math.min(step, 1 << 20)];
            long copied = 0;
            for (int i = 1; i <= STEPS; i++) {
                long end = Math.min(total, step * i);
                while (copied < end) {
                    int n = is.read(buf, 0, (int) Math.min(buf.length, end - copied));
                    if (n < 0) {
                        break;
                    }
                    os.write(buf, 0, n);
                    copied += n;
                }
                os.flush();
                Thread.sleep(STEP_MS);
                if (mTerminated) {
                    break;
                }
                callback.onNativeProgress(i * 100.0 / STEPS);
            }
        } catch (IOException e) {
            mExecuting = false;
            out.delete();
            callback.onNativeError(ERROR_IO);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mTerminated = true;
        }
        mExecuting = false;
        if (mTerminated) {
            out.delete();
            callback.onNativeCanceled();
        } else {
            callback.onNativeEnd();
        }
    }

    @Implementation
    protected void terminate() {
        mTerminated = true;
        NativeBridge.Callback callback = mCallback;
        if (!mExecuting && callback != null) {
            callback.onNativeCanceled();
        }
    }
}
