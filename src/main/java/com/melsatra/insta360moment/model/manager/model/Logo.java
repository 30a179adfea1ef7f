/*
 * Describes a watermark logo: its kind, an id, and the placement values angle, rotation and alpha.
 * The id is mapped to drawable resources for the settings thumbnail and for the logo itself,
 * picking Chinese or English artwork for two ids by the current app language. toString emits the
 * id and placement values as JSON under the same keys that the JSONObject constructor reads. The
 * kind is never part of that JSON and is always passed in separately by the caller.
 */
package com.melsatra.insta360moment.model.manager.model;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {

    /**
     * Not written by toString, so whoever restores a logo from JSON must supply it again.
     */
    private LogoType mType;
    private String mLogoId;

    private int mAngle;
    private int mRotation;
    private float mAlpha;

    public Logo(LogoType logoType, String logoId) {
        mType = logoType;
        mLogoId = logoId;
        // Defaults for a new logo: angle 50, no rotation, alpha 1.
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1;
    }

    public Logo(LogoType logoType, JSONObject logoJson) {
        try {
            mType = logoType;
            // Keys are read in order and a missing or mistyped one ends the block: without
            // "rotation", the id and angle are set but rotation and alpha stay 0.
            mLogoId = logoJson.getString("logoId");
            mAngle = logoJson.getInt("angle");
            mRotation = logoJson.getInt("rotation");
            mAlpha = (float) logoJson.getDouble("alpha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Logo(LogoType logoType, String logoId, int angle, int rotation, float alpha) {
        mType = logoType;
        mLogoId = logoId;
        mAngle = angle;
        mRotation = rotation;
        mAlpha = alpha;
    }

    public String getLogoId() {
        return mLogoId;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public boolean isCustomLogo() {
        return mType == LogoType.CUSTOM;
    }

    public int getLogoThumbnailResId() {
        int resId = 0;
        // The language is checked on every call; only the two air_logo ids have separate Chinese
        // artwork.
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case "default_logo_none":
                resId = R.drawable.setting_ic_logonone_en;
                break;
            case "default_logo_black":
                resId = R.drawable.setting_ic_black;
                break;
            case "default_logo_white":
                resId = R.drawable.setting_ic_white;
                break;
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.setting_ic_logoblack_zh : R.drawable.setting_ic_logoblack_en;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.setting_ic_logowhite_zh : R.drawable.setting_ic_logowhite_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.drawable.setting_ic_logobaby;
                break;
        }

        // An id matching none of the six cases returns 0.
        return resId;
    }

    public int getLogoResId() {
        int resId = 0;
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
        switch (mLogoId) {
            case "default_logo_none":
                resId = R.drawable.logo_none;
                break;
            case "default_logo_black":
                resId = R.drawable.logo_black;
                break;
            case "default_logo_white":
                resId = R.drawable.logo_white;
                break;
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.drawable.airlogo_baby;
                break;
        }

        // Same ids and language rule as getLogoThumbnailResId, mapped to the full-size drawables;
        // an unmatched id returns 0.
        return resId;
    }

    @Override
    public String toString() {
        return toJason().toString();
    }

    /**
     * A JSONException is printed and the object built so far is returned, so toString never throws
     * it.
     */
    private JSONObject toJason() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logoId", mLogoId);
            jsonObject.put("angle", mAngle);
            jsonObject.put("rotation", mRotation);
            jsonObject.put("alpha", mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public enum LogoType {
        INSTA, CUSTOM, NONE
    }
}
