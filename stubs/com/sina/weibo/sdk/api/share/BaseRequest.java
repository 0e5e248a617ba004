package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK: what every share request to the Weibo app holds. */
public abstract class BaseRequest {

    /** Marks the request, so that its response can be matched to it. */
    public String transaction;
}
