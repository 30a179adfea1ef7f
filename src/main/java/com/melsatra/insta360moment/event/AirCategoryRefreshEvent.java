package com.melsatra.insta360moment.event;

/**
 * Marks the START and the END of a category rescan; the id is the one the scan was started with.
 */
public class AirCategoryRefreshEvent extends BaseEvent {

    public enum CategoryRefreshStatus {
        START,
        END
    }

    private CategoryRefreshStatus mCategoryRefreshStatus = CategoryRefreshStatus.START;
    private String[] mCategoriesRefreshed = new String[0];

    public AirCategoryRefreshEvent(int eventId) {
        super(eventId);
    }

    public void setCategoryRefreshStatus(CategoryRefreshStatus status) {
        mCategoryRefreshStatus = status;
    }

    public CategoryRefreshStatus getCategoryRefreshStatus() {
        return mCategoryRefreshStatus;
    }

    public void setCategoriesRefreshed(String... categories) {
        mCategoriesRefreshed = categories == null ? new String[0] : categories;
    }

    public String[] getCategoriesRefreshed() {
        return mCategoriesRefreshed;
    }
}
