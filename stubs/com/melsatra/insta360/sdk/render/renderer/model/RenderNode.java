// Stand-in for a scene node of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL
// panorama renderer, not published). A plain Rajawali Object3D that can order its children.
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.Collections;

import org.rajawali3d.Object3D;

public class RenderNode extends Object3D {

    public RenderNode(String name) {
        super(name);
    }

    /**
     * Orders the children by their z index (stickers carry one), so later ones draw on top. The
     * renderer is told to draw the next frame.
     */
    public void sortChildren(Insta360PanoRenderer renderer) {
        synchronized (mChildren) {
            Collections.sort(mChildren, (a, b) -> Integer.compare(zIndexOf(a), zIndexOf(b)));
        }
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    private static int zIndexOf(Object3D object) {
        return object instanceof ZOrdered ? ((ZOrdered) object).getZIndex() : 0;
    }

    /**
     * Nodes that have a drawing order.
     */
    public interface ZOrdered {
        int getZIndex();
    }
}
