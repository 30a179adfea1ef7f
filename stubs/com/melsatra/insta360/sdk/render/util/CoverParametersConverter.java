// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Converts a cover's view between the app's form (camera distance on the
// radius-1000 sphere, field of view, rotation matrix) and the web player's form (distance as a
// fraction of the radius, field of view, Euler angles {pitch, yaw, roll} in degrees).
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;

public class CoverParametersConverter {

    private static final double SPHERE_RADIUS = 1000;

    public static class LocalParameters {
        public double distance;
        public double fov;
        public Matrix4 matrix;
    }

    public static class OnlineParameters {
        public double distance;
        public double fov;
        public double[] euler;
    }

    public static void convertTo(LocalParameters local, OnlineParameters online) {
        online.distance = local.distance / SPHERE_RADIUS;
        online.fov = local.fov;
        double[] angles = QuaternionUtils.matrixToAngles(local.matrix == null ? new Matrix4() : local.matrix);
        online.euler = new double[]{Math.toDegrees(angles[0]), Math.toDegrees(angles[1]), Math.toDegrees(angles[2])};
    }

    public static void convertFrom(OnlineParameters online, LocalParameters local) {
        local.distance = online.distance * SPHERE_RADIUS;
        local.fov = online.fov;
        double[] euler = online.euler == null ? new double[3] : online.euler;
        local.matrix = QuaternionUtils.angleQuaternion(Math.toRadians(euler[0]), Math.toRadians(euler[1]),
                Math.toRadians(euler[2])).toRotationMatrix();
    }
}
