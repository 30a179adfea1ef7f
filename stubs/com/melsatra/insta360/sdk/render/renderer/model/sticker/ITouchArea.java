// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A node that gestures can pick.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

public interface ITouchArea {
}
