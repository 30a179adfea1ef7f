/*
 * Title bar view that inflates its own layout into itself and takes an initial title from the
 * android:text attribute. A back-button tap calls onBackPressed on the activity found by
 * unwrapping the view's context.
 */
package com.melsatra.insta360moment.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360moment.R;

/**
 * The title bar of a screen: a back button that finishes the hosting activity and a centred
 * title (android:text in the layout, or setTitle).
 */
public class HeaderBar extends RelativeLayout {

    private ImageView mBackButton;
    private TextView mTitleView;

    public HeaderBar(Context context) {
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children sit directly in this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_header_bar, this, true);
        mBackButton = (ImageView) findViewById(R.id.header_bar_back);
        mTitleView = (TextView) findViewById(R.id.header_bar_title);
        if (attrs != null) {
            // Only android:text is requested, so index 0 is that attribute; when it is absent
            // getText returns null and the layout's own title text is kept.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                mTitleView.setText(text);
            }
        }
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is looked up at tap time; if no activity is found in its wrapper
                // chain, the tap does nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public String getTitle() {
        return mTitleView.getText().toString();
    }

    private static Activity findActivity(Context context) {
        // Walks the base-context chain and returns the first Activity; a context that is not a
        // ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
