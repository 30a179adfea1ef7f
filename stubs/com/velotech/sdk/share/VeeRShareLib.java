// Stand-in for the VeeR share library (no known artifact). Uploading to VeeR is not rebuilt: the
// video is handed to the VeeR app (com.velotech.veer) through ACTION_SEND with its stereo layout
// and the two numbers as extras.
package com.velotech.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class VeeRShareLib {

    public static final String VEER_PACKAGE = "com.velotech.veer";

    public enum StereoType {
        Mono,
        TopBottom,
        LeftRight
    }

    public static void shareToVeeR(Activity activity, String path, String title, StereoType stereoType, int width, int height) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(VEER_PACKAGE);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra("veer_stereo_type", stereoType.name());
        intent.putExtra("veer_width", width);
        intent.putExtra("veer_height", height);
        activity.startActivity(intent);
    }
}
