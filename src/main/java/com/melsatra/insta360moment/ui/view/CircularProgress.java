package com.melsatra.insta360moment.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360moment.R;

/**
 * An endless loading indicator: an arc that turns while the view is shown.
 */
public class CircularProgress extends View {

    private static final float SWEEP = 270f;
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mStartAngle;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.circular_progress));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = mPaint.getStrokeWidth() / 2;
        float side = Math.min(w, h);
        float left = (w - side) / 2 + inset;
        float top = (h - side) / 2 + inset;
        mBounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mBounds, mStartAngle, SWEEP, false, mPaint);
        if (isShown()) {
            mStartAngle = (mStartAngle + DEGREES_PER_FRAME) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
