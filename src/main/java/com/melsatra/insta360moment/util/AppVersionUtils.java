package com.melsatra.insta360moment.util;

import android.text.TextUtils;

import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;

/**
 * Compares the app's version with the latest release the server named at start.
 */
public class AppVersionUtils {

    /**
     * True when the server's release is newer than the installed app; false while no answer has
     * come or the server has no release.
     */
    public static boolean hasLaterAppVersion() {
        UpgradeResultData data = AirApplication.getInstance().mUpgradeResultData;
        if (data == null || TextUtils.isEmpty(data.version)) {
            return false;
        }
        return compareVersion(data.version, SystemUtils.getAppVersionName()) > 0;
    }

    /**
     * Compares dotted versions number by number ("1.10.0" > "1.9.2"); letters and missing parts
     * count as 0. Returns a negative, zero or positive number like compareTo.
     */
    public static int compareVersion(String a, String b) {
        String[] x = (a == null ? "" : a).split("[^0-9]+");
        String[] y = (b == null ? "" : b).split("[^0-9]+");
        int n = Math.max(x.length, y.length);
        for (int i = 0; i < n; i++) {
            long p = i < x.length ? parse(x[i]) : 0;
            long q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        if (part.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
