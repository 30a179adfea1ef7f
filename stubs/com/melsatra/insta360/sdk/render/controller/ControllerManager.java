// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). The renderer's controllers by name; touches go to the gesture
// controllers, and destroy switches every controller off.
package com.melsatra.insta360.sdk.render.controller;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControllerManager {

    private final Map<String, Object> mControllers = new LinkedHashMap<>();

    public synchronized void addController(String name, Object controller) {
        mControllers.put(name, controller);
    }

    public synchronized Object removeController(String name) {
        return mControllers.remove(name);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        List<Object> controllers;
        synchronized (this) {
            controllers = new ArrayList<>(mControllers.values());
        }
        boolean handled = false;
        for (Object controller : controllers) {
            if (controller instanceof GestureController) {
                handled |= ((GestureController) controller).onTouchEvent(event);
            }
        }
        return handled;
    }

    public void destroy() {
        List<Object> controllers;
        synchronized (this) {
            controllers = new ArrayList<>(mControllers.values());
            mControllers.clear();
        }
        for (Object controller : controllers) {
            if (controller instanceof HeadTrackerController) {
                ((HeadTrackerController) controller).setEnabled(false);
            } else if (controller instanceof GestureController) {
                ((GestureController) controller).setEnabled(false);
            }
        }
    }
}
