package com.melsatra.insta360moment.event;

/**
 * Posted (id -104) when the work lists of one or more categories have changed.
 */
public class AirCategoryUpdateEvent extends BaseEvent {

    private String[] mCategoriesUpdated = new String[0];

    public AirCategoryUpdateEvent(int eventId) {
        super(eventId);
    }

    public void setCategoriesUpdated(String... categories) {
        mCategoriesUpdated = categories == null ? new String[0] : categories;
    }

    public String[] getCategoriesUpdated() {
        return mCategoriesUpdated;
    }
}
