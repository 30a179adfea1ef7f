package com.melsatra.insta360moment.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.listener.TextClickableSpan;

/**
 * A text that shows at most MAX_LINES_ON_SHRINK lines followed by "… more" while shrunk, and the
 * whole text followed by "less" while expanded. Tapping "more"/"less" switches the state and
 * calls the OnExpandListener. In a RecyclerView the width is not known before layout, so the
 * holder passes it with the text and the state (updateForRecyclerView).
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int MAX_LINES_ON_SHRINK = 3;
    private static final String ELLIPSIS = "\u2026";

    private CharSequence mOrigText = "";
    private int mFutureTextViewWidth;
    private int mCurrState = STATE_SHRINK;
    private OnExpandListener mOnExpandListener;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    /**
     * Shows the text in the given state (STATE_SHRINK or STATE_EXPAND), laid out for the given
     * width in pixels.
     */
    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState) {
        mOrigText = text == null ? "" : text;
        mFutureTextViewWidth = futureTextViewWidth;
        mCurrState = expandState == STATE_EXPAND ? STATE_EXPAND : STATE_SHRINK;
        setText(getNewTextByConfig());
    }

    /**
     * Whether the text needs more lines than a shrunk view shows (and so offers "more").
     */
    public boolean isExpandable() {
        Layout layout = makeLayout();
        return layout != null && layout.getLineCount() > MAX_LINES_ON_SHRINK;
    }

    private Layout makeLayout() {
        int width = mFutureTextViewWidth - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return null;
        }
        return new StaticLayout(mOrigText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    private CharSequence getNewTextByConfig() {
        Layout layout = makeLayout();
        if (layout == null || layout.getLineCount() <= MAX_LINES_ON_SHRINK) {
            return mOrigText;
        }
        SpannableStringBuilder builder;
        if (mCurrState == STATE_SHRINK) {
            String toggle = getContext().getString(R.string.community_expand_more);
            TextPaint paint = getPaint();
            int lineStart = layout.getLineStart(MAX_LINES_ON_SHRINK - 1);
            int end = layout.getLineEnd(MAX_LINES_ON_SHRINK - 1);
            float suffixWidth = paint.measureText(ELLIPSIS + " " + toggle);
            float width = mFutureTextViewWidth - getPaddingLeft() - getPaddingRight();
            while (end > lineStart && (mOrigText.charAt(end - 1) == '\n'
                    || paint.measureText(mOrigText, lineStart, end) + suffixWidth > width)) {
                end--;
            }
            builder = new SpannableStringBuilder(mOrigText.subSequence(0, end)).append(ELLIPSIS).append(" ");
            appendToggle(builder, toggle);
        } else {
            builder = new SpannableStringBuilder(mOrigText).append(" ");
            appendToggle(builder, getContext().getString(R.string.community_expand_less));
        }
        return builder;
    }

    private void appendToggle(SpannableStringBuilder builder, String toggle) {
        int start = builder.length();
        builder.append(toggle);
        builder.setSpan(new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        }, getResources().getColor(R.color.community_expand_toggle)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Switches between shrunk and expanded, redraws and tells the listener.
     */
    public void toggle() {
        mCurrState = mCurrState == STATE_SHRINK ? STATE_EXPAND : STATE_SHRINK;
        setText(getNewTextByConfig());
        if (mOnExpandListener != null) {
            if (mCurrState == STATE_EXPAND) {
                mOnExpandListener.onExpand(this);
            } else {
                mOnExpandListener.onShrink(this);
            }
        }
    }
}
