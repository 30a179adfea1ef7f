package com.melsatra.insta360moment.event;

/**
 * Answer to AirCommunityController.getUserTotalBonusPoints: the signed-in user's total points.
 */
public class CommunityGetUserTotalBonusPointsEvent extends AirCommunityEvent {

    private int mTotalBonusPoints;

    public CommunityGetUserTotalBonusPointsEvent(int event) {
        super(event);
    }

    public int getTotalBonusPoints() {
        return mTotalBonusPoints;
    }

    public void setTotalBonusPoints(int totalBonusPoints) {
        mTotalBonusPoints = totalBonusPoints;
    }
}
