package com.melsatra.insta360moment.event;

/**
 * Describe : 通知刷新红点消息提醒
 */
public class AirRefreshRedDotEvent {
}
