/*
 * Spaces the cells of a three-column grid by layout position. The left column gets the outer
 * margin on its left, the right column on its right, and the middle column the center spacing on
 * both sides. The first row gets the outer margin on top, and every later row gets the center
 * spacing. Both values are in dp and are converted with SystemUtils.dp2px on each call.
 */
package com.melsatra.insta360moment.ui.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360moment.util.SystemUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpaceCenter;
    private int mSpaceMargin;

    public SpaceItemDecoration(int spaceMargin, int spaceCenter) {
        this.mSpaceCenter = spaceCenter;
        this.mSpaceMargin = spaceMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Holds the child's layout position rather than a count. For example, position 4 gives 4 %
        // 3 = 1, a middle cell, with the center spacing on top. A position of -1 matches no column
        // case, so left and right stay as passed in.
        int itemCount =  parent.getChildLayoutPosition(view);
        switch (itemCount % 3) {
            case 0:
                outRect.left = SystemUtils.dp2px(mSpaceMargin);
                outRect.right = 0;
                break;
            case 1:
                outRect.left = SystemUtils.dp2px(mSpaceCenter);
                outRect.right = SystemUtils.dp2px(mSpaceCenter);
                break;
            case 2:
                outRect.left = 0;
                outRect.right = SystemUtils.dp2px(mSpaceMargin);
                break;
        }

        switch (itemCount) {
            case 0:
            case 1:
            case 2:
                outRect.top = SystemUtils.dp2px(mSpaceMargin);
                break;
            default:
                outRect.top = SystemUtils.dp2px(mSpaceCenter);
                break;
        }

    }

}
