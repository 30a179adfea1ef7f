package com.weltatra.admin.lib;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in (Robolectric host only) for the VR engine's native library: the playback natives of
 * VREngine (libvr4p-native-lib) in Robolectric runs, as a clock over the file: a file plays for
 * one millisecond per byte (1,000 bytes a second), and positions and lengths are in microseconds like the engine's (callers divide by 1,000,000 for
 * seconds), so a 4,096-byte file lasts 4,096,000 us. PlayVRV opens a readable file and starts the
 * clock at iStartPos (0 on success, -1 and nothing open for a missing or unreadable file; no caller
 * reads it); GetPos runs with SystemClock uptime while playing and stops at the end; PauseVRV takes
 * the playing state wanted afterwards, as CrystalPlayerActivity passes it (the opposite of
 * IsPlaying, so each press toggles); SeekPos moves the position within the file; StopVRV closes it.
 * GetMaxPosF gives the length of any named file (0 when it cannot be read). CfgSetGlassMode keeps
 * the glass (VR) mode that CfgGetGlassMode reads back. Every other native, the licence checks
 * included, keeps Robolectric's default (false, 0, null) with com.weltatra.admin.lib in
 * instrumentedPackages. Registered through robolectric.properties (shadows=...).
 */
@Implements(VREngine.class)
public class ShadowVREngine {
    /** Microseconds of playing time per byte of file: 1 ms a byte. */
    static final long US_PER_BYTE = 1000;

    private static long sLength;
    private static long sPosAtStart;
    /** Uptime (ms) the clock last started from, or -1 while paused or stopped. */
    private static long sStartedAt = -1;
    private static boolean sGlassMode;

    @Implementation
    protected static synchronized long PlayVRV(String strPathName, String strLicensePath, int iStartPos,
                                               boolean b180MoviePause, String strOTA) {
        close();
        long length = lengthOf(strPathName);
        if (length <= 0) {
            return -1;
        }
        sLength = length;
        sPosAtStart = clamp(iStartPos);
        sStartedAt = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected static synchronized void StopVRV() {
        close();
    }

    @Implementation
    protected static synchronized void PauseVRV(boolean bPauseOrResume) {
        if (sLength == 0) {
            return;
        }
        long pos = position();
        sPosAtStart = pos;
        sStartedAt = bPauseOrResume && pos < sLength ? SystemClock.uptimeMillis() : -1;
    }

    @Implementation
    protected static synchronized void SeekPos(long lPos, int iBeginNew) {
        if (sLength == 0) {
            return;
        }
        sPosAtStart = clamp(lPos);
        if (sStartedAt >= 0) {
            sStartedAt = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected static synchronized long GetPos() {
        return position();
    }

    @Implementation
    protected static synchronized long GetMaxPos() {
        return sLength;
    }

    @Implementation
    protected static synchronized boolean IsPlaying() {
        return sStartedAt >= 0 && position() < sLength;
    }

    @Implementation
    protected static synchronized void CfgSetGlassMode(boolean bICLensGlass) {
        sGlassMode = bICLensGlass;
    }

    @Implementation
    protected static synchronized boolean CfgGetGlassMode() {
        return sGlassMode;
    }

    @Implementation
    protected static long GetMaxPosF(String strFileName) {
        return Math.max(0, lengthOf(strFileName));
    }

    private static long position() {
        if (sStartedAt < 0) {
            return sPosAtStart;
        }
        return clamp(sPosAtStart + (SystemClock.uptimeMillis() - sStartedAt) * 1000);
    }

    private static long clamp(long pos) {
        return Math.max(0, Math.min(pos, sLength));
    }

    private static void close() {
        sLength = 0;
        sPosAtStart = 0;
        sStartedAt = -1;
    }

    /** Playing length of the file in microseconds, or -1 when it cannot be opened. */
    private static long lengthOf(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file)) {
            return file.length() * US_PER_BYTE;
        } catch (IOException e) {
            return -1;
        }
    }
}
