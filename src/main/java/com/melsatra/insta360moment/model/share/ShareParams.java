package com.melsatra.insta360moment.model.share;

import com.melsatra.insta360moment.model.manager.model.AirWork;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

/**
 * Everything one share needs: the work, the view chosen for flat output (fov, distance, rotation
 * and aspect ratio; -1 and null keep the renderer's defaults), the title, and the items built for
 * the target. mRatioHeight must not be 0.
 */
public class ShareParams {
    public AirWork mAirWork;
    public String mTitle;
    public List<String> mTags = new ArrayList<>();
    public boolean mWeiboSharePublish;
    public boolean mUploadToInstaServer;
    public double mFov = -1;
    public double mDistance = -1;
    public Matrix4 mExtraMatrix;
    public int mRatioWidth = 16;
    public int mRatioHeight = 9;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public boolean mUseSeamless;
    public List<ShareItem> mShareItems = new ArrayList<>();
}
