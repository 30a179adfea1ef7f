/*
 * Keeps a first-in, first-out queue of AirToast messages and shows them one at a time in a single
 * icon-and-text row. add appends a toast and calls showNext when nothing is showing. showNext
 * takes the head, fills the views and schedules itself again after that toast's duration through
 * one shared Runnable. The chain continues until the queue is empty, and then the row goes
 * invisible. removeAll and dismiss cancel the pending step and clear the current toast.
 */
package com.melsatra.insta360moment.ui.view.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The toast bar of an activity: a popup across the top that shows queued AirToasts one after the
 * other, each for its duration, and hides its content while the queue is empty. It takes no
 * touches, so the screen below stays usable.
 */
public class AirToastPopupWindow extends PopupWindow {

    private final Context mContext;
    private final LinearLayout mContent;
    private final ImageView mIcon;
    private final TextView mText;
    private final Deque<AirToast> mQueue = new ArrayDeque<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a toast is displayed; add checks it to decide whether to start the
     * chain.
     */
    private AirToast mCurrent;

    /**
     * A single instance, so removeCallbacks can cancel the pending step; a fresh Runnable on each
     * post could not be removed this way.
     */
    private final Runnable mShowNext = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public AirToastPopupWindow(Context context, AirToast.AirToastTheme theme) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_air_toast, null);
        mContent = (LinearLayout) view.findViewById(R.id.air_toast_content);
        mIcon = (ImageView) view.findViewById(R.id.air_toast_icon);
        mText = (TextView) view.findViewById(R.id.air_toast_text);
        boolean light = theme == AirToast.AirToastTheme.light;
        mContent.setBackgroundResource(light ? R.drawable.air_toast_bg_light : R.drawable.air_toast_bg_dark);
        mText.setTextColor(context.getResources().getColor(light ? R.color.air_toast_text_light : R.color.air_toast_text_dark));
        // Invisible until the first toast arrives, so the empty bar draws nothing.
        mContent.setVisibility(View.INVISIBLE);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    /**
     * Queues the toast; it shows at once when nothing else is showing.
     */
    public void add(AirToast toast) {
        if (toast == null) {
            return;
        }
        mQueue.addLast(toast);
        // While a toast is showing, the new one waits; the already scheduled mShowNext will reach
        // it.
        if (mCurrent == null) {
            showNext();
        }
    }

    /**
     * Drops the queue and hides the toast on screen.
     */
    public void removeAll() {
        // Cancelling first keeps an already scheduled step from showing a toast after the queue is
        // cleared.
        mHandler.removeCallbacks(mShowNext);
        mQueue.clear();
        mCurrent = null;
        mContent.setVisibility(View.INVISIBLE);
    }

    public String getCurrentText() {
        return mCurrent == null ? null : mText.getText().toString();
    }

    private void showNext() {
        mCurrent = mQueue.pollFirst();
        if (mCurrent == null) {
            mContent.setVisibility(View.INVISIBLE);
            return;
        }
        mIcon.setImageResource(mCurrent.getIconRes());
        mText.setText(mCurrent.getText(mContext));
        mContent.setVisibility(View.VISIBLE);
        // For example, an Error toast stays DURATION_LONG, 3500 ms; then this callback shows the
        // next toast or hides the row.
        mHandler.postDelayed(mShowNext, mCurrent.getDuration());
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mShowNext);
        mCurrent = null;
        mContent.setVisibility(View.INVISIBLE);
        super.dismiss();
    }
}
