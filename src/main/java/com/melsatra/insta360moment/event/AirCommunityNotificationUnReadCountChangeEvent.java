/*
 * Empty class with no event code, no payload and no declared superclass; only its type carries
 * meaning.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityNotificationUnReadCountChangeEvent {
}
