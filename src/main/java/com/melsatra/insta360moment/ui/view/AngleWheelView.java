package com.melsatra.insta360moment.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Horizontal dial for a level angle. Dragging left or right turns it (one degree per
 * {@link #PIXELS_PER_DEGREE} pixels) between -180 and 180 degrees and reports the new angle;
 * setAngle moves it without reporting.
 */
public class AngleWheelView extends View {

    public static final float PIXELS_PER_DEGREE = 8f;
    private static final float MAX_ANGLE = 180f;
    private static final int TICK_STEP = 5;

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mAngle;
    private float mLastX;
    private IOnAngleChangedListener mOnAngleChangedListener;

    public AngleWheelView(Context context) {
        super(context);
        init();
    }

    public AngleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AngleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mTickPaint.setColor(Color.WHITE);
        mTickPaint.setStrokeWidth(density);
        mIndicatorPaint.setColor(Color.YELLOW);
        mIndicatorPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = clamp(angle);
        invalidate();
    }

    public void setOnAngleChangedListener(IOnAngleChangedListener listener) {
        mOnAngleChangedListener = listener;
    }

    private static float clamp(float angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = (event.getX() - mLastX) / PIXELS_PER_DEGREE;
                mLastX = event.getX();
                float angle = clamp(mAngle + delta);
                if (angle != mAngle) {
                    mAngle = angle;
                    invalidate();
                    if (mOnAngleChangedListener != null) {
                        mOnAngleChangedListener.onAngleChanged(mAngle);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float tickTop = height * 0.45f;
        // The ticks move under the fixed centre line as the angle changes.
        int firstTick = (int) Math.ceil((mAngle - centerX / PIXELS_PER_DEGREE) / TICK_STEP) * TICK_STEP;
        for (int tick = firstTick; tick <= mAngle + centerX / PIXELS_PER_DEGREE; tick += TICK_STEP) {
            float x = centerX + (tick - mAngle) * PIXELS_PER_DEGREE;
            float top = tick % 45 == 0 ? height * 0.3f : tickTop;
            canvas.drawLine(x, top, x, height, mTickPaint);
        }
        canvas.drawLine(centerX, height * 0.2f, centerX, height, mIndicatorPaint);
        canvas.drawText(String.format(Locale.ENGLISH, "%.1f°", mAngle), centerX, height * 0.18f, mTextPaint);
    }

    public interface IOnAngleChangedListener {
        void onAngleChanged(float angle);
    }
}
