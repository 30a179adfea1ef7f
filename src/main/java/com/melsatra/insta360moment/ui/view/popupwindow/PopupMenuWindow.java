/*
 * Shows a list of icon-and-title rows as a floating menu built on PopupWindow. setItems inflates
 * one row per MenuItem into a vertical container and keeps each row's clickable layout.
 * setOnItemClickListener then attaches a handler for each index to those rows. Each show override
 * resizes the window right after showing: 200dp wide and 48dp tall per item.
 */
package com.melsatra.insta360moment.ui.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.MenuItem;
import com.melsatra.insta360moment.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuWindow extends PopupWindow {
    private Context mContext;
    /**
     * Kept by reference, so the click guard and the height set at show time use the list's current
     * size.
     */
    private List<MenuItem> items;
    /**
     * One clickable row per item, in item order, so index i here matches items.get(i).
     */
    private List<LinearLayout> linearLayouts;

    public PopupMenuWindow(Context context) {
        super(context);
        mContext = context;
        linearLayouts = new ArrayList<>();

    }

    /**
     * Must be called before setOnItemClickListener and before any show method, because the show
     * overrides read items.size(). Each call replaces the rows held in linearLayouts with its own.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayouts.clear();
        for (MenuItem menuItem : items) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
            LinearLayout llMenu = v.findViewById(R.id.ll_menu_item);
            linearLayouts.add(llMenu);
            ImageView ivIcon = v.findViewById(R.id.iv_menu_item);
            ivIcon.setImageResource(menuItem.getResourceId());
            TextView tvMenu = v.findViewById(R.id.tv_menu_item);
            tvMenu.setText(menuItem.getTitle());
            linearLayout.addView(v);
        }
        setContentView(linearLayout);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.popup_shape);
        setBackgroundDrawable(drawable);
        // Elevation is given in pixels. Outside-touchable together with focusable lets a tap
        // outside the window close it.
        setElevation(3);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnItemClickListener(final onClickItemListener onClickItemListener) {
        // Only rows that exist now get a handler, so rows from a later setItems call need this
        // method called again.
        for (int i = 0; i < linearLayouts.size(); i++) {
            final int finalI = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the callback if the held list has shrunk below this row's index since
                    // the rows were built.
                    if (items.size() > finalI) {
                        onClickItemListener.onClickItem(finalI, items.get(finalI));
                    }
                }
            });
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Sizes the window after showing: for example, 3 items give 200dp by 144dp, converted to
        // pixels by dp2px.
        update(SystemUtils.dp2px(200), SystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        update(SystemUtils.dp2px(200), SystemUtils.dp2px(48) * items.size());

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        update(SystemUtils.dp2px(200), SystemUtils.dp2px(48) * items.size());

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        update(SystemUtils.dp2px(200), SystemUtils.dp2px(48) * items.size());

    }

    public interface onClickItemListener {
        void onClickItem(int position, MenuItem menuItem);
    }
}
