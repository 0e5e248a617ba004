package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: a Weibo message that carries one media object. */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
