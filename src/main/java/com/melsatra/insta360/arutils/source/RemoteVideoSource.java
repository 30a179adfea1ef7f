package com.melsatra.insta360.arutils.source;

import android.content.Context;

/**
 * 在线网络视频源
 * 
 */
public class RemoteVideoSource extends VideoSource {

    private String thumbUrl;

	/**
	 * 在线网络视频源
	 * 
	 * @param path
	 *            在线视频地址 ：http://
	 * @param thumbUrl
	 *            在线视频缩略图地址
	 */
	public RemoteVideoSource(String path, String thumbUrl) {
		// No context is passed here. The base constructor still starts the live check for http or
		// https paths ending in .m3u8.
		super((Context) null, path);
		this.thumbUrl = thumbUrl;
	}

    public String getThumbUrl() {
        return thumbUrl;
    }
}
