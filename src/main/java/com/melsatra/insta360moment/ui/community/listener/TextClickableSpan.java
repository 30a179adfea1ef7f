package com.melsatra.insta360moment.ui.community.listener;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text in its own colour, without underline, that calls a click listener.
 */
public class TextClickableSpan extends ClickableSpan {

    private final View.OnClickListener mOnClickListener;
    private final int mColor;

    public TextClickableSpan(View.OnClickListener onClickListener, int color) {
        mOnClickListener = onClickListener;
        mColor = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
