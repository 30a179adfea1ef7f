/*
 * Carries a platform name with the int code passed to BaseEvent; the LOGIN_SUCCESS, LOGIN_FAIL and
 * LOGIN_CANCEL constants are 0, 1 and 2.
 */
package com.melsatra.insta360moment.event;

public class AirLoginEvent extends BaseEvent {

	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAIL = 1;
	public static final int LOGIN_CANCEL = 2;

	private String mPlatform;

	public AirLoginEvent(int event) {
		super(event);

	}

	public String getPlatform() {
		return mPlatform;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

}
