// Stand-in for the Weibo SDK 4.x (not served): a Weibo message of text, image and media card.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
