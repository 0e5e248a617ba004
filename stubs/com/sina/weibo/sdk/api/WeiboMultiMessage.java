package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: a Weibo message that carries text, an image and one more media object. */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
