package com.melsatra.insta360moment.model.share;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;

/**
 * The camera moves a panorama photo can be exported as (a 9.8 s video). Each move is a list of
 * view states (fov, camera distance, x and y angle in degrees, time in ms) and one interpolator
 * per step between two states, so there is always one state more than interpolators.
 */
public class TemplateAnimation {

    /**
     * Length of every camera move, in ms.
     */
    public static final int DURATION = 9800;

    public enum TemplateAnimationType {
        /** From the little planet down into a normal view, turning once. */
        PLANET_TO_VIEW
    }

    /**
     * The view states of a move; PLANET_TO_VIEW is the only one, and a null type gives it too.
     * Each call returns new states, so callers may change them.
     */
    public static AnimationState[] getAnimationStates(TemplateAnimationType type) {
        return new AnimationState[]{
                state(135, 750, -90, 0, 0),
                state(135, 750, -90, 120, 3000),
                state(100, 300, -30, 240, 6500),
                state(90, 0, 0, 360, DURATION)
        };
    }

    /**
     * How each step of the move eases; one fewer than the states.
     */
    public static Interpolator[] getInterpolators(TemplateAnimationType type) {
        return new Interpolator[]{new LinearInterpolator(), new AccelerateDecelerateInterpolator(), new DecelerateInterpolator()};
    }

    private static AnimationState state(double fov, double distance, double xAngle, double yAngle, long time) {
        AnimationState state = new AnimationState(fov, distance, xAngle, yAngle);
        state.setTime(time);
        return state;
    }
}
