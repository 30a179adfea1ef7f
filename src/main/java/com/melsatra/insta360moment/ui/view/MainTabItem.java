package com.melsatra.insta360moment.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360moment.R;

/**
 * One tab of the main screen: an icon (android:src), a label (android:text) and a red dot for
 * news. setEnabled(true) marks the tab as the one shown (icon and label take their selected
 * look); the item itself stays tappable either way, so the other tabs can still be chosen.
 */
public class MainTabItem extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView mIcon;
    private final TextView mLabel;
    private final ImageView mRedDot;
    private boolean mTabSelected;

    public MainTabItem(Context context) {
        this(context, null);
    }

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_main_tab_item, this, true);
        mIcon = (ImageView) findViewById(R.id.main_tab_item_icon);
        mLabel = (TextView) findViewById(R.id.main_tab_item_label);
        mRedDot = (ImageView) findViewById(R.id.main_tab_item_red_dot);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            Drawable icon = a.getDrawable(0);
            CharSequence text = a.getText(1);
            a.recycle();
            if (icon != null) {
                mIcon.setImageDrawable(icon);
            }
            if (text != null) {
                mLabel.setText(text);
            }
        }
        updateLook();
    }

    /**
     * Marks this tab as the shown one (true) or not; the view keeps taking taps.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mTabSelected = enabled;
        updateLook();
    }

    public void setRedDotVisibility(int visibility) {
        mRedDot.setVisibility(visibility);
    }

    private void updateLook() {
        if (mIcon == null) {
            return;
        }
        mIcon.setSelected(mTabSelected);
        mLabel.setSelected(mTabSelected);
    }
}
