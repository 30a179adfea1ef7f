package com.melsatra.insta360.arutils.vo;

/**
 * The lens pair a piece of footage was shot with; picks the lens model when stitching.
 */
public enum LENSTYPE {
    ONE
}
