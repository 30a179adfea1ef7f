// Stand-in for the Weibo SDK 4.x (not served): base of the media objects a Weibo message carries.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    /**
     * Keeps the thumbnail as JPEG bytes, as the SDK sends it.
     */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        thumbData = os.toByteArray();
    }
}
