package com.melsatra.insta360moment.ui.freecapture.mode;

import java.io.Serializable;

/**
 * One recorded part of a free-capture or bullet-time clip: begin and end as fractions (0..1) of the
 * source video and the speed it plays at.
 */
public class Section implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private float mBegin;
    private float mEnd;
    private float mSpeed;

    public Section(float begin, float end, float speed) {
        mBegin = begin;
        mEnd = end;
        mSpeed = speed;
    }

    public float getBegin() {
        return mBegin;
    }

    public void setBegin(float begin) {
        mBegin = begin;
    }

    public float getEnd() {
        return mEnd;
    }

    public void setEnd(float end) {
        mEnd = end;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Play time of the section in source fractions: its length divided by its speed (a 0.2 long
     * section at speed 2 plays for 0.1).
     */
    public float getDuration() {
        float speed = mSpeed > 0 ? mSpeed : 1f;
        return (mEnd - mBegin) / speed;
    }

    @Override
    public Section clone() {
        try {
            return (Section) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Section{" + mBegin + ".." + mEnd + " x" + mSpeed + '}';
    }
}
