package com.melsatra.insta360moment.ui.community.bean;

/**
 * One row of PopupMenuWindow: an icon and a title.
 */
public class MenuItem {

    private int mResourceId;
    private String mTitle;

    public MenuItem(int resourceId, String title) {
        mResourceId = resourceId;
        mTitle = title;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public String getTitle() {
        return mTitle;
    }
}
