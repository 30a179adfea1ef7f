// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Told about an off-screen capture.
package com.melsatra.insta360.sdk.render.util;

public interface CaptureCallback {
    void onBeforeRender();

    void onSuccess();

    void onFailed(Throwable throwable);
}
