package com.melsatra.insta360moment.ui.view.toast;

import android.content.Context;

import com.melsatra.insta360moment.R;

/**
 * One message for the toast queue of a BaseActivity (AirToastPopupWindow): a text given as a
 * string or a string resource, a type that picks the icon, and an optional error code shown after
 * the text.
 */
public class AirToast {

    public enum Type {
        Info, Warn, Error
    }

    public enum AirToastTheme {
        dark, light
    }

    /** How long a toast stays, in ms. */
    public static final long DURATION_SHORT = 2000;
    public static final long DURATION_LONG = 3500;

    private String mInfoText;
    private int mInfoTextResId;
    private Type mType = Type.Info;
    private int mErrorCode;

    public AirToast setInfoText(int resId) {
        mInfoTextResId = resId;
        mInfoText = null;
        return this;
    }

    public AirToast setInfoText(String text) {
        mInfoText = text;
        mInfoTextResId = 0;
        return this;
    }

    public AirToast setType(Type type) {
        mType = type == null ? Type.Info : type;
        return this;
    }

    /**
     * A non-zero code is shown after the text, as "text (code)".
     */
    public AirToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public Type getType() {
        return mType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The text to show: the info text (resolved with the context when given as a resource) plus
     * the error code when it is not 0.
     */
    public String getText(Context context) {
        String text = mInfoText;
        if (text == null && mInfoTextResId != 0) {
            text = context.getString(mInfoTextResId);
        }
        if (text == null) {
            text = "";
        }
        if (mErrorCode != 0) {
            text = text.isEmpty() ? context.getString(R.string.air_toast_error_code, mErrorCode)
                    : text + " " + context.getString(R.string.air_toast_error_code, mErrorCode);
        }
        return text;
    }

    public int getIconRes() {
        switch (mType) {
            case Warn:
                return R.drawable.air_toast_warn;
            case Error:
                return R.drawable.air_toast_error;
            default:
                return R.drawable.air_toast_info;
        }
    }

    /**
     * Errors and warnings stay longer than plain information.
     */
    public long getDuration() {
        return mType == Type.Info ? DURATION_SHORT : DURATION_LONG;
    }
}
