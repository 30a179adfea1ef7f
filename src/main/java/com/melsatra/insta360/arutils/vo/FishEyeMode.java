package com.melsatra.insta360.arutils.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lens parameters the renderer uses to map fisheye footage onto a sphere, parsed from an offset
 * string. The offset text is underscore separated numbers:
 * {@code lensCount_(centerX_centerY_radius_yaw_pitch_roll)*lensCount[_frameWidth_frameHeight]}, with
 * 1 or 2 lenses, pixel values for centre and radius and degrees for the angles. A FishEyeMode with
 * no lens (the default) means the texture is drawn as it is.
 */
public class FishEyeMode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Lens implements Serializable {
        private static final long serialVersionUID = 1L;
        public float centerX, centerY, radius, yaw, pitch, roll;
    }

    private final List<Lens> lenses = new ArrayList<>();
    private int frameWidth;
    private int frameHeight;

    public FishEyeMode() {
    }

    /**
     * Returns null for text that is not offset data.
     */
    public static FishEyeMode parse(String offset) {
        if (offset == null) {
            return null;
        }
        String[] parts = offset.trim().split("_");
        double[] v = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                v[i] = Double.parseDouble(parts[i]);
                if (Double.isNaN(v[i]) || Double.isInfinite(v[i])) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (v.length == 0 || v[0] != Math.rint(v[0])) {
            return null;
        }
        int count = (int) v[0];
        if (count < 1 || count > 2) {
            return null;
        }
        int rest = v.length - 1 - count * 6;
        if (rest != 0 && rest != 2) {
            return null;
        }
        FishEyeMode mode = new FishEyeMode();
        for (int i = 0; i < count; i++) {
            int b = 1 + i * 6;
            Lens lens = new Lens();
            lens.centerX = (float) v[b];
            lens.centerY = (float) v[b + 1];
            lens.radius = (float) v[b + 2];
            lens.yaw = (float) v[b + 3];
            lens.pitch = (float) v[b + 4];
            lens.roll = (float) v[b + 5];
            if (lens.radius <= 0) {
                return null;
            }
            mode.lenses.add(lens);
        }
        if (rest == 2) {
            mode.frameWidth = (int) v[v.length - 2];
            mode.frameHeight = (int) v[v.length - 1];
            if (mode.frameWidth <= 0 || mode.frameHeight <= 0) {
                return null;
            }
        }
        return mode;
    }

    public List<Lens> getLenses() {
        return lenses;
    }

    public boolean isFishEye() {
        return !lenses.isEmpty();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * The offset text for these parameters, in the form parse reads.
     */
    public String toOffset() {
        StringBuilder sb = new StringBuilder().append(lenses.size());
        for (Lens l : lenses) {
            sb.append(String.format(Locale.US, "_%.3f_%.3f_%.3f_%.3f_%.3f_%.3f", l.centerX, l.centerY, l.radius, l.yaw, l.pitch, l.roll));
        }
        if (frameWidth > 0 && frameHeight > 0) {
            sb.append('_').append(frameWidth).append('_').append(frameHeight);
        }
        return sb.toString();
    }

    /**
     * The same lenses for a frame scaled by factor (centres and radii scale, angles stay).
     */
    public FishEyeMode scaled(double factor) {
        FishEyeMode m = new FishEyeMode();
        for (Lens l : lenses) {
            Lens n = new Lens();
            n.centerX = (float) (l.centerX * factor);
            n.centerY = (float) (l.centerY * factor);
            n.radius = (float) (l.radius * factor);
            n.yaw = l.yaw;
            n.pitch = l.pitch;
            n.roll = l.roll;
            m.lenses.add(n);
        }
        m.frameWidth = (int) Math.round(frameWidth * factor);
        m.frameHeight = (int) Math.round(frameHeight * factor);
        return m;
    }

    @Override
    public String toString() {
        return "FishEyeMode{" + (isFishEye() ? toOffset() : "plain") + "}";
    }
}
